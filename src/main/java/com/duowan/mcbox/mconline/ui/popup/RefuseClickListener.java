/*
 * Forwards a click on the invite popup's refuse button to InvitePopup.rejectInvite on the popup
 * passed to create.
 */
package com.duowan.mcbox.mconline.ui.popup;

import android.view.View;

final class RefuseClickListener implements View.OnClickListener {
    private final InvitePopup target;

    @Override
    public void onClick(View view) {
        target.rejectInvite(view);
    }

    private RefuseClickListener(InvitePopup target) {
        this.target = target;
    }

    public static View.OnClickListener create(InvitePopup target) {
        return new RefuseClickListener(target);
    }
}
