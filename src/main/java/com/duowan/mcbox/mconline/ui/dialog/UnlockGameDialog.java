/*
 * Built by chaining: the with… methods fill the texts, choose whether the discount lines show and
 * store the two listeners, each returning the same dialog. A button tap goes through onButton, so
 * the dialog is already dismissed when a listener runs.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;

/**
 * Offers the two ways to unlock a mini-game: pay its price now, or become a VIP, whose discount
 * and saving it shows when the game has a VIP discount. Either button closes the dialog before
 * its listener runs.
 */
public class UnlockGameDialog extends Dialog {

    /**
     * Either may stay null; onButton then only closes the dialog.
     */
    private Runnable normalListener;
    private Runnable vipListener;

    public UnlockGameDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_unlock_game);
        findViewById(R.id.unlock_normal_btn).setOnClickListener(v -> onButton(normalListener));
        findViewById(R.id.unlock_vip_btn).setOnClickListener(v -> onButton(vipListener));
    }

    private void onButton(Runnable listener) {
        dismiss();
        if (listener != null) {
            listener.run();
        }
    }

    /**
     * Shared by every text setter. It casts the view to TextView, which also covers the two
     * buttons, since Button is a TextView.
     */
    private UnlockGameDialog text(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
        return this;
    }

    public UnlockGameDialog withTitle(String title) {
        return text(R.id.unlock_title_tv, title);
    }

    public UnlockGameDialog withMessage(String message) {
        return text(R.id.unlock_message_tv, message);
    }

    public UnlockGameDialog withNormalText(String text) {
        return text(R.id.unlock_normal_btn, text);
    }

    public UnlockGameDialog withVipText(String text) {
        return text(R.id.unlock_vip_btn, text);
    }

    public UnlockGameDialog withDiscountText(String text) {
        return text(R.id.unlock_discount_tv, text);
    }

    public UnlockGameDialog withSavingText(String text) {
        return text(R.id.unlock_saving_tv, text);
    }

    /** The discount and the saving show only for a game that VIPs get cheaper. */
    public UnlockGameDialog withVipDiscount(boolean vipDiscount) {
        // GONE rather than INVISIBLE, so without a discount the two lines take no space in the
        // layout.
        int visibility = vipDiscount ? View.VISIBLE : View.GONE;
        findViewById(R.id.unlock_discount_tv).setVisibility(visibility);
        findViewById(R.id.unlock_saving_tv).setVisibility(visibility);
        return this;
    }

    /**
     * Setting a listener again replaces the earlier one; only one runs per button.
     */
    public UnlockGameDialog withNormalListener(Runnable listener) {
        normalListener = listener;
        return this;
    }

    public UnlockGameDialog withVipListener(Runnable listener) {
        vipListener = listener;
        return this;
    }
}
