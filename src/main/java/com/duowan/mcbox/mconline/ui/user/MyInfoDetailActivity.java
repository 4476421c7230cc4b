/*
 * Shows the signed-in user's avatar, nickname, id, sex and registration time, and lets the user
 * change avatar, nickname and sex or log out. Avatar changes run as a chain of activity results:
 * the camera (request 1) or gallery (request 2) result goes to a system crop activity (request 3),
 * and the bitmap it returns is handed to uploadAvatar. Nickname and sex are edited in dialogs, and
 * this screen learns of each outcome through EventBus events, so it stays registered from onCreate
 * until onDestroy. Any successful change sets avatarChanged, which finishWithResult turns into
 * RESULT_OK for the calling page.
 */
package com.duowan.mcbox.mconline.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.dialog.AvatarPickDialog;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.ui.dialog.NickNameDialog;
import com.duowan.mcbox.mconline.ui.dialog.SexDialog;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.mconline.utils.IntentNavigator;
import com.duowan.mcbox.serverapi.netgen.rsp.GetUserDetailRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.mconline.core.retrofit.UserApi;
import com.duowan.mconline.core.retrofit.model.BoxUserInfoResp;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FriendUtil;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.mconline.core.util.ToastUtils;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import rx.android.schedulers.AndroidSchedulers;

public class MyInfoDetailActivity extends BaseActivity {
    /**
     * Fixed path shared by every instance: the camera intent writes its photo here, and the
     * request 1 handler crops whatever file it finds at this path.
     */
    private static final File tmpImageFile = new File(Environment.getExternalStorageDirectory(), "zaltalix/mc_box_tmp.jpg");

    private Button cancelButton;
    private TextView titleView;
    private RelativeLayout avatarLayout;
    private View avatarBackground;
    private ImageView avatarImage;
    private RelativeLayout nickNameLayout;
    private TextView nickNameText;
    private TextView idText;
    private RelativeLayout sexLayout;
    private TextView sexText;
    private TextView registerTimeText;
    private Button exitButton;

    private GetUserDetailRsp userDetail;
    /**
     * Holds the bitmap from the latest crop result; it is reset to null on every crop result
     * before the extras are read.
     */
    private Bitmap avatarBitmap;

