/*
 * Receives the value returned by each script run through evaluateJavascript and only logs it.
 */
package announce.popup;

import android.webkit.ValueCallback;

import com.ss.union.gamecommon.util.Logger;

class JsResultCallback implements ValueCallback<String> {

    private final AnnouncePopFragment fragment;

    JsResultCallback(AnnouncePopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceiveValue(String value) {
        Logger.debug(AnnouncePopFragment.TAG, "value:" + value);
    }
}
