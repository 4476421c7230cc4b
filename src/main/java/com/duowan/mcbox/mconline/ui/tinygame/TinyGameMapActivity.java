/*
 * Shows the maps the server offers for one tiny game, chosen by the "map_type" intent extra, and
 * marks each map as downloaded or not. onCreate reads the type and, from it, the local map
 * directory and the resource id. It builds the adapter and calls loadMaps, which picks one of two
 * request paths by mapType. Both paths fetch the same MapResourceApi.getMaps list and delete local
 * map files whose names match no listed id. They set each item's isDownloaded flag inside the map
 * step, before observeOn moves delivery to the main thread for showMaps or showError. A
 * ConsumeResultEvent with code 200 repeats the request, so the activity registers on the event bus
 * at creation.
 */
package com.duowan.mcbox.mconline.ui.tinygame;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.TinyGameMapAdapter;
import com.duowan.mcbox.mconline.view.LoadingCustomLayout;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.event.common.ConsumeResultEvent;
import com.duowan.mconline.core.retrofit.MapResourceApi;
import com.duowan.zaltalix.core.retrofit.model.TgMapResource;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.mconline.tinygame.TinyGameRegistry;
import com.duowan.zaltalix.world.WorldLoader;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class TinyGameMapActivity extends BaseActivity {

    private LoadingCustomLayout loadingLayout;

    private TinyGameMapAdapter adapter;
    private String mapDirPath = "";
    private int mapType;
    private int tinyGameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiny_game_map_download);
        // Order matters: loadArguments sets mapType, mapDirPath and tinyGameId, which initViews
        // needs for the title, the adapter and the first loadMaps call.
        loadArguments();
        initViews();
        bindListeners();
        // Registration comes after initViews, so an event handler that starts a request always
        // finds loadingLayout and adapter assigned.
        EventBusHelper.register(this);
    }

    private void loadArguments() {
        // A missing extra gives 0, the default-map type that isDefaultMap and loadMaps treat
        // specially.
        mapType = getIntent().getIntExtra("map_type", 0);
        mapDirPath = FileUtils.getMapDir(mapType).getAbsolutePath();
        // tinyGameId is the id that both request paths pass to MapResourceApi.getMaps.
        tinyGameId = TinyGameRegistry.getByType(mapType).getMapResourceId();
        StatReporter.event("tiny_game_map_page")
                .put("type", "" + mapType)
                .report();
    }

    private void initViews() {
        loadingLayout = (LoadingCustomLayout) findViewById(R.id.map_loading_layout);
        ListView listView = (ListView) findViewById(R.id.map_list_view);
        String title = String.format(Locale.getDefault(), "%s专用地图", TinyGameRegistry.getByType(mapType).getName());
        ((TextView) findViewById(R.id.tiny_game_map_title_tv)).setText(title);
        // isDefaultMap is true only for mapType 0, the same value loadMaps uses to choose the
        // world-folder check over the file check.
        adapter = new TinyGameMapAdapter(this).withMapType(mapType).withMapDir(mapDirPath).withDefaultMap(isDefaultMap());
        listView.setAdapter(adapter);
        // loadMaps runs last because it calls loadingLayout.showLoading and its result fills the
        // adapter, both assigned just above.
        loadMaps();
    }

    private boolean isDefaultMap() {
        boolean result;
        switch (mapType) {
            case 0:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    private void bindListeners() {
        findViewById(R.id.back_btn)
                .setOnClickListener(this::onBackClick);

        // A retry re-runs the whole loadMaps, so the loading state shows again before the new
        // request.
        loadingLayout.setOnErrorRetryListener(this::loadMaps);
    }

    void onBackClick(View v) {
        finish();
    }

    final void loadMaps() {
        loadingLayout.showLoading();
        // Type 0 goes through requestOfficialMaps, whose map step checks saved worlds with
        // processCustomMaps. Every other type goes through requestCustomMaps, which checks
        // downloaded files with processOfficialMaps.
        if (mapType == 0) {
            requestOfficialMaps();
        } else {
            requestCustomMaps();
        }
    }

    private void requestCustomMaps() {
        MapResourceApi.getMaps(tinyGameId)
                .map(this::processOfficialMaps)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showMaps, this::showError);
    }

    /**
     * Works on the response list in place and returns that same list. An item is flagged
     * downloaded only when FileUtils.isMapDownloaded accepts its id and fileMd5 for this mapType.
     */
    List processOfficialMaps(TgMapResource data) {
        List<TgMapResource.DataBean> mapList = data.data;
        // Stale files are deleted before the check, so only files named after listed ids remain to
        // be matched.
        removeStaleFiles(mapList);
        for (TgMapResource.DataBean item : mapList) {
            if (FileUtils.isMapDownloaded(mapType, item.id, item.fileMd5)) {
                item.isDownloaded = true;
            } else {
                item.isDownloaded = false;
            }
        }
        return mapList;
    }

    private void requestOfficialMaps() {
        MapResourceApi.getMaps(tinyGameId)
                .map(this::processCustomMaps)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showMaps, this::showError);
    }

    List processCustomMaps(TgMapResource data) {
        List<TgMapResource.DataBean> mapList = data.data;
        removeStaleFiles(mapList);
        for (TgMapResource.DataBean item : mapList) {
            // Loads the world from a folder named after item.name. The item counts as downloaded
            // only when a world loads and its id equals item.id, so a same-named world of another
            // map counts as not downloaded.
            WorldItem worldItem = WorldLoader.load(new File(LaunchHelper.getWorldDir(), item.name), this);
            if (worldItem != null && worldItem.getId() == item.id) {
                item.isDownloaded = true;
            } else {
                item.isDownloaded = false;
            }
        }
        return mapList;
    }

    private void removeStaleFiles(List<TgMapResource.DataBean> data) {
        // Observable.from over a list emits synchronously, so toBlocking().single() returns the id
        // list at once. For ids [3, 12] and files "3", "12", "5" and "tmp", only "5" and "tmp" are
        // deleted.
        List mapIds = (List) Observable.from(data)
                .map((TgMapResource.DataBean item) -> item.id)
                .toList()
                .toBlocking()
                .single();

        File[] mapFiles = FileUtils.listMapFiles(mapType);
        if (mapFiles != null) {
            // delete every file whose name is not the id of a listed map
            Observable.from(mapFiles)
                    .map((File file) -> {
                        String name = file.getName();
                        // Names with any non-digit character are deleted without a lookup; digit
                        // names are boxed with Integer.valueOf so contains compares them by value.
                        if (org.apache.commons.lang3.math.NumberUtils.isDigits(name)) {
                            if (!mapIds.contains(Integer.valueOf(name))) {
                                file.delete();
                            }
                        } else {
                            file.delete();
                        }
                        // The mapped value is thrown away; the empty subscribe() only drives the
                        // deletions.
                        return 0;
                    })
                    .subscribe();

        }
    }

    private void showMaps(List<TgMapResource.DataBean> mapList) {
        // On an empty list the adapter is left untouched and only the empty-state text shows.
        if (mapList.size() == 0) {
            loadingLayout.showEmpty("暂时没有推荐地图");
        } else {
            loadingLayout.showContent();
            adapter.setData(mapList);
            adapter.notifyDataSetChanged();
        }
    }

    private void showError(Throwable e) {
        loadingLayout.showError();
        e.printStackTrace();
    }

    /**
     * A result event with code 200 reloads through the request that matches the current mapType.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConsumeResultEvent event) {
        // Unlike loadMaps, this reload does not call showLoading first, so the current list stays
        // visible until the new one arrives.
        if (event.code == 200) {
            if (mapType == 0) {
                requestOfficialMaps();
            } else {
                requestCustomMaps();
            }
        }
    }
}
