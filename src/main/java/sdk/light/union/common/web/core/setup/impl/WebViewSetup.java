package sdk.light.union.common.web.core.setup.impl;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings of the SDK's WebViews.
 */
public class WebViewSetup {
    private final Context context;
    /**
     * False until setEnabled(true), so scripts and DOM storage start off.
     */
    private boolean enabled;

    private WebViewSetup(Context context) {
        this.context = context;
    }

    public static WebViewSetup from(Context context) {
        return new WebViewSetup(context);
    }

    /**
     * Whether the page may run scripts and keep DOM storage.
     */
    public WebViewSetup setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Applies the settings; the user agent gets the game's package name so a page can tell which
     * game shows it.
     */
    public void apply(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(enabled);
        settings.setDomStorageEnabled(enabled);
        // Appended on each call: applying twice to one WebView adds the package name twice.
        settings.setUserAgentString(settings.getUserAgentString() + " " + context.getPackageName());
    }
}
