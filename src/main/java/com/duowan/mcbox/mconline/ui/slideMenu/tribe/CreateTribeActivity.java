/*
 * First step of creating a tribe: the user picks an icon and enters a name, both kept in the
 * shared TribeCreateData draft. On create and on each resume, the server returns the remaining
 * cooldown days and the created and maximum tribe counts, which decide whether the form or a
 * denial panel shows. Picking an icon chains activity results: gallery pick (request 1), square
 * crop into a local file (request 2), then upload, which stores the icon file and URL in the
 * draft. Cancel and the back key save the draft before leaving.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.bean.TribeCreateData;
import com.duowan.mcbox.mconline.ui.user.vip.VipHomeActivity;
import com.duowan.mcbox.mconline.view.LoadingCustomLayout;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.netgen.rsp.GetCreateTribeInfoRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.mconline.core.hjyun.HjBs2Uploader;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.squareup.picasso.Picasso;

import java.io.File;
import org.apache.commons.lang3.StringUtils;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 创建部落第一个页面
 *
 */
public class CreateTribeActivity extends BaseActivity {
    /* 区域 */
    private ImageView tribeIcon = null;
    private EditText tribeNameEdit = null;
    private TextView leftTribeText = null;
    private TextView leftDayTipText = null;

    /* 数据处理 */
    private int leftDay = -1;
    /**
     * These stay at -1 until the server replies. With both counts at -1, createdNum >=
     * maxCreateNum holds, so the icon and next buttons show the count error until loading
     * succeeds.
     */
    private int createdNum = -1;
    private int maxCreateNum = -1;
    /**
     * Name of the crop output file in imageDir. cropImage sets it before the crop starts and
     * uploadIcon reads it, so both steps use the same file.
     */
    private String imageFileName = "";

    private File imageDir = new File(Environment.getExternalStorageDirectory(),
            "zaltalix/images");

    /**
     * Shared draft: this screen writes leftDay, name, iconFile and iconUrl into it, and the second
     * screen reads name and iconUrl from it when submitting.
     */
    private TribeCreateData tribeData = TribeCreateData
            .getInstance();
    private Button nextButton;

