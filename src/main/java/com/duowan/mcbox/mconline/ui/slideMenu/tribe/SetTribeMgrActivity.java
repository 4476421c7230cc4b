/*
 * Loads a tribe's members from the local repository and splits them into two lists: managers holds
 * the host first and then every identity-2 member, and members holds the identity-1 members. Each
 * list is shown in its own list view. The viewer's own identity decides, per row, which promote
 * and remove buttons appear. A button sends the new identity to the server, and on success the
 * matching member record is rewritten locally in a repository transaction. showMembers is the only
 * place the two lists are rebuilt.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.zaltalix.view.CustomListView;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeMember;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.db.tribe.TribeIdentityHelper;
import com.duowan.mconline.core.db.tribe.ObjectRepository;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;

/**
 * Lets the tribe owner or a manager promote or demote members, reading the member list from the
 * local ObjectRepository for tribeId.
 */
public class SetTribeMgrActivity extends BaseActivity {

    private CustomListView managerList = null;

    private CustomListView memberList = null;

    private ScrollView mainLayer = null;

    private View emptyView = null;

    /**
     * Read from the tribeId extra, 0 if absent; it selects both the local repository and the tribe
     * named in server calls.
     */
    private long tribeId;

    private ObjectRepository tribeRealm = null;
    private TribeMemberAdapter managerAdapter = null;
    private TribeMemberAdapter memberAdapter = null;
    private List<TribeMember> managers = new ArrayList<TribeMember>();
    private List<TribeMember> members = new ArrayList<TribeMember>();

    /**
     * The viewer's identity, recomputed in each showMembers and read by the adapter while binding
     * rows; it stays 0, the host value, until a non-empty list arrives.
     */
    private int myIdentity = 0;

