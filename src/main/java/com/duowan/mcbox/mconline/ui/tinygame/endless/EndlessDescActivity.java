/*
 * Configures the shared tiny-game description screen for one game by giving the base activity its
 * player limit, game id, cover image and one extra tab holding an EndlessRankFragment under the
 * leaderboard title. On creation it sends users who are not logged in, or whose login has expired,
 * to the login screen.
 */
package com.duowan.mcbox.mconline.ui.tinygame.endless;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.tinygame.TinyGameBaseActivity;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mconline.core.account.AccountManager;

import java.util.Map;

public class EndlessDescActivity extends TinyGameBaseActivity
{
    @Override
    protected int getMaxPlayers()
    {
        return 9;
    }

    @Override
    protected int getGameId()
    {
        return 496;
    }

    @Override
    protected void addTabs(Map<String, Fragment> tabs)
    {
        tabs.put("排行榜", new EndlessRankFragment());
    }
    
    @Override
    protected int getCoverResId()
    {
        return R.drawable.tiny_game_el_cover;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The base onCreate runs first. If either account check fails, the login screen is started
        // and this activity finishes, so it is removed from the back stack instead of showing to a
        // user who is not logged in.
        if(!AccountManager.getInstance().isLoggedIn() || AccountManager.getInstance().isLoginExpired())
        {
            startActivity(new Intent(this, LoginActivity.class));
            this.finish();
        }
    }
    
}
