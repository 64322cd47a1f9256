/*
 * Shows one web page in a WebView inside the login flow, with a progress bar that hides once
 * loading is complete. onCreateView builds and configures the view, then onViewCreated sets the
 * title and loads extra_url from the arguments. Back presses first walk the WebView's own history
 * and only then leave through openIndexedPage. The WebView is destroyed together with the view.
 */
package com.ss.union.login.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ss.union.gamecommon.util.FragmentBackHelper;
import com.ss.union.gamecommon.util.ResourceUtils;

import light.core.base.lib.app.common.web.view.WebViewConfigurator;

/**
 * Plain web page of the login pages (user agreement, privacy policy, carrier terms): arguments
 * extra_url, extra_title and index, the page to go back to (0: the page below on the back stack).
 */
public class WebFragment extends BasePageFragment implements FragmentBackHelper.BackPressHandler {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceUtils res = ResourceUtils.getInstance();
        View view = inflater.inflate(res.getLayoutId("lg_tt_ss_browser_fragment_layout"), container, false);
        // The layout and view ids are looked up by name at run time through ResourceUtils.
        webView = (WebView) view.findViewById(res.getResId("id", "ss_webview"));
        progressBar = (ProgressBar) view.findViewById(res.getResId("id", "progress_bar"));
        WebViewConfigurator.with(getActivity()).setEnabled(true).apply(webView);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Reaching 100 hides the bar; a later load that reports less than 100 shows it
                // again.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // The title is replaced only when extra_title is non-empty; the arguments bundle must be
        // present here.
        if (titleView != null && !TextUtils.isEmpty(args.getString("extra_title"))) {
            titleView.setText(args.getString("extra_title"));
        }
        // An absent extra_url loads the empty string.
        webView.loadUrl(args.getString("extra_url", ""));
    }

    @Override
    protected void openIndexedPage() {
        // A missing index or 0 pops this page off the back stack if a fragment manager is
        // attached; a positive index goes to the base class's handling.
        if (getArguments().getInt("index", 0) > 0) {
            super.openIndexedPage();
        } else if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean handleBackPress() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            openIndexedPage();
        }
        // The back press is consumed in both branches, so the host never handles it itself.
        return true;
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the base teardown and nulled, so a later back press
        // skips the history check and goes straight to openIndexedPage.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
