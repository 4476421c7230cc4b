/*
 * Shows a settings page for normal players by inflating a fixed layout into this frame and filling
 * it. Its only control is the map-open checkbox, whose changes go to a static handler. The handler
 * logs a statistics event and posts a MapOpenEvent on the event bus, so other parts of the app
 * learn the new state without a reference to this view.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.event.MapOpenEvent;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.EventBusHelper;

public class NormalPlayerSettingPage extends FrameLayout {
    /**
     * Read by initView, so each constructor assigns it before calling initView.
     */
    private Context context = null;
    private View pageView = null;

    public NormalPlayerSettingPage(Context context) {
        super(context);
        this.context = context;

        initView();
    }

    public NormalPlayerSettingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView();
    }

    public NormalPlayerSettingPage(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * The four-argument superclass constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NormalPlayerSettingPage(Context context, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    private void initView() {
        // With a null root, the inflated view gets explicit full-size params when it is added
        // below.
        pageView = LayoutInflater.from(context).inflate(
                R.layout.normal_player_game_setting_layer,
                null);
        this.addView(pageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        bindListeners();
    }

    private void bindListeners() {
        // The lookup searches only the inflated page, so the layout must contain this id.
        CheckBox mapCheckBox = (CheckBox) pageView.findViewById(R.id.map_open_check_box);
        mapCheckBox.setOnCheckedChangeListener(NormalPlayerSettingPage::onMapOpenChanged);
    }

    // Reports the click and broadcasts the new map-open state
    static void onMapOpenChanged(CompoundButton btn, boolean isChecked) {
        // Logs the click first, then posts the checked state; for example, ticking the box posts
        // MapOpenEvent(true).
        StatReporter.reportEventArgs("game_setting", "click",
                AppContext.getString2(R.string.map_open_text));
        EventBusHelper.post(new MapOpenEvent(isChecked));
    }

}
