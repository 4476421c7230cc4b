/*
 * Lists pending friend requests and lets the user accept or reject each one. onCreate sets the
 * layout, finds the views and builds the adapter, and wires the back button. It then loads
 * requests from AppliedListCache or, when the cache holds none, from the server, caching the
 * result. Answering a request shows a toast, removes the request from the cache and redraws the
 * list before the server call is sent, so a failed call only adds an error toast. updateList
 * replaces the adapter's datums list whenever the new data is non-empty.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mcbox.serverapi.NetLogicApi.AppliedListCallback;
import com.duowan.mcbox.serverapi.NetLogicApi.FriendApplyAcceptedCallback;
import com.duowan.mcbox.serverapi.netgen.AppliedListInfo;
import com.duowan.mconline.core.cache.AppliedListCache;
import com.duowan.mconline.core.cache.FriendCache;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.squareup.picasso.Picasso;
import com.util.log.Logger;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyNewFriendActivity extends BaseActivity {

    private View emptyHintView;
    private Button backButton;
    private ListView listView;
    /**
     * Created in initList; updateList and the answer handlers assume it already exists.
     */
    private FriendListAdapter adapter;

    /**
     * Binds one row per request. datums starts as the cache's list, or as a new empty list when
     * the cache is empty, and updateList replaces it later.
     */
    public class FriendListAdapter extends BaseAdapter {
        private Context context;
        private List<AppliedListInfo.Datum> datums = null;

        public FriendListAdapter(Context context) {
            this.context = context;
            if (AppliedListCache.getInstance().getDataSize() == 0)
                datums = new ArrayList<AppliedListInfo.Datum>();
            else
                datums = AppliedListCache.getInstance().getDataList();
        }

        /**
         * Listeners are set on every bind because rows are recycled; each one captures this row's
         * position and datum.
         */
        private void bindItem(final int position, FriendViewHolder holder, final AppliedListInfo.Datum datum) {
            holder.appliedRect.setVisibility(View.VISIBLE);
            holder.nameView.setText(datum.getNickName());
            holder.rejectButton.setOnClickListener(v -> onRejectClick(datum, position, v));
            holder.agreeButton.setOnClickListener(v -> onAgreeClick(datum, position, v));
        }

        /**
         * An empty avatar URL loads the default image directly. Otherwise that same image is both
         * the placeholder and the fallback when loading fails.
         */
        private void loadAvatar(FriendViewHolder holder, String avatar) {
            if (StringUtils.isEmpty(avatar)) {
                Picasso.with(context)
                        .load(R.drawable.avarta_default_big)
                        .transform(new CircleTransform(0.0F))
                        .into(holder.avatarView);
            } else {
                Picasso.with(context)
                        .load(avatar)
                        .transform(new CircleTransform(0.0F))
                        .placeholder(R.drawable.avarta_default_big)
                        .error(R.drawable.avarta_default_big)
                        .into(holder.avatarView);
            }
        }

        /**
         * Records the click, then answers with result 1. The hint names the request at this
         * position in datums.
         */
        private void onAgreeClick(final AppliedListInfo.Datum datum, final int position, final View view) {
            trackAcceptFriend();
            Logger.info("同意加%s为好友", datum.getNickName());
            String hint = String.format(getString(R.string.agree_new_friend_apply_hint), datums.get(position).getNickName());
            respondToApply(position, 1, datum, hint);
            FriendCache.getInstance().setEnabled(true);
        }

        /**
         * Same as onAgreeClick, but with result 0 and without enabling FriendCache.
         */
        final void onRejectClick(final AppliedListInfo.Datum datum, final int position, final View v) {
            trackRejectFriend();
            Logger.info("拒绝%s的好友请求", datum.getNickName());
            String hint = String.format(getString(R.string.reject_new_friend_apply_hint), datums.get(position).getNickName());
            respondToApply(position, 0, datum, hint);
        }

        public AppliedListInfo.Datum getDatum(int index) {
            return datums.get(index);
        }

        @Override
        public int getCount() {
            return datums.size();
        }

        @Override
        public Object getItem(int position) {
            return getDatum(position);
        }

        /**
         * The position serves as the id, so ids change as requests are removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.my_new_friend_item, null);
                // The holder constructor stores itself as the view's tag, so the getTag below
                // returns it for both new and recycled rows.
                holder = new FriendViewHolder(convertView);
            }
            holder = (FriendViewHolder) convertView.getTag();
            AppliedListInfo.Datum datum = getDatum(position);
            bindItem(position, holder, datum);
            loadAvatar(holder, datum.getAvatarUrl());
            return convertView;
        }

        /**
         * Holds a row's views so they are looked up once per inflated row.
         */
        class FriendViewHolder {
            ImageView avatarView;
            TextView nameView;
            Button agreeButton;
            Button rejectButton;
            View appliedRect;

            public FriendViewHolder(View view) {
                avatarView = (ImageView) view.findViewById(R.id.iv_icon);
                appliedRect = view.findViewById(R.id.applied_friend_rect);
                rejectButton = (Button) view.findViewById(R.id.btn_reject);
                agreeButton = (Button) view.findViewById(R.id.btn_agree);
                nameView = (TextView) view.findViewById(R.id.tv_applied_name);
                view.setTag(this);
            }
        }
    }

    // result is 1 when the request is accepted and 0 when it is rejected
    private void respondToApply(final int position, int result, final AppliedListInfo.Datum datum, final String hint) {
        // The request leaves the cache and the list before the network call. On error only a toast
        // shows, and the entry is not put back. The cache entry is found by position and removed
        // by its box id.
        int relationId = datum.getRelationId();
        int boxId = datum.getBoxId();
        Toast.makeText(this, hint, Toast.LENGTH_LONG).show();
        AppliedListCache.getInstance().removeByBoxId(AppliedListCache.getInstance().getDataList().get(position).getBoxId());
        updateList(AppliedListCache.getInstance().getAppliedList());

        addSubscription(ConnectManager.acceptFriendApplyWithGame(relationId, result, boxId, new FriendApplyAcceptedCallback() {
            // Does nothing on success, since the list was already updated.
            @Override
            public void onFriendApplyAccepted(int result, int oprRelationid, int chatToken) {
            }

            @Override
            public void onError(String message) {
                Logger.error("acceptFriendApplyWithGame -> error");
                Toast.makeText(MyNewFriendActivity.this, R.string.net_request_fail_tip, Toast.LENGTH_LONG).show();
            }
        }));
    }

    /**
     * A null response, null data or an empty list redraws with the current datums and shows the
     * empty hint, as happens after the last request is answered. Otherwise datums is replaced by
     * the new data.
     */
    private void updateList(AppliedListInfo appliedList) {
        if (appliedList == null || appliedList.getData() == null || appliedList.getData().size() <= 0) {
            adapter.notifyDataSetChanged();
            showEmptyHint();
        } else {
            // The adapter made while the cache was empty shows the list that has come since.
            adapter.datums = appliedList.getData();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the empty hint and back button, then builds the list; it needs the layout set by
     * setContentView first.
     */
    private void registerPush() {
        emptyHintView = findViewById(R.id.no_new_friend_rect);
        backButton = (Button) findViewById(R.id.back_btn);
        initList();
    }

    /**
     * Only attaches the back button listener.
     */
    private void refreshInviteDialog() {
        backButton.setOnClickListener(new BackClickListener());
    }

    private void initList() {
        emptyHintView = findViewById(R.id.no_new_friend_rect);
        adapter = new FriendListAdapter(this);
        listView = (ListView) findViewById(R.id.my_new_friend_list);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
    }

    /**
     * Finishes the activity only when the clicked view is the back button.
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    MyNewFriendActivity.this.finish();
                    break;
            }
        }
    }

    /**
     * Queries the server only when the cache has no list yet. The response is cached before it is
     * shown, and a failure shows the empty hint. A cached list is shown without any request.
     */
    private void loadAppliedList() {
        if (AppliedListCache.getInstance().getAppliedList() == null) {
            addSubscription(ConnectManager.queryAppliedList(new AppliedListCallback() {
                @Override
                public void onAppliedList(AppliedListInfo rsp) {
                    AppliedListCache.getInstance().setAppliedList(rsp);
                    updateList(rsp);
                }

                @Override
                public void onError(String message) {
                    Logger.error("getFriendAppliedList -> error");
                    showEmptyHint();
                }
            }));
        } else {
            updateList(AppliedListCache.getInstance().getAppliedList());
        }
    }

    private void showEmptyHint() {
        emptyHintView.setVisibility(View.VISIBLE);
    }

    private void trackAcceptFriend() {
        StatReporter.onEvent("accept_friend_applied");
    }

    private void trackRejectFriend() {
        StatReporter.onEvent("reject_friend_applied");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_new_friend);

        // Order matters: the views and adapter must exist before loadAppliedList, whose callback
        // redraws through updateList.
        registerPush();
        refreshInviteDialog();
        loadAppliedList();
    }
}
