/*
 * Switches between two panels, recently created and recently joined rooms, by toggling their
 * visibility together with the tab label colours and underline markers. The starting tab comes
 * from the two recent-room caches, and a which_page extra of 0 can force the create tab. Tab taps
 * and the back button share one click listener that dispatches on view id.
 */
package com.duowan.mcbox.zaltalix.ui.slideMenu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mconline.core.cache.RecentCreateGameCache;
import com.duowan.mconline.core.cache.RecentGameCache;

import java.util.List;

/**
 * Shows the recently created and recently joined rooms in two tabs.
 */
public class HistoryRoomActivity extends BaseActivity {
    private Button backButton = null;
    private FrameLayout createRecentlyFragment = null;
    private FrameLayout joinRecentlyFragment = null;
    private RelativeLayout createRecentlyButton = null;
    private RelativeLayout joinRecentlyButton = null;
    private TextView createTipText = null;
    private TextView joinTipText = null;
    private View createTagLine = null;
    private View joinTagLine = null;

    /**
     * Finds every tab view before choosing the starting tab, since both show methods write to
     * these fields.
     */
    private void registerPush() {
        createRecentlyFragment = (FrameLayout) findViewById(R.id.create_recently_fragment);
        joinRecentlyFragment = (FrameLayout) findViewById(R.id.join_recently_fragment);

        backButton = (Button) findViewById(R.id.back_btn);
        createRecentlyButton = (RelativeLayout) findViewById(R.id.create_recently_btn);
        joinRecentlyButton = (RelativeLayout) findViewById(R.id.join_recently_btn);
        createTipText = (TextView) findViewById(R.id.create_tip_text);
        joinTipText = (TextView) findViewById(R.id.join_tip_text);
        createTagLine = findViewById(R.id.select_tag_line_create);
        joinTagLine = findViewById(R.id.select_tag_line_join);

        // Three listener instances are created, but what each does depends only on the clicked
        // view's id.
        backButton.setOnClickListener(new TabClickListener());
        createRecentlyButton.setOnClickListener(new TabClickListener());
        joinRecentlyButton.setOnClickListener(new TabClickListener());
        refreshInviteDialog();
    }

    /***
     * Shows the create tab only when there are created rooms but no joined ones.
     */
    private void refreshInviteDialog() {
        List<GameInfo> crateRecentlyList = RecentCreateGameCache.getInstance().getItems();
        List<GameInfo> joinRecentlyList = RecentGameCache.getInstance().getItems();
        // Example: 3 created and 0 joined rooms gives the create tab; 3 created and 1 joined, or
        // none created, gives the join tab.
        if (crateRecentlyList.size() != 0 && joinRecentlyList.size() == 0) {
            showCreateTab();
        } else {
            showJoinTab();
        }
    }

    /**
     * showCreateTab and showJoinTab are mirror images; each sets all six views so nothing from the
     * other tab stays visible or highlighted.
     */
    private void showCreateTab() {
        createTipText.setTextColor(getResources().getColor(R.color.map_type_text_press));
        joinTipText.setTextColor(getResources().getColor(R.color.gray_black));
        createTagLine.setVisibility(View.VISIBLE);
        joinTagLine.setVisibility(View.GONE);
        createRecentlyFragment.setVisibility(View.VISIBLE);
        joinRecentlyFragment.setVisibility(View.GONE);
    }

    private void showJoinTab() {
        createTipText.setTextColor(getResources().getColor(R.color.gray_black));
        joinTipText.setTextColor(getResources().getColor(R.color.map_type_text_press));
        createTagLine.setVisibility(View.GONE);
        joinTagLine.setVisibility(View.VISIBLE);
        createRecentlyFragment.setVisibility(View.GONE);
        joinRecentlyFragment.setVisibility(View.VISIBLE);
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ids other than the two tabs and the back button are ignored.
            switch (v.getId()) {
                case R.id.create_recently_btn:
                    showCreateTab();
                    break;
                case R.id.join_recently_btn:
                    showJoinTab();
                    break;
                case R.id.back_btn:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_room_layer);
        registerPush();
        // The extra is read only when the intent carries a bundle; a missing which_page defaults
        // to 1, and only 0 overrides the tab chosen from the caches, so the join tab is never
        // forced here.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                int position = getIntent().getIntExtra("which_page", 1);
                if (position == 0) {
                    showCreateTab();
                }
            }
        }
    }
}
