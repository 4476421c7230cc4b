/*
 * Shows the detail page of one map or skin resource and drives a single button that either opens
 * an external tool app on that resource or downloads and installs it. onCreate binds views, shows
 * the loading view, registers for event-bus events and, given a "resourceId" extra, loads config
 * and detail together. handleResult then fills the header, gallery, description list and button.
 * refreshShareState recomputes the button from three shared inputs: whether the tool app is
 * installed, the last download event of type 1, and the box URL from the config. Base type 1 is
 * treated as a map and 2 as a skin throughout.
 */
package com.duowan.mcbox.mconline.ui.mctoolresource.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.processbutton.iml.SubmitProcessButton;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.bean.MarketInfo;
import com.duowan.mcbox.mconline.ui.mctoolresource.MelvaTorDownloadDialog;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.mconline.utils.IntentNavigator;
import com.duowan.mcbox.mconline.utils.download.ApkDownloader;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.zaltalix.core.model.mcresource.McConfig;
import com.duowan.zaltalix.core.model.mcresource.McShare;
import com.duowan.zaltalix.core.model.mcresource.McStatDl;
import com.duowan.zaltalix.core.model.mcresource.McStatStore;
import com.duowan.zaltalix.core.model.mcresource.McVersion;
import com.duowan.zaltalix.core.model.mcresource.McVersionCount;
import com.duowan.zaltalix.core.model.mcresource.resdetail.McDetailResource;
import com.duowan.zaltalix.core.model.mcresource.resdetail.McDetailResourcesImage;
import com.duowan.zaltalix.core.model.mcresource.resdetail.McDetailResult;
import com.duowan.zaltalix.core.model.mcresource.resdetail.McResDetail;
import com.duowan.mconline.core.retrofit.McResourceApi;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FriendUtil;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.squareup.picasso.Picasso;
import com.tumblr.bookends.Bookends;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapSkinDetailActivity extends BaseActivity {

    /**
     * Taken from the launching intent; when it is null nothing loads and the retry tap does
     * nothing.
     */
    private String resourceId;

    /**
     * Only one of loadingView, dataView and errorView is visible at a time, switched by
     * showLoading, showContent and showError.
     */
    private View loadingView;

    private View dataView;

    private View errorView;

    private ImageView iconView;
    private TextView versionText;
    private TextView nameText;
    private TextView typeText;
    private RatingBar ratingBar;
    private TextView downloadCountText;
    private TextView collectCountText;

    private LinearLayout switchLayout;
    private RelativeLayout commentLayout;

    private SubmitProcessButton downloadButton;
    private TextView titleView;
    private Button cancelButton;

    private View galleryHeader;
    private RecyclerView galleryRecycler;
    private RecyclerView descriptionRecycler;
    private Bookends<DescriptionAdapter> wrapperAdapter;

    /**
     * True from onCreate until the first completed download is bound, so the downloaded file is
     * installed automatically once and afterwards only on click.
     */
    private boolean firstLoad;
    /**
     * Latest download event of type 1, written by the event handler and read by
     * bindDownloadButton. It stays null until such an event arrives, and while null the button
     * offers the download dialog.
     */
    private volatile ApkDownloader.DownloadEvent downloadState;
    /**
     * Both fields are set only by handleResult; resource stays null when the detail has no result,
     * and config is what onResume and download events rebuild the button from.
     */
    private McDetailResource resource;
    private McConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_detail);
        // Must come before showLoading, which uses the views found here.
        bindViews();
        showLoading();
        EventBusHelper.register(this);

        resourceId = getIntent().getStringExtra("resourceId");

        if (null != resourceId) {
            loadDetail(resourceId);
        }

        firstLoad = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // config is null until the first load succeeds. Refreshing on resume lets the button
        // switch to open once the tool app has been installed while this screen was away.
        if (config != null) {
            refreshShareState(config);
        }
    }

    /**
     * Builds an explicit intent for the tool app's main activity; any matching activity from the
     * package manager means the app is installed.
     */
    private boolean isMelvatorInstalled() {
        Intent intent = new Intent();
        intent.setClassName("com.duowan.groundhog.mctools",
                "com.duowan.groundhog.mctools.activity.MainActivity");
        PackageManager packageManager = getPackageManager();
        return packageManager.queryIntentActivities(intent, 0).size() > 0;
    }

    /**
     * Returns without touching the button when there is no config or no share block.
     */
    private void refreshShareState(McConfig config) {
        if (config == null) {
            return;
        }

        McShare share = config.getShare();
        if (share == null) {
            return;
        }

        String boxUrl = share.getBoxUrl();

        boolean melvatorInstalled = isMelvatorInstalled();

        bindDownloadButton(downloadButton, melvatorInstalled, boxUrl);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the loading dialog that onOpenClick shows just before starting the other app.
        getLoadingDialog().hide();
    }

    /**
     * Chooses the button's look and action. With the tool app installed it always opens it.
     * Otherwise the last download event decides: pending, failed, completed or in progress.
     */
    private void bindDownloadButton(SubmitProcessButton downloadButton, boolean installed, final String boxUrl) {
        if (installed) {
            downloadButton.setEnabled(true);
            downloadButton.setText(R.string.download_now);
            downloadButton.setOnClickListener(this::onOpenClick);
        } else {
            // No download seen yet, so a click opens the download dialog; unlike the failed case,
            // this path also logs the open event.
            if (downloadState == null) {
                downloadButton.setEnabled(true);
                downloadButton.setText(R.string.download_now);
                downloadButton.setOnClickListener(v -> onDownloadBoxClick(boxUrl, v));
                return;
            }
            // Copied to a local so the click lambdas below keep this state even if a later event
            // replaces the field.
            final ApkDownloader.DownloadEvent state = downloadState;
            if (state.pending) {
                downloadButton.setProgress(0);
                downloadButton.setText(R.string.start_download);
                downloadButton.setEnabled(false);
            } else if (state.failed) {
                downloadButton.setProgress(-1);
                downloadButton.setEnabled(true);
                downloadButton.setText(R.string.download_fail);
                // A failed download can be retried from the same dialog.
                downloadButton.setOnClickListener(v -> onDownloadClick(boxUrl, v));
            } else if (state.completed) {
                downloadButton.setProgress(100);
                downloadButton.setEnabled(true);
                downloadButton.setText(R.string.download_now);
                // Installs without a click only on the first completed binding after onCreate;
                // later refreshes, such as onResume, leave it to the click.
                if (firstLoad) {
                    ApkDownloader.install(state.filePath);
                    firstLoad = false;
                }
                downloadButton.setOnClickListener(v -> ApkDownloader.install(state.filePath));
            } else {
                // Percent of bytes done; adding 0.5 keeps the divisor above zero when total is 0.
                // Example: 50 of 100 gives 5000 / 100.5 = 49.75, shown as 49.
                downloadButton.setProgress((int) (state.downloaded * 100.0f / (state.total + 0.5f)));
                downloadButton.setText(R.string.downloading);
                downloadButton.setEnabled(false);
            }
        }
    }

    /**
     * Passes the resource id as a string and the base type as an int extra to the tool app's main
     * activity.
     */
    void onOpenClick(View view) {
        trackMcboxOpenClick(resource);
        StatReporter.onEvent("melvator_open_click");
        logOpenEvent(resource);
        getLoadingDialog().show(AppContext.getString2(R.string.start_duowan_box), LoadingStyles.of(0), null);
        Intent intent = new Intent();
        intent.setClassName("com.duowan.groundhog.mctools",
                "com.duowan.groundhog.mctools.activity.MainActivity");
        intent.putExtra("detailId", String.valueOf(resource.getId()));
        intent.putExtra("baseType", resource.getBaseTypeId());
        startActivity(intent);
    }

    void onDownloadBoxClick(final String boxUrl, View view) {
        logOpenEvent(resource);
        showDownloadDialog(boxUrl);
    }

    void onDownloadClick(String boxUrl, View view) {
        showDownloadDialog(boxUrl);
    }

    /**
     * Compares the type id as text with "1" and "2", which is the same as comparing the int; other
     * types log nothing.
     */
    private void logOpenEvent(McDetailResource resource) {
        if (resource != null) {
            int id = resource.getBaseTypeId();
            if ("1".equals(String.valueOf(id))) {
                StatReporter.onEvent("map_detail_mcbox_click");
            }
            if ("2".equals(String.valueOf(id))) {
                StatReporter.onEvent("skin_detail_mcbox_click");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ApkDownloader.DownloadEvent downloadState) {
        if (downloadState != null) {
            downloadButton.setEnabled(true);
            if (downloadState.type == 1) {
                this.downloadState = downloadState;
                if (config != null) {
                    refreshShareState(config);
                }
            } else {
                downloadButton.setEnabled(false);
                if (downloadState.completed || downloadState.failed) {
                    downloadButton.setEnabled(true);
                }
            }
        }
    }

    private void loadDetail(String resourceId) {
        if (resourceId == null) {
            return;
        }
        // zip emits only when both the config and the detail requests have produced a value, and
        // the result is delivered on the main thread. An error from either request shows the error
        // view, whose tap retries.
        addSubscription(rx.Observable.zip(
                McResourceApi.getConfig(this),
                McResourceApi.getDetail(resourceId),
                (McConfig mcConfig, McResDetail resDetail) -> Pair.of(mcConfig, resDetail)
        ).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<Pair<McConfig, McResDetail>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showError();
            }

            @Override
            public void onNext(Pair<McConfig, McResDetail> configInfoPair) {
                handleResult(configInfoPair);
            }

            public void handleResult(Pair<McConfig, McResDetail> configInfoPair) {
                // A missing half returns early and leaves the loading view on screen.
                if (configInfoPair == null || configInfoPair.getLeft() == null || configInfoPair.getRight() == null) {
                    return;
                }

                // showContent also hides the switch and comment sections every time content
                // appears.
                showContent();
                config = configInfoPair.getLeft();

                McDetailResult result = configInfoPair.getRight().getResult();

                if (result != null) {
                    resource = result.getResources();
                }

                // Runs after resource is set, because the binding methods read that field;
                // bindConfig ends by building the download button.
                bindConfig(config);
                bindDownloadText();
                adjustIconWidth();

                if (null != resource) {
                    trackDetailPageView(resource.getBaseTypeId());
                }
            }
        }));
    }

    private void trackMarketDownload(McDetailResource resource) {
        if (resource != null) {
            int id = resource.getBaseTypeId();
            if ("1".equals(String.valueOf(id))) {
                trackEvent("detail_map_market_download");
            }
            if ("2".equals(String.valueOf(id))) {
                trackEvent("detail_skin_market_download");
            }
        }
    }

    private void trackDetailPageView(int id) {
        if ("1".equals(String.valueOf(id))) {
            trackEvent("detail_map");
        }
        if ("2".equals(String.valueOf(id))) {
            trackEvent("detail_skin");
        }
    }

    private void trackMcboxClick(McDetailResource resource) {
        if (resource != null) {
            int id = resource.getBaseTypeId();
            if ("1".equals(String.valueOf(id))) {
                trackEvent("detail_button_mcbox_map_click");
            }
            if ("2".equals(String.valueOf(id))) {
                trackEvent("detail_button_mcbox_skin_click");
            }
        }
    }

    private void trackMcboxDownloadClick(McDetailResource resource) {
        if (resource != null) {
            int id = resource.getBaseTypeId();
            if ("1".equals(String.valueOf(id))) {
                trackEvent("detail_button_mcbox_map_download_click");
            }
            if ("2".equals(String.valueOf(id))) {
                trackEvent("detail_button_mcbox_skin_download_click");
            }
        }
    }

    private void trackMcboxOpenClick(McDetailResource resource) {
        if (resource != null) {
            final int id = resource.getBaseTypeId();
            if ("1".equals(String.valueOf(id))) {
                trackEvent("detail_button_mcbox_map_open_click");
            }
            if ("2".equals(String.valueOf(id))) {
                trackEvent("detail_button_mcbox_skin_open_click");
            }
        }
    }

    private void trackEvent(String label) {
        // Every tracking helper funnels here: one "resource_download" event with the label as its
        // "label" value.
        StatReporter.event("resource_download").put("label", label);
    }


    private void adjustIconWidth() {
        // Skins get a 75dp-wide icon; maps keep the width from the layout.
        if (resource != null && 2 == resource.getBaseTypeId()) {
            iconView.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
        }
    }

    /**
     * Sets the title from the base type. The cancel button only gets its close action here, after
     * a resource has loaded.
     */
    private void bindDownloadText() {
        if (resource != null) {
            if (1 == resource.getBaseTypeId()) {
                titleView.setText(R.string.map_download);
            }

            if (2 == resource.getBaseTypeId()) {
                titleView.setText(R.string.skin_download);
            }
            cancelButton.setOnClickListener(this::onCloseClick);
        }
    }

    void onCloseClick(View view) {
        finish();
    }

    private void bindConfig(McConfig config) {
        if (config == null) {
            return;
        }

        // These three read resource directly rather than taking it as an argument, so they depend
        // on handleResult having set it first.
        bindDetailInfo(config);
        bindGallery();
        bindDescription();

        refreshShareState(config);
    }

    private void showDownloadDialog(final String boxUrl) {
        // The dialog offers three actions: close, download directly through startDownload, or open
        // an app market through onMarketOpenClick.
        trackMcboxDownloadClick(resource);
        final MelvaTorDownloadDialog downloadDialog = new MelvaTorDownloadDialog(this);
        downloadDialog.setCloseClickListener(v -> downloadDialog.dismiss());
        downloadDialog.setDownloadClickListener(v -> startDownload(boxUrl, downloadDialog, v));
        downloadDialog.setMarketClickListener(v -> onMarketOpenClick(downloadDialog, v));
        downloadDialog.show();
    }

    /**
     * Disables the button with "start download" text until download events arrive and re-enable
     * it. The first argument to start is 1, the only event type the handler stores for the button.
     */
    void startDownload(final String boxUrl, final MelvaTorDownloadDialog downloadDialog, final View view) {
        trackMcboxClick(resource);
        StatReporter.onEvent("melvator_download_click");
        downloadButton.setText(R.string.start_download);
        downloadButton.setEnabled(false);
        ApkDownloader.start(1,
                String.valueOf(resource.getBaseTypeId()),
                boxUrl,
                this,
                R.drawable.ic_app_logo,
                AppContext.getString2(R.string.download_duowan),
                null, null);
        downloadDialog.dismiss();
    }

    void onMarketOpenClick(MelvaTorDownloadDialog downloadDialog, View view) {
        trackMarketDownload(resource);

        downloadDialog.dismiss();
        // Tries each market in list order and stops at the first that opens. The toast appears
        // only when the last one also fails. For example, with three markets where only the second
        // opens, no toast appears; with an empty list nothing happens at all.
        ArrayList<MarketInfo> markets = IntentNavigator.getMarkets(this);
        for (int i = 0; i < markets.size(); i++) {
            boolean startSuc = FriendUtil.openMarket(this, markets.get(i).packageName, "com.duowan.groundhog.mctools");
            if (startSuc) {
                break;
            } else {
                if (i == markets.size() - 1) {
                    ToastUtils.show(MapSkinDetailActivity.this.getString(R.string.open_market_failed));
                }
            }
        }
    }

    private void bindDescription() {
        // Each CRLF-separated line becomes one list row; for example, "a\r\nb" gives two rows,
        // while text using only "\n" stays one row.
        String[] lines = resource.getDescription().split("\r\n");
        List<String> descriptions = new ArrayList<>(Arrays.asList(lines));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        descriptionRecycler.setLayoutManager(linearLayoutManager);

        DescriptionAdapter adapter = new DescriptionAdapter(this, descriptions);
        wrapperAdapter = new Bookends<>(adapter);
        // Must follow creation of wrapperAdapter, which it adds the footer to.
        addAuthorFooter();

        // The gallery header sits above the description rows, so the image strip and the text
        // scroll as one list.
        wrapperAdapter.addHeader(galleryHeader);
        descriptionRecycler.setAdapter(wrapperAdapter);
    }

    private void addAuthorFooter() {
        // Uses the nested user data for both the avatar, cropped round, and the nickname.
        if (resource.getUserSimple() != null) {    //如果没有作者信息，那这部分是不显示的
            View authorFooter = LayoutInflater.from(this).inflate(R.layout.view_author_footer, null);
            ImageView avatar = (ImageView) authorFooter.findViewById(R.id.author_avatar);
            TextView author = (TextView) authorFooter.findViewById(R.id.author);

            Picasso.with(this).load(resource.getUserSimple().getAvatarUrl()).transform
                    (new CircleTransform(0.0f)).into(avatar);
            author.setText(resource.getUserSimple().getNickName());

            wrapperAdapter.addFooter(authorFooter);
        }
    }

    private void bindGallery() {
        if (resource != null) {
            // Images scroll horizontally; item widths depend on the base type in
            // GalleryAdapter.bindItem.
            ArrayList<McDetailResourcesImage> imageList = resource.getResourcesImages();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            galleryRecycler.setLayoutManager(linearLayoutManager);

            GalleryAdapter galleryAdapter = new GalleryAdapter(this, imageList);
            galleryRecycler.setAdapter(galleryAdapter);
        }
    }

    private void bindDetailInfo(McConfig config) {
        bindVersionLabel(versionText, resource, config);
        nameText.setText(resource.getTitle());
        Picasso.with(this).load(BoxDetailLauncher.buildUrl("http://img.host.example", resource.getCoverImage())).placeholder(R.drawable.picture_normal).error(R.drawable.picture_normal).into(iconView);
        typeText.setText(resource.getMcType().getTypeName());
        ratingBar.setProgress((int) resource.getRatingScore());
        McStatDl mcStatDl = resource.getStatDl();
        if (mcStatDl != null) {
            // Counts are shortened by formatCount and put into localized templates; a missing stat
            // block blanks the text.
            downloadCountText.setText(String.format(getResources().getString(R.string.download_count_text), BoxDetailLauncher.formatCount(mcStatDl.getTotalCount())));
        } else {
            downloadCountText.setText("");
        }

        McStatStore mcStatStore = resource.getStatStore();
        if (mcStatStore != null) {
            collectCountText.setText(String.format(getResources().getString(R.string.collect_count_text), BoxDetailLauncher.formatCount(mcStatStore.getTotalCount())));
        } else {
            collectCountText.setText("");
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        dataView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        dataView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        // The switch and comment sections are hidden every time content is shown.
        hideAllSections();
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        dataView.setVisibility(View.VISIBLE);
    }

    private void hideAllSections() {
        switchLayout.setVisibility(View.GONE);
        commentLayout.setVisibility(View.GONE);
    }

    private void bindViews() {
        loadingView = findViewById(R.id.view_loading);
        errorView = findViewById(R.id.view_error_reload);
        errorView.setVisibility(View.GONE);
        // Tapping the error view repeats the load for the same resourceId.
        errorView.setOnClickListener(this::onRetryClick);
        dataView = findViewById(R.id.view_data_map_resources);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        titleView = (TextView) findViewById(R.id.title);
        RelativeLayout mapDetailFoot = (RelativeLayout) findViewById(R.id.detail_map_foot);
        bindDownloadButtonView(mapDetailFoot);

        RelativeLayout mapDetailItem = (RelativeLayout) findViewById(R.id.detail_map_item01);
        bindMapViews(mapDetailItem);

        switchLayout = (LinearLayout) findViewById(R.id.detail_map_switchLayout);
        RelativeLayout detailDescriptionLayout = (RelativeLayout) findViewById(R.id.detail_map_detail_description_layout);
        bindDescriptionViews(detailDescriptionLayout);

        commentLayout = (RelativeLayout) findViewById(R.id.detail_map_user_comment_layout);
    }

    void onRetryClick(View view) {
        if (null != resourceId) {
            loadDetail(resourceId);
        }
    }

    private void bindDescriptionViews(RelativeLayout detailDescriptionLayout) {
        descriptionRecycler = (RecyclerView) detailDescriptionLayout.findViewById(R.id.detail_map_des_Rv);
        inflateGalleryHeader();
    }

    @SuppressLint("InflateParams")
    private void inflateGalleryHeader() {
        // Inflated without a parent and later used as the description list's header by
        // bindDescription.
        galleryHeader = LayoutInflater.from(this).inflate(R.layout.header_detail_gallery, null, false);
        galleryRecycler = (RecyclerView) galleryHeader.findViewById(R.id.detail_map_img_gallery_rv);
    }

    private void bindMapViews(RelativeLayout mapDetailItem) {
        iconView = (ImageView) mapDetailItem.findViewById(R.id.img_item_icon);
        versionText = (TextView) mapDetailItem.findViewById(R.id.map_version_tv);
        nameText = (TextView) mapDetailItem.findViewById(R.id.detail_map_mapName);
        typeText = (TextView) mapDetailItem.findViewById(R.id.detail_map_mapType);
        ratingBar = (RatingBar) mapDetailItem.findViewById(R.id.detail_map_rating_bar);
        downloadCountText = (TextView) mapDetailItem.findViewById(R.id.detail_map_downloadCount);
        collectCountText = (TextView) mapDetailItem.findViewById(R.id.detail_map_collectionCount);
    }

    private void bindDownloadButtonView(RelativeLayout mapDetailFoot) {
        downloadButton = (SubmitProcessButton) mapDetailFoot.findViewById(R.id.detail_map_download_btn);
    }

    /**
     * One row per description line, with the text set into a comment-style item layout.
     * getItemCount throws if the list is null.
     */
    private class DescriptionAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private final List<String> descriptions;

        public DescriptionAdapter(Context context, List<String> descriptions) {
            inflater = LayoutInflater.from(context);
            this.descriptions = descriptions;
        }

        public DescriptionViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_detail_comments, parent, false);
            DescriptionViewHolder viewHolder = new DescriptionViewHolder(view);
            viewHolder.commentText = (TextView) view.findViewById(R.id.item_detail_tvComment);
            return viewHolder;
        }

        public void bindItem(DescriptionViewHolder holder, int position) {
            String desc = descriptions.get(position);
            holder.commentText.setText(desc);
        }

        @Override
        public int getItemCount() {
            if (null == descriptions) {
                throw new IllegalArgumentException("data can't be null to a adapter!!!");
            }
            return descriptions.size();
        }

        public class DescriptionViewHolder extends RecyclerView.ViewHolder {

            TextView commentText;

            public DescriptionViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DescriptionViewHolder) holder, position);
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter {

        private final Context context;
        private final LayoutInflater inflater;
        private final List<McDetailResourcesImage> images;

        public GalleryAdapter(Context context, List<McDetailResourcesImage> images) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.images = images;
        }

        public GalleryViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_detail_gallery, parent, false);
            GalleryViewHolder viewHolder = new GalleryViewHolder(view);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.item_detail_img);
            return viewHolder;
        }

        public void bindItem(GalleryViewHolder holder, int position) {
            McDetailResourcesImage image = images.get(position);

            // Maps get 300dp-wide gallery items and skins 75dp; other types keep the layout width.
            if (1 == resource.getBaseTypeId()) {
                holder.itemView.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, context.getResources().getDisplayMetrics());
            }

            if (2 == resource.getBaseTypeId()) {
                holder.itemView.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75.0f, context.getResources().getDisplayMetrics());
            }

            Picasso.with(context).load(BoxDetailLauncher.buildUrl("http://img.host.example", image.getImageUrl())).placeholder(R.drawable.picture_normal).error(R.drawable.picture_normal).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            if (null == images) {
                throw new IllegalArgumentException("data can't be null to a adapter!!!");
            }
            return images.size();
        }

        public class GalleryViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            public GalleryViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindItem((GalleryViewHolder) holder, position);
        }
    }

    /**
     * Maps show the versions they support, skins a double-face flag; other types leave the label
     * untouched.
     */
    private void bindVersionLabel(TextView versionText, McDetailResource resource, McConfig config) {
        if (1 == resource.getBaseTypeId()) {
            bindVersionNames(versionText, resource, config);
        }
        if (2 == resource.getBaseTypeId()) {
            bindSkinLabel(versionText, resource);
        }
    }

    private void bindVersionNames(TextView versionText, McDetailResource resource, McConfig config) {
        // Compares how many versions this map supports with the total for maps. Example: with a
        // total of 3, a map with three versions shows "general" in green; with two versions named
        // A and B it shows "A,B" in green; with one version it shows that name in a different
        // color.
        int versionCount = countVersions(config);
        ArrayList<McVersion> versions = resource.getVersions();

        if (versions.size() == versionCount) {
            versionText.setText(getResources().getString(R.string.general));
            versionText.setBackgroundColor(getResources().getColor(R.color.base_green));
        } else {
            List<String> attrList = new ArrayList<>();
            for (int i = 0; i < versions.size(); i++) {
                attrList.add(versions.get(i).getAttributeName());
            }
            versionText.setText(StringUtils.join(attrList, ","));

            if (versions.size() == 1) {
                versionText.setBackgroundColor(getResources().getColor(R.color.friend_online_and_gaming));
            } else {
                versionText.setBackgroundColor(getResources().getColor(R.color.base_green));
            }
        }
    }

    /**
     * Returns the count from the first entry with base type 1, or 0 when there is none.
     */
    private int countVersions(McConfig config) {
        int versionCount = 0;
        ArrayList<McVersionCount> counts = config.getVersionsCount();
        for (int i = 0; i < counts.size(); i++) {
            if (1 == counts.get(i).getBaseTypeId()) {
                versionCount = counts.get(i).getVersionsCount();
                break;
            }
        }
        return versionCount;
    }

    private void bindSkinLabel(TextView versionText, McDetailResource resource) {
        // ext1 equal to "1" marks a double-face skin; any other value hides the label entirely.
        if ("1".equals(resource.getExt1())) {
            versionText.setText(getResources().getString(R.string.skin_double_face));
            versionText.setBackgroundColor(getResources().getColor(R.color.base_green));
        } else {
            versionText.setVisibility(View.GONE);
        }
    }
}
