package com.ss.union.game.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.ss.union.gamecommon.util.Logger;

/**
 * Takes the bytedance:// links of a page shown in the SDK's WebView.
 */
public class JsBridge {
    private static final String TAG = "JsBridge";

    private final Activity activity;
    private WebView webView;
    private Fragment fragment;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * bytedance://open?url=... opens the link outside the page.
     */
    public void handleUri(Uri uri) {
        if (webView == null || fragment == null) {
            return;
        }
        String host = uri.getHost();
        Logger.debug(TAG, "handleUri " + uri);
        if ("open".equals(host)) {
            String url = uri.getQueryParameter("url");
            if (!TextUtils.isEmpty(url)) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }
}
