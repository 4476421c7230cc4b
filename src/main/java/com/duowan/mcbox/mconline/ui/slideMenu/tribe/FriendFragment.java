/*
 * Mirrors FriendManager's friends into a ListView. The list is drawn from what FriendManager holds
 * when the view is created, a fresh request goes out when the tab is selected, and ListLoaded and
 * ListChanged events both redraw it. Event-bus registration runs from onCreateView to
 * onDestroyView, so the adapter exists whenever a handler runs.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.FriendResultAdapter;
import com.duowan.mcbox.mconline.base.TabFragment;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mconline.core.event.FriendEvents;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The hub's friend tab: the user's friends (a tap opens a friend's profile), reloaded when the
 * tab is chosen and whenever the friend list changes.
 */
public class FriendFragment extends Fragment implements TabFragment {
    /**
     * The same list object the adapter was given; show refills it in place.
     */
    private final List<FriendInfo> friends = new ArrayList<>();
    private FriendResultAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tribe_notice, container, false);
        adapter = new FriendResultAdapter(getActivity(), friends);
        ((ListView) root.findViewById(R.id.notice_list)).setAdapter(adapter);
        // This layout's empty view is always hidden here, so having no friends shows a blank list.
        root.findViewById(R.id.empty_view).setVisibility(View.GONE);
        EventBusHelper.register(this);
        show();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onTabSelected() {
        // Both arguments are null and no result is used; the redraw comes from the event handlers.
        FriendManager.getInstance().requestFriends(null, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendEvents.ListLoaded event) {
        show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendEvents.ListChanged event) {
        show();
    }

    void show() {
        friends.clear();
        friends.addAll(FriendManager.getInstance().getFriends());
        adapter.notifyDataSetChanged();
    }
}
