/*
 * Keeps the pending friend applications in step with AppliedListCache. load asks ConnectManager
 * for the list, stores a result in the cache and redraws from it; on error it just redraws from
 * whatever the cache already holds. Each row's accept or refuse button sends the answer with the
 * application's relation and box ids. Once the server confirms, the entry leaves the cache by box
 * id and the list is redrawn; an error redraws without removing anything. Loading runs when the
 * view is created and again on every tab selection.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.base.TabFragment;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.AppliedListInfo;
import com.duowan.mconline.core.cache.AppliedListCache;
import com.duowan.zaltalix.core.callback.ConnectManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend notices: the friend applications waiting for an answer, each with buttons to accept
 * or refuse it (the answer goes to the server and the row goes away).
 */
public class FriendNoticeFragment extends Fragment implements TabFragment {
    /**
     * A copy of the cache's entries that backs the inline adapter, whose item ids are simply
     * positions.
     */
    private final List<AppliedListInfo.Datum> applications = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tribe_notice, container, false);
        emptyView = (TextView) root.findViewById(R.id.empty_view);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return applications.size();
            }

            @Override
            public Object getItem(int position) {
                return applications.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused, so the text, the cleared state field and both click listeners
                // are set again every time; the listeners capture this row's datum, not its
                // position.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getActivity()).inflate(R.layout.item_tribe_notice, parent, false);
                AppliedListInfo.Datum datum = applications.get(position);
                ((TextView) row.findViewById(R.id.tv_notice)).setText(getString(R.string.friend_notice_apply, datum.getNickName()));
                ((TextView) row.findViewById(R.id.tv_state)).setText("");
                // Accept sends 1 and refuse sends 0 as the answer.
                row.findViewById(R.id.btn_accept).setOnClickListener(v -> answer(datum, 1));
                row.findViewById(R.id.btn_reject).setOnClickListener(v -> answer(datum, 0));
                return row;
            }
        };
        ((ListView) root.findViewById(R.id.notice_list)).setAdapter(adapter);
        load();
        return root;
    }

    @Override
    public void onTabSelected() {
        load();
    }

    void load() {
        ConnectManager.queryAppliedList(new NetLogicApi.AppliedListCallback() {
            @Override
            public void onAppliedList(AppliedListInfo info) {
                AppliedListCache.getInstance().setAppliedList(info);
                show();
            }

            @Override
            public void onError(String message) {
                show();
            }
        });
    }

    void show() {
        applications.clear();
        // Entries are copied only when the cache reports a size above zero; otherwise the list
        // stays empty and the empty view shows.
        if (AppliedListCache.getInstance().getDataSize() > 0) {
            applications.addAll(AppliedListCache.getInstance().getDataList());
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(applications.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void answer(AppliedListInfo.Datum datum, int accept) {
        ConnectManager.acceptFriendApplyWithGame(datum.getRelationId(), accept, datum.getBoxId(),
                new NetLogicApi.FriendApplyAcceptedCallback() {
                    @Override
                    public void onFriendApplyAccepted(int relationId, int result, int gameId) {
                        // The entry is removed by the applicant's box id, not by relation id; the
                        // result and gameId arguments are not looked at.
                        AppliedListCache.getInstance().removeByBoxId(datum.getBoxId());
                        show();
                    }

                    @Override
                    public void onError(String message) {
                        show();
                    }
                });
    }
}
