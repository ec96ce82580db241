/*
 * Shows one notice from a list in a popup window. onActivityCreated takes the notice at the given
 * index from the arguments, binds the title, the button and the optional agreement row, wires the
 * JS bridge, loads the notice URL and reports window_show. When the page at that exact URL
 * finishes loading, the notice fields and the stored device id are pushed into it as script. The
 * button or the back key moves on by showing a new fragment for the next index, or finishes the
 * activity after the last notice. Update notices also start a download, which is cancelled by its
 * id when the fragment is destroyed.
 */
package announce.popup;

import sdk.light.union.common.web.core.setup.impl.WebViewSetup;
import sdk.light.union.common.web.core.url.DialogHelper;
import app.sdk.init.AppData;
import sdk.core.game.common.data.promotion.AnnounceTracker;
import sdk.light.union.common.stats.event.AppConfigStore;
import sdk.light.union.common.download.AnnounceDownloader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.base.BaseFragment;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.login.sdk.model.AnnounceInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncePopFragment extends BaseFragment implements com.ss.union.gamecommon.util.BackHandlerHelper.BackHandler {

    public static final String TAG = "e";

    private WebView webView;
    private TextView titleView;
    private Button actionButton;
    private LinearLayout agreementLayout;
    private TextView agreementButton;
    ImageView agreementSwitch;

    /**
     * The notice being shown. It stays null when the list is empty or the index is negative, and
     * onActivityCreated then closes the window. The click listeners read it directly.
     */
    AnnounceInfo announce;
    private ArrayList<AnnounceInfo> announces;
    private int index;
    /**
     * Consent state for the agreement row. AgreementSwitchListener toggles it, and reportEvent
     * sends it as error_code on agreement clicks. It starts as agreed.
     */
    boolean agreed = true;

    /**
     * Id of the update download. It stays 0 unless startDownload gets past its checks, and
     * cancelDownload and reportUpdateShown both reuse it.
     */
    private long downloadId = 0;
    /**
     * Lets reportUpdateShown send its click at most once per fragment.
     */
    private boolean updateReported = false;

    private Activity activity;
    protected com.ss.union.game.sdk.JsBridge jsBridge;

    /**
     * Starts a download only for update-version notices that carry both a download URL and an app
     * name. Other notices leave downloadId at 0.
     */
    private void startDownload() {
        if (announce.type != AnnounceInfo.Type.UPDATE_VERSION.value) {
            return;
        }

        if (TextUtils.isEmpty(announce.downloadUrl) || TextUtils.isEmpty(announce.appName)) {
            return;
        }

        String downloadUrl = announce.downloadUrl;
        String name = announce.appName;
        String packageName = announce.packageName;

        // The download task id is derived from the hash of the download URL.
        int hashCode = downloadUrl.hashCode();
        // A negative hash is flipped, so a hash of -42 gives id 42. The same URL yields the same
        // id each time.
        downloadId = hashCode < 0 ? -hashCode : hashCode;

        DownloadStateListener downloadListener = new DownloadStateListener(this);
        AnnounceDownloader.getInstance().startDownload(activity, downloadId, downloadUrl, name, packageName, announce.downloadExtra, downloadListener);
        AnnounceDownloader.getInstance().attach(activity, true);
    }

    /**
     * Does nothing if the hosting activity is already finishing, so repeated calls do not finish
     * it twice.
     */
    private void closeWindow() {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Runs before onActivityCreated loads the URL, so the WebViewClient that triggers
     * injectNoticeInfo is already installed.
     */
    private void bindAnnounce() {
        setupWebView();

        titleView.setText(announce.title);

        if (!TextUtils.isEmpty(announce.buttonText)) {
            actionButton.setText(announce.buttonText);
        }

        // The agreement row becomes visible only for agreement notices, but its click listener
        // below is attached for every type.
        if (announce.type == AnnounceInfo.Type.USER_AGGREMENT.value) {
            agreementLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(announce.agreementText)) {
                agreementButton.setText(announce.agreementText);
            }
        }

        actionButton.setOnClickListener(new ActionClickListener(this));
        agreementLayout.setOnClickListener(new AgreementSwitchListener(this));

        // The bridge holds this WebView and this fragment; onDestroy clears both references.
        jsBridge = AppData.getInstance().createJsBridge(getActivity());
        jsBridge.setWebView(webView);
        jsBridge.setFragment(this);

        // Runs last, after the views are bound. It returns at once for notices that are not
        // updates.
        startDownload();
    }

    // Hands the announcement content to the page's JS bridge once it has loaded.
    private void injectNoticeInfo() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("image", announce.image);
            jsonObject.put("content", announce.content);
            jsonObject.put("image_link", announce.imageLink);
            jsonObject.put("image_last_link", announce.imageLastLink);
            jsonObject.put("content_last_link", announce.contentLastLink);

            // The device id comes from the stats preferences file. When none is stored, an empty
            // string is sent.
            SharedPreferences sp = getContext().getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
            String deviceId = sp.getString("device_id", "");
            jsonObject.put("device_id", deviceId);
        } catch (JSONException ex) {
            // On a JSON error the script is still sent, carrying only the fields put before the
            // failure.
            Logger.error(TAG, "JSONException:" + ex.getMessage());
        }

        // The JSON text is spliced into the call as a literal object argument.
        String jsUrl = "javascript:ToutiaoJSBridge.noticeInfo(" + jsonObject.toString() + ");";
        evaluateJs(jsUrl);
    }

    private void cancelDownload() {
        AnnounceDownloader.getInstance().cancel(downloadId);
    }

    /**
     * With no activity it returns without closing anything. A missing bundle or list closes the
     * window.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        if (activity == null) {
            return;
        }

        Bundle bundle = getArguments();
        if (bundle == null) {
            closeWindow();
            return;
        }

        ArrayList<AnnounceInfo> data = bundle.getParcelableArrayList("announces");
        if (data == null) {
            closeWindow();
            return;
        }

        // Reads the list a second time under the same key; the null check above covers this read.
        announces = bundle.getParcelableArrayList("announces");
        index = bundle.getInt("index");

        // With an empty list or a negative index, announce stays null and the check below closes
        // the window.
        if (announces.size() > 0 && index >= 0) {
            announce = announces.get(index);
        }

        // A notice without a URL has nothing to load, so it is closed as well.
        if (announce == null || TextUtils.isEmpty(announce.url)) {
            closeWindow();
            return;
        }

        bindAnnounce();
        webView.loadUrl(announce.url);

        AnnounceTracker.getInstance(getActivity()).record(announce);

        reportEvent("window_show");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Resolves the layout and every view id by name through ResourceUtil. bindAnnounce fills these
     * views later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getInstance().getId("layout", "tt_ss_fragment_announce_pop"), container, false);

        webView = view.findViewById(ResourceUtil.getInstance().getId("id", "webview"));
        titleView = view.findViewById(ResourceUtil.getInstance().getId("id", "announce_title"));

        actionButton = view.findViewById(ResourceUtil.getInstance().getId("id", "action_btn"));

        agreementLayout = view.findViewById(ResourceUtil.getInstance().getId("id", "user_agreement_layout"));
        agreementSwitch = view.findViewById(ResourceUtil.getInstance().getId("id", "user_agreement_switch"));
        agreementButton = view.findViewById(ResourceUtil.getInstance().getId("id", "user_agreement_btn"));

        return view;
    }

    /**
     * Cancels the download by its id, then blanks, clears, detaches and destroys the WebView. The
     * bridge is unbound only when the WebView still existed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.debug(TAG, "onDestroy()");

        cancelDownload();

        if (webView != null) {
            // Swaps in an empty HTML document before history is cleared and the view is destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ViewGroup parent = ((ViewGroup) webView.getParent());
            // The view is detached from its parent before destroy() is called.
            parent.removeView(webView);

            webView.destroy();
            webView = null;

            if (jsBridge != null) {
                jsBridge.setFragment(null);
                jsBridge.setWebView(null);
                jsBridge = null;
            }
        }
    }

    private void setupWebView() {
        WebViewSetup.from(getActivity()).setEnabled(true).apply(webView);
        WebSettings webSettings = webView.getSettings();

        // Mixed-content mode exists only from Lollipop, so older devices keep their default
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new AnnounceWebViewClient());
    }

    /**
     * Sends the update-window click to the downloader with the current downloadId. The flag stops
     * repeated button taps from sending it again.
     */
    final void reportUpdateShown() {
        if (updateReported) {
            return;
        }

        AnnounceDownloader.getInstance().handleClick(downloadId, announce.label, -1L, announce.noticeId, "update_window", "");

        updateReported = true;
    }

    /**
     * With three notices, index 0 shows a new fragment at index 1, while index 2 finishes the
     * activity. The same list is passed on unchanged.
     */
    public void showNextAnnounce() {
        if (index >= announces.size() - 1) {
            closeWindow();
        } else {
            showFragment(newInstance(announces, index + 1));
        }
    }

    public AnnounceInfo getAnnounce() {
        return announce;
    }

    /**
     * Packs the list and index into the fragment's arguments, which is where onActivityCreated
     * reads them.
     */
    public static AnnouncePopFragment newInstance(ArrayList<AnnounceInfo> announces, int index) {
        AnnouncePopFragment fragment = new AnnouncePopFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("announces", announces);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Maps the notice type to event_type_value: notice to activity_window, update to
     * update_window, agreement to authorize_window. Any other type sends an empty string.
     */
    final void reportEvent(String event) {
        JSONObject extra = new JSONObject();

        String eventType = "";
        if (announce.type == AnnounceInfo.Type.ANNOUNCE.value) {
            eventType = "activity_window";
        } else if (announce.type == AnnounceInfo.Type.UPDATE_VERSION.value) {
            eventType = "update_window";
        } else if (announce.type == AnnounceInfo.Type.USER_AGGREMENT.value) {
            eventType = "authorize_window";
        }

        try {
            // For the agreement window, a click records whether the user declined.
            if (event.equals("window_click") && eventType.equals("authorize_window")) {
                // For example, tapping the button after turning consent off sends error_code 1.
                extra.put("error_code", agreed ? 0 : 1);
            }

            extra.put("event_type_value", eventType);
            extra.put("notice_id", announce.noticeId);
        } catch (JSONException ex) {
            Logger.debug(TAG, "JSONException:" + ex.getMessage());
        }

        AppConfigStore.sendEvent("Light_GAME", event, announce.label, extra);
    }

    /**
     * evaluateJavascript exists from KitKat and hands its result to JsResultCallback. Older
     * versions run the javascript: URL through loadUrl and get no result.
     */
    private void evaluateJs(String js) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, new JsResultCallback(this));
        } else {
            webView.loadUrl(js);
        }
    }

    /**
     * Acts like an action-button tap without the update report: it logs window_back, advances, and
     * returns true in every case.
     */
    @Override
    public boolean onBackPressed() {
        reportEvent("window_back");

        showNextAnnounce();

        return true;
    }

    /**
     * Installed by setupWebView. It decides which links load in place and starts the notice
     * injection.
     */
    class AnnounceWebViewClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug(TAG, "shouldOverrideUrlLoading " + url);

            // URLs that DialogHelper treats as normal return false, so the WebView loads them
            // itself.
            if (DialogHelper.isNormalUrl(url)) {
                return false;
            }

            // Every other URL returns true and is not loaded; only a parse failure returns false.
            try {
                Uri uri = Uri.parse(url);
                // Custom-scheme links are handed to the JS bridge instead of being loaded.
                if ("bytedance".equals(uri.getScheme()) && jsBridge != null) {
                    try {
                        jsBridge.handleUri(uri);
                    } catch (Exception e) {
                        Logger.warn(TAG, "TTAndroidObj handleUri exception: " + e);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.error(TAG, "errorCode: " + errorCode + " description: " + description + "failingUrl: " + failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.info(TAG, "onPageFinished:" + url);

            // Only the notice's own URL triggers injection, so later pages in the same view do not
            // receive the data again.
            if (url.equals(announce.url)) {
                injectNoticeInfo();
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.info(TAG, "onPageStarted " + url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.debug(TAG, "onLoadResource " + url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // The log string is built only when debug logging is on.
            if (Logger.isDebug()) {
                Logger.info(TAG, "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }
}
