/*
 * Hosts one fragment chosen by a flow-type extra in the launching intent: the static starters
 * build that intent, init reads it on creation, and handleFlow shows the announcement or
 * screen-recording fragment, or finishes at once with RESULT_OK for any other value. Fragments go
 * into the fragment_container view through replaceFragment, which either replaces the current
 * fragment or pops the back stack. Back presses go first to BackPressHelper, then pop the back
 * stack, and finish the activity with RESULT_OK when the stack is empty. Layout, colour, animation
 * and view ids are looked up by name through ResourceUtil at runtime.
 */
package com.ss.union.login.sdk.activity;

import sdk.lite.core.feature.record.ui.ScreenRecordFragment;
import announce.popup.AnnouncePopFragment;
import sdk.lite.core.ui.common.util.ActivityHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ss.union.gamecommon.util.BackPressHelper;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.article.base.activity.BaseActivity;

import java.util.ArrayList;

public class MobileActivity extends BaseActivity {

    public static final String TAG = MobileActivity.class.getSimpleName();

    /**
     * Intent extra key holding one of the FLOW_ values; a missing extra reads as FLOW_LOGIN.
     */
    public static final String BUNDLE_FLOW_TYPE = "flow_type";
    public static final int FLOW_LOGIN = 2;            //登录
    public static final int FLOW_ANNOUNCE_CODE = 14;   //公告
    public static final int FLOW_SCREEN_RECORD = 16;   //录屏


    /**
     * Extra key for the ArrayList of AnnounceInfo passed to the announcement flow, read back in
     * handleFlow as a parcelable list.
     */
    public static final String BUNDLE_ANNOUNCE_KEY = "announces";

    /**
     * Extra key for a boolean; when true, init replaces the window background with the transparent
     * colour resource.
     */
    public static final String KEY_IS_BG_TRANSPARENT = "bg_transparent";

    @Override
    public int getLayoutId() {
        return ResourceUtil.getInstance().getIdentifier("layout", "mobile_activity");
    }

    @Override
    public void init() {
        super.init();
        Log.e(TAG, "init: 执行初始化");
        // ADJUST_RESIZE shrinks the window when the soft keyboard appears, so input fields in the
        // hosted fragment stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // FLOW_LOGIN has no case in handleFlow, so an intent without this extra falls into the
        // default branch and the activity finishes.
        int flowType = getIntent().getIntExtra(BUNDLE_FLOW_TYPE, FLOW_LOGIN);
        boolean isBackgroundTransparent = getIntent().getBooleanExtra(KEY_IS_BG_TRANSPARENT, false);
        if (isBackgroundTransparent) {
            getWindow().setBackgroundDrawableResource(ResourceUtil.getInstance().getIdentifier("color", "transparent"));
        }
        handleFlow(flowType);
    }

    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (BackPressHelper.intercept(this)) {
            return;
        }
        // With no back stack entries there is nothing to pop, so the activity reports RESULT_OK
        // and closes through ActivityHelper; otherwise the default handling pops the top entry.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setResult(RESULT_OK);
            ActivityHelper.finish(this, true, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "MobileActivity onDestroy: ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent: ");
    }

    /**
     * The announcements travel as an intent extra and reach AnnouncePopFragment with index 0 once
     * handleFlow runs.
     */
    public static void startWithAnnounces(Context context, int requestCode,  ArrayList<AnnounceInfo> announceInfos){
        startWithAnnounceFlow(context,requestCode,FLOW_ANNOUNCE_CODE,announceInfos);
    }


    /**
     * Always starts the screen-recording flow, with a transparent background.
     */
    public static void start(Activity activity, int requestCode) {
        startWithFlow(activity, requestCode, FLOW_SCREEN_RECORD, true);
    }


    private static void startWithFlow(Activity activity, int requestCode, int flowType, boolean isBgTransparent) {
        ActivityHelper.IntentBuilder.from(activity)
                .target(MobileActivity.class)
                .extra(BUNDLE_FLOW_TYPE, flowType)
                .extra(KEY_IS_BG_TRANSPARENT, isBgTransparent)
                .requestCode(requestCode)
                .start();
    }
    private static void startWithAnnounceFlow(Context context, int requestCode, int flow, ArrayList<AnnounceInfo> announceInfos) {
        ActivityHelper.IntentBuilder.from(context)
                .target(MobileActivity.class)
                .extra(BUNDLE_FLOW_TYPE, flow)
                .extra(BUNDLE_ANNOUNCE_KEY, announceInfos)
                .requestCode(requestCode)
                .start();
    }
    /**
     * Any value other than the two flow codes, including FLOW_LOGIN, finishes the activity
     * immediately with RESULT_OK and shows nothing.
     */
    private void handleFlow(int flow) {
        switch (flow) {
            case FLOW_ANNOUNCE_CODE:
                showFragment(AnnouncePopFragment.newInstance(getIntent().getParcelableArrayListExtra(BUNDLE_ANNOUNCE_KEY), 0));
                break;

            case FLOW_SCREEN_RECORD:
                showFragment(new ScreenRecordFragment());
                break;

            default:
                setResult(RESULT_OK);
                finish();
        }
    }

    /**
     * Passes back as false, so this always replaces and never pops.
     */
    public void showFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * When back is true and the stack has at least one entry, the given fragment is ignored and
     * the top entry is popped instead. Otherwise the fragment replaces the container content,
     * tagged with its simple class name; only the last branch adds slide animations. Neither
     * replace is added to the back stack, and commitAllowingStateLoss lets the commit run even
     * after state is saved, at the cost of the change possibly being lost on restore.
     */
    public void replaceFragment(Fragment fragment, boolean back) {

        if (getSupportFragmentManager().getFragments() == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(ResourceUtil.getInstance().getIdentifier("id", "fragment_container"), fragment, fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();

        } else if (back && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            popFragment();

        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Order is enter, exit, pop-enter, pop-exit, as
            // FragmentTransaction.setCustomAnimations expects.
            transaction.setCustomAnimations(
                    ResourceUtil.getInstance().getIdentifier("anim","slide_in_right"),
                    ResourceUtil.getInstance().getIdentifier("anim","slide_out_left"),
                    ResourceUtil.getInstance().getIdentifier("anim","slide_in_left"),
                    ResourceUtil.getInstance().getIdentifier("anim","slide_out_right")
            );
            transaction.replace(ResourceUtil.getInstance().getIdentifier("id", "fragment_container"), fragment, fragment.getClass().getSimpleName());
            transaction.commitAllowingStateLoss();
        }
    }
}
