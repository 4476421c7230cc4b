/*
 * Loads a list of game versions, shows it in a ListView and downloads, checks and offers to
 * install the package a user picks. The version data is fetched as JSON through McDownloadClient,
 * cached in a file under the app's files directory and read back from that cache when the request
 * fails; it fills the static versions list, which the adapter reads directly. A row tap runs
 * startDownload on a new thread, which reports progress and failures to resultHandler, and the
 * adapter redraws rows from the shared downloadUrl and downloadProgress fields. Per-version
 * download links and hashes are picked by device API level.
 */
package com.duowan.mcbox.mconline.ui.switchversion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mojang.util.McInstallInfoUtil;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.state.GameVersionInfo;
import com.duowan.mcbox.zaltalix.support.FileDownloader;
import com.duowan.mcbox.mconline.support.FileHashUtil;
import com.duowan.zaltalix.core.probe.FileUtils;
import com.duowan.zaltalix.core.probe.NetworkUtil;
import com.duowan.zaltalix.core.retrofit.download.McDownloadClient;
import com.duowan.zaltalix.core.retrofit.model.McDownloadInfos;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class VersionListController {
    private static Activity activity;
    private ListView listView;
    private Button uninstallButton;
    private TextView mcVersionText;
    private VersionAdapter adapter;
    private LinearLayout errorView;
    private View loadingView;
    private TextView retryText;
    private String downloadUrl;
    private int downloadProgress;
    private final int idleState = 0;
    private final int busyState = 1;
    /**
     * Static and shared by every controller, so a list loaded once is reused by later screens
     * until loadVersions(true) or a new fetch clears it.
     */
    public static List<GameVersionInfo> versions = new ArrayList<>();
    /**
     * Filled by FileDownloader during a download; it is emptied and given a leading line break at
     * the start of each startDownload.
     */
    private StringBuffer logBuffer = new StringBuffer();
    private View rootView;
    private boolean showHeader;
    private Integer sdkVersion;

    /**
     * The boolean decides whether a header with the installed version and an uninstall button is
     * added to the list. Views must exist before loadVersions runs, since it touches the adapter
     * and error view.
     */
    public VersionListController(Activity activity, View rootView, boolean docode) {
        VersionListController.activity = activity;
        this.rootView = rootView;
        this.showHeader = docode;
        this.sdkVersion = android.os.Build.VERSION.SDK_INT;
        initViews();
        showLoading();
        loadVersions(false);

    }

    /**
     * Picks the expected hash for the package this device would download, following the same API
     * level bands as getUrl so the hash matches the chosen link.
     */
    private String getMd5Url(GameVersionInfo gameVersionInfo) {

        if (sdkVersion < 14) { // 4.0
            return gameVersionInfo.md5For23 == null ? gameVersionInfo.md5For42 : gameVersionInfo.md5For23;
        } else if (sdkVersion < 17) { //  4.2
            return gameVersionInfo.md5For42 == null ? gameVersionInfo.md5For23 : gameVersionInfo.md5For42;
        } else {
            return gameVersionInfo.md5;
        }
    }

    /**
     * urlType 0 selects the primary link, any other value the baiduUrl fields. Below API 14 the 23
     * link is preferred with the 42 one as fallback; from 14 to 16 the order flips; from 17 up the
     * plain field is used with no fallback. For example at API 15 with url42 null and url23 set,
     * url23 is returned.
     */
    private String getUrl(GameVersionInfo gameVersionInfo, int urlType) {
        if (sdkVersion < 14) { // 4.0
            if (urlType == 0) {
                return gameVersionInfo.url23 == null ? gameVersionInfo.url42 : gameVersionInfo.url23;
            } else {
                return gameVersionInfo.baiduUrl23 == null ? gameVersionInfo.baiduUrl42 : gameVersionInfo.baiduUrl23;
            }
        } else if (sdkVersion < 17) { //  4.2
            if (urlType == 0) {
                return gameVersionInfo.url42 == null ? gameVersionInfo.url23 : gameVersionInfo.url42;
            } else {
                return gameVersionInfo.baiduUrl42 == null ? gameVersionInfo.baiduUrl23 : gameVersionInfo.baiduUrl42;
            }
        } else {
            if (urlType == 0) {
                return gameVersionInfo.url;
            } else {
                return gameVersionInfo.baiduUrl;
            }
        }
    }

    /**
     * Requests version data and hands it over on the main thread; success caches and applies it,
     * any error falls back to the cached file. Either path ends with an empty message to the
     * handler when one is given.
     */
    public static void loadDownloadInfos(Context context, final Handler refreshHandler) {
        File dir = context.getFilesDir();
        String absPath = dir.getPath();
        final String pathStr = absPath + File.separator + "download_infos";
        McDownloadClient.requestDownloadInfos().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((McDownloadInfos downloadInfos) -> {
                    cacheDownloadInfos(pathStr, refreshHandler, downloadInfos);
                }, (Throwable throwable) -> {
                    loadCachedDownloadInfos(pathStr, refreshHandler, throwable);
                });
    }

    /**
     * Rebuilds the static list in place, dropping entries whose version is exactly "0.11" or
     * "0.10" and copying each remaining entry's titles, tips, links and hashes into a
     * GameVersionInfo.
     */
    public static void updateVersionList(List<McDownloadInfos.VersionsEntity> versionInfoList) {

        versions.clear();
        int versionLength = versionInfoList.size();
        for (int i = 0; i < versionLength; i++) {
            McDownloadInfos.VersionsEntity versionsEntity = versionInfoList.get(i);
            if (versionsEntity.getVersion().equals("0.11") || versionsEntity.getVersion().equals("0.10")) {
                continue;
            }
            GameVersionInfo gameVersionInfo = new GameVersionInfo();
            gameVersionInfo.version = versionsEntity.getVersion();
            gameVersionInfo.title = versionsEntity.getMC_DL_URL_TITLE();
            gameVersionInfo.tip = versionsEntity.getMC_DL_URL_TIP();
            gameVersionInfo.url = versionsEntity.getMC_DL_URL();
            gameVersionInfo.baiduUrl = versionsEntity.getMC_DL_URL_BD();
            gameVersionInfo.url42 = versionsEntity.getMC_DL_URL_42();
            gameVersionInfo.baiduUrl42 = versionsEntity.getMC_DL_URL_BD_42();
            gameVersionInfo.url23 = versionsEntity.getMC_DL_URL_23();
            gameVersionInfo.baiduUrl23 = versionsEntity.getMC_DL_URL_BD_23();
            gameVersionInfo.md5 = versionsEntity.getMC_DL_URL_MD5();
            gameVersionInfo.md5For42 = versionsEntity.getMC_DL_URL_42_MD5();
            gameVersionInfo.md5For23 = versionsEntity.getMC_DL_URL_MD5();
            versions.add(gameVersionInfo);
        }
    }

    /**
     * Used when the request fails: an empty or missing cache leaves the current list untouched,
     * but the handler is still notified so the loading view is hidden.
     */
    private static void loadCachedDownloadInfos(String pathStr, final Handler refreshHandler, Throwable throwable) {
        String json = FileUtils.read(new File(pathStr));
        if (!StringUtils.isEmpty(json)) {
            McDownloadInfos downloadInfos = new Gson().fromJson(json, McDownloadInfos.class);
            updateVersionList(downloadInfos.getVersions());
        }
        if (refreshHandler != null) {
            refreshHandler.sendEmptyMessage(0);
        }
    }

    /**
     * A non-null result overwrites the cache file, not appending, before the list is rebuilt; a
     * null result is handled like a failed request by reading the cache instead.
     */
    private static void cacheDownloadInfos(String pathStr, final Handler refreshHandler, McDownloadInfos downloadInfos) {
        if (downloadInfos != null) {
            String json = new Gson().toJson(downloadInfos);
            FileUtils.write(pathStr, json, false);
            updateVersionList(downloadInfos.getVersions());
            if (refreshHandler != null) {
                refreshHandler.sendEmptyMessage(0);
            }
        } else {
            String json = FileUtils.read(new File(pathStr));
            if (!StringUtils.isEmpty(json)) {
                downloadInfos = new Gson().fromJson(json, McDownloadInfos.class);
                updateVersionList(downloadInfos.getVersions());
            }
            if (refreshHandler != null) {
                refreshHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Constructed along with the controller, so it is bound to the looper of the thread that
     * builds it; loadDownloadInfos messages land here and always redraw as a non-cached load.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            refreshVersionList(false);
        }
    };

    /**
     * With cached data the list is simply shown; otherwise it is shown as well, but the user is
     * also told when there is no network connection, which explains an empty list after a failed
     * fetch.
     */
    private void refreshVersionList(boolean hasCache) {
        if (hasCache && versions.size() > 0) {
            hideLoading();
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
            hideLoading();
            listView.setVisibility(View.VISIBLE);
            if (!NetworkUtil.isNetworkConnected(activity)) {
                Toast.makeText(activity, R.string.no_wifi, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives download outcomes: what -1 means no package file exists after the attempts, -2
     * means the file failed its hash check, and any other value is stored as the percentage shown
     * by the active row.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == -1) {
                    downloadProgress = 0;
                    if (NetworkUtil.isNetworkConnected(activity)) {
                        errorView.setVisibility(View.VISIBLE);
                        Toast.makeText(activity, R.string.toast_downloading_mc_nopath, Toast.LENGTH_SHORT).show();
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        Toast.makeText(activity, R.string.no_wifi, Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.what == -2) {
                    downloadProgress = 0;
                    Toast.makeText(activity, R.string.ver_pkg_error, Toast.LENGTH_SHORT).show();
                } else {
                    downloadProgress = msg.what;
                }

                // Redrawing the list here is what moves the progress bar, since rows read
                // downloadProgress in getView.
                if (adapter != null) {
                    errorView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on a worker thread and expects downloadUrl to be set by the row click. The file name is
     * the text after the last slash, so ".../files/game.apk" saves as "game.apk" through a
     * temporary "game.apk.temp" in the public Downloads directory.
     */
    private void startDownload(int versionId, GameVersionInfo gameVersionInfo) {
        downloadProgress = 0;
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        String tempFileName = fileName + ".temp";
        String tempSavePath = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + tempFileName;
        String savePath = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + fileName;
        File saveFile = new File(savePath);
        // A leftover file with a wrong hash is removed so it is downloaded again; a file that
        // already matches skips the download entirely.
        if (saveFile.exists() && !isFileValid(saveFile, gameVersionInfo)) {
            saveFile.delete();
        }
        logBuffer.delete(0, logBuffer.length());
        logBuffer.append("\r\n");

        // Writing to the temp path and renaming only on success keeps a partial download from
        // being taken for a finished package.
        if (!saveFile.exists() && NetworkUtil.isNetworkConnected(activity)) {
            boolean downloadResult = FileDownloader.downloadFile(downloadUrl, tempSavePath, resultHandler, logBuffer);
            //主地址下载失败时依次尝试备用地址
            if (!downloadResult) {
                // Each fallback swaps the host part of the same link and is tried only when the
                // previous attempt reported failure.
                downloadResult = FileDownloader.downloadFile(downloadUrl.replace("pkg.downloads.example", "img.downloads.example"), tempSavePath, resultHandler, logBuffer);
            }
            if (!downloadResult) {
                downloadResult = FileDownloader.downloadFile(downloadUrl.replace("pkg.downloads.example", "data.downloads.example"), tempSavePath, resultHandler, logBuffer);
            }
            if (downloadResult) {
                File tempFile = new File(tempSavePath);
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                tempFile.renameTo(saveFile);
            }
        }

        // Clearing this ends the busy state: rows stop showing progress and a new download may be
        // started.
        downloadUrl = null;

        // The file is hashed again after download; a mismatch deletes it and reports -2, a match
        // opens the package installer, and no file at all reports -1.
        if (saveFile.exists()) {
            if (!VersionListController.this.isFileValid(saveFile, gameVersionInfo)) {
                saveFile.delete();
                resultHandler.sendEmptyMessage(-2);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
                activity.startActivity(intent);
            }
        } else {
            resultHandler.sendEmptyMessage(-1);
        }
    }

    /**
     * Without refresh a non-empty static list is shown at once with no request; otherwise the
     * loading view is shown and the error view hidden while fresh data is fetched.
     */
    public void loadVersions(boolean refresh) {
        if (!refresh && versions.size() > 0) {
            refreshVersionList(true);
        } else {
            adapter.notifyDataSetChanged();
            showLoading();
            errorView.setVisibility(View.GONE);
            VersionListController.loadDownloadInfos(activity, refreshHandler);
        }
    }

    /**
     * Returns false when either hash is missing, and compares them case-insensitively so upper-
     * and lower-case hex both match.
     */
    public boolean isFileValid(File file, GameVersionInfo gameVersionInfo) {
        String fileMd5 = FileHashUtil.md5(file);
        String jsonMd5 = getMd5Url(gameVersionInfo);
        boolean isSame = jsonMd5 != null && fileMd5 != null && fileMd5.equalsIgnoreCase(jsonMd5);
        return isSame;
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The header, when enabled, must be added before setAdapter, and refreshHeader needs the
     * header views created by createHeaderView.
     */
    public void initViews() {
        listView = (ListView) rootView.findViewById(R.id.game_list);
        errorView = (LinearLayout) rootView.findViewById(R.id.error);
        loadingView = rootView.findViewById(R.id.text_loading);
        retryText = (TextView) rootView.findViewById(R.id.retry);

        // Retry forces a fresh fetch even if the static list already has entries.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVersions(true);
            }
        });

        adapter = new VersionAdapter();
        if (showHeader) {
            listView.addHeaderView(createHeaderView());
            refreshHeader();
        }
        listView.setAdapter(adapter);
    }

    /**
     * Inflated without a parent since ListView attaches it as a header; the button asks the system
     * to uninstall the package named in the URI.
     */
    public View createHeaderView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.download_game_head, null);
        mcVersionText = (TextView) view.findViewById(R.id.mc_version);
        uninstallButton = (Button) view.findViewById(R.id.uninstall_btn);
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setAction(Intent.ACTION_DELETE);
                mIntent.setData(Uri.parse("package:com.mojang.minecraftpe"));
                activity.startActivity(mIntent);
            }
        });
        return view;
    }

    /**
     * Needs the header views, so it only works on a controller built with the header flag set;
     * otherwise mcVersionText and uninstallButton are null. When no version is found the second
     * line shows the uninstalled label instead.
     */
    public void refreshHeader() {
        String mcVersion = McInstallInfoUtil.getMCVersion(activity);
        mcVersionText.setText(activity.getResources().getString(R.string.label_mygame) +
                "\n" +
                (mcVersion == null ?
                        activity.getResources().getString(R.string.label_uninstall)
                        : mcVersion));
        // With no installed game the button is greyed and made unclickable so the uninstall screen
        // cannot be opened for a missing package.
        if (McInstallInfoUtil.isInstallMc(activity)) {
            uninstallButton.setBackgroundResource(R.drawable.mc_detail_view_uninstall_bg);
            uninstallButton.setClickable(true);
        } else {
            uninstallButton.setBackgroundResource(R.drawable.grey_btn_style);
            uninstallButton.setClickable(false);
        }
    }

    /**
     * Reads the static versions list directly, so notifyDataSetChanged must follow any change to
     * that list.
     */
    class VersionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return versions.size();
        }

        @Override
        public Object getItem(int position) {
            return getVersion(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (contentView == null) {
                contentView = LayoutInflater.from(activity).inflate(R.layout.download_game_item, null);
                viewHolder = new ViewHolder();
                viewHolder.progressBar = (ProgressBar) contentView.findViewById(R.id.downing_bar_box);
                viewHolder.actionText = (TextView) contentView.findViewById(R.id.action_txt_box);
                viewHolder.titleText = (TextView) contentView.findViewById(R.id.text);
                viewHolder.baiduLayout = (RelativeLayout) contentView.findViewById(R.id.download_mc_baidu);
                viewHolder.mcBoxLayout = (RelativeLayout) contentView.findViewById(R.id.download_mc_box);
                viewHolder.browserLayout = (RelativeLayout) contentView.findViewById(R.id.download_browser);
                viewHolder.tipText = (TextView) contentView.findViewById(R.id.edition_tip);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            GameVersionInfo versionInfo = getVersion(position);
            // The primary link also identifies the row during a download, by comparing it with
            // downloadUrl.
            final String url = getUrl(versionInfo, 0);

            if (versionInfo != null) {
                String title = versionInfo.title;
                String tipText = versionInfo.tip;

                viewHolder.titleText.setText(title);
                viewHolder.tipText.setText(tipText);

                // The labeled block lets the active row break out early so it keeps its progress
                // display instead of getting the default download text.
                second:
                {
                    if (downloadUrl != null && url != null && downloadUrl.equals(url)) { //当前正在下载的版本
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setProgress(downloadProgress);
                        viewHolder.actionText.setText(activity.getResources().getString(R.string.loading) + downloadProgress + "%");
                        break second;
                    }
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.actionText.setText(activity.getResources().getText(R.string.ver_download1));
                }

                viewHolder.browserLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (url == null) {
                                Toast.makeText(activity, R.string.toast_downloading_mc_nopath, Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                activity.startActivity(intent);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
                viewHolder.baiduLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no secondary link the tap only redraws the list, which also tells
                        // the user when the network is down.
                        if (!StringUtils.isEmpty(getUrl(versionInfo, 1))) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl(versionInfo, 1))));
                        } else {
                            refreshVersionList(false);
                        }
                    }
                });

                viewHolder.mcBoxLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Only one download at a time: a non-null downloadUrl means one is
                            // running. It is set here on the main thread before the worker starts,
                            // so the row shows progress right away.
                            if (downloadUrl != null) {
                                Toast.makeText(activity, R.string.toast_downloading_mc, Toast.LENGTH_SHORT).show();
                            } else {
                                downloadUrl = url;
                                if (downloadUrl == null) {
                                    Toast.makeText(activity, R.string.toast_downloading_mc_nopath, Toast.LENGTH_SHORT).show();
                                } else {//开始下载
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            startDownload(position, versionInfo);
                                        }
                                    }).start();
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
            return contentView;
        }

        class ViewHolder {
            private ProgressBar progressBar;
            private TextView actionText;
            private TextView titleText;
            private TextView tipText;
            private RelativeLayout baiduLayout;
            private RelativeLayout mcBoxLayout;
            private RelativeLayout browserLayout;
        }

        public GameVersionInfo getVersion(int position) {
            return versions.get(position);
        }

    }
}
