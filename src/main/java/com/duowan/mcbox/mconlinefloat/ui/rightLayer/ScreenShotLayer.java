/*
 * Provides in-game screenshot controls: a capture button, a switch that hides game GUI, a switch
 * for including the floating window, and a camera-perspective slider. The two switches only record
 * their state in fields, which the capture button reads when pressed. The slider snaps to
 * multiples of 50, one step per perspective index, and sends that index to the game when released.
 * show reads the current perspective back from the game and moves the slider to match, so the
 * slider follows changes made elsewhere.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.core.ScreenShotHelper;
import com.duowan.mconline.core.jni.NativeBridge;
import com.duowan.mconline.core.jni.NativePositionHelper;

public class ScreenShotLayer extends FrameLayout {
    /**
     * Kept so initViews can inflate and load resources while the constructor is still running.
     */
    private Context context = null;
    private View contentView = null;

    /**
     * These hold their defaults until a switch changes, because the listeners fire only on a
     * change. hideFloat starts true, so the logo bitmap is passed by default.
     */
    private boolean hideGui = false;
    private boolean hideFloat = true;
    private SeekBar perspectiveBar;


    public ScreenShotLayer(Context context) {
        super(context);
        this.context = context;
        initViews();

    }

    public ScreenShotLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ScreenShotLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScreenShotLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }


    private void initViews() {
        // The view is inflated against this as parent so its layout params resolve, but it is not
        // attached; addView attaches it with match-parent params.
        contentView = LayoutInflater.from(context).inflate(R.layout.screen_shot_layer, this, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(contentView, params);
        bindControls();
    }

    private void bindControls() {
        Button screenShotButton = (Button) contentView.findViewById(R.id.screen_shot_btn);
        CheckBox guiSwitch = (CheckBox) contentView.findViewById(R.id.gui_switch);
        CheckBox floatSwitch = (CheckBox) contentView.findViewById(R.id.float_switch);
        perspectiveBar = (SeekBar) contentView.findViewById(R.id.player_view_perspective_sBar);

        floatSwitch.setOnCheckedChangeListener(this::onFloatSwitchChanged);
        guiSwitch.setOnCheckedChangeListener(this::onGuiSwitchChanged);
        screenShotButton.setOnClickListener(this::onScreenShotClick);
        perspectiveBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 松手后吸附到最近的视角档位
                int perspective = (int) (seekBar.getProgress() / 50.0f + 0.5f);
                seekBar.setProgress(perspective * 50);
                NativePositionHelper.setPerspective(perspective);
            }
        });
    }

    void onFloatSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch is inverted: checked means the floating window is kept, so hideFloat is
        // false.
        hideFloat = !isChecked;
    }

    void onGuiSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        hideGui = isChecked;
    }

    void onScreenShotClick(View view) {
        FloatConfig.trackStat("screen_shot_click");
        // When the floating window is hidden, the logo bitmap is passed to the screenshot handler;
        // otherwise null is passed. The capture itself runs in native code, and the handler runs
        // as its callback.
        if (hideFloat) {
            Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.float_logo)).getBitmap();
            NativeBridge.takeScreenShot(hideGui,
                    () -> ScreenShotHelper.handleScreenShot("screen_shot", true, bitmap, false));
        } else {
            NativeBridge.takeScreenShot(hideGui,
                    () -> ScreenShotHelper.handleScreenShot("screen_shot", true, null, false));
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // The inverse of the snapping in onStopTrackingTouch: for example, perspective 2 puts the
        // slider at 100.
        int persProgress = NativePositionHelper.getPerspective() * 50;
        perspectiveBar.setProgress(persProgress);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
