/*
 * Hosts the online server list screen. It places a ServerListFragment in the main container and
 * offers a popup menu leading to search, collected servers, joined servers and server management.
 * When the launching intent carries a server id, it also forwards straight to that server's detail
 * page. Two guide overlays are driven by GuideConfig flags: the connect guide is shown on creation
 * while its flag is set. Closing that guide clears its flag, and its confirm button shows the list
 * guide at once. onResume shows the list guide whenever the list flag is set and the connect flag
 * is not. Menu entries that need an account send the user to the login screen instead.
 */
package com.duowan.mcbox.mconline.ui.serviceonline;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.mconline.ui.webview.WebViewActivity;
import com.duowan.mcbox.mconline.util.ServerIntentHelper;
import com.duowan.mcbox.zaltalix.ui.serviceonline.MyCollectedServerActivity;
import com.duowan.mcbox.zaltalix.ui.serviceonline.MyJoinedServerActivity;
import com.duowan.mcbox.zaltalix.ui.serviceonline.MyServerManagerActivity;
import com.duowan.mconline.core.prefs.GuideConfig;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.StatReporter;

/**
 * 在线服务器页面
 */
public class ServerOnlineActivity extends BaseActivity {

    private Button searchBtn = null;

    private PopupWindow menuPopup = null;

    private RelativeLayout topView = null;
    
    /**
     * List guide overlay; a tap anywhere on it closes it and clears its flag.
     */
    private android.widget.RelativeLayout guideLayout;//引导层

