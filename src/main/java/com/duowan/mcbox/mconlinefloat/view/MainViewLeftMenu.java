/*
 * Builds a floating window's left menu by inflating a layout with a ListView and binding it to an
 * adapter over menuItems; each row shows an icon, a tip marker and a count. Callers add items and
 * then change state through setSelect, setChatTip and refreshMessageCount. Each of these changes
 * items in the list and then calls notifyDataSetChanged so the rows redraw. Tapping a row selects
 * it through setSelect and then passes its id to the OnSelectListener if one is set. Every
 * constructor calls initView, so the adapter exists before these methods can run.
 */
package com.duowan.mcbox.mconlinefloat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.controller.RequestRegistry;
import com.duowan.mcbox.mconlinefloat.model.MenuItem;
import com.duowan.mcbox.mconlinefloat.model.OnSelectListener;

import java.util.ArrayList;
import java.util.List;

public class MainViewLeftMenu extends LinearLayout {

    private Context context = null;
    private View contentView = null;
    private ListView listView = null;
    /**
     * List given to the adapter; items are matched by getId, with id 1 holding the chat tip and id
     * 4 the pending-request count.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    private MenuAdapter adapter = null;
    /**
     * Last id passed to setSelect; it starts at 0 and is kept even when no item has that id.
     */
    private int selectId = 0;

    private OnSelectListener onSelectListener = null;

    public MainViewLeftMenu(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MainViewLeftMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @TargetApi(11)
    public MainViewLeftMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @TargetApi(21)
    public MainViewLeftMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    class MenuAdapter extends com.zhy.a.a.a_2<MenuItem> {

        MenuAdapter(Context context, List<MenuItem> listDatas) {
            super(context, R.layout.left_menu_item, listDatas);
        }

        @Override
        protected void a(com.zhy.a.a.c_2 viewHolder, final MenuItem model, int s) {
            RelativeLayout layer = (RelativeLayout) viewHolder.a(R.id.item_layer);
            ImageView image = (ImageView) viewHolder.a(R.id.icon);
            TextView countText = (TextView) viewHolder.a(R.id.friend_apply_count_text);
            View tipView = viewHolder.a(R.id.chat_msg_tip_view);

            ((solid.ren.skinlibrary.b.a_2) MainViewLeftMenu.this.context).dynamicAddView(image, "src", getIconResId(model.getId(), model.isSelected()));

            if (model.isShowTip()) {
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
            // The text is set on every row, but only id 4 with a nonzero count shows it: id 4 with
            // count 3 shows "3", and with count 0 stays hidden.
            countText.setText(String.valueOf(model.getCount()));
            countText.setVisibility(View.GONE);
            if (model.getId() == 4 && model.getCount() != 0)
                countText.setVisibility(View.VISIBLE);

            layer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(model, v);
                }
            });
        }

        void onMenuItemClick(MenuItem model, View v) {
            // The selection is updated before the listener runs, so getCurSelectId already returns
            // the tapped id inside onSelect.
            setSelect(model.getId());
            if (onSelectListener != null) {
                onSelectListener.onSelect(model.getId());
            }
        }

        /**
         * Chooses the pressed (_p) or normal (_n) drawable for each id; ids 3 and 4 and any id not
         * listed get R.color.transparent, and ids 7 and 11 share the room-info icons.
         */
        private int getIconResId(int id, boolean select) {
            int retIconByID = R.color.transparent;
            if (id == 0x0000) {
                if (select) {
                    retIconByID = R.drawable.float_player_p;
                } else {
                    retIconByID = R.drawable.float_player_n;
                }
            } else if (id == 0x0001) {
                if (select) {
                    retIconByID = R.drawable.float_chat_p;
                } else {
                    retIconByID = R.drawable.float_chat_n;
                }
            } else if (id == 0x0002) {
                if (select) {
                    retIconByID = R.drawable.float_setting_p;
                } else {
                    retIconByID = R.drawable.float_setting_n;
                }
            } else if (id == 5) {
                if (select) {
                    retIconByID = R.drawable.float_screen_shot_p;
                } else {
                    retIconByID = R.drawable.float_screen_shot_n;
                }
            }else if (id==6){
                if (select) {
                    retIconByID = R.drawable.float_voice_config_p;
                } else {
                    retIconByID = R.drawable.float_voice_config_n;
                }
            } else if (id == 8) {
                if (select) {
                    retIconByID = R.drawable.float_portal_p;
                } else {
                    retIconByID = R.drawable.float_portal_n;
                }
            } else if (id == 9) {
                if (select) {
                    retIconByID = R.drawable.float_skin_p;
                } else {
                    retIconByID = R.drawable.float_skin_n;
                }
            } else if (id == 10) {
                if (select) {
                    retIconByID = R.drawable.float_myrole_p;
                } else {
                    retIconByID = R.drawable.float_myrole_n;
                }
            } else if (id == 7) {
                if (select) {
                    retIconByID = R.drawable.float_roominfo_p;
                } else {
                    retIconByID = R.drawable.float_roominfo_n;
                }
            }else if (id==11) {
                if (select) {
                    retIconByID = R.drawable.float_roominfo_p;
                } else {
                    retIconByID = R.drawable.float_roominfo_n;
                }
            } else if (id == 12) {
                if (select) {
                    retIconByID = R.drawable.float_role_skin_p;
                } else {
                    retIconByID = R.drawable.float_role_skin_n;
                }
            }
            return retIconByID;
        }

    }

    private void initView() {
        // Inflating with a null parent drops the XML root's layout params; the LayoutParams below
        // give wrap-content width and full height instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.main_left_menu_layer, null);
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Must come after inflation because the ListView is found inside contentView.
        initListAdapter();
    }

    /**
     * 设置是否显示聊天消息提醒
     */
    public void setChatTip(boolean show) {
        // Only the first item with id 1 changes; if there is none, the rows are just redrawn.
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).getId() == 1) {
                menuItems.get(i).setShowTip(show);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置回调
     */
    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    /**
     * 添加一个左侧菜单项
     */
    public void addItem(MenuItem item) {
        // Does not notify the adapter; a later setSelect, setChatTip or refreshMessageCount call
        // redraws the list.
        menuItems.add(item);
    }

    public int getCurSelectId() {
        return selectId;
    }

    /**
     * 设置选中某个菜单
     */
    public void setSelect(int id) {
        selectId = id;

        // Every item is reset, so only items whose id equals id stay selected; an unknown id
        // leaves none selected.
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).getId() == id) {
                menuItems.get(i).setSelected(true);
            } else {
                menuItems.get(i).setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 在开启时刷新好友申请消息数目
     */
    public void refreshMessageCountIfEnabled() {
        // When counting is disabled, the counts already set stay unchanged.
        if (!FloatConfig.isMessageCountEnabled()) {
            return;
        }
        refreshMessageCount();
    }


    /**
     * 刷新好友申请消息数目
     */
    public void refreshMessageCount() {
        // Unlike setChatTip, this gives the count to every item with id 4, not just the first.
        int count = RequestRegistry.getInstance().countPending();

        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).getId() == 4) {
                menuItems.get(i).setCount(count);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initListAdapter() {
        // main_left_menu_layer must contain list_view, or setAdapter throws a
        // NullPointerException.
        listView = (ListView) contentView.findViewById(R.id.list_view);
        adapter = new MenuAdapter(context, menuItems);
        listView.setAdapter(adapter);
    }


}
