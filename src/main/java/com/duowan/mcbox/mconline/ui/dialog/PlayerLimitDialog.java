/*
 * The constructor takes MaxPlayerBean options, usually from buildOptions or its aliases, and
 * preselects the non-VIP option of 6 players if the list has one; setMaxCount appends a VIP-only
 * option to that same list. showFor stores the target view, rebuilds the row labels from the
 * options and shows the list. A tap goes to choose, which refuses a VIP-only option for a non-VIP
 * user with a toast, and otherwise records the option, writes its label into the target and
 * dismisses. The getters then report the recorded choice.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.bean.MaxPlayerBean;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The player limit of a room to create: a list of limits, and on top the larger limit that only
 * VIPs may choose. The chosen limit shows in the text view the dialog was opened for; until one
 * is chosen, the limit is 6 players (the create screens' default).
 */
public class PlayerLimitDialog extends Dialog {
    /**
     * Also the value getMaxPlayers returns when nothing is selected.
     */
    public static final int DEFAULT_PLAYERS = 6;
    /**
     * Used only when buildOptions is given null.
     */
    private static final int[] DEFAULT_LIMITS = {4, 5, 6, 8, 10};

    /**
     * Held by reference, so setMaxCount adds to the very list the caller passed.
     */
    private final List<MaxPlayerBean> options;
    private final List<String> labels = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private MaxPlayerBean selected;
    private TextView target;

    public PlayerLimitDialog(Context context, List<MaxPlayerBean> options) {
        super(context, R.style.dialog);
        this.options = options;
        setContentView(R.layout.dialog_option_list);
        ((TextView) findViewById(R.id.option_title_tv)).setText(R.string.player_limit_title);
        ListView list = (ListView) findViewById(R.id.option_list);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels);
        list.setAdapter(adapter);
        // The position indexes options, which matches the rows because showFor builds labels from
        // options in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> choose(options.get(position)));
        // Every option is checked, so with duplicates the last non-VIP 6 wins; with none, selected
        // stays null.
        for (MaxPlayerBean option : options) {
            if (option.maxPlayers == DEFAULT_PLAYERS && !option.vipOnly) {
                selected = option;
            }
        }
    }

    /** The limits given; none (null) gives the default ones. */
    public static List<MaxPlayerBean> buildOptions(int[] limits) {
        List<MaxPlayerBean> options = new ArrayList<>();
        // E.g. {3, 7} gives two non-VIP options of 3 and 7 players, null gives the five defaults,
        // and an empty array gives an empty list.
        for (int limit : limits == null ? DEFAULT_LIMITS : limits) {
            options.add(new MaxPlayerBean(limit, false));
        }
        return options;
    }

    public static List<MaxPlayerBean> toOptions(int[] limits) {
        return buildOptions(limits);
    }

    public static List<MaxPlayerBean> createOptions(int[] limits) {
        return buildOptions(limits);
    }

    public static List<MaxPlayerBean> getOptions() {
        return buildOptions(null);
    }

    public static List<MaxPlayerBean> getDefaultLimits() {
        return buildOptions(null);
    }

    /** Adds the VIPs' limit, above the others. */
    public void setMaxCount(int maxPlayers) {
        // Appended at the end of the list; each call adds another option, which shows at the next
        // showFor.
        options.add(new MaxPlayerBean(maxPlayers, true));
    }

    public void setLimit(int maxPlayers) {
        setMaxCount(maxPlayers);
    }

    public void setMaxLimit(int maxPlayers) {
        setMaxCount(maxPlayers);
    }

    /** Opens the list; the choice will show in the text view. */
    public void showFor(TextView target) {
        this.target = target;
        // Rebuilt on every opening so that options added since the last one appear.
        labels.clear();
        for (MaxPlayerBean option : options) {
            String label = getContext().getString(R.string.room_player_current_num, option.maxPlayers);
            // A VIP option's label wraps the plain label in the VIP string.
            labels.add(option.vipOnly ? getContext().getString(R.string.player_limit_vip, label) : label);
        }
        adapter.notifyDataSetChanged();
        show();
    }

    public void showAt(TextView target) {
        showFor(target);
    }

    public void showWith(TextView target) {
        showFor(target);
    }

    public void show(TextView target) {
        showFor(target);
    }

    private void choose(MaxPlayerBean option) {
        // The VIP check happens at tap time; a refused tap keeps the dialog open and the earlier
        // choice.
        if (option.vipOnly && !AccountManager.getInstance().isVip()) {
            ToastUtils.show(getContext().getString(R.string.player_limit_vip_only, option.maxPlayers));
            return;
        }
        selected = option;
        if (target != null) {
            // Same format as the row labels, without the VIP wrapping.
            target.setText(getContext().getString(R.string.room_player_current_num, option.maxPlayers));
        }
        dismiss();
    }

    public int getMaxPlayers() {
        // E.g. nothing selected gives 6; after choosing the 8 option it gives 8.
        return selected == null ? DEFAULT_PLAYERS : selected.maxPlayers;
    }

    public int getPlayerCount() {
        return getMaxPlayers();
    }

    public int getPlayerLimit() {
        return getMaxPlayers();
    }

    /** The chosen limit, or null when none was chosen. */
    public MaxPlayerBean getMaxPlayerBean() {
        return selected;
    }

    /**
     * getSettingBean, getSelectedBean, getRoomBean and getRoomInfo all return the same field.
     */
    public MaxPlayerBean getSettingBean() {
        return selected;
    }

    public MaxPlayerBean getSelectedBean() {
        return selected;
    }

    public MaxPlayerBean getRoomBean() {
        return selected;
    }

    public MaxPlayerBean getRoomInfo() {
        return selected;
    }
}
