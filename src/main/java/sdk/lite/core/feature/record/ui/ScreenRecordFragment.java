/*
 * Hosts one round of the screen-capture consent. onCreate registers this fragment as the result
 * callback and launches the system prompt. onActivityResult turns the answer into either a
 * projection for ShareManager or a failure message for its handler. Both paths fetch the
 * MediaProjectionManager from the fragment's context, and both end the host activity.
 */
package sdk.lite.core.feature.record.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.ss.union.gamecommon.util.CallbackHandler;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;
import com.ss.union.sdk.videoshare.service.RecordMediaProjectService;

import app.video.share.ShareManager;

/**
 * The screen-capture prompt: asks the system through MediaProjectionManager, hands the projection
 * to ShareManager, or on a refusal sends what 1001 with -2004 to the recorder's handler; then the
 * activity finishes.
 */
public class ScreenRecordFragment extends Fragment implements ActivityResultCallback<ActivityResult> {
    private ActivityResultLauncher<Intent> launcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before the fragment starts, as the activity-result API requires;
        // a recreated fragment registers again and still receives the pending answer.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
        // The prompt is launched only on first creation, so a recreated fragment does not ask
        // twice.
        if (savedInstanceState == null) {
            launcher.launch(getProjectionManager().createScreenCaptureIntent());
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Activity activity = requireActivity();
        // Anything other than RESULT_OK with data, including a dismissed prompt, counts as
        // refused.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            // The projection may be taken only while the foreground service runs (Android 10+).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                // Started only when both the device and the app's target SDK are at Android 10 or
                // later.
                activity.startForegroundService(new Intent(activity, RecordMediaProjectService.class));
            }
            MediaProjection projection = getProjectionManager().getMediaProjection(result.getResultCode(), result.getData());
            ShareManager.getInstance().setProjection(projection);
        } else {
            CallbackHandler handler = ShareManager.getInstance().getHandler();
            // With no handler set, the refusal goes unreported.
            if (handler != null) {
                LGScreenRecordResult failure = new LGScreenRecordResult();
                failure.setErrno(-2004);
                Message message = handler.obtainMessage(1001, failure);
                handler.sendMessage(message);
            }
        }
        // Finishing comes after either path, so the prompt's activity never outlives one answer.
        activity.finish();
    }

    private MediaProjectionManager getProjectionManager() {
        return (MediaProjectionManager) requireContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }
}
