/*
 * Loads tribe notices through TribeNoticeManager for one group id, with 0 when no argument was
 * given, and draws rows that parse each notice's push data from JSON. Loading runs on resume, on
 * tab selection and on every NoticeEvents.TribeNotice; if a load fails, the notices the manager
 * already holds for that id are shown instead. Answers go to TribeApi, and nothing is refreshed
 * until one succeeds; a failure shows its message as a toast.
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
import com.duowan.mcbox.serverapi.TribeApi;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.PushData;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeNotice;
import com.duowan.mconline.core.db.notice.TribeNoticeManager;
import com.duowan.mconline.core.event.NoticeEvents;
import com.duowan.mconline.core.sync.TribeMemberSync;
import com.duowan.mconline.core.tribe.TribeHelper;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The user's tribe notices, newest first: of one tribe when the "group_id" argument is set, else
 * of all. An application to join (for the owner and managers) or an invitation waiting for an
 * answer has buttons to accept or refuse it; the list is loaded again after each answer and
 * whenever a notice arrives. An accepted application brings the tribe's members in again, an
 * accepted invitation the user's tribes.
 */
public class TribeNoticeFragment extends Fragment implements TabFragment {
    private final List<TribeNotice> notices = new ArrayList<>();
    private NoticeAdapter adapter;
    private TextView emptyView;
    /**
     * 0 when the fragment has no arguments or no group_id; it is passed unchanged to both load and
     * getNotices.
     */
    private long groupId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tribe_notice, container, false);
        groupId = getArguments() == null ? 0 : getArguments().getLong("group_id", 0);
        emptyView = (TextView) root.findViewById(R.id.empty_view);
        adapter = new NoticeAdapter();
        ((ListView) root.findViewById(R.id.notice_list)).setAdapter(adapter);
        // Paired with the unregister in onDestroyView; until then every NoticeEvents.TribeNotice
        // triggers a reload.
        EventBusHelper.register(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onTabSelected() {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NoticeEvents.TribeNotice event) {
        load();
    }

    void load() {
        // On error the manager's held notices for the same id are drawn, so a failed refresh still
        // shows the last known list.
        TribeNoticeManager.getInstance().load(groupId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, e -> show(TribeNoticeManager.getInstance().getNotices(groupId)));
    }

    void show(List<TribeNotice> list) {
        // show can be reached through onTabSelected before onCreateView; without the adapter there
        // is nothing to draw.
        if (adapter == null) {
            return;
        }
        notices.clear();
        notices.addAll(list);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void answer(TribeNotice notice, boolean accept) {
        TribeApi.handleNotice(notice.getId(), accept)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    // An accepted invitation reloads the user's tribes; any other accepted notice,
                    // which with the buttons shown can only be an application, syncs that notice's
                    // group members. A refusal only reloads the notices.
                    if (accept && notice.getType() == TribeHelper.NOTICE_INVITE) {
                        TribeHelper.reload();
                    } else if (accept) {
                        TribeMemberSync.sync(notice.getGroupId());
                    }
                    // Reloading afterwards picks up the answered notice's new status.
                    load();
                }, e -> ToastUtils.show(e.getMessage()));
    }

    private class NoticeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public TribeNotice getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getActivity()).inflate(R.layout.item_tribe_notice, parent, false);
            TribeNotice notice = notices.get(position);
            // Push data is parsed for every row drawn; a null result leaves the text empty,
            // otherwise it reads name, colon, message.
            PushData data = new Gson().fromJson(notice.getPushData(), PushData.class);
            ((TextView) row.findViewById(R.id.tv_notice)).setText(data == null ? "" : data.name + ": " + data.msg);
            // Buttons show only for status 0 notices of the apply or invite type; for example, an
            // invite with status 1 shows no buttons and the accepted text.
            boolean pending = notice.getStatus() == 0
                    && (notice.getType() == TribeHelper.NOTICE_APPLY || notice.getType() == TribeHelper.NOTICE_INVITE);
            row.findViewById(R.id.btn_accept).setVisibility(pending ? View.VISIBLE : View.GONE);
            row.findViewById(R.id.btn_reject).setVisibility(pending ? View.VISIBLE : View.GONE);
            TextView state = (TextView) row.findViewById(R.id.tv_state);
            // Status 1 shows accepted, 2 shows refused, and any other status leaves the state
            // empty.
            state.setText(notice.getStatus() == 1 ? getString(R.string.tribe_notice_accepted)
                    : notice.getStatus() == 2 ? getString(R.string.tribe_notice_refused) : "");
            row.findViewById(R.id.btn_accept).setOnClickListener(v -> answer(notice, true));
            row.findViewById(R.id.btn_reject).setOnClickListener(v -> answer(notice, false));
            return row;
        }
    }
}
