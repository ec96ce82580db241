/*
 * Adapts a FloatPhone to the FloatWindow contract used by FloatWindowManager. The constructor
 * copies the builder's size, gravity, offsets and view into the phone, then starts a
 * DismissWatcher. The first show adds the window; later shows only make the view visible again.
 */
package com.ss.union.gamecommon.floatUtil;

import android.view.View;

public class FloatWindowImpl extends FloatWindow {

    FloatPhone phone;
    FloatWindowManager.FloatWindowBuilder builder;
    /**
     * Tells a first show, which adds the window through FloatPhone, from later shows, which only
     * set the view visible.
     */
    private boolean firstShow = true;
    private DismissWatcher dismissWatcher;
    boolean visible;

    FloatWindowImpl(FloatWindowManager.FloatWindowBuilder builder) {
        this.builder = builder;
        this.phone = new FloatPhone(builder.activity, builder.promotion);
        phone.setSize(this.builder.width, this.builder.height);
        phone.setPosition(this.builder.gravity, this.builder.offsetX, this.builder.offsetY);
        phone.setView(this.builder.view);
        dismissWatcher = new DismissWatcher(this.builder.activity.getApplicationContext(), new DismissListener(this));
    }

    public View getView() {
        return builder.view;
    }

    @Override
    void destroy() {
        // dismiss removes the view from the window manager, so this expects show to have run.
        phone.dismiss();
        // The watcher is released and the builder's activity and view are dropped, so this object
        // holds no references to them.
        if (dismissWatcher != null) {
            dismissWatcher.release();
            dismissWatcher = null;
        }
        if (builder != null) {
            builder.activity = null;
            builder.view = null;
            builder = null;
        }
        visible = false;
    }

    @Override
    public void show() {
        if (firstShow) {
            phone.show();
            firstShow = false;
            visible = true;
        } else if (visible) {
            return;
        } else {
            // Later shows only change the view's visibility; the window stays attached from the
            // first show.
            getView().setVisibility(View.VISIBLE);
            visible = true;
        }
    }
}
