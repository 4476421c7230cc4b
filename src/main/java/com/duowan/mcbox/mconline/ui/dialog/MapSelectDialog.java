/*
 * Three constructors take worlds, mini-game maps or MapItems, and all go through init, which keeps
 * the list reference and binds an adapter to a separate names list. show() rebuilds the names by
 * item type, refreshes the adapter and checks the row equal to the selected object. A tap records
 * the item as selected, calls the listener matching its runtime type, then dismisses. Each
 * listener kind has its own field, and setOnMapSelectedListener is overloaded for all three.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.mconline.bean.MapItem;

import com.duowan.mcbox.mconline.R;
import com.duowan.zaltalix.core.model.mcresource.TinyGameMapInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the player pick the map of a room to create: the maps of a mini-game, or the worlds saved
 * on the device. The list is the one the screen holds, so changes the screen makes to it show the
 * next time the dialog opens. The chosen row is checked; tapping a row hands its item to the
 * listener and closes the dialog.
 */
public class MapSelectDialog extends Dialog {

    public interface OnMapSelectedListener {
        void onMapSelected(TinyGameMapInfo map);
    }

    public interface OnWorldSelectListener {
        void onWorldSelected(WorldItem world);
    }

    public interface OnMapItemSelectedListener {
        void onMapItemSelected(MapItem map);
    }

    /**
     * The screen's own list, not a copy; show and taps read it as it is at that moment.
     */
    private List<?> items;
    /**
     * Filled only in show; the adapter reads from it.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    /**
     * Found in items with indexOf, so equals decides the match; null or an object not in the list
     * leaves nothing checked.
     */
    private Object selected;
    private OnMapSelectedListener mapListener;
    private OnWorldSelectListener worldListener;
    private OnMapItemSelectedListener mapItemListener;

    /**
     * @param gameType the mini-game the maps belong to; the list holds that game's maps only
     */
    public MapSelectDialog(Context context, int gameType, List<TinyGameMapInfo> maps) {
        super(context, R.style.dialog);
        init(context, maps);
    }

    public MapSelectDialog(Context context, List<WorldItem> worlds) {
        super(context, R.style.dialog);
        init(context, worlds);
    }

    /**
     * The maps a theme room can be made from (the player's worlds and the theme maps).
     *
     * @param mapType the mini-game type the maps belong to
     */
    public MapSelectDialog(Context context, List<MapItem> maps, int mapType) {
        super(context, R.style.dialog);
        init(context, maps);
    }

    public void setSelectedMap(MapItem map) {
        selected = map;
    }

    public void setOnMapSelectedListener(OnMapItemSelectedListener listener) {
        mapItemListener = listener;
    }

    /**
     * Shared by all constructors; the adapter's names list stays empty until show fills it.
     */
    private void init(Context context, List<?> items) {
        this.items = items;
        setContentView(R.layout.dialog_map_select);
        listView = (ListView) findViewById(R.id.map_select_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
    }

    public void setSelectedMap(TinyGameMapInfo map) {
        selected = map;
    }

    public void setSelected(WorldItem world) {
        selected = world;
    }

    public void setOnMapSelectedListener(OnMapSelectedListener listener) {
        mapListener = listener;
    }

    public void setOnMapSelectListener(OnMapSelectedListener listener) {
        setOnMapSelectedListener(listener);
    }

    public void setOnMapSelectedListener(OnWorldSelectListener listener) {
        worldListener = listener;
    }

    public void setOnWorldSelectListener(OnWorldSelectListener listener) {
        setOnMapSelectedListener(listener);
    }

    @Override
    public void show() {
        names.clear();
        // Type decides the label: a WorldItem gives its show name, a MapItem its name, and
        // anything else is cast to TinyGameMapInfo for mapName.
        for (Object item : items) {
            names.add(item instanceof WorldItem ? ((WorldItem) item).getShowName()
                    : item instanceof MapItem ? ((MapItem) item).getName() : ((TinyGameMapInfo) item).mapName);
        }
        adapter.notifyDataSetChanged();
        // Clears the check left from the previous opening before setting the new one.
        listView.clearChoices();
        // E.g. if selected is the third item, row 2 is checked; indexOf gives -1 when absent, and
        // then no row is checked.
        int index = items.indexOf(selected);
        if (index >= 0) {
            listView.setItemChecked(index, true);
        }
        super.show();
    }

    private void onItemClick(int position) {
        // The position indexes items directly, which matches the rows only while the list is as
        // show drew it.
        Object item = items.get(position);
        // Stored so the next show checks this row.
        selected = item;
        if (item instanceof WorldItem) {
            if (worldListener != null) {
                worldListener.onWorldSelected((WorldItem) item);
            }
        } else if (item instanceof MapItem) {
            if (mapItemListener != null) {
                mapItemListener.onMapItemSelected((MapItem) item);
            }
        } else if (mapListener != null) {
            mapListener.onMapSelected((TinyGameMapInfo) item);
        }
        // Runs after the listener, so the listener is called while the dialog is still showing.
        dismiss();
    }
}
