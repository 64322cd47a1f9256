package light.core.base.lib.app.common.web.view;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Common settings of the SDK's web pages: with(activity).setEnabled(true).apply(webView) turns on
 * script, DOM storage and fitting the page to the screen.
 */
public class WebViewConfigurator {
    private boolean enabled;

    private WebViewConfigurator() {
    }

    public static WebViewConfigurator with(Activity activity) {
        return new WebViewConfigurator();
    }

    public WebViewConfigurator setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void apply(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(enabled);
        settings.setDomStorageEnabled(enabled);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
