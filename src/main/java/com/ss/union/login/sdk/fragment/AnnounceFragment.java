/*
 * Shows one announcement as a web page with the SDK's JS bridge attached. newInstance packs the
 * AnnounceInfo into the arguments, and onCreateView reads it back to set the title, wire the back
 * button and configure the web view. It routes bridge URLs to the bridge, loads the page and
 * stores the announcement in the log database. onDestroyView detaches the bridge and destroys the
 * web view.
 */
package com.ss.union.login.sdk.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.game.sdk.JsBridgeHandler;
import com.ss.union.gamecommon.AppInfo;
import com.ss.union.gamecommon.log.GameLogDatabase;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.model.AnnounceInfo;

import light.core.base.lib.app.common.web.view.WebViewConfigurator;
import lib.core.base.module.web.jsbridge.AppInfoProvider;

/**
 * One announcement: its web page with the SDK's JS bridge. The show time is recorded for the
 * announcement's rate; the back button closes it (the next one, if any, is below).
 */
public class AnnounceFragment extends Fragment {
    private AnnounceInfo announceInfo;
    private WebView webView;
    private JsBridgeHandler jsBridge;

    /**
     * The info goes into the arguments bundle under "announce_info", the same key onCreateView
     * reads, so it is kept when the fragment is recreated.
     */
    public static AnnounceFragment newInstance(AnnounceInfo info) {
        Bundle args = new Bundle();
        args.putSerializable("announce_info", info);
        AnnounceFragment fragment = new AnnounceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null until onCreateView has run, because only that method fills the field.
     */
    public AnnounceInfo getAnnounceInfo() {
        return announceInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        announceInfo = (AnnounceInfo) getArguments().getSerializable("announce_info");
        ResourceUtils res = ResourceUtils.getInstance();
        View view = inflater.inflate(res.getLayoutId("lg_tt_ss_browser_fragment_layout"), container, false);
        ((TextView) view.findViewById(res.getResId("id", "title"))).setText(announceInfo.title);
        view.findViewById(res.getResId("id", "lg_rl_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the activity's back handling instead of removing this
                // fragment directly.
                getActivity().onBackPressed();
            }
        });
        webView = (WebView) view.findViewById(res.getResId("id", "ss_webview"));
        WebViewConfigurator.with(getActivity()).setEnabled(true).apply(webView);
        jsBridge = new JsBridgeHandler(new AppInfoProvider() {
            @Override
            public AppInfo getAppInfo() {
                return GameSdkManager.getInstance();
            }
        }, getActivity());
        jsBridge.setWebView(webView);
        jsBridge.setFragment(this);
        webView.addJavascriptInterface(jsBridge, "SdkJsBridge"); // the page's reportLocalEvent calls
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // URIs the bridge accepts are handed to it, and returning true stops the web view
                // from navigating to them. Any other URL returns false and loads normally.
                if (jsBridge.isAllowedUri(uri)) {
                    jsBridge.handleUri(uri);
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(announceInfo.url);
        // This runs on every view creation, so a recreated view inserts the announcement again.
        GameLogDatabase.getInstance(getActivity()).insertAnnounce(announceInfo);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The bridge's fragment reference is cleared before the web view is destroyed, and both
        // happen before the superclass call.
        jsBridge.setFragment(null);
        webView.destroy();
        super.onDestroyView();
    }
}
