/*
 * Forwards a click on the invite popup's refuse-side counterpart, the agree button, to
 * InvitePopup.acceptInvite on the popup passed to create.
 */
package com.duowan.mcbox.mconline.ui.popup;

import android.view.View;

final class AcceptClickListener implements View.OnClickListener {
    private final InvitePopup target;

    @Override
    public void onClick(View view) {
        target.acceptInvite(view);
    }

    private AcceptClickListener(InvitePopup target) {
        this.target = target;
    }

    public static View.OnClickListener create(InvitePopup target) {
        return new AcceptClickListener(target);
    }
}
