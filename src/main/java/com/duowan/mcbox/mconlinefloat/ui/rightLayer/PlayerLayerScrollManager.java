/*
 * Tabbed player panel: a PagerSlidingTabStrip over a ViewPager whose pages are the player list, an
 * invite-friends page when invites are enabled, and the friend-request page. buildPages creates
 * each page view once, and PageAdapter reuses those same View instances. Tab changes drive
 * refreshes: the request page updates the pending-request badge and reloads its list, and the
 * invite page loads online friends. The getters expose the page views; the invite getter returns
 * null when invites are disabled.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.McboxServiceConnector;
import com.duowan.mcbox.mconlinefloat.controller.RequestRegistry;

import java.util.ArrayList;
import java.util.List;

public class PlayerLayerScrollManager extends FrameLayout {
    private final Context context;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;
    private PlayerListLayer playerLayer;
    private InviteFriendLayer inviteLayer;
    private FriendRequestLayer friendRequestLayer;
    private TextView applyCountText;

    public PlayerLayerScrollManager(Context context) {
        super(context);
        this.context = context;
        if(!this.isInEditMode()) {
            initViews();
        }
    }

    public PlayerLayerScrollManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if(!this.isInEditMode()) {
            initViews();
        }
    }

    public PlayerLayerScrollManager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if(!this.isInEditMode()) {
            initViews();
        }
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.player_scroll_layout, null);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        addView(view, mLayoutParams);
        applyCountText = (TextView) view.findViewById(R.id.friend_apply_count_text);
        // The badge starts hidden and only updateApplyCount shows it.
        applyCountText.setVisibility(GONE);
        {
            tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.play_scrolls_tabs);
            pager = (ViewPager) view.findViewById(R.id.play_scrolls_views_pager);

            PageAdapter adapter = new PageAdapter(buildPages());
            pager.setAdapter(adapter);

            if (!isInEditMode()) {
                // The strip is bound to the pager and forwards page changes to the listener set on
                // it, which calls onPageChanged.
                tabStrip.setViewPager(pager);
                tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        onPageChanged(i);
                    }
                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }

                });
            }
        }

    }

    /**
     * Page order is members, then invite (only when invites are enabled), then messages. So the
     * message page sits at index 2 with invites and at index 1 without them.
     */
    private ArrayList<PageEntry> buildPages(){
        ArrayList<PageEntry> result = new ArrayList<PageEntry>();

        playerLayer = new PlayerListLayer(context);
        friendRequestLayer = new FriendRequestLayer(context);

        String member_text = getContext().getString(R.string.member_text);
        String msg_text = getContext().getString(R.string.message_text);

        result.add(new PageEntry(playerLayer,member_text));
        if (!GameContext.isInviteDisabled()){
            inviteLayer = new InviteFriendLayer(context);
            String invite_text = getContext().getString(R.string.invite_text);
            result.add(new PageEntry(inviteLayer,invite_text));
        }
        result.add(new PageEntry(friendRequestLayer,msg_text));

        return result;
    }
    /**
     * Maps the tab index back to a page according to buildPages' order. With invites on, 1 is
     * invite and 2 is messages; with invites off, 1 is messages. Index 0, the member list,
     * triggers nothing here.
     */
    private void onPageChanged(int position){
        final int messageindex = 2;
        if (position == messageindex) {
            updateApplyCount();
            friendRequestLayer.refreshList();
        } else if (position == 1) {
            if (GameContext.isInviteDisabled()) {
                updateApplyCount();
                friendRequestLayer.refreshList();
            } else {
                inviteLayer.getOnlineFriendList();
            }
        }
    }


    public PlayerListLayer getPlayerLayer() {
        return playerLayer;
    }

    public InviteFriendLayer getInviteLayout(){
        return inviteLayer;
    }

    public FriendRequestLayer getFriendRequestLayer() {
        return friendRequestLayer;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void updateApplyCount() {
        // When the service is not connected the badge is left as it was.
        if (McboxServiceConnector.isConnected()) {
            final int appCount = RequestRegistry.getInstance().countPending();

            if (appCount > 0) {
                applyCountText.setVisibility(VISIBLE);
                // For example, 3 pending requests show the text "3".
                applyCountText.setText("" + (appCount));
            } else {
                applyCountText.setVisibility(GONE);
            }
        }
    }


    /**
     * Pairs a page view with its tab title.
     */
    static class PageEntry{
        public View view;
        public String title;

        public PageEntry(View view,String title){
            this.view = view;
            this.title = title;
        }

        public PageEntry(){

        }
    }
    /**
     * Each page's own View is used as the pager's item key.
     */
    class PageAdapter extends PagerAdapter{
        private final List<PageEntry> pages;


        public PageAdapter(List<PageEntry> pages){
            this.pages = pages;
        }
        @Override
        public int getCount() {
            // Throws rather than returning 0; the list built in initViews is never null.
            if(pages == null)
                throw new IllegalArgumentException("adapter's data can not be null!");

            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the View itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position).view;
            // The same View instance is reused across instantiate calls. Removing it first avoids
            // adding a view that still has a parent.
            container.removeView(view);
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).title;
        }

    }

}
