package sdk.lite.core.ui.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.ss.union.gamecommon.util.ResourceUtil;

import java.util.ArrayList;

/**
 * Starts and finishes the SDK's activities.
 */
public class ActivityHelper {

    /**
     * Finishes the activity; with animate, it slides out (to the right when back, else to the
     * left).
     */
    public static void finish(Activity activity, boolean animate, boolean back) {
        // The transition has to follow finish directly to apply to this exit.
        activity.finish();
        if (animate) {
            ResourceUtil res = ResourceUtil.getInstance();
            if (back) {
                activity.overridePendingTransition(res.getIdentifier("anim", "slide_in_left"), res.getIdentifier("anim", "slide_out_right"));
            } else {
                activity.overridePendingTransition(res.getIdentifier("anim", "slide_in_right"), res.getIdentifier("anim", "slide_out_left"));
            }
        }
    }

    /**
     * Builds the intent for an activity and starts it; from an activity with a request code set,
     * for a result.
     */
    public static class IntentBuilder {
        private final Context context;
        private final Intent intent = new Intent();
        /**
         * -1 means no result is wanted; any value of 0 or more starts for a result.
         */
        private int requestCode = -1;

        private IntentBuilder(Context context) {
            this.context = context;
        }

        public static IntentBuilder from(Context context) {
            return new IntentBuilder(context);
        }

        public IntentBuilder target(Class<? extends Activity> target) {
            intent.setClass(context, target);
            return this;
        }

        public IntentBuilder extra(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public IntentBuilder extra(String key, boolean value) {
            intent.putExtra(key, value);
            return this;
        }

        public IntentBuilder extra(String key, ArrayList<? extends Parcelable> value) {
            intent.putParcelableArrayListExtra(key, value);
            return this;
        }

        public IntentBuilder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public void start() {
            if (context instanceof Activity) {
                // The request code is used only from an activity; any other context ignores it.
                if (requestCode >= 0) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    // From an activity the new screen joins that activity's task, so no flag is
                    // added.
                    context.startActivity(intent);
                }
            } else {
                // Outside an activity there is no task to join.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
