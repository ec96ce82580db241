/*
 * Handles the announcement window's action button. For an update-version notice it first reports
 * the update click, then moves to the next notice and logs window_click.
 */
package announce.popup;

import android.view.View;

import com.ss.union.login.sdk.model.AnnounceInfo;

class ActionClickListener implements View.OnClickListener {

    private final AnnouncePopFragment fragment;

    ActionClickListener(AnnouncePopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.announce.type == AnnounceInfo.Type.UPDATE_VERSION.value) {
            fragment.reportUpdateShown();
        }

        fragment.showNextAnnounce();

        fragment.reportEvent("window_click");
    }
}
