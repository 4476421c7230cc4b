/*
 * Builds the slide-out side menu: a list of feature rows from a string array, and a header that
 * shows either the signed-in user's avatar and name or a logged-out panel. onActivityCreated binds
 * the views, fills the list and then asks the server for the current profile. onResume redraws the
 * header, reconnects IM and may query pending friend applications to show a count on the friends
 * row. Taps are dispatched by each row's stored icon id rather than its position, and rows that
 * need an account send the user to login first. Logout clears friend, IM and session state, then
 * runs a visitor login and redraws the header.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.mcbox.feedback.FeedbackHelper;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.SlideMenuAdapter;
import com.duowan.mcbox.mconline.state.ServerInfo;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mcbox.zaltalix.support.LoginChecker;
import com.duowan.mcbox.mconline.ui.BaseFragment;
import com.duowan.mcbox.mconline.ui.MyFriendActivity;
import com.duowan.mcbox.mconline.ui.popup.MessageDialog;
import com.duowan.mcbox.mconline.ui.switchversion.DownloadGameActivity;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.mconline.ui.user.UserInfoEditActivity;
import com.duowan.mcbox.zaltalix.ui.slideMenu.AboutActivity;
import com.duowan.mcbox.zaltalix.ui.slideMenu.FaqActivity;
import com.duowan.mcbox.zaltalix.ui.slideMenu.HistoryRoomActivity;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.AppliedListInfo;
import com.duowan.zaltalix.core.McGameAgent;
import com.duowan.mconline.core.cache.AppliedListCache;
import com.duowan.mconline.core.cache.FriendCache;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.im.ImManager;
import com.duowan.zaltalix.core.model.BoxUserInfoResp;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.core.retrofit.LoginClient;
import com.duowan.zaltalix.core.retrofit.UserUpdateClient;
import com.duowan.zaltalix.core.retrofit.model.Activate;
import com.duowan.zaltalix.util.StatsReporter;
import com.squareup.picasso.Picasso;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenuFragment extends BaseFragment {

    /**
     * Forwards list taps to onMenuItemClick, which uses the row position to look up the entry in
     * menuItems.
     */
    private class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SlidingMenuFragment.this.onMenuItemClick(position);
        }
    }

    /**
     * Both the avatar and the edit button open the profile editor under REQUEST_CODE_LOGIN, so a
     * RESULT_OK reply from the editor also redraws the header in onActivityResult.
     */
    private class UserInfoEditClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.icon_imageview:
                    startActivityForResult(new Intent(getActivity(), UserInfoEditActivity.class), REQUEST_CODE_LOGIN);

                    break;

                case R.id.edit_info_btn:
                    startActivityForResult(new Intent(getActivity(), UserInfoEditActivity.class), REQUEST_CODE_LOGIN);

                    break;

                default:
                    break;
            }

        }

    }

    /**
     * A RESULT_OK reply under this code that carries extras is forwarded to LoginActivity as
     * username and password extras.
     */
    private final static int REQUEST_CODE_ABOUT = 2;

    /**
     * Shared by login and profile editing; onActivityResult answers a RESULT_OK reply under this
     * code with refreshLoginState.
     */
    private final static int REQUEST_CODE_LOGIN = 1;
    private ListView itemListView = null;

    /**
     * Backs the adapter. Each ServerInfo keeps its icon drawable id in code, which is the dispatch
     * key. The friends row's size is set to the pending application count.
     */
    List<ServerInfo> menuItems = new ArrayList<ServerInfo>();

    SlideMenuAdapter menuAdapter = null;

    private Button loginButton;
    private Button editInfoButton = null;

    private ImageView avatarImageView;

    /**
     * Matched by index to R.array.slide_menu_items in loadMenuItems. The string array must
     * therefore have at most these seven entries, or menuIconIds[i] goes out of bounds.
     */
    private int[] menuIconIds =
            { R.drawable.my_friend_icon, R.drawable.my_recent_joined_icon, R.drawable.ce_icon,
                    R.drawable.download_game_icon, R.drawable.faq_icon, R.drawable.feedback_icon, R.drawable.about_icon };

    /**
     * 加载菜单内容
     */
    private void loadMenuItems() {

        // Clearing first lets a repeat call rebuild the rows without duplicating them.
        menuItems.clear();

        String[] strings = getResources().getStringArray(R.array.slide_menu_items);

        for (int i = 0; i < strings.length; i++) {
            ServerInfo serverInfo = new ServerInfo();
            // Because the icon id travels with the row, removing a row never changes which action
            // a tap on another row runs.
            serverInfo.setCode(menuIconIds[i]);
            serverInfo.setIndex(menuIconIds[i]);
            serverInfo.setName(strings[i]);

            menuItems.add(serverInfo);

        }
        // Index 2 is the network-test row (ce_icon). Removing it shifts later rows up, which is
        // why onMenuItemClick switches on code and not on position. The friends row stays at index
        // 0, where openFriends, updateBadge and resetFriendState expect it.
        if (OnlineConfig.getInstance().isHideNetTest()) {
            menuItems.remove(2);
        }

        // A new adapter is built on each call, replacing any earlier one on the list view.
        menuAdapter = new SlideMenuAdapter(getActivity(), menuItems);

        itemListView.setAdapter(menuAdapter);

    }

    private void onMenuItemClick(int position){
        // Switches on the drawable id stored in the row. A row whose id matches no case does
        // nothing.
        switch (menuItems.get(position).getCode()) {
            case R.drawable.my_friend_icon:
                // IM is connected before the friends screen opens, whether or not the login check
                // then passes.
                ImManager.connectIfNeeded();
                openFriends();
                break;

            case R.drawable.my_recent_joined_icon:
                openHistory();
                break;

            case R.drawable.ce_icon:
                // The speed test requires an account. Otherwise LoginActivity is started without a
                // request code, so the header is only redrawn by the next onResume.
                if (LoginChecker.checkLoggedIn(getActivity())) {
                    StatsReporter.reportSelectSlideMenuItem("2_netspeed");
                    startActivity(new Intent(getActivity(), SpeedActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }

                break;

            case R.drawable.download_game_icon:
                startActivity(new Intent(getActivity(), DownloadGameActivity.class));

                break;

            case R.drawable.faq_icon:
                StatsReporter.reportSelectSlideMenuItem("3_faq");
                startActivity(new Intent(getActivity(), FaqActivity.class));
                break;

            case R.drawable.feedback_icon:
                StatsReporter.reportSelectSlideMenuItem("4_feedback");
                // The feedback screen is configured before it opens: welcome text, the user's
                // identity, and audio feedback turned off.
                FeedbackAgent agent = new FeedbackAgent(getActivity());
                agent.setWelcomeInfo(getString(R.string.umeng_fb_welcome_content));
                attachUserInfoToFeedback(agent);
                agent.closeAudioFeedback();
                agent.startFeedbackActivity();

                break;

            case R.drawable.about_icon:
                StatsReporter.reportSelectSlideMenuItem("5_about");
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Only code 200 is acted on. Any other code leaves the session and the header unchanged.
     */
    private void handleUserInfoResponse(BoxUserInfoResp response) {
        if (response.getCode() == 200) {
            // The old name and avatar are read before the session is overwritten, and
            // refreshUserAvatar compares them against the session once setUserInfo has run.
            String oldName = UserSession.getInstance().getUserInfo().getNickName();
            String oldAvatar = UserSession.getInstance().getUserInfo().getAvatarUrl();
            UserSimple user = response.getResult().getUserSimple();
            UserSession.getInstance().setUserInfo(user);
            refreshUserAvatar(oldName, oldAvatar);
            refreshLoginState();
        }
    }

    /**
     * Without a connectable session, the feedback is tagged with id "-1" and nickname "NotLogin",
     * so every report still carries an identity.
     */
    private void attachUserInfoToFeedback(FeedbackAgent agent) {
        FeedbackHelper.FeedbackUserInfo feedbackUserInfo = new FeedbackHelper.FeedbackUserInfo();
        if (UserSession.getInstance().isConnectable()) {
            feedbackUserInfo.setUserId(String.valueOf(UserSession.getInstance().getUserId()));
            feedbackUserInfo.setNickName(UserSession.getInstance().getUserInfo().getNickName());
        } else {
            feedbackUserInfo.setUserId("-1");
            feedbackUserInfo.setNickName("NotLogin");
        }
        FeedbackHelper.attachUserInfo(agent, feedbackUserInfo);
    }

    /**
     * Pushes the session's name and avatar to the account service only when either differs from
     * the values passed in. StringUtils.equals treats two nulls as equal, so a change from null to
     * null sends nothing. The reply is handled by onActivateResponse on the main thread.
     */
    private void refreshUserAvatar(String oldName, String oldAvatar) {
        UserSimple user = UserSession.getInstance().getUserInfo();
        if (!org.apache.commons.lang3.StringUtils.equals(user.getNickName(), oldName) || !org.apache.commons.lang3.StringUtils.equals(user.getAvatarUrl(), oldAvatar)) {
            addSubscription(UserUpdateClient.updateAccount(user.getUserId(), user.getNickName(), user.getAvatarUrl())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(SlidingMenuFragment::onActivateResponse, ThrowablePrintStackAction.getInstance()));
        }
    }

    /**
     * Does nothing without a connectable session. Otherwise it fetches the logged-in profile and
     * handles it on the main thread in handleUserInfoResponse.
     */
    private void loadUserInfo() {
        if (!UserSession.getInstance().isConnectable()) {
            return;
        }

        addSubscription(LoginClient.getLoginedInfo().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::handleUserInfoResponse, ThrowablePrintAction.getInstance()));
    }

    static void onActivateResponse(Activate result) {
        if (result.getCode() == 200) {
        }
    }

    /**
     * bindViews must run first: loadMenuItems sets the adapter on itemListView, and the profile
     * handler ends in refreshLoginState, which uses avatarImageView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        loadMenuItems();
        loadUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                refreshLoginState();
            }
        } else if (requestCode == REQUEST_CODE_ABOUT) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK reply without extras is ignored. With extras, the credentials go to
                // LoginActivity, whose own result returns under REQUEST_CODE_LOGIN.
                if (data != null) {
                    String userName = data.getStringExtra("username");
                    String password = data.getStringExtra("password");

                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("username", userName);
                    intent.putExtra("password", password);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.left_menu_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLoginState();

        ImManager.connectIfNeeded();

        // The query runs while the cache reports references, or when it flags more data. The flag
        // is cleared before querying, so a later resume repeats the query only if the flag is set
        // again or references remain.
        if(AppliedListCache.getInstance().getRefCount() > 0 || AppliedListCache.getInstance().getHasMore()){
            AppliedListCache.getInstance().setHasMore(false);
            checkFriendApplications();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Relies on getView() being non-null, so it must run after onCreateView has inflated
     * left_menu_layout.
     */
    private void bindViews() {
        itemListView = (ListView) getView().findViewById(R.id.item_list_view);

        editInfoButton = (Button) getView().findViewById(R.id.edit_info_btn);

        editInfoButton.setOnClickListener(new UserInfoEditClickListener());

        loginButton = (Button) getView().findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_CODE_LOGIN);
            }
        });

        avatarImageView = (ImageView) getView().findViewById(R.id.icon_imageview);
        // Whether the avatar can be clicked is switched on and off later by refreshLoginState.
        avatarImageView.setOnClickListener(new UserInfoEditClickListener());

        itemListView.setOnItemClickListener(new MenuItemClickListener());

    }

    /**
     * When logged in, opening the friends screen counts as having seen the applications. The badge
     * on row 0 is zeroed and AppliedListCache is reset right after the screen starts.
     */
    private void openFriends() {
        if (LoginChecker.checkLoggedIn(getActivity())) {
            StatsReporter.reportSelectSlideMenuItem("0_friend");
            startActivity(new Intent(getActivity(), MyFriendActivity.class));

            menuItems.get(0).setSize(0);
            menuAdapter.notifyDataSetChanged();
            AppliedListCache.getInstance().reset();
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    private void openHistory() {
        if (LoginChecker.checkLoggedIn(getActivity())) {
            StatsReporter.reportSelectSlideMenuItem("1_history");
            startActivity(new Intent(getActivity(), HistoryRoomActivity.class));
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    /**
     * Mode 0 confirmation dialog. Its OK action is delegated to the callback created from this
     * fragment.
     */
    private void showLogoutDialog() {

        new MessageDialog(getActivity()).setMode(0).setTitle(getString(R.string.tip_text))
                .setMsg(getString(R.string.logout_tip)).setOkText(getString(R.string.confirm_txt))
                .setOkListener(SlidingMenuCallback.create(this)).show();

    }

    /**
     * Shows or hides the logged-in and logged-out panels. The avatar and edit button are clickable
     * only while logged in to an account; a visitor gets the logged-out panel with its own tip.
     */
    private void refreshLoginState() {

        if (UserSession.getInstance().isConnectable() && !LoginChecker.isVisitor()) {
            UserSimple user = UserSession.getInstance().getUserInfo();
            String avatarUrl = user.getAvatarUrl();
            // An empty or null avatar URL is reported as an event, and the default drawable is
            // loaded in its place. Both branches crop the image with CircleTransform and use the
            // default image as placeholder and on error.
            if (org.apache.commons.lang3.StringUtils.isEmpty(avatarUrl)) {
                StatReporter.onEvent("e_avatar_url_empty");
                Picasso.with(getActivity()).load(R.drawable.avarta_default_big).error(R.drawable.avarta_default_big)
                        .placeholder(R.drawable.avarta_default_big).transform(new CircleTransform(0)).into(avatarImageView);

            } else {
                Picasso.with(getActivity()).load(avatarUrl).error(R.drawable.avarta_default_big)
                        .placeholder(R.drawable.avarta_default_big).transform(new CircleTransform(0)).into(avatarImageView);
            }
            ((RelativeLayout) getView().findViewById(R.id.login_layout)).setVisibility(View.VISIBLE);
            ((Button) getView().findViewById(R.id.edit_info_btn)).setVisibility(View.VISIBLE);
            avatarImageView.setClickable(true);

            ((RelativeLayout) getView().findViewById(R.id.no_login_layout)).setVisibility(View.GONE);
            TextView userNameTextView = ((TextView) getView().findViewById(R.id.user_name));
            userNameTextView.setText(user.getNickName());

            Button exitSignButton = (Button) getView().findViewById(R.id.exit_sign_button);
            // A new listener is set on every refresh, replacing the previous one.
            exitSignButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showLogoutDialog();
                }
            });

        } else {
            // Any state other than a connectable non-visitor session lands here. Hiding the edit
            // button and making the avatar unclickable blocks profile editing.
            Picasso.with(getActivity()).load(R.drawable.avarta_default_sbig).into(avatarImageView);
            ((RelativeLayout) getView().findViewById(R.id.login_layout)).setVisibility(View.GONE);

            ((RelativeLayout) getView().findViewById(R.id.no_login_layout)).setVisibility(View.VISIBLE);
            TextView noLoginTextView = ((TextView) getView().findViewById(R.id.login_tip_text));

            ((Button) getView().findViewById(R.id.edit_info_btn)).setVisibility(View.GONE);
            avatarImageView.setClickable(false);

            if (LoginChecker.isVisitor()) {
                noLoginTextView.setText(R.string.hello_visitor_tip);
            } else {
                noLoginTextView.setText(R.string.registere_tip_txt);
            }

        }
    }

    // applied friend list
    private void checkFriendApplications() {
        // The badge update is posted with runOnUiThread, so it only touches views on the main
        // thread. It is skipped when the fragment has no activity or the activity is finishing. A
        // count of 0 leaves the current badge unchanged.
        NetLogicApi.queryAppliedList(new NetLogicApi.AppliedListCallback() {
            @Override
            public void onAppliedList(AppliedListInfo info) {
                AppliedListCache.getInstance().setAppliedList(info);
                int size = AppliedListCache.getInstance().getDataSize();
                if (size > 0) {
                    final Activity ac = getActivity();
                    if (ac != null && !ac.isFinishing()) {
                        ac.runOnUiThread(() -> updateBadge(size));
                    }

                }
            }

            private void updateBadge(int count) {
                menuItems.get(0).setSize(count);
                menuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {
                com.a.a.b_2.b("getFriendAppliedList -> " + msg);
            }
        });
    }

    /**
     * Clears the cached applications and zeroes the friends-row badge together, so the list and
     * the cache agree.
     */
    private void resetFriendState() {
        AppliedListCache.getInstance().reset();
        menuItems.get(0).setSize(0);
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Order matters: friend state, IM and session are cleared, and the connection is paused,
     * before the visitor login starts. Both callbacks redraw the header, so a failed visitor login
     * still shows the logged-out panel.
     */
    final void logout() {
        resetFriendState();
        FriendCache.getInstance().clear();
        ImManager.logout2();
        UserSession.getInstance().logout();
        ConnectManager.getInstance().pause();
        ConnectManager.getInstance().visitorLogin(new ConnectManager.LoginCallback() {
            @Override
            public void onSuccess() {
                // The session's user id is cast to int, which truncates ids outside the int range.
                McGameAgent.getInstance().startGame((int) UserSession.getInstance().getUserId());
                refreshLoginState();
            }

            @Override
            public void onFailure() {
                refreshLoginState();
            }
        });
    }

}
