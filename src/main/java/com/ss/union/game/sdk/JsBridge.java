package com.ss.union.game.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.ss.union.gamecommon.util.Logger;

import announce.popup.AnnouncePopFragment;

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
     * On an announcement's page: bytedance://close goes on to the next announcement;
     * bytedance://open?url=... opens the link outside the page, by default the announcement's
     * image link.
     */
    public void handleUri(Uri uri) {
        // Links are taken only when a WebView is set and the fragment is an announcement's page;
        // any other fragment, or none, ignores them.
        if (webView == null || !(fragment instanceof AnnouncePopFragment)) {
            return;
        }
        AnnouncePopFragment announceFragment = (AnnouncePopFragment) fragment;
        String host = uri.getHost();
        Logger.debug(TAG, "handleUri " + uri);
        // Hosts other than close and open are ignored.
        if ("close".equals(host)) {
            announceFragment.showNextAnnounce();
        } else if ("open".equals(host)) {
            String url = uri.getQueryParameter("url");
            // An open link whose url is missing or empty falls back to the image link.
            if (TextUtils.isEmpty(url)) {
                url = announceFragment.getAnnounce().imageLink;
            }
            // When both are empty, nothing is opened.
            if (!TextUtils.isEmpty(url)) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }
}
