/*
 * Lets the signed-in account fill in and submit a server-owner certification request: host, port,
 * description, contact text and an uploaded picture, shown beside the account's nickname and box
 * ID. When started with the "reCertify" extra, it first fetches the previous certification and
 * fills the form from it. Picking a picture runs a chain through onActivityResult: a gallery pick
 * (request 1), a 320x320 crop into a file under imageDir (request 2), then an upload whose key
 * becomes pictureUrl. Submitting checks the fields and resolves the host through the Handler. Only
 * a valid IP leads to the network request, after which further submits are blocked for two
 * seconds.
 */
package com.duowan.mcbox.zaltalix.ui.serviceonline;

import rx.android.schedulers.AndroidSchedulers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.serverapi.netgen.AuthCertificationRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.hjyun.HjBs2Uploader;
import com.duowan.mconline.core.retrofit.CertificationApi;
import com.duowan.mconline.core.retrofit.MasterAuthApi;
import com.duowan.zaltalix.core.retrofit.model.MasterAuthRes;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.FriendUtil;
import com.duowan.mconline.core.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 申请房主认证界面
 */

public class ApplyMasterAuthActivity extends BaseActivity {
    // 返回按钮
    private Button backButton = null;

    // 提交申请按钮
    private Button commitButton = null;

    private TextView nickNameText = null;

    private TextView boxIdText = null;

    private EditText serverIpEdit = null;

    private EditText portEdit = null;

    private EditText descEdit = null;

    private EditText contractEdit = null;

    private ScrollView scrollView = null;

    private ProgressBar progressBar = null;

    /**
     * Cleared by commitAuth and set again by the Handler's delayed message 300, so a second submit
     * within two seconds only shows a toast.
     */
    private boolean canSubmit = true;

    private ImageView pictureView = null;

    /**
     * Folder for the cropped image; the crop writes into it and the upload preview reads back from
     * it by imageFileName.
     */
    private File imageDir = new File(Environment.getExternalStorageDirectory(), "zaltalix/images");

    /**
     * Name of the current cropped image, assigned in cropPicture and read later by
     * uploadCroppedPicture, so both steps use the same file.
     */
    private String imageFileName = "";

