/*
 * Shows the game-download screen: a back button that closes it and a version list run by
 * VersionListController with its header turned on. The controller is built after setContentView so
 * it can find its views in the decor view, and onResume refreshes the header so the
 * installed-version text and uninstall button reflect any change made while away.
 */
package com.duowan.mcbox.mconline.ui.switchversion;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;

public class DownloadGameActivity extends BaseActivity {
    private Button backButton = null;
    VersionListController versionListController;
    private void initBackButton() {
        backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    /**
     * Order matters here: the layout must be set before both the back button lookup and the
     * controller, since both search the inflated view tree.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_game_activity);
        initBackButton();
        versionListController = new VersionListController(this, getWindow().getDecorView(), true);
    }

    /**
     * Rebuilds the header on every return, for example after the uninstall screen closes, because
     * the install state may have changed meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        versionListController.refreshHeader();
    }

}
