/*
 * Base for pager pages that differ only in their text: a subclass returns a string resource id,
 * which is set on the one TextView of the shared layout.
 */
package com.duowan.mcbox.mconline.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;

/**
 * A page of the Netcraft room screen's pager: one text about the game.
 */
public abstract class TabFragment extends Fragment {

    /**
     * Must be a string resource id, because setText(int) looks it up in the resources.
     */
    protected abstract int getContentText();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_wob_tab, container, false);
        ((TextView) view.findViewById(R.id.tv_tab_content)).setText(getContentText());
        return view;
    }
}
