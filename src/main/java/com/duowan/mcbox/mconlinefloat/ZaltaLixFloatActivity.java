/*
 * Reads the room extras and waits for McboxServiceConnector's callback. Then it builds the float
 * panel and the mini-game frame and, one main-loop turn later, sets the player limit and starts
 * the game core's remote init. onDestroy tears down the frame and then the panel. dynamicAddView
 * applies a skin attribute to a view by attribute name.
 */
package com.duowan.mcbox.mconlinefloat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.common.McboxServiceConnector;
import com.duowan.mcbox.mconlinefloat.controller.FloatPanelController;
import com.duowan.mcbox.mconlinefloat.view.GameFrameWindow;
import com.duowan.zaltalix.core.McGameAgent;

/**
 * The game's host activity, which LaunchHelper starts for a room (extras is_server, is_udp,
 * max_count). The game itself is the game core's (McGameAgent); this activity binds the float
 * service, which loads the room into GameContext, then puts the float logo and panel over the game
 * (FloatPanelController), with the frame of a mini-game room (GameFrameWindow), and lets the game
 * enter the world. It applies the overlay's skin
 * resources itself (the skin library's IDynamicNewView).
 */
public class ZaltaLixFloatActivity extends Activity implements solid.ren.skinlibrary.b.a_2 {

    private FloatPanelController panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.float_game_layout);
        // Missing extras mean not the host, udp off and a max count of 0.
        final boolean host = getIntent().getBooleanExtra("is_server", false);
        final boolean udp = getIntent().getBooleanExtra("is_udp", false);
        final int maxCount = getIntent().getIntExtra("max_count", 0);
        // Everything that needs the room waits for this callback, because the bound service is
        // what loads the room.
        McboxServiceConnector.connect(this, () -> {
            panel = new FloatPanelController(this);
            GameFrameWindow.attach(this);
            // After the panel's own binding has set up its game-event handlers.
            new Handler().post(() -> {
                // The limit is set only by the host and only when positive, so 0 leaves the game
                // core's own setting in place.
                if (host && maxCount > 0) {
                    McGameAgent.getInstance().setMaxPlayerCount(maxCount);
                }
                McGameAgent.getInstance().remoteInit(udp, false, 3);
            });
        });
    }

    @Override
    protected void onDestroy() {
        GameFrameWindow.release();
        // panel is still null if the activity is destroyed before the service connects.
        if (panel != null) {
            panel.release();
        }
        super.onDestroy();
    }

    @Override
    public void dynamicAddView(View view, String attrName, int attrValueResId) {
        // Only src, background and textColor are handled, and other names are ignored. For src the
        // view must be an ImageView and for textColor a TextView, or the cast throws.
        if ("src".equals(attrName)) {
            ((ImageView) view).setImageResource(attrValueResId);
        } else if ("background".equals(attrName)) {
            view.setBackgroundResource(attrValueResId);
        } else if ("textColor".equals(attrName)) {
            ((TextView) view).setTextColor(getResources().getColor(attrValueResId));
        }
    }
}
