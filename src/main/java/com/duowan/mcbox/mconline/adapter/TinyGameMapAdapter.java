/*
 * Rows come from setData, which copies the given list. The owner sets the map type, the folder and
 * the default-map flag with the chainable "with" methods before any download. Each button shows
 * buy, download or done from the map's isDownloaded, hebiPrice and buyed fields and from whether
 * its id is in downloading. download runs fetch on an io thread; onDownloaded or onDownloadFailed
 * then removes the id on the main thread and redraws. Buying only starts PayActivity, and this
 * adapter never sets buyed itself.
 */
package com.duowan.mcbox.mconline.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.zaltalix.ui.pay.PayActivity;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.mconline.core.util.ZipUtils;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.retrofit.model.TgMapResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The maps of a mini-game on its map screen. A map that costs coins and is not bought yet is
 * bought on the pay screen; any other map is downloaded into the game's map folder as its id, and
 * kept only when its MD5 matches. The default maps (red versus blue) are worlds: their archive is
 * unpacked into the game's worlds folder.
 */
public class TinyGameMapAdapter extends BaseAdapter {

    private final Context context;
    private final List<TgMapResource.DataBean> maps = new ArrayList<>();
    /**
     * Ids of maps whose download is running. The list keeps a row's button disabled and labelled
     * as downloading, and it is only changed on the main thread.
     */
    private final List<Integer> downloading = new ArrayList<>();
    /**
     * Used only to build the pay label; for example, type 2 gives "tiny_game_map_2".
     */
    private int mapType;
    /**
     * Folder for the .part file and for the kept map; it is set through withMapDir before any
     * download.
     */
    private String mapDir;
    /**
     * When true, a downloaded file is unpacked into the worlds folder instead of being kept as a
     * map file.
     */
    private boolean defaultMap;

    public TinyGameMapAdapter(Context context) {
        this.context = context;
    }

    public TinyGameMapAdapter withMapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public TinyGameMapAdapter withMapDir(String mapDir) {
        this.mapDir = mapDir;
        return this;
    }

    public TinyGameMapAdapter withDefaultMap(boolean defaultMap) {
        this.defaultMap = defaultMap;
        return this;
    }

    /**
     * Copies the entries into the adapter's own list. The owner still calls notifyDataSetChanged
     * afterwards.
     */
    public void setData(List<TgMapResource.DataBean> data) {
        maps.clear();
        maps.addAll(data);
    }

    @Override
    public int getCount() {
        return maps.size();
    }

    @Override
    public TgMapResource.DataBean getItem(int position) {
        return maps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are map ids.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_tiny_game_map, parent, false);
        }
        TgMapResource.DataBean map = getItem(position);
        ((TextView) view.findViewById(R.id.map_name_tv)).setText(map.name);
        ((TextView) view.findViewById(R.id.map_desc_tv)).setText(map.description);
        Button button = (Button) view.findViewById(R.id.map_action_btn);
        // The button is enabled only when the map is neither stored nor downloading, and this
        // covers buy rows too.
        button.setEnabled(!map.isDownloaded && !downloading.contains(map.id));
        // A downloaded row keeps whatever click listener its recycled view had, but a disabled
        // button does not fire it.
        if (map.isDownloaded) {
            button.setText(R.string.map_downloaded);
        } else if (map.hebiPrice > 0 && !map.buyed) {
            button.setText(context.getString(R.string.map_buy, map.hebiPrice));
            button.setOnClickListener(v -> buy(map));
        } else {
            // While a download runs, the line above has disabled the button and the row shows the
            // downloading label.
            button.setText(downloading.contains(map.id) ? R.string.map_downloading : R.string.tg_map_download);
            button.setOnClickListener(v -> download(map));
        }
        return view;
    }

    private void buy(TgMapResource.DataBean map) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("propsId", map.id);
        intent.putExtra("name", map.name);
        intent.putExtra("count", 1);
        // The price goes under "payment" as a double, with count 1 and the map id as "propsId".
        intent.putExtra("payment", (double) map.hebiPrice);
        intent.putExtra("label", "tiny_game_map_" + mapType);
        context.startActivity(intent);
    }

    private void download(TgMapResource.DataBean map) {
        // Marking the id and redrawing first disables the button before the work starts, so a
        // second tap cannot start the same download.
        downloading.add(map.id);
        notifyDataSetChanged();
        // fetch runs on the io scheduler. Success and failure are both delivered on the main
        // thread, where the adapter and the downloading list may be touched.
        Observable.fromCallable(() -> fetch(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> onDownloaded(map), e -> onDownloadFailed(map, e));
    }

    /** Downloads the map's file next to its place, checks it, then moves or unpacks it there. */
    private boolean fetch(TgMapResource.DataBean map) throws Exception {
        // Bytes go to "<id>.part" first, so an unfinished or unchecked file never sits under the
        // final name.
        File part = new File(mapDir, map.id + ".part");
        Response response = new OkHttpClient().newCall(new Request.Builder().url(map.fileUrl).build()).execute();
        // Both streams close when the block ends, whether it returns or throws.
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
            // A response that is not successful throws here, so onDownloadFailed runs instead of
            // an error body being stored as the map.
            if (!response.isSuccessful()) {
                throw new java.io.IOException("HTTP " + response.code());
            }
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop. Each chunk of up to
            // 8192 bytes is written as it is read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // The file is compared against map.fileMd5 and deleted on a mismatch, so only verified
        // content is moved or unpacked.
        if (!FileUtils.checkMd5(part, map.fileMd5)) {
            part.delete();
            throw new java.io.IOException("MD5 mismatch");
        }
        if (defaultMap) {
            // Unzips into the worlds folder, then deletes the archive because only the unpacked
            // world is kept.
            ZipUtils.unzip(LaunchHelper.getWorldDir().getAbsolutePath(), part.getAbsolutePath());
            part.delete();
        } else if (!part.renameTo(new File(mapDir, String.valueOf(map.id)))) {
            throw new java.io.IOException("cannot keep " + part);
        }
        return true;
    }

    private void onDownloaded(TgMapResource.DataBean map) {
        // Integer.valueOf makes this remove(Object), which drops the id. A plain int would be
        // taken as a list index.
        downloading.remove(Integer.valueOf(map.id));
        // Sets the flag on the shown bean, so the row switches to the downloaded label on the
        // redraw.
        map.isDownloaded = true;
        notifyDataSetChanged();
    }

    private void onDownloadFailed(TgMapResource.DataBean map, Throwable e) {
        downloading.remove(Integer.valueOf(map.id));
        notifyDataSetChanged();
        // The toast names the map, and the redraw above has already enabled the row's button
        // again.
        ToastUtils.show(context.getString(R.string.map_download_failed, map.name));
    }
}