    /**
     * Set after a successful avatar upload and also after sex or nickname change events;
     * finishWithResult turns it into RESULT_OK so the calling page knows to refresh.
     */
    private boolean avatarChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_detail);

        // May be null if the launcher had no detail loaded yet; refreshUserInfo then leaves the
        // registration time as laid out.
        userDetail = getIntent().getParcelableExtra("userDetailRsp");
        // Registered before any dialog can be opened so their change events reach this screen;
        // paired with unregister in onDestroy.
        EventBusHelper.register(this);

        // initViews must run before bindClickListeners and refreshUserInfo, since both dereference
        // the view fields.
        initViews();

        bindClickListeners();

        refreshUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBusHelper.unregister(this);
    }

    private void refreshUserInfo() {
        titleView.setText(R.string.player_info_title);

        UserSimple userSimple = AccountManager.getInstance().getUserSimple();
        // When no user is cached, every field keeps its layout default.
        if (null != userSimple) {
            // The VIP type comes from a second getUserSimple call rather than from userSimple.
            BoxDetailLauncher.showAvatar(this, avatarBackground, avatarImage, userSimple.getAvatarUrl(), AccountManager
                    .getInstance().getUserSimple().getVipType());
            BoxDetailLauncher.showNickName(this, nickNameText, userSimple.getNickName(), R.color.base_info_item_value_color,
                    userSimple.isVip());

            BoxDetailLauncher.showSex(sexText, userSimple.getSex());

            if (null != userDetail) {
                registerTimeText.setText(userDetail.baseInfo.getCreatedAt());
            }
            // Shows the account's user id as a plain number.
            idText.setText(String.valueOf(userSimple.getUserId()));
        }
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(this::onCancelClick);
        avatarLayout.setOnClickListener(this::onAvatarClick);
        nickNameLayout.setOnClickListener(this::onNickNameClick);
        sexLayout.setOnClickListener(this::onSexClick);
        exitButton.setOnClickListener(this::onExitClick);
    }

    void onCancelClick(View view) {
        finishWithResult();
    }

    void onAvatarClick(View view) {
        AvatarPickDialog dialog = new AvatarPickDialog(MyInfoDetailActivity.this, R.style.BaseDialog);
        dialog.setOnTakePhotoListener(this::onTakePhotoClick);
        dialog.setOnPickPhotoListener(this::onPickPhotoClick);
        dialog.show();
    }

    void onTakePhotoClick(View view) {
        takePhoto();
    }

    void onPickPhotoClick(View view) {
        pickPhoto();
    }

    void onNickNameClick(View view) {
        showNickNameDialog();
    }

    void onSexClick(View view) {
        showSexDialog();
    }

    void onExitClick(View view) {
        showLogoutDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through finishWithResult so the result code is set before finishing;
        // returning true consumes the key, and any other key returns false without calling the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }

        return false;
    }

    private void finishWithResult() {
        // Without a change the result stays at the Activity default, RESULT_CANCELED, so the
        // caller skips its refresh.
        if (avatarChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        titleView = (TextView) findViewById(R.id.title);
        avatarLayout = (RelativeLayout) findViewById(R.id.rl_avatar);
        avatarBackground = findViewById(R.id.avatar_bg);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        nickNameLayout = (RelativeLayout) findViewById(R.id.rl_nick_name);
        nickNameText = (TextView) findViewById(R.id.tv_nick_name);
        idText = (TextView) findViewById(R.id.tv_id);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        sexText = (TextView) findViewById(R.id.tv_sex);
        registerTimeText = (TextView) findViewById(R.id.tv_register_time);
        exitButton = (Button) findViewById(R.id.bt_exit);
    }

    private void showLogoutDialog() {
        // Confirming calls redirectToLogin.
        new DialogBuilder(this).setType(0)
                .setTitle(this.getString(R.string.tip_text)).setMessage(getString(R.string.logout_tip))
                .setConfirmText(this.getString(R.string.confirm_base)).setOnConfirmListener(this::redirectToLogin).show();
    }

    void redirectToLogin() {
        IntentNavigator.toLogin(MyInfoDetailActivity.this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SexDialog.SexSelectedEvent event) {//更新最新性别
        // The displayed sex is reread from AccountManager, not taken from the event object.
        BoxDetailLauncher.showSex(sexText, AccountManager.getInstance().getUserSimple().getSex());
        avatarChanged = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NickNameDialog.NickNameChangedEvent event) {//更新最新昵称
        // As with sex, the nickname shown is read from AccountManager rather than from the event.
        nickNameText.setText(AccountManager.getInstance().getNickName());
        avatarChanged = true;
    }

    /**
     * 选择性别 Dialog
     */
    private void showSexDialog() {
        new SexDialog(this, R.style.BaseDialog).show();
    }

    /**
     * 修改昵称
     */
    private void showNickNameDialog() {
        new NickNameDialog(this).show();
    }

    /**
     * 拍照获取
     */
    private void takePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT tells the camera to write the full photo to tmpImageFile; request code
            // 1 routes the result to the crop step.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpImageFile));
            startActivityForResult(intent, 1);

        } catch (Exception e) {
            // A missing camera app surfaces as an exception here and is reported with a toast.
            e.printStackTrace();
            ToastUtils.show(getString(R.string.setting_avatar_error));
        }
    }

    /**
     * 图库选取
     */
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Limits the picker to images in external media; the chosen item's content URI comes back
        // as the result's data under request code 2.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(getString(R.string.setting_avatar_error));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each step starts the next: requests 1 and 2 feed cropImage, whose result arrives as 3
        // and triggers the upload.
        switch (requestCode) {
            case 1://拍照获取图片
                // The photo is read from tmpImageFile rather than from the result intent, so only
                // the file's existence decides whether cropping starts.
                if (tmpImageFile.exists()) {
                    cropImage(Uri.fromFile(tmpImageFile));
                }
                break;

            case 2://图库选取图片
                // Null data, as after a cancelled pick, skips cropping.
                if (data != null) {
                    cropImage(data.getData());
                }
                break;

            case 3://裁剪完成的，保存或上传头像
                avatarBitmap = null;
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // The crop activity returns its 150x150 bitmap under the "data" extra because
                    // cropImage asks for return-data.
                    if (bundle != null && bundle.containsKey("data"))
                        avatarBitmap = bundle.getParcelable("data");
                }

                // avatarBitmap is cleared first, so a crop returning no bitmap uploads nothing.
                if (null != avatarBitmap) {
                    // The loading dialog is hidden by handleUploadResponse or handleUploadFailure
                    // once the upload answers.
                    getLoadingDialog().showLoading(getString(R.string.commit_tip),
                            LoadingStyles.of(0), null);
                    uploadAvatar(avatarBitmap);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传头像图片
     */
    private void uploadAvatar(final Bitmap bitmap) {
        // The callback's byte-array method receives the image data and uploads it with the current
        // token, observing the answer on the main thread; its two handlers below split server
        // replies from transport errors.
        com.lengyue524.rxtaishan.b_2.a().a(new com.lengyue524.taishan.a_2(bitmap)).a(new com.lengyue524.rxtaishan.a_2() {
            @Override
            public void a(byte[] imageData) {
                addSubscription(UserApi.uploadAvatar(AccountManager.getInstance()
                        .getToken(), imageData).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> handleUploadResponse(bitmap, response),
                        this::handleUploadFailure));
            }

            @Override
            public void a() {
            }

            @Override
            public void a(Throwable e) {
                // On a processing error only a long toast is shown and no upload is made.
                e.printStackTrace();
                ToastUtils.showLong("图片压缩失败");
            }

            void handleUploadResponse(Bitmap bitmap, BoxUserInfoResp rsp) {
                // Hidden first so every response code, including ones the switch ignores, clears
                // the loading dialog.
                getLoadingDialog().hide();

                UserSimple userSimple = AccountManager.getInstance().getUserSimple();
                switch (rsp.getCode()) {
                    // 200: the new URL is cached in the saved UserSimple, and the locally cropped
                    // bitmap is shown rounded instead of loading the URL.
                    case 200:

                        userSimple.setAvatarUrl(rsp.getAvatarUrl());
                        AccountManager.getInstance().saveUserSimple(userSimple);

                        avatarImage.setImageBitmap(FriendUtil.toRoundBitmap(bitmap));
                        avatarChanged = true;
                        break;

                    // 401 sends the user to the login screen and toasts the server's message.
                    case 401:
                        IntentNavigator.toLogin(MyInfoDetailActivity.this);
                        ToastUtils.showLong(rsp.getMsg());
                        break;

                    case 500:
                        showMessage(rsp.getMsg());
                        break;

                    // 501: the server's last avatar update time is cached and the message gains
                    // the day count from getRemainingDays; for example, a result of 3 appends 3
                    // between the fixed prefix and suffix.
                    case 501:
                        userSimple.setLastUpdateFaceTime(rsp.getLastUpdateFaceTime());
                        AccountManager.getInstance().saveUserSimple(userSimple);

                        showMessage(rsp.getMsg() + ",剩余" + IntentNavigator.getRemainingDays(
                                rsp.getLastUpdateFaceTime()) + "天");
                        break;
                }
            }

            void handleUploadFailure(Throwable e) {
                // Any transport error ends here; showMessage hides the loading dialog and toasts
                // the avatar-error and check-network strings joined into one message.
                showMessage(getString(R.string.commit_avatar_error) + getString(
                        R.string.check_net_tip));
            }
        }).b();

    }

    /**
     * Used by the upload handlers so the loading dialog is hidden before the toast appears.
     */
    private void showMessage(String messsage) {
        getLoadingDialog().hide();
        ToastUtils.show(messsage);
    }

    /**
     * 裁减图片
     */
    public void cropImage(Uri uri) {
        try {
            // 裁剪图片意图
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");

            intent.putExtra("aspectX", 1);// 裁剪框比例
            intent.putExtra("aspectY", 1);

            intent.putExtra("outputX", 150);// 输出图片大小
            intent.putExtra("outputY", 150);
            // scale and scaleUpIfNeeded ask the crop activity to scale the selection to the
            // 150x150 output; request code 3 brings the bitmap back to onActivityResult.
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("return-data", true);//设置为true,直接返回bitmap，设置为false，会将图片输出到uri指定的路径，并不会有数据返回

            startActivityForResult(intent, 3);// 启动裁剪
        } catch (Exception e) {
            // A device without an activity for the crop action ends up here with a toast.
            e.printStackTrace();
            ToastUtils.show(getString(R.string.setting_avatar_error));
        }
    }
}
