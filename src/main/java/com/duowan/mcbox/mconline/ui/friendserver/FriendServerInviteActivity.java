/*
 * Shows the user's friend-server invitations in a list and lets them agree to or refuse each
 * pending one. On create it wires the views and fetches the invite list from DomainServerApi,
 * observed on the main thread. The fresh list is merged with previously answered invites read from
 * a JSON cache, then handed to InviteAdapter, which shares the same list object with the activity.
 * Tapping agree or refuse sends a reply. On success the invite's status is changed in place, the
 * list is redrawn, answered invites are re-saved to the cache, and a flag is set so that finish()
 * reports RESULT_OK to the caller.
 */
package com.duowan.mcbox.mconline.ui.friendserver;

import rx.android.schedulers.AndroidSchedulers;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.view.LoadingCustomLayout;
import com.duowan.mcbox.serverapi.DomainServerApi;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.DoMainServerInviteListRsq;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FriendServerInviteActivity extends BaseActivity {

    private ListView listView = null;
    private LoadingCustomLayout loadingLayout = null;
    private InviteAdapter adapter = null;
    /**
     * The one list behind the adapter. InviteAdapter keeps this same reference, so a status
     * changed in place shows after notifyDataSetChanged without building a new adapter.
     */
    private List<DoMainServerInviteListRsq.DataBean> invites = new ArrayList<>();
    /**
     * Set only when a reply request succeeds; finish() reads it to decide whether the caller
     * receives RESULT_OK.
     */
    private boolean inviteChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_server_invite);
        initViews();
        // initViews must run first, because loadInvites immediately uses loadingLayout.
        loadInvites();
    }

    /**
     * Also registered as the retry callback of the error view, so each retry issues a new request
     * and, on success, replaces the list contents.
     */
    final void loadInvites() {
        loadingLayout.showLoading();
        // Observed on the main thread so both callbacks can touch views directly.
        DomainServerApi.getInviteList().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onInvitesLoaded,
                this::onLoadError);
    }

    void onLoadError(Throwable err) {
        err.printStackTrace();
        showError(err.getMessage());
    }

    private void onInvitesLoaded(DoMainServerInviteListRsq resp) {
        // A null response, a code other than 200, or missing data all lead to the error state,
        // showing the response's desc text with retry enabled.
        if (resp == null || resp.code != 200 || resp.data == null) {
            assert resp != null;
            loadingLayout.showError(resp.desc,true);
            return;
        }
        // Clearing before adding keeps a retry from duplicating entries. Server entries come first
        // and cached answered entries are appended after them.
        invites.clear();
        invites.addAll(resp.data);
        loadCachedInvites();
        // A new adapter is built on every successful load rather than reusing the previous one.
        adapter = new InviteAdapter(this, invites);
        listView.setAdapter(adapter);
        // The empty check runs after the cache merge, so the empty message appears only when
        // neither the server nor the cache contributed an entry.
        if (invites.size() == 0) {
            loadingLayout.showEmpty(getString(R.string.no_invite_msg));
        } else {
            loadingLayout.showContent();
        }
    }

    private void showError(String errMessage) {
        loadingLayout.showError(errMessage,true);
    }

    private void initViews() {
        Button backBtn = (Button) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.msg_list_view);
        loadingLayout = (LoadingCustomLayout) findViewById(R.id.custom_layer);
        loadingLayout.setOnErrorRetryListener(this::loadInvites);

        backBtn.setOnClickListener(new BackClickListener());
    }

    /**
     * Dispatches on view id; the back button is the only id it handles, and it closes the screen.
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;
            }
        }
    }

    /**
     * Binds each invite to a list row. It holds the activity's list reference, not a copy.
     */
    class InviteAdapter extends BaseAdapter {
        private Context context = null;
        private List<DoMainServerInviteListRsq.DataBean> invites = null;

        InviteAdapter(Context context, List<DoMainServerInviteListRsq.DataBean> invites) {
            this.context = context;
            this.invites = invites;
        }

        @Override
        public int getCount() {
            // A null list is treated as zero rows.
            return invites == null ? 0 : invites.size();
        }

        @Override
        public Object getItem(int i) {
            return invites.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final DoMainServerInviteListRsq.DataBean invite = invites.get(i);
            ViewHolder holder;
            // Child views are looked up once per inflated row and stored in the tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_invite_friend_server, null);
                holder = new ViewHolder();
                holder.stateText = convertView.findViewById(R.id.state_tv);
                holder.nameText = convertView.findViewById(R.id.name_tv);
                holder.descText = convertView.findViewById(R.id.desc_tv);
                holder.refuseButton = convertView.findViewById(R.id.refuse_btn);
                holder.agreeButton = convertView.findViewById(R.id.agree_btn);
                holder.avatarIcon = convertView.findViewById(R.id.avatar_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Status 0 is pending and shows both buttons. Status 1 shows a green agreed label and
            // -1 a red refused label. Any other value leaves the recycled row's previous
            // visibility as it was.
            if (invite.inviteStatus == 0) {
                holder.refuseButton.setVisibility(View.VISIBLE);
                holder.agreeButton.setVisibility(View.VISIBLE);
                holder.stateText.setVisibility(View.GONE);
            } else if (invite.inviteStatus == 1) {
                holder.refuseButton.setVisibility(View.GONE);
                holder.agreeButton.setVisibility(View.GONE);
                holder.stateText.setVisibility(View.VISIBLE);
                holder.stateText.setText(R.string.agreed);
                holder.stateText.setTextColor(Color.parseColor("#53b336"));
            } else if (invite.inviteStatus == -1) {
                holder.refuseButton.setVisibility(View.GONE);
                holder.agreeButton.setVisibility(View.GONE);
                holder.stateText.setVisibility(View.VISIBLE);
                holder.stateText.setText(R.string.refused);
                holder.stateText.setTextColor(Color.RED);
            }

            // The avatar load starts only for a non-empty URL; otherwise the ImageView keeps
            // whatever drawable it already has.
            if (!org.apache.commons.lang3.StringUtils.isEmpty(invite.avatarUrl)) {
                Picasso.with(context)
                        .load(invite.avatarUrl)
                        .transform(new CircleTransform(0.0F))
                        .placeholder(R.drawable.avarta_default)
                        .error(R.drawable.avarta_default)
                        .into(holder.avatarIcon);
            }
            holder.nameText.setText(invite.inviteName);
            holder.descText.setText("加入" + invite.serverName);
            // Listeners are set again on every bind, so a recycled row always acts on the invite
            // at its current position.
            holder.agreeButton.setOnClickListener(v -> onAgree(invite, v));
            holder.refuseButton.setOnClickListener(v -> onRefuse(invite, v));
            return convertView;
        }

        /**
         * Agree sends 1 and refuse sends -1, the same values getView renders as agreed and
         * refused.
         */
        void onAgree(final DoMainServerInviteListRsq.DataBean invite,View view){
            respondInvite(invite,1);
        }

        void onRefuse(final DoMainServerInviteListRsq.DataBean invite,View view){
            respondInvite(invite,-1);
        }

        class ViewHolder {
            TextView stateText;
            TextView nameText;
            TextView descText;
            Button refuseButton;
            Button agreeButton;
            ImageView avatarIcon;
        }
    }

    /**
     * Reads the JSON written by saveInvites and appends its answered invites to the shared list.
     */
    private void loadCachedInvites() {
        String str = McboxKeyProvider.getInviteCache();
        if (!org.apache.commons.lang3.StringUtils.isEmpty(str)) {
            DoMainServerInviteListRsq cache = new Gson().fromJson(str, DoMainServerInviteListRsq.class);
            // Trims the cached list once it grows past 50 entries
            if (cache.data.size() > 50) {
                // For example, 51 cached entries are cut to the first 40, while a cache of exactly
                // 50 is left whole.
                cache.data = cache.data.subList(0, 40);
            }
            invites.addAll(cache.data);
        }
    }

    /**
     * Rebuilds the whole cache from the current list, keeping only statuses 1 and -1. Since
     * earlier cached entries were merged into the list at load, they are written back together
     * with newly answered ones.
     */
    private void saveInvites() {
        DoMainServerInviteListRsq objCache = new DoMainServerInviteListRsq();
        objCache.data = new ArrayList<>();
        // Only answered invites are cached
        for (int i = 0; i < invites.size(); i++) {
            if (invites.get(i).inviteStatus == 1 || invites.get(i).inviteStatus == -1)
                objCache.data.add(invites.get(i));
        }

        McboxKeyProvider.saveInviteCache(new Gson().toJson(objCache));
        // The JSON string has already been produced, so clearing the temporary list here does not
        // affect the saved cache.
        objCache.data.clear();
    }

    /**
     * Cancelling the progress dialog unsubscribes this request, so no callback runs afterwards.
     */
    private void respondInvite(final DoMainServerInviteListRsq.DataBean inv, final int status) {
        rx.Subscription clickSubscription = DomainServerApi.replyInvite(inv.sid, status).observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> onInviteResponded(inv, status, resp), this::onRespondError);
        getProgressDialog().show(getString(R.string.committing), LoadingStyles.of(2),
                dialogInterface -> SubscriptionUtil.cancelSubscription(clickSubscription));
        addSubscription(clickSubscription);
    }

    /**
     * The status stored is the value that was sent, not anything read from resp. Any successful
     * emission therefore counts as accepted.
     */
    void onInviteResponded(DoMainServerInviteListRsq.DataBean inv, final int status, BaseRsp resp) {
        getProgressDialog().hide();
        inv.inviteStatus = status;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        inviteChanged = true;
        saveInvites();
    }


    /**
     * The invite's status is left unchanged, so its agree and refuse buttons stay available for
     * another try.
     */
    void onRespondError(Throwable err) {
        getProgressDialog().hide();
        err.printStackTrace();
        ToastUtils.show(err.getMessage());
    }

    @Override
    public void finish() {
        // Without a successful reply the result is left at its default.
        if (inviteChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

}
