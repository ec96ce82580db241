/*
 * request keeps the permissions that are not yet granted, checked only on API 23 and up. On older
 * levels the list stays empty, so the listener hears onGranted at once. The missing permissions
 * reach a RequestFragment through its package fields; it asks the system in onCreate and, on the
 * answer, removes itself, then calls the listener once with onGranted or the denied list.
 */
package app.video.common.permission.request;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions from the game's activity. Permissions already held answer at once;
 * the rest are asked through a fragment without a view, which answers and removes itself.
 */
public class PermissionRequester {
    private static final String TAG = "tt_permission_request";

    public interface PermissionListener {
        void onGranted();

        void onDenied(List<String> permissions);
    }

    private final Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * An empty array also reaches onGranted immediately without adding any fragment.
     */
    public void request(String[] permissions, PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.listener = listener;
        // commitAllowingStateLoss lets the fragment be added even after the activity saved its
        // state; having no view, it is found only by TAG.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 0x7001;
        String[] permissions;
        PermissionListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An interrupted request answers with no results: all are denied.
            List<String> denied = new ArrayList<>();
            // Example: storage and audio asked, request interrupted, so both go into denied
            // through this.permissions, the fragment's own copy.
            if (permissions.length == 0) {
                denied.addAll(Arrays.asList(this.permissions));
            }
            // Example: [WRITE_EXTERNAL_STORAGE, RECORD_AUDIO] with results [GRANTED, DENIED] gives
            // denied = [RECORD_AUDIO] and so onDenied.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            // The fragment is removed before the listener runs, whichever way the answer went.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                listener.onGranted();
            } else {
                listener.onDenied(denied);
            }
        }
    }
}
