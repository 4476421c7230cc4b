/*
 * A vertical accordion with three sections: online friends, tribe, and QQ/WeChat friends. Each
 * section has a header row with a checkbox and a title, and at most one section's page is shown,
 * directly below its header. Clicking a header toggles that section and clears the other two
 * flags. The view is then rebuilt by removing all children and adding the three headers back in a
 * fixed order, with the open page inserted after its header. curIndex records what is open: 0 for
 * nothing, 1 for friends, 2 for tribe, 3 for third party. It starts with friends open.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.zaltalix.core.probe.DisplayUtils;

public class InviteView extends LinearLayout {
    /**
     * After any select call, at most one of these three flags is true; all false means every
     * section is collapsed.
     */
    private boolean friendChecked = false;
    private boolean tribeChecked = false;
    private boolean thirdChecked = false;
    private FriendListView friendView = null;
    private TribeView tribeView = null;
    private ThirdPartyFriendView thirdView = null;
    private View friendHeader = null;
    private View tribeHeader = null;
    private View thirdHeader = null;
    private CheckBox friendCheck = null;
    private CheckBox tribeCheck = null;
    private CheckBox thirdCheck = null;
    private int curIndex = 0;
    private Context context = null;
    private TextView friendTitle = null;
    private TextView tribeTitle = null;
    private TextView thirdTitle = null;

    public InviteView(Context context) {
        super(context);
        init(context);
    }

    public InviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InviteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        friendHeader = inflater.inflate(R.layout.item_head, null);
        friendCheck = (CheckBox) friendHeader.findViewById(R.id.head_cb);
        friendTitle = (TextView) friendHeader.findViewById(R.id.head_tv);
        friendTitle.setText("在线好友");

        tribeHeader = inflater.inflate(R.layout.item_head, null);
        tribeCheck = (CheckBox) tribeHeader.findViewById(R.id.head_cb);
        tribeTitle = (TextView) tribeHeader.findViewById(R.id.head_tv);
        tribeTitle.setText("部落");

        thirdHeader = inflater.inflate(R.layout.item_head, null);
        thirdCheck = (CheckBox) thirdHeader.findViewById(R.id.head_cb);
        thirdTitle = (TextView) thirdHeader.findViewById(R.id.head_tv);
        thirdTitle.setText("QQ/微信好友");

        friendView = new FriendListView(context);
        tribeView = new TribeView(context);
        thirdView = new ThirdPartyFriendView(context);

        // Headers are 41 dp tall, converted to pixels. The open page gets weight 1, so it takes
        // the height left over after the three headers.
        LayoutParams headerParams = new LayoutParams(LayoutParams.FILL_PARENT, DisplayUtils.dpToPx(context, 41));
        headerParams.gravity = Gravity.CENTER;

        LayoutParams pageParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
        pageParams.gravity = Gravity.CENTER;

        // All three lambdas capture the same two params objects, and every rebuild reuses them.
        friendHeader.setOnClickListener(v -> onFriendHeaderClick(headerParams, pageParams, v));
        tribeHeader.setOnClickListener(v -> onTribeHeaderClick(headerParams, pageParams, v));
        thirdHeader.setOnClickListener(v -> onThirdHeaderClick(headerParams, pageParams, v));

        // The friend flag is set before showFriendPage so that syncCheckBoxes ticks the friend box
        // on first display.
        selectDefault();
        showFriendPage(headerParams, pageParams);
    }

    void onFriendHeaderClick(LayoutParams headerParams, LayoutParams pageParams, View source) {
        boolean result = selectFriend(friendCheck);
        if (result) {
            showFriendPage(headerParams, pageParams);
        } else {
            showHeadersOnly(headerParams);
        }
    }

    void onTribeHeaderClick(LayoutParams headerParams, LayoutParams pageParams, View source) {
        boolean result = selectTribe(tribeCheck);
        if (result) {
            showTribePage(headerParams, pageParams);
        } else {
            showHeadersOnly(headerParams);
        }
    }

    void onThirdHeaderClick(LayoutParams headerParams, LayoutParams pageParams, View source) {
        boolean result = selectThird(thirdCheck);
        if (result) {
            showThirdPage(headerParams, pageParams);
        } else {
            showHeadersOnly(headerParams);
        }
    }

    private void selectDefault() {
        friendChecked = true;
    }

    private boolean selectFriend(CheckBox check) {
        // Clicking the header of the open section closes it. For example, friendChecked goes from
        // true to false, false is returned, and the caller shows only the headers.
        friendChecked = !friendChecked;
        tribeChecked = false;
        thirdChecked = false;
        // Only the clicked box is updated here. The show methods then sync all three boxes, and
        // when a section closes the other two flags were already false.
        check.setChecked(friendChecked);

        return friendChecked;
    }

    private boolean selectTribe(CheckBox check) {
        tribeChecked = !tribeChecked;
        friendChecked = false;
        thirdChecked = false;
        check.setChecked(tribeChecked);

        return tribeChecked;
    }

    private boolean selectThird(CheckBox check) {
        thirdChecked = !thirdChecked;
        friendChecked = false;
        tribeChecked = false;
        check.setChecked(thirdChecked);

        return thirdChecked;
    }

    private void showFriendPage(LayoutParams headerParams, LayoutParams pageParams) {
        // Each child can have only one parent, so everything is removed before the headers and the
        // page are added back.
        removeAllViews();

        addView(friendHeader, headerParams);
        addView(friendView, pageParams);
        addView(tribeHeader, headerParams);
        addView(thirdHeader, headerParams);

        syncCheckBoxes();
        curIndex = 1;
        // The title shows the friend count as it stands when the page opens, for example "在线好友（3）"
        // for three friends.
        String strText = "在线好友（" + friendView.getFriendCount() + "）";
        friendTitle.setText(strText);
    }

    private void showTribePage(LayoutParams headerParams, LayoutParams pageParams) {
        removeAllViews();

        addView(friendHeader, headerParams);
        addView(tribeHeader, headerParams);
        addView(tribeView, pageParams);
        addView(thirdHeader, headerParams);

        syncCheckBoxes();
        curIndex = 2;

        // Tribe info is requested every time the section opens, just before the count for the
        // title is read.
        tribeView.getTribeInfo();

        String strText = "部落（" + tribeView.getTribeCount() + "）";
        tribeTitle.setText(strText);
    }

    private void showThirdPage(LayoutParams headerParams, LayoutParams pageParams) {
        removeAllViews();

        addView(friendHeader, headerParams);
        addView(tribeHeader, headerParams);
        addView(thirdHeader, headerParams);
        addView(thirdView, pageParams);

        syncCheckBoxes();

        // The third-party title gets no count, unlike the other two sections.
        curIndex = 3;
    }

    private void showHeadersOnly(LayoutParams headerParams) {
        removeAllViews();

        addView(friendHeader, headerParams);
        addView(tribeHeader, headerParams);
        addView(thirdHeader, headerParams);

        // No checkbox sync is needed here, because the select call has already unticked the
        // clicked box and the other flags are false.
        curIndex = 0;
    }

    public int getCurIndex(){
        return curIndex;
    }

    /**
     * Called by InviteFriendLayer after it reloads friends, so the count in the header follows the
     * new list.
     */
    public void refreshFriendTitle() {
        String strText = "在线好友（" + friendView.getFriendCount() + "）";
        friendTitle.setText(strText);
    }

    public FriendListView getFriendView(){
        return  friendView;
    }

    private void syncCheckBoxes() {
        friendCheck.setChecked(friendChecked);
        tribeCheck.setChecked(tribeChecked);
        thirdCheck.setChecked(thirdChecked);
    }
}
