/*
 * Binds one checkbox straight to a stored flag. The box is first set from the stored value, and
 * only then is the listener attached, so that first setChecked does not write the value back. Each
 * later toggle is saved at once; there is no save button, and cancel only closes the page.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cocosw.favor.FavorAdapter;
import com.duowan.mcbox.mconline.R;
import com.duowan.mconline.core.favor.IZaltaLixFavor;

/**
 * The toolbox's game launch settings: whether memory is freed for the game when it starts, kept
 * in the app's settings (IZaltaLixFavor) and shown again on the next visit.
 */
public class GameSettingActivity extends com.duowan.mcbox.mconline.ui.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_setting);
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title)).setText(R.string.game_launcher_set);

        IZaltaLixFavor favor = new FavorAdapter.Builder(this).build().create(IZaltaLixFavor.class);
        CompoundButton memoryOptimise = (CompoundButton) findViewById(R.id.memory_optimise_cb);
        memoryOptimise.setChecked(favor.getMemoryOptimiseConfig());
        memoryOptimise.setOnCheckedChangeListener((button, checked) -> favor.setMemoryOptimiseConfig(checked));
    }
}
