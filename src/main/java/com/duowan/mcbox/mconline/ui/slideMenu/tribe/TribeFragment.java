/*
 * Loads the user's tribes through TribeHelper when the fragment resumes and when its tab is
 * selected, but only while an account is logged in, then shows them on the main thread. A failed
 * load only prints the stack trace and leaves the list as it was. A row tap passes the tribe's id,
 * name and category to TribeDetailActivity under fixed extra keys.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.TribeResultAdapter;
import com.duowan.mcbox.mconline.base.TabFragment;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.tribe.TribeHelper;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The hub's tribe tab: the user's tribes, loaded from the server when the tab shows; a tap opens
 * the tribe's detail screen.
 */
public class TribeFragment extends Fragment implements TabFragment {
    private final List<TribeInfo> tribes = new ArrayList<>();
    private TribeResultAdapter adapter;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tribe_notice, container, false);
        emptyView = root.findViewById(R.id.empty_view);
        adapter = new TribeResultAdapter(getActivity(), tribes);
        ListView list = (ListView) root.findViewById(R.id.notice_list);
        list.setAdapter(adapter);
        // The position indexes tribes directly, which matches the adapter because both share the
        // same list.
        list.setOnItemClickListener((parent, view, position, id) -> open(tribes.get(position)));
        return root;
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

    void load() {
        // While logged out nothing is requested, and the list keeps what it last showed, which is
        // empty on a fresh view.
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        TribeHelper.load().observeOn(AndroidSchedulers.mainThread()).subscribe(this::show, Throwable::printStackTrace);
    }

    void show(List<TribeInfo> list) {
        // onTabSelected can start a load before onCreateView has run; this guard keeps show from
        // touching a null adapter or empty view.
        if (adapter == null) {
            return;
        }
        tribes.clear();
        tribes.addAll(list);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(tribes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void open(TribeInfo tribe) {
        // The extra keys are fixed strings, and the receiving screen has to read the same ones.
        startActivity(new Intent(getActivity(), TribeDetailActivity.class)
                .putExtra("groupId", tribe.getId())
                .putExtra("tribeName_1024", tribe.getName())
                .putExtra("category", tribe.getCategory()));
    }
}