    /**
     * Remote address of the server picture; stays empty until an upload completes or a reloaded
     * certification has an image, and submit refuses to go on while it is empty.
     */
    private String pictureUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_master_auth);
        bindViews();
        fillAccountInfo();
        // Without the "reCertify" extra the form is shown straight away and empty; with it the
        // form stays hidden while the previous certification loads.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("reCertify", false)) {
                loadCertification();
            } else {
                scrollView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void loadCertification() {
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The result is delivered on the main thread because both callbacks touch views.
        addSubscription(CertificationApi.getCertification(AccountManager.getInstance().getToken()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showCertification, this::onCertLoadError));
    }

    void onCertLoadError(Throwable throwable) {
        showLoadFailure();
    }

    private void showCertification(AuthCertificationRsp rsp) {
        scrollView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        serverIpEdit.setText(rsp.getData().getHost());
        // The port is numeric, so appending "" turns it into text for the field.
        portEdit.setText(rsp.getData().getPort() + "");
        descEdit.setText(rsp.getData().getDescription());
        contractEdit.setText(rsp.getData().getContract());
        // pictureUrl is only replaced when the server returns a non-empty image address; otherwise
        // a new picture must be uploaded before submit passes.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(rsp.getData().getImgUrl())) {
            Picasso.with(this).load(rsp.getData().getImgUrl()).placeholder(R.drawable.picture_normal).error(R.drawable.picture_normal).into(pictureView);
            pictureUrl = rsp.getData().getImgUrl();
        }
    }

    private void showLoadFailure() {
        progressBar.setVisibility(View.GONE);
        ToastUtils.show(R.string.get_data_fail);

    }

    /**
     * 填充当前帐号信息
     */
    private void fillAccountInfo() {
        AccountManager accountManager = AccountManager.getInstance();
        nickNameText.setText(accountManager.getNickName());
        boxIdText.setText(accountManager.getBoxId() + "");
    }

    private void bindViews() {
        pictureView = (ImageView) findViewById(R.id.server_picture_view);
        backButton = (Button) findViewById(R.id.back_btn);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        commitButton = (Button) findViewById(R.id.commit_auth_btn);
        nickNameText = (TextView) findViewById(R.id.nick_name_textview);
        boxIdText = (TextView) findViewById(R.id.boxid_textview);
        serverIpEdit = (EditText) findViewById(R.id.server_ip_edit);
        portEdit = (EditText) findViewById(R.id.port_edit);
        contractEdit = (EditText) findViewById(R.id.contract_edit);
        descEdit = (EditText) findViewById(R.id.my_desc_edit);

        pictureView.setOnClickListener(new ButtonClickListener());
        backButton.setOnClickListener(new ButtonClickListener());
        commitButton.setOnClickListener(new ButtonClickListener());
    }

    /**
     * 提交申请
     */
    private void submit() {
        // Checks run in order and stop at the first failure, each with its own toast: network,
        // host, port, picture, description, contact, then the two-second lock. Only emptiness is
        // checked here; the address itself is checked after resolving.
        if (!FriendUtil.isNetworkAvailable(this)) {
            ToastUtils.show(R.string.no_net_error_tip);
            return;
        }

        if (serverIpEdit.getText().toString().equals("")) {
            ToastUtils.show(R.string.input_server_ip_tip);
            return;
        }

        if (portEdit.getText().toString().equals("")) {
            ToastUtils.show(R.string.input_port_tip);
            return;
        }

        if (pictureUrl.equals("")) {
            ToastUtils.showText(getString(R.string.server_img_tip2));
            return;
        }

        if (descEdit.getText().toString().equals("")) {
            ToastUtils.show(R.string.input_self_desc_tip);
            return;
        }

        if (contractEdit.getText().toString().equals("")) {
            ToastUtils.show(R.string.input_contract_tip);
            return;
        }

        if (!canSubmit) {
            ToastUtils.show(R.string.frequent_tip);
            return;
        }

        // Does not submit directly: the result of resolving the entered host arrives in the
        // Handler, which calls commitAuth only for a valid IP.
        FriendUtil.resolveHost(serverIpEdit.getText().toString(), handler);
    }

    /**
     * 提交认证信息
     */
    private void commitAuth() {
        // An empty port field is sent as 0; otherwise commons-lang NumberUtils.toInt parses it and
        // gives 0 for text that is not a number, e.g. "25565" gives 25565 and "25a" gives 0. The
        // host is sent as typed, not as the resolved address.
        rx.Subscription subscription = MasterAuthApi
                .applyMasterAuth(AccountManager.getInstance().getToken(), serverIpEdit.getText().toString(), !portEdit.getText().toString().equals("") ? org.apache.commons.lang3.math.NumberUtils.toInt(portEdit.getText().toString()) : 0, "0",
                        descEdit.getText().toString(), contractEdit.getText().toString(), AccountManager.getInstance().getNickName(), pictureUrl)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onCommitResult, this::onCommitError);
        // Cancelling the loading dialog cancels this request, so no result callback arrives
        // afterwards.
        getLoadingDialog().showLoading(getString(R.string.committing), LoadingStyles.get(2), dialog -> SubscriptionUtil.cancelSubscription(subscription));

        addSubscription(subscription);

        canSubmit = false;
        // Message 300 after 2000 ms re-enables submit through the Handler, whether or not the
        // request has finished.
        handler.sendEmptyMessageDelayed(300, 2000);
    }

    void onCommitError(Throwable throwable) {
        // 500 is not 501, so a request failure always ends in a toast, never the dialog.
        showResultMessage(getString(R.string.commit_data_fail), 500);
    }

    private void onCommitResult(MasterAuthRes res) {
        getLoadingDialog().hide();
        // Code 200 means success: the server manager screen is opened with CLEAR_TOP, removing
        // activities above it if it is already in the stack, and this screen closes. Any other
        // code shows the server's message.
        if (res.getCode() == 200) {
            ToastUtils.show(R.string.commit_data_success);
            startActivity(new Intent(this, MyServerManagerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else {
            showResultMessage(res.getMsg(), res.getCode());
        }
    }

    private void showResultMessage(String message, int code) {
        getLoadingDialog().hide();

        // Code 501 shows the message in a dialog that must be confirmed; every other code gets a
        // toast.
        if (code == 501) {
            // 打开提示对话框
            new DialogBuilder(this).setMode(1).setTitle(getString(R.string.tip_text)).setMessage(message).setConfirmText(getString(R.string.confirm_base)).show();
        } else {
            ToastUtils.showText(message);
        }

    }

    // 300：解除频繁提交限制；其它消息：服务器地址解析结果
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 300) {
                canSubmit = true;
            } else {
                // Any message other than 300 is taken as a resolve result with the address in obj;
                // an invalid address stops the submit with a toast.
                String ip = (String) msg.obj;
                if (!FriendUtil.isValidIp(ip)) {
                    ToastUtils.show(R.string.server_address_error_tip);
                } else {
                    commitAuth();
                }
            }
        }
    };

    /**
     * 按钮点击事件
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.server_picture_view:
                    // Request code 1 sends the picked image on to cropPicture in onActivityResult.
                    Intent in = new Intent(Intent.ACTION_PICK, null);
                    /** 这里可以由Android中Media类看到其图片的type */
                    in.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(in, 1);
                    break;
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.commit_auth_btn:
                    submit();
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // A cancelled pick returns no data, so nothing is cropped.
                if (data != null)
                    cropPicture(data.getData());
                break;
            case 2:
                // Request 2 is the crop; the file named by imageFileName is uploaded.
                uploadCroppedPicture();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void cropPicture(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("scale", true);
        // A fresh file name is made from the box ID and stored in imageFileName in the same
        // expression, so the later upload finds the crop output.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageDir, (imageFileName = FileUtils.createImageFileName(AccountManager.getInstance().getBoxId())))));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With return-data false the cropped image is read from the output file, not from the
        // returned intent.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, 2);
    }

    private void uploadCroppedPicture() {
        new HjBs2Uploader(new HjBs2Uploader.OnUploadHandler() {

            @Override
            public void onProgress(long bytesWritten, long totalSize, double percent) {
                // Called on each progress report, re-showing the same loading dialog each time.
                getLoadingDialog()
                        .showLoading(getString(R.string.uploading_tip), LoadingStyles.get(2), null);
            }

            @Override
            public void onCompleted(String key) {
                // The upload key is appended to a fixed base address to form the picture URL that
                // submit sends.
                pictureUrl = "http://images.storage.example/" + key;

                File file = new File(imageDir, imageFileName);
                // The preview shows the local cropped file, not the uploaded copy.
                Picasso.with(ApplyMasterAuthActivity.this).load(file).into(pictureView);

                getLoadingDialog().hide();

            }

            @Override
            public void onFailure(String error) {
                getLoadingDialog().hide();
                // On failure pictureUrl keeps its previous value.
                ToastUtils.show(R.string.uplaod_image_fail);
            }
        }).uploadPicture(imageFileName);
    }

}