    /**
     * Holds the member query so onDestroy can stop it.
     */
    private Subscription subscription = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_tribe_mgr);
        tribeId = getIntent().getLongExtra("tribeId", 0L);
        // Opened before loadMembers, which queries it; onDestroy closes it.
        tribeRealm = ObjectRepository.open(tribeId);
        initViews();
        loadMembers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The query is stopped before its repository is closed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (tribeRealm != null) {
            tribeRealm.close();
        }
    }

    private void loadMembers() {
        // Query errors are swallowed, leaving the screen as it was.
        subscription = tribeRealm.query(TribeMember.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showMembers, throwable -> {
                });

    }

    private void showMembers(List<TribeMember> tribeMemberList) {
        // A null or empty list shows the empty view and leaves managers and members as they were.
        if (tribeMemberList == null || tribeMemberList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            mainLayer.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        mainLayer.setVisibility(View.VISIBLE);

        // Cleared and refilled in place rather than replaced, because the adapters below are built
        // from these list objects only once.
        managers.clear();
        members.clear();

        myIdentity = TribeIdentityHelper.getIdentity(AccountManager.getInstance().getBoxId(), tribeMemberList);

        // Only the first identity-0 member is taken as host and put at the top of the managers
        // list.
        for (int i = 0; i < tribeMemberList.size(); i++) {
            TribeMember tribeMember = tribeMemberList.get(i);
            if (tribeMember.getIdentity() == 0) {
                managers.add(tribeMember);
                break;
            }
        }

        for (int i = 0; i < tribeMemberList.size(); i++) {
            TribeMember tribeMember = tribeMemberList.get(i);
            // Appends every identity-2 member after the host, in repository order.
            if (tribeMember.getIdentity() != 0 && tribeMember.getIdentity() == 2) {
                managers.add(tribeMember);
            }
        }

        for (int i = 0; i < tribeMemberList.size(); i++) {
            TribeMember tribeMember = tribeMemberList.get(i);
            // Identity-1 members go to the second list; members with other identities, and any
            // identity-0 member after the first, appear in neither list.
            if (tribeMember.getIdentity() == 1) {
                members.add(tribeMember);
            }
        }

        // Adapters are created on the first non-empty list only; later calls just notify them.
        if (managerAdapter == null) {
            managerAdapter = new TribeMemberAdapter(this, managers);
            managerList.setAdapter(managerAdapter);
        }

        if (memberAdapter == null) {
            memberAdapter = new TribeMemberAdapter(this, members);
            memberList.setAdapter(memberAdapter);
        }
        managerAdapter.notifyDataSetChanged();
        memberAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        Button backBtn = (Button) findViewById(R.id.back_btn);
        managerList = (CustomListView) findViewById(R.id.mgr_listview);
        memberList = (CustomListView) findViewById(R.id.player_listview);
        mainLayer = (ScrollView) findViewById(R.id.main_layer);
        emptyView = findViewById(R.id.empty_view);
        backBtn.setOnClickListener(new BackClickListener());
    }

    private void changeIdentity(long forAccount, int identity) {
        // The call is subscribed before the loading dialog is shown; cancelling the dialog cancels
        // this subscription, which is also passed to addSubscription.
        Subscription changeSubscription = ServerApi.setMemberIdentity(tribeId, forAccount, identity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> onChangeSuccess(forAccount, identity, rsp),
                        this::onChangeError);
        getLoadingDialog().show(getString(R.string.committing),
                LoadingStyles.of(2),
                dialog -> SubscriptionUtil.cancelSubscription(changeSubscription));
        addSubscription(changeSubscription);
    }

    void onChangeSuccess(long forAccount, int identity, BaseRsp rsp) {
        getLoadingDialog().hide();
        onIdentityChanged(forAccount, identity);
    }

    void onChangeError(Throwable t) {
        getLoadingDialog().hide();
        // The throwable's message is shown as is; the dialog is hidden on both outcomes.
        ToastUtils.showText(t.getMessage());
        t.printStackTrace();
    }

    private void onIdentityChanged(long forAccount, int identity) {
        ToastUtils.showText("操作成功");
        // Identity 1 means a manager was demoted, so the account is looked up among managers; any
        // other value is looked up among members and recorded locally as manager (2).
        if (identity == 1) {
            StatReporter.onEvent("tribe_remove_manager");
            for (int i = 0; i < managers.size(); i++) {
                TribeMember member = managers.get(i);
                if (member.getBoxId() == forAccount) {
                    // The identity is changed inside the transaction and written back with
                    // copyToRealmOrUpdate, which updates the record with the same primary key or
                    // inserts it.
                    tribeRealm.executeTransaction(realm -> {
                        member.setIdentity((short) 1);
                        realm.copyToRealmOrUpdate(member);
                    });
                    // Stops at the first matching account; if none matches, only the toast and the
                    // stat event happen.
                    return;
                }
            }
        } else {
            StatReporter.onEvent("tribe_set_manager");
            for (int i = 0; i < members.size(); i++) {
                TribeMember member = members.get(i);
                if (member.getBoxId() == forAccount) {
                    tribeRealm.executeTransaction(realm -> {
                        member.setIdentity((short) 2);
                        realm.copyToRealmOrUpdate(member);
                    });
                    break;
                }
            }
        }
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    SetTribeMgrActivity.this.finish();
                    break;
            }
        }
    }

    /**
     * Binds one row per member; the label and buttons shown depend on the row member's identity
     * and on the enclosing activity's myIdentity.
     */
    class TribeMemberAdapter extends com.zhy.a.a.a_2<TribeMember> {

        private Context context = null;

        public TribeMemberAdapter(Context context, List<TribeMember> data) {
            super(context, R.layout.item_set_tribe_mgr, data);
            this.context = context;
        }

        @Override
        protected void a(com.zhy.a.a.c_2 holder, TribeMember tribeMember, int position) {
            Button advanceBtn = (Button) holder.a(R.id.advance_btn);
            Button removeBtn = (Button) holder.a(R.id.remove_btn);
            TextView typeText = (TextView) holder.a(R.id.type_tv);
            ImageView icon = (ImageView) holder.a(R.id.icon_view);
            TextView nickname = (TextView) holder.a(R.id.tribe_member_nick);

            nickname.setText(tribeMember.getNickName());
            // Without an avatar URL no load starts and the icon is left untouched.
            if (!StringUtils.isEmpty(tribeMember.getAvatarUrl())) {
                Picasso.with(context)
                        .load(tribeMember.getAvatarUrl())
                        .placeholder(R.drawable.avarta_default_big)
                        .transform(new CircleTransform(0f))
                        .error(R.drawable.avarta_default_big)
                        .into(icon);
            }

            // For a host viewer (0), managers get a remove button and ordinary members a promote
            // button. For a manager viewer (2), only ordinary members get a promote button. A
            // viewer with 1 gets no buttons, and any other viewer value leaves the row's views
            // untouched.
            switch (myIdentity) {
                case 0:
                    if (tribeMember.getIdentity() == 0) {
                        typeText.setText(R.string.tribe_host);
                        advanceBtn.setVisibility(View.GONE);
                        removeBtn.setVisibility(View.GONE);
                    } else if (tribeMember.getIdentity() == 2) {
                        typeText.setText(R.string.tribe_manager);
                        advanceBtn.setVisibility(View.GONE);
                        removeBtn.setVisibility(View.VISIBLE);
                    } else if (tribeMember.getIdentity() == 1) {
                        typeText.setText("");
                        typeText.setVisibility(View.GONE);
                        advanceBtn.setVisibility(View.VISIBLE);
                        removeBtn.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (tribeMember.getIdentity() == 0) {
                        typeText.setText(R.string.tribe_host);
                        typeText.setBackgroundResource(R.drawable.corner_radius5_green_shape);
                        advanceBtn.setVisibility(View.GONE);
                        removeBtn.setVisibility(View.GONE);
                    } else if (tribeMember.getIdentity() == 2) {
                        typeText.setText(R.string.tribe_manager);
                        typeText.setBackgroundResource(R.drawable.corner_radius5_brown_shape);
                        advanceBtn.setVisibility(View.GONE);
                        removeBtn.setVisibility(View.GONE);
                    } else if (tribeMember.getIdentity() == 1) {
                        typeText.setText("");
                        typeText.setVisibility(View.GONE);
                        advanceBtn.setVisibility(View.GONE);
                        removeBtn.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (tribeMember.getIdentity() == 0) {
                        typeText.setText(R.string.tribe_host);
                        typeText.setBackgroundResource(R.drawable.corner_radius5_green_shape);
                        advanceBtn.setVisibility(View.GONE);
                        removeBtn.setVisibility(View.GONE);
                    } else if (tribeMember.getIdentity() == 2) {
                        typeText.setText(R.string.tribe_manager);
                        typeText.setBackgroundResource(R.drawable.corner_radius5_brown_shape);
                        advanceBtn.setVisibility(View.GONE);
                        removeBtn.setVisibility(View.GONE);
                    } else if (tribeMember.getIdentity() == 1) {
                        typeText.setText("");
                        typeText.setVisibility(View.GONE);
                        advanceBtn.setVisibility(View.VISIBLE);
                        removeBtn.setVisibility(View.GONE);
                    }
                    break;
            }

            // Listeners are set on every bind, so each button acts on the member of the row
            // currently bound.
            removeBtn.setOnClickListener(view -> onRemoveManager(tribeMember, view));
            advanceBtn.setOnClickListener(view -> onPromote(tribeMember, view));
        }

        void onRemoveManager(TribeMember tribeMember, View view) {
            // Sends identity 1, which onIdentityChanged treats as removing a manager.
            SetTribeMgrActivity.this.changeIdentity(tribeMember.getBoxId(), 1);
        }

        void onPromote(TribeMember tribeMember, View view) {
            // Sends identity 0 to the server; onIdentityChanged then records the member locally as
            // 2.
            SetTribeMgrActivity.this.changeIdentity(tribeMember.getBoxId(), 0);
        }
    }
}
