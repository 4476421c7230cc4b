/*
 * Lists a tribe's leaders and ordinary members and lets the current user remove the ones their
 * role allows. onCreate opens an ObjectRepository for the "tribeId" extra and subscribes to its
 * TribeMember lists. Each list goes to showMembers, which works out the user's role, splits the
 * list into managers and members, and refreshes two MemberAdapters built once over those lists. A
 * remove click calls TribeApi.removeMember; on success the member is deleted from the repository
 * in a transaction, TribeHelper reloads and a stat event is sent. The invite button opens
 * TribeInviteFriendActivity for the same tribe.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.log.Logger2;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.zaltalix.view.CustomListView;
import com.duowan.mcbox.serverapi.TribeApi;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeMember;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.model.BeOutGroup;
import com.duowan.mconline.core.db.tribe.ObjectRepository;
import com.duowan.mconline.core.db.tribe.TribeIdentityHelper;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.session.CurrentTribe;
import com.duowan.mconline.core.tribe.TribeHelper;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;
import rx.Subscription;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.mcbox.mconline.support.CircleTransform;
import rx.android.schedulers.AndroidSchedulers;
import com.squareup.picasso.Picasso;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Desc: 种族成员管理页面，可添加删除成员.
 */
public class TribeMemberMgrActivity extends BaseActivity {
    private CustomListView managerList = null;
    private CustomListView memberList = null;
    private ScrollView mainLayer = null;
    private View emptyView = null;
    private ObjectRepository tribeRepository = null;
    private long tribeId;
    private MemberAdapter managerAdapter = null;
    private MemberAdapter memberAdapter = null;
    /**
     * Both lists are the objects the adapters were built with. showMembers clears and refills them
     * in place, so assigning new lists would leave the adapters drawing the old ones.
     */
    private List<TribeMember> managers = new ArrayList<TribeMember>();
    private List<TribeMember> members = new ArrayList<TribeMember>();
    /**
     * The signed-in user's role from TribeIdentityHelper.getRole. It is set before the adapters
     * are notified, and MemberAdapter.convert reads it for every row.
     */
    private int role = 0;
    private Subscription subscription = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tribe_member_mgr);
        EventBusHelper.register(this);

        tribeId = getIntent().getLongExtra("tribeId", 0);
        bindViews();
        // Opened after bindViews so emptyView and the lists exist before the subscription can call
        // showMembers.
        tribeRepository = ObjectRepository.of(tribeId);

        subscribeMembers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BeOutGroup event) {
        Logger2.e(this.getClass().getName() + " 被T出群！");
        BoxDetailLauncher.handleKicked(this, CurrentTribe.getId(), CurrentTribe.getName(), event);
    }

    private void subscribeMembers() {
        // The empty error handler leaves the last shown lists in place if the repository stream
        // fails.
        subscription = tribeRepository.observe(TribeMember.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(members -> showMembers(members), throwable -> { });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }

        if (tribeRepository != null) {
            tribeRepository.close();
        }
    }

    private void showMembers(List<TribeMember> tribeMembers) {
        // A null or empty list hides the whole scroll layer and returns before managers, members
        // or role are touched.
        if (tribeMembers == null || tribeMembers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            mainLayer.setVisibility(View.GONE);
            return;
        } else {
            emptyView.setVisibility(View.GONE);
            mainLayer.setVisibility(View.VISIBLE);
        }

        managers.clear();
        members.clear();
        // Computed from the full list and the signed-in user's id before any row is sorted into
        // the two lists.
        role = TribeIdentityHelper.getRole(AccountManager.getInstance().getUserId(), tribeMembers);

        // 身份：0 为酋长，2 为长老，1 为普通成员
        for (int i = 0; i < tribeMembers.size(); i++) {
            TribeMember m = tribeMembers.get(i);
            // Only the first row with identity 0 is taken, because break stops the scan.
            if (m.getIdentity() == 0) {
                managers.add(m);
                break;
            }
        }

        // This pass appends every identity-2 row after that first row, in list order. Rows elder
        // E1, chief C, member M, elder E2 give managers C, E1, E2 and members M.
        for (int i = 0; i < tribeMembers.size(); i++) {
            TribeMember m = tribeMembers.get(i);
            if (m.getIdentity() == 0) {
                continue;
            }

            if (m.getIdentity() == 2) {
                managers.add(m);
            }
        }

        // Identity-1 rows go to members; a row with any other identity value appears in neither
        // list.
        for (int i = 0; i < tribeMembers.size(); i++) {
            TribeMember m = tribeMembers.get(i);
            if (m.getIdentity() == 1) {
                members.add(m);
            }
        }

        // The adapters are built only on the first non-empty list; later lists rely on
        // notifyDataSetChanged over the refilled lists.
        if (managerAdapter == null) {
            managerAdapter = new MemberAdapter(this, managers);
            managerList.setAdapter(managerAdapter);
        }

        if (memberAdapter == null) {
            memberAdapter = new MemberAdapter(this, members);
            memberList.setAdapter(memberAdapter);
        }

        managerAdapter.notifyDataSetChanged();
        memberAdapter.notifyDataSetChanged();
    }

    private void bindViews() {
        Button backBtn = (Button) findViewById(R.id.back_btn);
        Button inviteBtn = (Button) findViewById(R.id.invite_btn);
        managerList = (CustomListView) findViewById(R.id.mgr_listview);
        memberList = (CustomListView) findViewById(R.id.player_listview);
        mainLayer = (ScrollView) findViewById(R.id.main_layer);
        emptyView = findViewById(R.id.empty_view);
        inviteBtn.setOnClickListener(v -> onInviteClick(v));
        backBtn.setOnClickListener(v -> onBackClick(v));
    }

    void onInviteClick(View v) {
        startActivity(new Intent(this, TribeInviteFriendActivity.class).putExtra("tribeId", tribeId));
    }

    void onBackClick(View v) {
        finish();
    }

    /**
     * One row adapter serves both lists. What a row shows depends on the outer role field as well
     * as the member's own identity.
     */
    class MemberAdapter extends CommonAdapter<TribeMember> {
        private Context context = null;

        public MemberAdapter(Context context, List<TribeMember> datas) {
            super(context, R.layout.item_tribe_member_mgr, datas);
            this.context = context;
        }

        @Override
        protected void convert(ViewHolder holder, TribeMember mem, int pos) {
            Button removeBtn = (Button) holder.getView(R.id.remove_btn);
            TextView typeTV = (TextView) holder.getView(R.id.type_tv);
            ImageView iconImg = (ImageView) holder.getView(R.id.icon_view);
            ((TextView) holder.getView(R.id.tribe_member_nick)).setText(mem.getNickName());

            // Picasso loads the avatar only when a URL is present, uses the default image as
            // placeholder and on error, and crops it with CircleTransform.
            if (!StringUtils.isEmpty(mem.getAvatarUrl())) {
                Picasso.with(context)
                        .load(mem.getAvatarUrl())
                        .placeholder(R.drawable.avarta_default_big)
                        .transform(new CircleTransform(0.0F))
                        .error(R.drawable.avarta_default_big)
                        .into(iconImg);
            }

            // Role 0 may remove elders and ordinary members, role 2 only ordinary members and role
            // 1 nobody; the identity-0 row never gets a remove button. A role outside 0 to 2
            // leaves the row's label and button as they were.
            switch (role) {
                case 0:
                    if (mem.getIdentity() == 0) {
                        typeTV.setText(R.string.tribe_host);
                        typeTV.setBackgroundResource(R.drawable.corner_radius5_green_shape);
                        removeBtn.setVisibility(View.GONE);
                    } else if (mem.getIdentity() == 2) {
                        typeTV.setText(R.string.tribe_manager);
                        typeTV.setBackgroundResource(R.drawable.corner_radius5_brown_shape);
                        removeBtn.setVisibility(View.VISIBLE);
                    } else if (mem.getIdentity() == 1) {
                        typeTV.setText("");
                        typeTV.setVisibility(View.GONE);
                        removeBtn.setVisibility(View.VISIBLE);
                    }

                    break;
                case 1:
                    if (mem.getIdentity() == 0) {
                        typeTV.setText("酋长");
                        removeBtn.setVisibility(View.GONE);
                    } else if (mem.getIdentity() == 2) {
                        typeTV.setText("长老");
                        removeBtn.setVisibility(View.GONE);
                    } else if (mem.getIdentity() == 1) {
                        typeTV.setText("");
                        typeTV.setVisibility(View.GONE);
                        removeBtn.setVisibility(View.GONE);
                    }

                    break;
                case 2:
                    if (mem.getIdentity() == 0) {
                        typeTV.setText("酋长");
                        removeBtn.setVisibility(View.GONE);
                    } else if (mem.getIdentity() == 2) {
                        typeTV.setText("长老");
                        removeBtn.setVisibility(View.GONE);
                    } else if (mem.getIdentity() == 1) {
                        typeTV.setText("");
                        typeTV.setVisibility(View.GONE);
                        removeBtn.setVisibility(View.VISIBLE);
                    }

                    break;
            }

            // The lambda captures mem, so each click removes the member drawn in that row.
            removeBtn.setOnClickListener(v -> onRemoveClick(mem, v));
        }

        void onRemoveClick(TribeMember member, View view) {
            removeMember(member);
        }
    }

    private void removeMember(TribeMember mem) {
        // Dismissing the progress dialog passes k1 to SubscriptionUtil.cancelSubscription, and
        // addSubscription registers k1 with the activity.
        Subscription k1 = TribeApi.removeMember(tribeId, mem.getBoxId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> onRemoveSuccess(mem, rsp), throwable -> onRemoveError(throwable));

        getProgressDialog().show(getString(R.string.committing), LoadingStyles.of(2), dialog -> SubscriptionUtil.cancelSubscription(k1));
        addSubscription(k1);
    }

    /**
     * mem is the member captured when the row was clicked; it is passed through so applyRemoval
     * deletes that same object.
     */
    void onRemoveSuccess(TribeMember mem, BaseRsp rsp) {
        getProgressDialog().hide();

        applyRemoval(mem);
    }

    /**
     * Hides the dialog and shows the error message; the lists stay unchanged.
     */
    void onRemoveError(Throwable error) {
        getProgressDialog().hide();

        ToastUtils.show(error.getMessage());
        error.printStackTrace();
    }

    /**
     * 将要移除的人直接从列表中移除
     */
    private void applyRemoval(TribeMember mem) {
        ToastUtils.show("操作成功");
        // managers and members are not edited here. They are rebuilt only when the observed
        // repository emits a new list, which showMembers then redraws.
        tribeRepository.executeTransaction(r -> {
            r.delete(mem);
        });
        // After each successful local delete, TribeHelper.reload runs and the
        // "tribe_remove_member" stat event is sent.
        TribeHelper.reload();
        StatReporter.onEvent("tribe_remove_member");
    }
}
