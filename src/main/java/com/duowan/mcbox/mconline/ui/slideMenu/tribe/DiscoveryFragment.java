/*
 * Inflates the discovery layout and wires its single button to the player and tribe search screen;
 * the fragment keeps no state of its own.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.base.TabFragment;

/**
 * The hub's discovery tab: finding players and tribes (SearchPlayerTribeActivity).
 */
public class DiscoveryFragment extends Fragment implements TabFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_discovery, container, false);
        // Each tap starts a new SearchPlayerTribeActivity from the hosting activity, and no result
        // is expected back.
        root.findViewById(R.id.search_player_tribe_btn).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), SearchPlayerTribeActivity.class)));
        return root;
    }
}
