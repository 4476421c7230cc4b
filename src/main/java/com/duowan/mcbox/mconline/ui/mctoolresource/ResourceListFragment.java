/*
 * The list and the tip text share one view state. load shows a loading tip that cannot be tapped
 * and requests the resources for this tab's typeId. show flattens the reply into resources and
 * either hides the tip or shows an empty message, while errors show a failure message. Any tip
 * except the loading one can be tapped and calls load again.
 */
package com.duowan.mcbox.mconline.ui.mctoolresource;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseFragment;
import com.duowan.mcbox.mconline.ui.mctoolresource.detail.MapSkinDetailActivity;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mconline.core.retrofit.McResourceApi;
import com.duowan.zaltalix.core.model.mcresource.McAllData;
import com.duowan.zaltalix.core.model.mcresource.McData;
import com.duowan.zaltalix.core.model.mcresource.McResource;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * One tab of the resource screen: the catalogue's maps (argument typeId "1") or skins ("2"),
 * newest first, each with its short text and download count. Tapping one opens its detail page;
 * when the list cannot be loaded, tapping the message tries again.
 */
public class ResourceListFragment extends BaseFragment {

    private ListView listView;
    private TextView tipView;
    /**
     * Backs the adapter directly, so show refills it in place and only needs notifyDataSetChanged.
     */
    private final List<McResource> resources = new ArrayList<>();
    private ArrayAdapter<McResource> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resource_list, container, false);
        listView = (ListView) view.findViewById(R.id.resource_list);
        tipView = (TextView) view.findViewById(R.id.resource_list_tip);
        adapter = new ArrayAdapter<McResource>(getActivity(), R.layout.item_resource, resources) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource, parent, false);
                McResource resource = getItem(position);
                ((TextView) row.findViewById(R.id.resource_title)).setText(resource.getTitle());
                ((TextView) row.findViewById(R.id.resource_brief)).setText(resource.getBriefDesc());
                // A resource without download stats shows a count of 0 instead of failing.
                long downloads = resource.getStatDl() == null ? 0 : resource.getStatDl().getTotalCount();
                ((TextView) row.findViewById(R.id.resource_count)).setText(
                        getString(R.string.download_count_text, BoxDetailLauncher.formatCount(downloads)));
                return row;
            }
        };
        listView.setAdapter(adapter);
        // This list has no header rows, so the list position is the index into resources.
        listView.setOnItemClickListener((parent, row, position, id) -> openDetail(resources.get(position)));
        tipView.setOnClickListener(v -> load());
        load();
        return view;
    }

    private void openDetail(McResource resource) {
        Intent intent = new Intent(getActivity(), MapSkinDetailActivity.class);
        intent.putExtra("resourceId", String.valueOf(resource.getId()));
        startActivity(intent);
    }

    private void load() {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(R.string.resource_loading);
        // Not clickable while a request runs, so taps on the tip cannot start a second load.
        tipView.setClickable(false);
        // Needs a typeId argument; getArguments must not be null when the view is created.
        addSubscription(McResourceApi.getResources(getArguments().getString("typeId"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, e -> showTip(R.string.resource_load_failed)));
    }

    private void show(McAllData all) {
        resources.clear();
        // The reply groups resources by day, and null days or item lists are skipped; for example,
        // two days of 3 and 4 items give 7 rows in reply order.
        if (all.getAllData() != null) {
            for (McData day : all.getAllData()) {
                if (day.getDataItems() != null) {
                    resources.addAll(day.getDataItems());
                }
            }
        }
        adapter.notifyDataSetChanged();
        // An empty reply shows the empty message, which can be tapped like the failure one, so
        // tapping it reloads.
        if (resources.isEmpty()) {
            showTip(R.string.resource_empty);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    private void showTip(int text) {
        tipView.setText(text);
        tipView.setVisibility(View.VISIBLE);
        tipView.setClickable(true);
    }
}