    private LinearLayout createTribeLayout;
    private LinearLayout denialLayout;
    private LoadingCustomLayout loadingLayout;
    private LinearLayout vipLayout;
    private TextView vipTipText;
    private TextView morePrivilegeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_tribe);

        initViews();
        initListeners();
        restoreSavedData();

        loadTribeInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches again on every resume, so coming back from another screen such as the VIP page
        // refreshes the counts. On first launch, onCreate and onResume each start a request.
        loadTribeInfo();
    }

    /**
     * Results are delivered on the main thread because both callbacks touch views. The loading
     * layout also uses this method as its retry action.
     */
    final void loadTribeInfo() {
        ServerApi.getCreateTribeInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTribeInfoLoaded, this::onLoadInfoError);
    }

    void onTribeInfoLoaded(GetCreateTribeInfoRsp rsp){
        leftDay = rsp.leftDay;
        createdNum = rsp.createdNum;
        maxCreateNum = rsp.maxCreateNum;

        loadingLayout.showContent();

        updateCreateEntry();
        vipTipText.setText(String.format("会员用户支持最多创建%d个部落",
                OnlineConfig.getInstance().getVipMaxTribeCount()));
        if (AccountManager.getInstance().isLoggedIn()){
            morePrivilegeText.setOnClickListener(this::onVipClick);
        }
        else{
            vipLayout.setVisibility(View.GONE);
        }
    }

    void onVipClick(View v){
        StatReporter.event("vip_page_goto").put("tribe", "vip_home").report();

        startActivity(new Intent(this, VipHomeActivity.class));
    }

    void onLoadInfoError(Throwable e){
        e.printStackTrace();
        loadingLayout.showError("获取创建部落数据失败", true);
    }

    /**
     * The denial branch runs only when a cooldown is active (leftDay > 0) and the user is logged
     * in, and it hides the create form. In every other case the denial panel is hidden, the next
     * button shown and both tips refreshed. For example, leftDay = 3 while logged out still shows
     * the form.
     */
    private void updateCreateEntry() {
        if (leftDay > 0 && AccountManager.getInstance().isLoggedIn()){
            createTribeLayout.setVisibility(View.GONE);
        }
        else {
            denialLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            updateLeftDayText();
            updateCountText();
        }
    }

    /**
     * A negative createdNum means the count is unknown. Otherwise the tip gets the created count
     * and maxCreateNum - createdNum; for example, 1 created of 3 allowed fills in 1 and 2.
     */
    private void updateCountText() {
        if (createdNum < 0) {
            leftTribeText.setText(R.string.get_tribe_count_fail);
        } else {
            leftTribeText.setText(String.format(
                    getString(R.string.create_tribe_left_tip), createdNum,
                    maxCreateNum - createdNum));
        }
    }

    /**
     * Only an exact zero gets the normal tip. Any other value, including a positive cooldown for a
     * logged-out user, shows the fetch-failure tip.
     */
    private void updateLeftDayText() {
        if (leftDay == 0) {
            leftDayTipText.setText(R.string.create_tribe_tip);
        } else {
            leftDayTipText.setText(R.string.get_left_day_fail_tip);
        }
    }

    private void initViews() {
        loadingLayout = (LoadingCustomLayout)findViewById(R.id.create_info_loading_layout);
        loadingLayout.setOnErrorRetryListener(this::loadTribeInfo);
        loadingLayout.showLoading();

        leftDayTipText = (TextView) findViewById(R.id.left_day_tip_tv);
        nextButton = (Button) findViewById(R.id.next_btn);

        tribeIcon = (ImageView) findViewById(R.id.tribe_icon);
        tribeNameEdit = (EditText) findViewById(R.id.tribe_name_edv);
        tribeNameEdit.requestFocus();

        leftTribeText = (TextView) findViewById(R.id.create_tribe_left_tv);

        createTribeLayout = (LinearLayout) findViewById(R.id.ll_create_tribe);
        denialLayout = (LinearLayout) findViewById(R.id.ll_denial);

        vipLayout = (LinearLayout) findViewById(R.id.ll_vip);

        vipTipText = (TextView) findViewById(R.id.tv_vip_tribe_tip);
        morePrivilegeText = (TextView) findViewById(R.id.tv_more_privilege);
    }

    private void initListeners() {
        findViewById(R.id.back_btn).setOnClickListener(this::onCancelClick);
        bindIconListener();
        bindNextButton();
    }

    /**
     * saveDraft persists whatever the draft holds. The typed name is copied into the draft only by
     * validateInput, so a name typed but never validated is not part of it.
     */
    void onCancelClick(View v){
        saveDraft();
        finish();
    }

    private void bindNextButton() {
        nextButton.setOnClickListener(this::onNextClick);
    }

    /**
     * The checks run in a fixed order: count limit, then cooldown, then input. Only a passing
     * validation opens step two and finishes this activity, which is why step two starts this
     * activity again when going back.
     */
    void onNextClick(View v){
        if (createdNum >= maxCreateNum) {
            ToastUtils.showText(getString(R.string.create_tribe_count_error));
        } else if (leftDay > 0) {
            ToastUtils.showText(getString(R.string.create_tribe_tip1));
        } else if (validateInput()) {
            Intent intent = new Intent(CreateTribeActivity.this,
                    CreateTribeEffectActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void bindIconListener() {
        tribeIcon.setOnClickListener(this::onIconClick);
    }

    /**
     * Uses the same count and cooldown guards as onNextClick, so no icon can be picked while
     * creation is blocked. Otherwise it opens the system image picker with request code 1.
     */
    void onIconClick(View v){
        if (createdNum >= maxCreateNum) {
            ToastUtils.showText(getString(R.string.create_tribe_count_error));
        } else if (leftDay > 0) {
            ToastUtils.showText(getString(R.string.create_tribe_tip1));
        } else {
            try {
                Intent getPhotoItent = new Intent(Intent.ACTION_PICK, null);
                getPhotoItent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(getPhotoItent, 1);
            } catch (Exception e) {
                ToastUtils.showText("");// 打开图库失败
            }
        }
    }

    /**
     * Copies leftDay into the draft on every call, even when validation fails. It needs an
     * uploaded icon URL and a name that is not blank after trimming, and stores the name
     * untrimmed.
     */
    private boolean validateInput() {
        boolean result = false;
        tribeData.leftDay = leftDay;

        if (tribeData.iconUrl.equals("")) {
            ToastUtils.showText(getString(R.string.select_tribe_icon_tip));
        } else if (tribeNameEdit.getText().toString().equals("") || tribeNameEdit.getText().toString().trim().equals("")) {
            ToastUtils.showRes(R.string.input_tribe_name_tip);
        } else {
            tribeData.name = tribeNameEdit.getText().toString();
            result = true;
        }
        return result;
    }

    /**
     * Refills the form from the draft. The icon is shown only when both the local file and its
     * uploaded URL are present.
     */
    private void restoreSavedData() {
        TribeCreateData data = TribeCreateData
                .getInstance();
        if (StringUtils.isNotEmpty(data.name)) {
            tribeNameEdit.setText(data.name);
        }
        if (data.iconFile != null && StringUtils.isNotEmpty(data.iconUrl)) {
            Picasso.with(this).load(data.iconFile).into(tribeIcon);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveDraft();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveDraft(){
        TribeCreateData.getInstance().save();
    }

    /**
     * Request 1 passes the picked image URI to cropImage, which starts request 2. When request 2
     * returns, uploadIcon sends the file the crop wrote. A null intent on request 1 skips the
     * crop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: // 从图库选择图片返回
                if (data != null) {
                    Uri uri = data.getData();
                    cropImage(uri);
                }
                break;
            case 2: // 截取图片返回
                uploadIcon();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the file named by imageFileName. On completion the local file is shown and stored as
     * iconFile, and the returned key is added to a fixed prefix to form iconUrl. Each progress
     * callback shows the loading dialog; completion and failure both hide it.
     */
    private void uploadIcon() {
        new HjBs2Uploader(new HjBs2Uploader.OnUploadHandler() {
            @Override
            public void onCompleted(String key) {
                File tempFile = new File(imageDir, imageFileName);
                Picasso.with(CreateTribeActivity.this).load(tempFile)
                        .into(tribeIcon);
                TribeCreateData.getInstance().iconFile = tempFile;// 截图文件位置
                // 图片上传成功后的BS2服务器地址
                TribeCreateData.getInstance().iconUrl = "http://pictures.example/"
                                + key;
                getLoadingDialog().hide();
            }

            @Override
            public void onProgress(long sended, long total, double progress) {
                getLoadingDialog().show(getString(R.string.uploading_tip), LoadingStyles.of(2), null);
            }

            @Override
            public void onFailure(String errorMessage) {
                getLoadingDialog().hide();
                ToastUtils.showRes(R.string.uplaod_image_fail);
            }
        }).uploadPicture(imageFileName);
    }

    /**
     * Asks for a 1:1 crop scaled to 400 by 400 pixels, written as JPEG to the EXTRA_OUTPUT file in
     * imageDir instead of being returned in the intent.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        // 临时保存在本地
        imageFileName = FileUtils.buildImageFileName(AccountManager.getInstance().getUserId());

        File file = new File(imageDir, imageFileName);
        Uri imageUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // 截图图片
        startActivityForResult(intent, 2);
    }
}
