/*
 * Builds a mini-game's page from what a subclass supplies: the game id, cover, player cap and
 * tabs. The game is looked up once in TinyGameRegistry during onCreate. The tabs a subclass puts
 * into an ordered map become both the pager's pages and the strip's titles. Each press of the
 * create button fetches the game's state from the server, and the answer picks either the create
 * screen or the rule screen.
 */
package com.duowan.mcbox.mconline.ui.tinygame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.rsp.GetTinyGamesRsp;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mconline.tinygame.TinyGame;
import com.duowan.mconline.tinygame.TinyGameRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The page of one mini-game: its cover, name, intro and player count above the tabs that the
 * game adds (such as its leaderboard), and the create button. The button opens the game's create
 * screen when the user may play it, and its intro with the unlock otherwise.
 */
public abstract class TinyGameBaseActivity extends BaseActivity {

    private TinyGame game;

    /** Players a room of the game takes at most. */
    protected abstract int getMaxPlayers();

    /** The id of the product that unlocks the game (TinyGameRegistry). */
    protected abstract int getGameId();

    /** The game's own tabs, by title, in the order they show. */
    protected abstract void addTabs(Map<String, Fragment> tabs);

    protected abstract int getCoverResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiny_game_base);
        // Runs before any click can arrive; onGameInfo and openIntro read game for its type.
        game = TinyGameRegistry.getById(getGameId());
        ((ImageView) findViewById(R.id.cover_iv)).setImageResource(getCoverResId());
        ((TextView) findViewById(R.id.tiny_game_name_tv)).setText(game.getTitle());
        ((TextView) findViewById(R.id.tiny_game_overview_tv)).setText(game.getOverview());
        ((TextView) findViewById(R.id.max_player_text)).setText(getString(R.string.tiny_game_max_players, getMaxPlayers()));
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        findViewById(R.id.create_tiny_game_btn).setOnClickListener(v -> onCreateClick());

        // LinkedHashMap keeps the order addTabs used, so pages and titles line up by index. A
        // title put twice keeps its first place but holds its last fragment.
        Map<String, Fragment> tabs = new LinkedHashMap<>();
        addTabs(tabs);
        // Both lists come from the same map, so position i is the same tab in each.
        List<String> titles = new ArrayList<>(tabs.keySet());
        List<Fragment> pages = new ArrayList<>(tabs.values());
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);
    }

    /**
     * The server is asked again on every click. If the request fails, the rule screen opens with
     * price -1.
     */
    void onCreateClick() {
        addSubscription(ServerApi2.getTinyGame(getGameId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onGameInfo, e -> openIntro(-1)));
    }

    void onGameInfo(GetTinyGamesRsp rsp) {
        // Privilege, or a price of 0 or less, goes straight to the create screen. For example, no
        // privilege and price 6 opens the rule screen with 6.
        if (rsp.data.privilege || rsp.data.price <= 0) {
            BoxDetailLauncher.createTinyGameRoom(this, game.getType());
        } else {
            openIntro(rsp.data.price);
        }
    }

    /**
     * The rule screen gets the game type, the product id and the price, which is -1 when the fetch
     * failed.
     */
    private void openIntro(double price) {
        startActivity(new Intent(this, TinyGameRuleActivity.class).putExtra("type", game.getType())
                .putExtra("product_id", getGameId()).putExtra("price", price));
    }
}
