/*
 * Lets the user pick a city from a grouped, alphabet-indexed list and returns the choice to the
 * calling activity. At start-up the views are bound, then both city resource arrays are loaded and
 * sorted, and the cities are bucketed into letter groups shown in an expandable list. The list's
 * header shows the current city and a grid of hot cities. Typing in the search box swaps the
 * grouped list for a flat list of substring matches. Tapping any city name, in any of the three
 * adapters, ends the activity with that name as the "result" extra.
 */
package com.duowan.mcbox.zaltalix.ui.city;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.bean.LetterIndex;
import com.duowan.mcbox.zaltalix.view.CustomGridView;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.pinyin.util.PinyinUtil;

import org.apache.commons.lang3.StringUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CityActivity extends BaseActivity {
    private EditText input_ev = null;
    private ExpandableListView list_view = null;
    /**
     * Flat list of every city with its index letter; loadCities fills it and then copies its items
     * into the letter groups.
     */
    private List<CityItem> cities = new ArrayList<CityItem>();
    private String[] cityNames = null;
    private String[] hotCityNames = null;
    private CityFilterAdapter filterAdapter = null;
    private CustomGridView hot_city_grid_view = null;
    private HotCityAdapter hotCityAdapter = null;
    private String city = "";
    private TextView city_tv = null;
    private MyLetterSortView right_letter = null;
    private TextView tv_mid_letter = null;
    /**
     * The same list object is given to CityGroupAdapter, so it is what the expandable list shows,
     * and what indexOfLetter searches when letters are touched.
     */
    private List<LetterGroup> letterGroups = new ArrayList<LetterGroup>();
    /**
     * Filtering runs after every edit and reads the whole current text rather than the changed
     * range.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable editable) {
            CityActivity.this.filterCities(CityActivity.this.input_ev.getText().toString());
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_city_avtivity);
        // May be null when the starting intent carries no "city" extra.
        city = getIntent().getStringExtra("city");
        // initViews must run first, because loadCities and showCityList use the views it looks up
        // and would hit null fields otherwise.
        initViews();
        loadCities();
        showCityList();
        showCurrentCity();
    }

    private void loadCities() {
        //加载城市
        cityNames = getResources().getStringArray(R.array.city);
        // Sorting with the China-locale Collator orders names by Chinese collation rather than by
        // raw char values; this order carries through to every group and to the filter results.
        Arrays.sort(cityNames, Collator.getInstance(Locale.CHINA));
        hotCityNames = getResources().getStringArray(R.array.hot_city);
        Arrays.sort(hotCityNames, Collator.getInstance(Locale.CHINA));
        hotCityAdapter = new HotCityAdapter(this);
        hot_city_grid_view.setAdapter(hotCityAdapter);
        // Both lists are cleared so that calling this method again does not duplicate groups or
        // cities.
        letterGroups.clear();
        cities.clear();

        // One group is made per entry of LetterIndex.LETTERS, in that order, so the group order
        // follows that array and not the city data.
        for (int i = 0; i < LetterIndex.LETTERS.length; i++) {
            LetterGroup data = new LetterGroup();
            data.letter = LetterIndex.LETTERS[i];
            letterGroups.add(data);
        }
        for (int i = 0; i < cityNames.length; i++) {
            CityItem item = new CityItem();
            item.name = cityNames[i];
            // The index letter is the first character of the pinyin that PinyinUtil gives for the
            // name's first character. A city whose letter matches no entry in LETTERS ends up in
            // no group.
            item.letter = PinyinUtil.toPinyin(item.name.toUpperCase().charAt(0)).charAt(0) + "";
            cities.add(item);
        }
        // Each city is compared with every group, so this takes groups × cities steps, and a city
        // joins every group whose letter equals its own.
        for (int groupPosition = 0; groupPosition < letterGroups.size(); groupPosition++) {
            for (int childStudentPosition = 0; childStudentPosition < cities.size(); childStudentPosition++) {
                if (letterGroups.get(groupPosition).letter.equals(cities.get(childStudentPosition).letter)) {
                    letterGroups.get(groupPosition).cities.add(cities.get(childStudentPosition));
                }
            }
        }
        // drop empty letter groups, the first group is always kept
        for (int groupPosition = letterGroups.size() - 1; groupPosition > 0; groupPosition--) {
            // The loop walks backwards so that removing an item does not shift the indices still
            // to be checked. It stops above index 0, so the first group stays even when it has no
            // cities.
            if (letterGroups.get(groupPosition).cities.size() == 0) {
                letterGroups.remove(groupPosition);
            }
        }
        // Turns off the default expand/collapse arrow.
        list_view.setGroupIndicator(null);
        groupAdapter = new CityGroupAdapter(this, letterGroups);
        list_view.setAdapter(groupAdapter);
        // Every group is expanded so that all cities show at once.
        for (int i = 0; i < letterGroups.size(); i++) {
            list_view.expandGroup(i);
        }
        // Returning true consumes the group click, so the user cannot collapse a group.
        list_view.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            return true;
        });
    }

    private void showCityList() {
        list_view.setVisibility(View.VISIBLE);
        right_letter.setVisibility(View.VISIBLE);
        // The grouped list and the letter bar are always shown or hidden together, with the filter
        // list taking the opposite state.
        filter_list_view.setVisibility(View.GONE);
    }

    private void showFilterList() {
        list_view.setVisibility(View.GONE);
        right_letter.setVisibility(View.GONE);
        filter_list_view.setVisibility(View.VISIBLE);
    }

    private void showCurrentCity() {
        // Only the exact empty string shows the prompt text; any other value is shown after the
        // "当前：" prefix.
        if (StringUtils.equals(city, "")) {
            city_tv.setText(R.string.select_city_tip);
        } else {
            city_tv.setText("当前："+city);
        }
    }

    private void initViews() {
        // Inflated with no parent and added below as the list header, so the current-city text and
        // the hot-city grid scroll with the grouped list.
        View view = LayoutInflater.from(this).inflate(R.layout.city_head, null);
        city_tv = (TextView) view.findViewById(R.id.city_tv);
        hot_city_grid_view = (CustomGridView) view.findViewById(R.id.hot_city_grid_view);
        filter_list_view = (ListView) findViewById(R.id.filter_list_view);
        Button button = (Button) findViewById(R.id.back_btn);
        input_ev = (EditText) findViewById(R.id.input_ev);
        list_view = (ExpandableListView) findViewById(R.id.list_view);
        // The header is attached here, before loadCities sets the adapter.
        list_view.addHeaderView(view);
        right_letter = (MyLetterSortView) findViewById(R.id.right_letter);
        tv_mid_letter = (TextView) findViewById(R.id.tv_mid_letter);
        // Gives the letter bar the centered TextView it is linked to.
        right_letter.setTextView(tv_mid_letter);
        input_ev.addTextChangedListener(inputWatcher);
        button.setOnClickListener(this::back_btn);
        right_letter.setOnTouchingLetterChangedListener(this::right_letterTouch);
    }

    /**
     * Works straight on the activity's letterGroups list; group and child ids are just their
     * positions, which is why hasStableIds returns false.
     */
    class CityGroupAdapter extends BaseExpandableListAdapter {
        private Context context = null;
        private List<LetterGroup> groups = null;

        public CityGroupAdapter(Context ctx, List<LetterGroup> er) {
            this.context = ctx;
            this.groups = er;
        }

        @Override
        public int getGroupCount() {
            return (groups == null) ? 0 : groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The empty check only guards an empty or null list; an out-of-range groupPosition
            // still throws.
            if (groups == null || groups.size() == 0) {
                return 0;
            }
            return groups.get(groupPosition).cities.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.getGroupItem(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.getChildItem(groupPosition, childPosition);
        }

        public LetterGroup getGroupItem(int groupPosition) {
            return groups.get(groupPosition);
        }

        public CityItem getChildItem(int groupPosition, int childPosition) {
            return groups.get(groupPosition).cities.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Linear search over the groups that remain; returns -1 for a letter whose group was
         * removed as empty or never existed.
         */
        public int indexOfLetter(String letter) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).letter.equals(letter)) {
                    return i;
                }
            }
            return -1;

        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_letter,
                        null);
                holder = new GroupHolder();
                holder.nameText = (TextView) (convertView.findViewById(R.id.name));
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // Recycled views are reused through the holder, so the letter text must be set on
            // every bind.
            holder.nameText.setText(getGroupItem(groupPosition).letter);
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_city, null);
                holder = new ChildHolder();
                holder.nameText = (TextView) (convertView.findViewById(R.id.name));
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            holder.nameText.setText(getChildItem(groupPosition, childPosition).name);
            // The listener is set again on each bind because the view may be recycled for another
            // city. The click reads the displayed text, so the returned value is always the name
            // now shown.
            holder.nameText.setOnClickListener(v -> onCityClick(holder, v));
            return convertView;
        }

        class ChildHolder {
            TextView nameText;
        }

        class GroupHolder {
            TextView nameText;
        }

        void onCityClick(ChildHolder holder, View v) {
            returnResult(holder.nameText.getText().toString());
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable; selection works only through the click listener on the
            // name TextView.
            return false;
        }

    }



    /**
     * Holds a reference to the activity's filteredNames list rather than a copy, so filterCities
     * can refill that list and just call notifyDataSetChanged.
     */
    class CityFilterAdapter extends BaseAdapter {
        private Context context = null;
        private List<String> names = null;

        public CityFilterAdapter(Context ctx, List<String> ne) {
            this.context = ctx;
            this.names = ne;
        }

        @Override
        public int getCount() {
            return (names == null) ? 0 : names.size();
        }

        @Override
        public Object getItem(int position) {
            return getFilteredName(position);
        }

        public String getFilteredName(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_city, null);
                holder = new FilterHolder();
                holder.nameText = (TextView) (convertView.findViewById(
                        R.id.name));
                convertView.setTag(holder);
            } else {
                holder = (FilterHolder) convertView.getTag();
            }
            holder.nameText.setText(names.get(position));
            // As in the grouped list, the click handler returns whatever name the recycled view
            // currently shows.
            holder.nameText.setOnClickListener(v -> onItemClick(holder, v));
            return convertView;
        }

        class FilterHolder {
            TextView nameText;
        }

        void onItemClick(FilterHolder holder, View v) {
            returnResult(holder.nameText.getText().toString());
        }
    }

    /**
     * Reads the activity's hotCityNames array directly instead of its own copy, so it reflects
     * whatever loadCities last loaded.
     */
    class HotCityAdapter extends BaseAdapter {
        private Context context = null;

        public HotCityAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public int getCount() {
            return (hotCityNames == null) ? 0 : hotCityNames.length;
        }

        @Override
        public Object getItem(int position) {
            return getHotCityName(position);
        }

        public String getHotCityName(int position) {
            return hotCityNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HotCityHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_hot_city, null);
                holder = new HotCityHolder();
                // Each hot city is shown as a CheckBox whose text is the name; tapping it returns
                // that text right away.
                holder.checkBox = (CheckBox) (convertView
                        .findViewById(R.id.name));
                convertView.setTag(holder);
            } else {
                holder = (HotCityHolder) convertView.getTag();
            }

            holder.checkBox.setText(hotCityNames[position]);
            holder.checkBox.setOnClickListener(v -> onHotCityClick(holder, v));
            return convertView;
        }

        class HotCityHolder {
            CheckBox checkBox;
        }

        void onHotCityClick(HotCityHolder holder, View v) {
            returnResult(holder.checkBox.getText().toString());
        }
    }

    /**
     * Back still reports RESULT_OK, but with an empty "result", so the caller must treat "" as no
     * choice.
     */
    void back_btn(View v) {
        Intent intent = new Intent();
        intent.putExtra("result", "");
        setResult(RESULT_OK, intent);
        finish();
    }

    void right_letterTouch(String str) {
        // The index is looked up twice; nothing happens for a letter that has no group.
        if (groupAdapter.indexOfLetter(str) != -1) {
            list_view.setSelectedGroup(groupAdapter.indexOfLetter(str));
        }

    }

    private void filterCities(String input) {

        // Empty input only switches back to the grouped list; filteredNames keeps the last matches
        // until the next non-empty input.
        if (StringUtils.equals(input, "")) {
            showCityList();
            return;
        }
        showFilterList();
        filteredNames.clear();
        for (int i = 0; i < cityNames.length; i++) {
            // Plain, case-sensitive substring match on the sorted names, so matches keep collation
            // order. For example, input "州" keeps every name containing that character.
            if (cityNames[i].contains(input)) {
                filteredNames.add(cityNames[i]);
            }
        }
        // The adapter is built lazily on the first non-empty input; after that, refilling the
        // shared list plus notifyDataSetChanged is enough.
        if (filterAdapter == null) {
            filterAdapter = new CityFilterAdapter(this, filteredNames);
            filter_list_view.setAdapter(filterAdapter);
        } else {
            filterAdapter.notifyDataSetChanged();
        }
    }

    private ListView filter_list_view = null;
    private List<String> filteredNames = new ArrayList<String>();
    private CityGroupAdapter groupAdapter = null;

    /**
     * Every city tap from all three adapters ends here: the chosen name goes into the "result"
     * extra and the activity closes.
     */
    private void returnResult(String city) {
        Intent intent = new Intent();
        intent.putExtra("result", city);
        setResult(RESULT_OK, intent);
        finish();
    }

}
