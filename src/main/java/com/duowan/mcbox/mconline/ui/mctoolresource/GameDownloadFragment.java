/*
 * Lists downloadable game versions fetched from the server, under a header that shows the
 * installed version and an uninstall button. onCreateView shows a loading state and requests the
 * download info; the response is cached in downloadInfo and filtered into GameVersionInfo rows for
 * a DownloadAdapter. Tapping a row either opens the version's link in a browser or starts an
 * in-app download. For an in-app download, the file on disk is md5-checked on an io thread: a
 * match is reported complete, otherwise FileDownloader fetches the file and retries on alternate
 * hosts. Download progress is posted to the event bus as DownloadState objects; this fragment
 * copies each into shared fields that the adapter reads when it redraws rows.
 */
package com.duowan.mcbox.mconline.ui.mctoolresource;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.state.GameVersionInfo;
import com.duowan.mcbox.mconline.support.FileHashUtil;
import com.duowan.mcbox.mconline.ui.BaseFragment;
import com.duowan.mcbox.mconline.utils.download.FileDownloadCallback;
import com.duowan.mconline.core.retrofit.api.McboxServerClient;
import com.duowan.zaltalix.core.retrofit.model.McDownloadInfo;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.FriendUtil;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.mconline.core.util.ZipUtils;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import rx.Subscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameDownloadFragment extends BaseFragment {

    /**
     * Null until the download info arrives, so refreshList may set a null adapter; showVersionList
     * replaces it with a real one.
     */
    private GameDownloadFragment.DownloadAdapter adapter;

    private ListView listView;
    private View loadingView;
    private LinearLayout errorView;

    private TextView mcVersionText;
    private Button uninstallButton;

    private List<GameVersionInfo> versionItems = new ArrayList<>();

    /**
     * Last progress reported through the event bus; only one download is tracked at a time. A row
     * shows partial progress when its url equals downloadingUrl and downloadedSize is above 0 and
     * differs from totalSize.
     */
    private int downloadedSize = 0;
    private int totalSize = 0;
    private String downloadingUrl;

    /**
     * Written by getView for each row it binds and by the click handlers, so it holds whichever
     * url was resolved last.
     */
    private String currentDownloadUrl;

    /**
     * The current md5-check subscription. startDownload cancels the previous one before replacing
     * it, and completion, errors and giving up reset it to null.
     */
    private rx.Subscription fileDownloadSubscription;

    /**
     * Cached server response; once it is non-null, loadDownloadInfo rebuilds the list from it
     * without a new request.
     */
    private McDownloadInfo downloadInfo;

    private rx.Subscription downloadInfoSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_game, null);

        bindViews(view);
        showLoading();

        refreshList();

        StatReporter.event("resource_download").put("label", "tab_game_download");
        EventBusHelper.register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onCreateView, so events only update views that exist.
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GameDownloadFragment.DownloadState result) {

        // Every posted state overwrites these fields. A completed or failed state carries 0 and 0,
        // which sets downloadedSize to 0 and clears the progress display on every row.
        downloadedSize = result.progress;
        totalSize = result.total;
        downloadingUrl = result.url;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling leaves downloadInfoSubscription unsubscribed, which onResume takes as the
        // signal to refetch if no info had arrived.
        SubscriptionUtil.cancelSubscription(downloadInfoSubscription);
    }

    private void refreshList() {
        // On the first call the adapter is still null; the list gets its real adapter in
        // showVersionList.
        listView.setAdapter(adapter);
        loadDownloadInfo();
    }

    private void loadDownloadInfo() {
        if (downloadInfo == null) {
            // Any pending request is cancelled so that only one response fills the list.
            SubscriptionUtil.cancelSubscription(downloadInfoSubscription);
            // Results are delivered on the main thread because both callbacks change views.
            downloadInfoSubscription = McboxServerClient.getMcDownloadInfo().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<McDownloadInfo>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    showError();
                }

                @Override
                public void onNext(McDownloadInfo mcDownloadInfo) {
                    downloadInfo = mcDownloadInfo;
                    showVersionList();
                }
            });
        } else {
            showVersionList();
        }
    }

    private void showVersionList() {
        showList();
        // buildVersionList refills and returns the same versionItems list, so any earlier adapter
        // sees the new rows too.
        versionItems = buildVersionList(downloadInfo.getVersions());

        // The response can arrive after the fragment is detached, when getActivity would give the
        // adapter no context.
        if (isAdded()) {
            updateHeader();
            adapter = new DownloadAdapter(getActivity(), versionItems);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHeader();
        // Refetches only when nothing is cached and an earlier request has ended. For example,
        // onStop cancelled it before a response arrived, or it failed and was unsubscribed after
        // onError.
        if (downloadInfo == null && downloadInfoSubscription != null && downloadInfoSubscription.isUnsubscribed()) {
            showLoading();
            loadDownloadInfo();
        }
    }

    private View createHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_download_game_head, null);

        mcVersionText = (TextView) view.findViewById(R.id.mc_version);
        uninstallButton = (Button) view.findViewById(R.id.uninstall_btn);
        uninstallButton.setOnClickListener(this::uninstallGame);

        return view;
    }

    void uninstallGame(View v) {
        Intent uninstallIntent = new Intent();
        uninstallIntent.setAction(Intent.ACTION_DELETE);
        // ACTION_DELETE with a package: URI asks the system to uninstall the package named in the
        // URI.
        uninstallIntent.setData(Uri.parse("package:com.mojang.minecraftpe"));
        getActivity().startActivity(uninstallIntent);
    }

    private void updateHeader() {
        String version = LaunchHelper.getFullVersionString();
        // The label is followed by the installed version string, or by the uninstalled label when
        // that string is empty.
        mcVersionText.setText(AppContext.getString2(R.string.label_mygame) + "\n" + (org.apache.commons.lang3.StringUtils.isEmpty(version) ? AppContext.getString2(R.string.label_uninstall) : version));

        // With nothing installed, the button is greyed out and unclickable.
        if (LaunchHelper.isMcInstalled(AppContext.getApplication())) {
            uninstallButton.setBackgroundResource(R.drawable.mc_detail_view_uninstall_bg);
            uninstallButton.setClickable(true);
        } else {
            uninstallButton.setBackgroundResource(R.drawable.grey_btn_style);
            uninstallButton.setClickable(false);
        }
    }

    private List<GameVersionInfo> buildVersionList(List<McDownloadInfo.VersionsEntity> versionsEntityList) {
        // The field list is cleared and refilled in place, not replaced.
        versionItems.clear();
        for (int i = 0; i < versionsEntityList.size(); i++) {
            McDownloadInfo.VersionsEntity versionsEntity = versionsEntityList.get(i);
            // Versions "0.11" and "0.10" are skipped; for example, a server list of 0.10, 0.11 and
            // 0.12 yields one row.
            if (!versionsEntity.getVersion().equals("0.11") && !versionsEntity.getVersion().equals("0.10")) {
                GameVersionInfo versionItem = new GameVersionInfo();
                versionItem.version = versionsEntity.getVersion();
                versionItem.title = versionsEntity.getMC_DL_URL_TITLE();
                versionItem.tip = versionsEntity.getMC_DL_URL_TIP();
                versionItem.url = versionsEntity.getMC_DL_URL();
                versionItem.url42 = versionsEntity.getMC_DL_URL_42();
                versionItem.md5 = versionsEntity.getMC_DL_URL_MD5();
                versionItem.md5For42 = versionsEntity.getMC_DL_URL_42_MD5();
                versionItems.add(versionItem);
            }
        }
        return versionItems;
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showList() {
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // Tapping the error view retries through refreshList.
        errorView.setOnClickListener(this::retryLoad);
    }

    void retryLoad(View v) {
        refreshList();
    }

    private void bindViews(View view) {
        errorView = (LinearLayout) view.findViewById(R.id.error);
        loadingView = view.findViewById(R.id.text_loading);
        listView = (ListView) view.findViewById(R.id.game_list);
        // The header is added before any adapter is set, which older list views require.
        listView.addHeaderView(createHeaderView());
    }

    private String getDownloadUrl(GameVersionInfo version) {
        // API levels below 17 get the url42 link. For example, SDK 16 uses url42 and SDK 17 uses
        // url.
        return Build.VERSION.SDK_INT < 17 ? version.url42 : version.url;
    }

    /**
     * Picks the md5 that belongs to whichever of the two links matches url.
     */
    public String getMd5ForUrl(GameVersionInfo version, String url) {
        String md5 = "";

        // Returns an empty string when either argument is null or url matches neither link.
        // isFileValid rejects an empty md5, so an existing file is then never accepted as
        // complete.
        if (url == null || version == null) return md5;
        if (org.apache.commons.lang3.StringUtils.equals(version.url, url)) {
            md5 = version.md5;
        } else if (org.apache.commons.lang3.StringUtils.equals(version.url42, url)) {
            md5 = version.md5For42;
        }

        return md5;
    }

    private void reportDownloadClick(String version) {
        StatReporter.event("game_download").put("label", "mcpe_download_version_" + version).send();
    }

    public void startDownload(final String url, final String md5, final int retryCount) {

        // A null url, meaning no link for this API level, does nothing.
        if (url == null) return;

        final String fileFullPath = getDownloadPath(url);

        SubscriptionUtil.cancelSubscription(fileDownloadSubscription);

        // defer runs the hash check at subscription time on an io thread, because hashing a large
        // file would block the UI; the result returns on the main thread.
        fileDownloadSubscription = rx.Observable.defer(() -> rx.Observable.just(Boolean.valueOf(isFileValid(fileFullPath, md5)))).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(fileIsValid -> onDownloadReady(url, md5, retryCount, fileFullPath, fileIsValid), this::onDownloadError);

        addSubscription(fileDownloadSubscription);
    }

    void onDownloadReady(String url, String md5, int retryCount, String filePath, Boolean fileIsValid) {
        doDownload(url, md5, retryCount, filePath, fileIsValid);
    }

    void onDownloadError(Throwable e) {
        com.c.a.d_2.e(e);
        SubscriptionUtil.cancelSubscription(fileDownloadSubscription);
        fileDownloadSubscription = null;
    }

    private void doDownload(final String url, final String md5, final int retryCount, String fileFullPath, Boolean isCompleted) {

        // A file whose md5 already matches is reported as completed and not downloaded again.
        if (isCompleted) {
            // The completed state carries the file and 0/0 progress, so the row returns to its
            // idle text.
            buildCompletedState(url, false, true, false, 0, 0, new File(fileFullPath));
        } else {
            ZipUtils.prepareFile(fileFullPath);
            FileDownloader.getImpl().create(url).setPath(fileFullPath).setListener(new FileDownloadCallback() {
                @Override
                protected void started(BaseDownloadTask task) {
                    super.started(task);
                    task.getPath();
                    // Posts a placeholder 1 of 1024 so the row shows partial progress before real
                    // byte counts arrive: 1 is above 0 and differs from 1024.
                    buildDownloadState(task.getUrl(), true, false, false, 1, 1024);
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // Byte counts come straight from the downloader, so the bar's max is the file
                    // size.
                    buildDownloadState(task.getUrl(), true, false, false, soFarBytes, totalBytes);
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    File file = new File(task.getPath());
                    // Posts 0/0 with the finished file, clearing the row's progress display.
                    buildCompletedState(task.getUrl(), false, true, false, 0, 0, file);
                    SubscriptionUtil.cancelSubscription(fileDownloadSubscription);
                    fileDownloadSubscription = null;
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    DownloadState result = buildDownloadState(task.getUrl(), false, true, false, 0, 0);
                    // retryCount belongs to the attempt that failed. The first attempt passes 0,
                    // so its failure retries with 1; a retried attempt passes its own count, so
                    // failures climb to 3 and stop.
                    retryDownload(retryCount + 1, md5, result);
                }

            }).start();
        }
    }

    private boolean isFileValid(String fileFullPath, String md5) {
        boolean verified = false;
        File file = new File(fileFullPath);
        // A missing file or an empty md5 counts as invalid. The comparison ignores case, so upper-
        // or lower-case hex digests both match.
        if (file.exists() && !org.apache.commons.lang3.StringUtils.isEmpty(md5)) {
            verified = org.apache.commons.lang3.StringUtils.equalsIgnoreCase(md5, FileHashUtil.md5(file));
        }
        return verified;
    }

    private void retryDownload(int errCount, String md5, DownloadState download_mc_result) {
        // First failure retries on one alternate host, the second on another; the third gives up
        // with a toast. The url replaced is the failed task's, so the second retry rewrites the
        // first alternate host name.
        if (errCount == 1) {
            startDownload(download_mc_result.url.replace("pkg.downloads.example", "img.downloads.example"), md5, errCount);
        } else if (errCount == 2) {
            startDownload(download_mc_result.url.replace("img.downloads.example", "data.downloads.example"), md5, errCount);
        } else if (errCount > 2) {
            com.c.a.d_2.e("出错了！！！ errCount = " + errCount);
            // After the third failure the user gets a toast and the check subscription is
            // released.
            ToastUtils.show(R.string.toast_downloading_mc_nopath);
            SubscriptionUtil.cancelSubscription(fileDownloadSubscription);
            fileDownloadSubscription = null;
        }
    }

    private static String getDownloadPath(String url) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "zaltalix" + File.separator + "download" + File.separator + url.substring(url.lastIndexOf(File.separator) + 1, url.length());
    }

    /**
     * Posting happens inside the builder, so callers publish just by building. The subscriber uses
     * ThreadMode.MAIN, so states posted from downloader callbacks are delivered on the main
     * thread.
     */
    private static DownloadState buildDownloadState(String url, boolean loading, boolean completed, boolean failed, int progress, int total) {
        DownloadState result = new DownloadState();
        result.loading = loading;
        result.completed = completed;
        result.failed = failed;
        result.url = url;
        result.progress = progress;
        result.total = total;
        EventBusHelper.post(result);
        return result;
    }

    /**
     * Same as buildDownloadState but also attaches the file, used when a download finishes or a
     * verified file already exists.
     */
    private static DownloadState buildCompletedState(String url, boolean loading, boolean completed, boolean failed, int progress, int total, File file) {
        DownloadState result = new DownloadState();
        result.loading = loading;
        result.completed = completed;
        result.failed = failed;
        result.url = url;
        result.progress = progress;
        result.total = total;
        result.file = file;
        EventBusHelper.post(result);
        return result;
    }

    /**
     * The event payload; progress and total are byte counts, or 0 and 0 for finished and failed
     * states.
     */
    public static class DownloadState {
        public String url;
        public boolean loading;
        public boolean completed;
        public boolean failed;
        public int progress;
        public int total;
        public File file;
    }

    /**
     * Binds each GameVersionInfo to a row with a browser button and an in-app download button.
     * Each row's state comes from the fragment's shared progress fields, so notifyDataSetChanged
     * redraws progress.
     */
    class DownloadAdapter extends BaseAdapter {
        private final Context context;
        private final List<GameVersionInfo> versions;

        public DownloadAdapter(Context context, List<GameVersionInfo> versions) {
            this.context = context;
            this.versions = versions;
        }

        @Override
        public int getCount() {
            return versions.size();
        }

        @Override
        public Object getItem(int position) {
            return getVersionAt(position);
        }

        public GameVersionInfo getVersionAt(int position) {
            return versions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // New views get a holder cached in the tag; recycled views reuse it to skip
            // findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_download_game, null);


                viewHolder = new ViewHolder();
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.downing_bar_box);
                viewHolder.actionText = (TextView) convertView.findViewById(R.id.action_txt_box);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.text);
                viewHolder.mcBox = (RelativeLayout) convertView.findViewById(R.id.download_mc_box);
                viewHolder.browserBox = (RelativeLayout) convertView.findViewById(R.id.download_browser);
                viewHolder.editionTip = (TextView) convertView.findViewById(R.id.edition_tip);
                viewHolder.editionTip.setVisibility(View.VISIBLE);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final GameVersionInfo versionItem = getVersionAt(position);

            // The row's state is judged by the link for this API level, not always by url.
            currentDownloadUrl = getDownloadUrl(versionItem);

            if (versionItem != null) {

                final String title = versionItem.title;
                final String tip = versionItem.tip;

                viewHolder.titleText.setText(title);
                viewHolder.editionTip.setText(tip);

                // The tags always hold the url field, even when the row downloads url42.
                viewHolder.progressBar.setTag(versionItem.url);
                viewHolder.actionText.setTag(versionItem.url);

                // For example, a matching url with downloadedSize 500 and totalSize 1000 shows the
                // bar at 500 of 1000 and the loading text with 49%.
                boolean isPartiallyDownloaded = currentDownloadUrl != null && currentDownloadUrl.equals(downloadingUrl) && downloadedSize > 0 && downloadedSize != totalSize;
                if (isPartiallyDownloaded) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setMax(totalSize);
                    viewHolder.progressBar.setProgress(downloadedSize);
                    viewHolder.actionText.setText(context.getResources().getString(R.string.loading) + calcPercent(downloadedSize, totalSize) + "%");
                } else {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.actionText.setText(context.getResources().getText(R.string.ver_download1));
                }

                // This check ignores the url, so while any download is partway both buttons on
                // every row are disabled.
                if (downloadedSize > 0 && downloadedSize != totalSize) {
                    viewHolder.browserBox.setEnabled(false);
                    viewHolder.mcBox.setEnabled(false);
                } else {
                    viewHolder.browserBox.setEnabled(true);
                    viewHolder.mcBox.setEnabled(true);
                }

                // Listeners are rebound on every bind so that a recycled view acts on its current
                // item.
                viewHolder.browserBox.setOnClickListener(v -> onBrowserClick(versionItem, v));
                viewHolder.mcBox.setOnClickListener(v -> onMcDownloadClick(versionItem, v));
            }

            return convertView;
        }

        void onBrowserClick(GameVersionInfo versionItem, View v) {
            reportDownloadClick(versionItem.version);

            // open the download url in a browser
            currentDownloadUrl = getDownloadUrl(versionItem);
            openUrl(currentDownloadUrl);
        }

        void onMcDownloadClick(GameVersionInfo versionItem, View v) {

            reportDownloadClick(versionItem.version);

            //Get download url
            currentDownloadUrl = getDownloadUrl(versionItem);
            // The md5 looked up matches whichever link was chosen, so the later file check
            // compares against the right digest.
            tryDownload(currentDownloadUrl, getMd5ForUrl(versionItem, currentDownloadUrl));
        }


        private void tryDownload(final String url, final String md5) {
            // Downloads only start on Wi-Fi; otherwise only a toast appears.
            if (!FriendUtil.isWifiConnected(AppContext.getApplication())) {
                ToastUtils.show(R.string.no_wifi);
            } else {
                startDownload(url, md5, 0);
            }
        }

        private void openUrl(final String downloadRealUrl) {

            if (!FriendUtil.isWifiConnected(AppContext.getApplication())) {
                ToastUtils.show(R.string.no_wifi);
            } else {
                // startActivity throws when no app can open the URI; the exception is only
                // printed.
                try {
                    if (downloadRealUrl == null) {
                        ToastUtils.show(R.string.toast_downloading_mc_nopath);
                    } else {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(downloadRealUrl));
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private int calcPercent(int downloadSize, int totalSize) {
            // This also covers totalSize 0, avoiding a division by zero.
            if (downloadSize >= totalSize) {
                return 100;
            }

            // Adding 0.5 to the divisor keeps partial downloads below 100; for example, 999 of
            // 1000 gives 99900 / 1000.5 = 99.85, truncated to 99, while 1000 of 1000 returns 100
            // above.
            return (int) (downloadSize * 100.f / (totalSize + 0.5f));
        }

        /**
         * Caches one row's views so that recycled rows can be rebound without new lookups.
         */
        class ViewHolder {
            private ProgressBar progressBar;
            private TextView actionText;
            private TextView titleText;
            private TextView editionTip;
            private RelativeLayout mcBox;
            private RelativeLayout browserBox;
        }
    }
}