    private FrameLayout serviceConnectGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_online);
        initTopButtons();
        // After recreation the restored list fragment is kept, not stacked under a new one.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_main_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_main_container, new ServerListFragment()).commit();
        }
        openServerFromIntent();
        // Both overlays start hidden, so each appears only when a flag check here or in onResume
        // turns it on.
        initConnectGuide();
        
        initGuideLayer();

        if (GuideConfig.shouldShowConnectGuide()) {
            showConnectGuide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list guide waits while the connect guide is still pending, so the two overlays are
        // not shown together after onCreate.
        if (GuideConfig.shouldShowListGuide() && !GuideConfig.shouldShowConnectGuide()) {
            showGuide();
        }
    }

    private void initGuideLayer(){
        guideLayout = (RelativeLayout) findViewById(R.id.guide_layout_main);
        guideLayout.setOnClickListener(this::onGuideCloseClick);
        guideLayout.setVisibility(View.GONE);
    }

    void onGuideCloseClick(View v){
        hideGuide();
    }

    private void hideGuide(){
        if(guideLayout != null){
            guideLayout.setVisibility(View.GONE);
        }
        // Clearing the flag stops onResume from showing the list guide again.
        GuideConfig.setShowListGuide(false);
    }

    private void showGuide(){
        if (guideLayout != null) {
            guideLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initConnectGuide() {
        serviceConnectGuide = ((FrameLayout) findViewById(R.id.service_connect_guide_layout));
        ((TextView) findViewById(R.id.tv_game_list_guide_title)).setText(R.string.connect_server_tip);
        ((TextView) findViewById(R.id.tv_game_list_guide_content)).setText(R.string.connect_server_msg_tip);
        findViewById(R.id.guide_show_in_server).setVisibility(View.GONE);//不需要
        ((TextView) findViewById(R.id.tv_game_list_guide_server_login)).setOnClickListener(this::onCourseDetailClick);
        ((TextView) findViewById(R.id.tv_game_list_guide_more)).setOnClickListener(this::onCourseListClick);
        // The confirm button closes the connect guide and hands over to the list guide. The course
        // links close it and open a web page instead, leaving the list guide to the next onResume.
        findViewById(R.id.btn_game_list_guide).setOnClickListener(this::onConnectGuideClick);
        serviceConnectGuide.setVisibility(View.GONE);
    }

    void onConnectGuideClick(View v){
        hideConnectGuide();
        showGuide();
    }

    void onCourseListClick(View v){
        hideConnectGuide();
        openCourseList();
    }

    void onCourseDetailClick(View v){
        hideConnectGuide();
        openCourseDetail();
    }

    private void showConnectGuide() {
        if (serviceConnectGuide != null) {
            serviceConnectGuide.setVisibility(View.VISIBLE);
        }
    }

    private void hideConnectGuide() {
        if (serviceConnectGuide != null) {
            serviceConnectGuide.setVisibility(View.GONE);
        }
        // The flag is cleared however the guide is closed, which lets onResume show the list guide
        // from then on.
        GuideConfig.setShowConnectGuide(false);
    }

    private void openCourseList() {
        // Both course pages open in WebViewActivity with the same title and a fixed address in the
        // rawUrl extra.
        Intent intent = new Intent(AppContext.getApplication(), WebViewActivity.class);
        intent.putExtra("title", getString(R.string.online_course_text));
        intent.putExtra("rawUrl", "http://portal.example/api/course/list.do");
        startActivity(intent);
    }

    private void openCourseDetail() {
        Intent intent = new Intent(AppContext.getApplication(), WebViewActivity.class);
        intent.putExtra("title", getString(R.string.online_course_text));
        intent.putExtra("rawUrl", "http://portal.example/api/course/detail.do?id=1");
        startActivity(intent);
    }

    /**
     * 初始化按钮
     */
    private void initTopButtons() {
        Button backBtn = (Button) findViewById(R.id.back_btn);
        searchBtn = (Button) findViewById(R.id.search_btn);
        topView = (RelativeLayout) findViewById(R.id.top_view);
        // ClickHandler dispatches on the view id, so one class serves both top buttons and all
        // popup entries.
        searchBtn.setOnClickListener(new ClickHandler());
        backBtn.setOnClickListener(new ClickHandler());
    }

    private void openServerFromIntent(){
        int serverId = ServerIntentHelper.getServerId(getIntent());
        // A positive id opens that server's detail page on top of this screen; 0 or a negative id
        // opens nothing.
        if (serverId > 0) {
            Intent intent = new Intent(this, ServerDetailActivity.class);
            intent.putExtra("current_server_id", serverId);
            intent.putExtra("server_manager_entry", false);
            startActivity(intent);
        }
    }

    private void showPopupMenu() {
        // The search button takes its raised look while the menu is open, and dismissPopupMenu
        // restores it.
        searchBtn.setBackgroundResource(R.drawable.right_top_btn_up);

        // The popup is built on first use and reused after that.
        if (menuPopup == null) {
            View menuView = (View) getLayoutInflater().inflate(R.layout.popwnd_server_main, null);
            TextView searchServer = (TextView) menuView.findViewById(R.id.search_server_room_btn);
            searchServer.setOnClickListener(new ClickHandler());
            menuView.findViewById(R.id.my_collected_server_btn).setOnClickListener(
                    new ClickHandler());
            menuView.findViewById(R.id.recent_joined_server_btn).setOnClickListener(
                    new ClickHandler());
            menuView.findViewById(R.id.server_manager_btn).setOnClickListener(
                    new ClickHandler());
            RelativeLayout mainLayer = (RelativeLayout) menuView.findViewById(R.id.main_layer);

            menuPopup = new PopupWindow(menuView, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Any dismissal, including a tap outside, resets the button through dismissPopupMenu.
            // By then isShowing is false, so only the background is restored.
            menuPopup.setOnDismissListener(this::dismissPopupMenu);
            // Touching the menu's main layer closes the popup. Returning false leaves the touch
            // unconsumed for the views below it.
            mainLayer.setOnTouchListener(this::onPopupTouch);
            menuPopup.setFocusable(true);
            menuPopup.setOutsideTouchable(true);
            // A non-null background, together with focus and outside touch, lets the popup close
            // on a touch outside it or on back.
            menuPopup.setBackgroundDrawable(new BitmapDrawable());
            menuPopup.showAsDropDown(topView, 0, 0);
        } else {
            menuPopup.showAsDropDown(topView, 0, 0);
        }

    }

    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Each menu entry opens its screen first and then dismisses the popup, while the back
            // and search buttons only finish the activity or open the menu.
            switch (view.getId()) {
                case R.id.back_btn: {
                    finish();
                }
                    break;
                case R.id.search_btn: {
                    showPopupMenu();
                }
                    break;
                case R.id.search_server_room_btn: {
                    openSearchRoom();
                    dismissPopupMenu();
                }
                    break;
                case R.id.recent_joined_server_btn: {
                    openJoinedHistory();
                    dismissPopupMenu();
                }
                    break;
                case R.id.my_collected_server_btn: {
                    openMyCollected();
                    dismissPopupMenu();
                }
                    break;
                case R.id.server_manager_btn:{
                    openServerManager();
                    dismissPopupMenu();
                }
                    break;
                default:
                    break;
            }
        }
    }

    boolean onPopupTouch(View v, MotionEvent event){
        dismissPopupMenu();
        return false;
    }

    final void dismissPopupMenu() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        // This runs on every path, so the search button gets its normal background back even when
        // the popup was already closed.
        searchBtn.setBackgroundResource(R.drawable.right_top_btn_down);
    }

    private void openMyCollected(){
        // The collected and joined lists need a logged-in account. Otherwise the login screen
        // opens and no stat event is recorded.
        if(!AccountManager.getInstance().isLoggedIn()){
            startActivity(new Intent(this, LoginActivity.class));
        }else{
            StatReporter.onEvent("server_click_collect");
            startActivity(new Intent(this, MyCollectedServerActivity.class));
        }
    }

    private void openJoinedHistory(){
        if(!AccountManager.getInstance().isLoggedIn()){
            startActivity(new Intent(this, LoginActivity.class));
        }else{
            StatReporter.onEvent("server_click_history");
            startActivity(new Intent(this, MyJoinedServerActivity.class));
        }
    }

    private void openSearchRoom(){
        StatReporter.onEvent("server_click_search");
        startActivity(new Intent(this, SearchServerRommActivity.class));
    }

    private void openServerManager() {
        // Server management checks isGuest rather than isLoggedIn, and sends its event with an
        // extra key-value pair.
        if(!AccountManager.getInstance().isGuest()){
            StatReporter.event("a_slide_menu").put("server_online_activity", "server_manager").send();
            startActivity(new Intent(this, MyServerManagerActivity.class));
        }else{
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
