/*
 * Owns one overlay view added directly to the activity's WindowManager at the top-left. The
 * attached flag lets show and hide be called repeatedly without adding the view twice or removing
 * a view that is not attached. showLogo refreshes the badge from RequestRegistry's pending count
 * before attaching. updateLogoTip can also be called on its own whenever that count changes.
 */
package com.duowan.mcbox.mconlinefloat;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.controller.RequestRegistry;

/**
 * The float logo over the game: a draggable button in its own window (the view's id is the
 * logo's drawable id, which the click listener tells it by) with a badge counting the pending
 * friend requests.
 */
public class FloatLogoView {

    private final WindowManager windowManager;
    private final View logoView;
    private final TextView tipText;
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    /**
     * Mirrors whether logoView is currently in the window manager; only showLogo and hideLogo
     * change it.
     */
    private boolean attached;

    public FloatLogoView(Activity activity, View.OnClickListener clickListener) {
        windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        logoView = LayoutInflater.from(activity).inflate(R.layout.float_logo_layout, null);
        View logo = logoView.findViewById(R.id.float_logo_iv);
        // Done after the lookup; from then on, findViewById(R.id.float_logo_iv) on this layout no
        // longer finds the image.
        logo.setId(R.drawable.float_logo);
        logo.setOnClickListener(clickListener);
        tipText = (TextView) logoView.findViewById(R.id.float_logo_tip_tv);
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable, so keys and input focus stay with the game window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    public void showLogo() {
        // The badge is refreshed even when the logo is already attached, so calling showLogo again
        // also refreshes the count.
        updateLogoTip();
        if (!attached) {
            windowManager.addView(logoView, layoutParams);
            attached = true;
        }
    }

    public void hideLogo() {
        if (attached) {
            windowManager.removeView(logoView);
            attached = false;
        }
    }

    public boolean isLogoVisible() {
        return attached;
    }

    public void updateLogoTip() {
        int pending = RequestRegistry.getInstance().countPending();
        tipText.setText(String.valueOf(pending));
        // The badge is hidden at zero; e.g. 3 pending shows "3", and 0 hides the badge entirely.
        tipText.setVisibility(pending > 0 ? View.VISIBLE : View.GONE);
    }

    public void releaseLogo() {
        // Releasing only detaches the view, so a later showLogo can add it again.
        hideLogo();
    }
}
