/*
 * A tab page whose only content of its own is the hero text, handed to TabFragment by
 * getContentText.
 */
package com.duowan.mcbox.mconline.wobupdate.tab;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.TabFragment;

public class HeroTabFragment extends TabFragment {
    @Override
    protected int getContentText() {
        return R.string.wob_tab_hero_content;
    }
}
