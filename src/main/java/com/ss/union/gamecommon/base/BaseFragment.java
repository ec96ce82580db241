/*
 * Base class for SDK fragments that tracks whether the fragment is resumed, has a view, or is
 * destroyed, and relays pause, resume, stop and destroy to the lifecycle listeners in its list.
 * The flags are reset in onCreate and updated as each callback arrives. onDestroy notifies the
 * listeners and then empties the list. showFragment asks a hosting MobileActivity to show another
 * fragment and does nothing under any other activity.
 */
package com.ss.union.gamecommon.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ss.union.gamecommon.util.ListenerList;
import com.ss.union.login.sdk.activity.MobileActivity;

public abstract class BaseFragment extends Fragment implements Lifecycle {
    protected boolean destroyed;//是否已destroy
    protected boolean resumed;//是否已resume
    protected boolean viewCreated;//是否已viewCreated
    private ListenerList<LifecycleListener> lifecycleListeners = new ListenerList<>();

    /**
     * Does nothing when the fragment is detached or hosted by an activity other than
     * MobileActivity.
     */
    protected void showFragment(Fragment fragment) {
        if (getActivity() != null && getActivity() instanceof MobileActivity) {
            ((MobileActivity) getActivity()).showFragment(fragment);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three flags start false on each creation, so a recreated fragment does not keep
        // stale state.
        this.resumed = false;
        this.viewCreated = false;
        this.destroyed = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        this.viewCreated = false;
        this.destroyed = true;
        if (!lifecycleListeners.isEmpty()) {
            // Null entries are skipped here and in the other relays.
            for (LifecycleListener listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onDestroy();
                }
            }
            // Clearing after notifying means a second onDestroy reaches no listeners.
            lifecycleListeners.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // viewCreated reads false from here until the next onViewCreated.
        this.viewCreated = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!lifecycleListeners.isEmpty()) {
            for (LifecycleListener listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onPause();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        if (!lifecycleListeners.isEmpty()) {
            for (LifecycleListener listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onResume();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (outState != null) {
            // Adds a fixed boolean entry before the superclass saves its state; the null check
            // runs even though the parameter is marked @NonNull.
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // resumed turns false only on stop, not on pause, so it still reads true between onPause
        // and onStop.
        this.resumed = false;
        if (!lifecycleListeners.isEmpty()) {
            for (LifecycleListener listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewCreated = true;
    }
}
