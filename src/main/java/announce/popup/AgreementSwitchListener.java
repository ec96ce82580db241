/*
 * Toggles the user's consent on the agreement row and swaps the switch icon to the agreed or
 * denied drawable to match. reportEvent later reads the same agreed flag.
 */
package announce.popup;

import android.view.View;

import com.ss.union.gamecommon.util.ResourceUtil;

class AgreementSwitchListener implements View.OnClickListener {

    private final AnnouncePopFragment fragment;

    AgreementSwitchListener(AnnouncePopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The flag starts true, so the first tap turns consent off.
        fragment.agreed = !fragment.agreed;

        if (fragment.agreed) {
            fragment.agreementSwitch.setImageResource(ResourceUtil.getInstance().getId("drawable", "tt_ss_agree_user_agreement"));
        } else {
            fragment.agreementSwitch.setImageResource(ResourceUtil.getInstance().getId("drawable", "tt_ss_deny_user_agreement"));
        }
    }
}
