/*
 * Edits an existing server listing that arrives as a serializable extra named "server_info".
 * onCreate loads the tag and game-version choices, binds the views and fills the form, then locks
 * or unlocks fields according to the entity's modify status. Tapping a picture slot opens the
 * gallery (request code 1), then a crop (request code 2), then an upload that records the
 * picture's URL in the ApplyServerInfoManager singleton for that slot. Confirming runs
 * validateForm, which hands the host to FriendUtil.resolveHost; the answer comes back through
 * messageHandler, which calls submitModify to copy the form into the singleton and send it through
 * ServerModifyApi.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.config.TagUtils;
import com.duowan.mconline.core.hjyun.HjBs2Uploader;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.model.ApplyServerInfoManager;
import com.duowan.zaltalix.core.model.BaseObjectInfo;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.FriendUtil;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.retrofit.model.BaseRes;
import com.duowan.zaltalix.core.retrofit.model.UndoServerModifyRes;
import com.duowan.zaltalix.core.retrofit.model.UserServerInfoRes;
import com.duowan.mconline.core.retrofit.UndoServerModifyApi;
import com.duowan.mconline.core.retrofit.ServerModifyApi;
import com.duowan.mcbox.zaltalix.bean.TagItem;
import com.duowan.mcbox.zaltalix.ui.dialog.GameVerDialog;
import com.duowan.mcbox.zaltalix.ui.dialog.TagDialog;
import com.squareup.picasso.Picasso;
import rx.Subscription;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServerInfoEditActivity extends BaseActivity {
    private Button backBtn = null;
    /**
     * The entity being edited. A withdraw response can replace it, and isFormChanged compares the
     * submitted values against it.
     */
    private UserServerInfoRes.ServerEntity serverInfo = null;

    private EditText serverNameEdit = null;
    private EditText serverAddrEdit = null;
    private EditText portEdit = null;
    private EditText maxPlayerEdit = null;
    private TextView gameVerTextView = null;
    private TextView tagTextView = null;
    private TextView withdrawBtn = null;
    private TextView urgentBtn = null;
    private TextView serverAddrTextView = null;
    private TextView portTextView = null;
    private TextView gameVerView = null;
    private EditText descEdit = null;
    private EditText authorEdit = null;

    private EditText contractEdit = null;
    private EditText qqGroupEdit = null;
    private Button confirmBtn = null;
    private ImageView image1View = null;
    private ImageView image2View = null;
    private ImageView image3View = null;
    private ImageView image4View = null;
    /**
     * View id of the tapped picture slot. It is remembered across the gallery and crop activities
     * so uploadPickedImage knows which slot to fill, and it stays 0 until a slot is tapped.
     */
    private int pickedImageId = 0;
    private TextView editTipTextView = null;

    /**
     * Shared singleton that carries picture entries and submission fields. fillForm refills its
     * picture entries, uploadImage replaces one slot's entry, submitModify writes every field, and
     * onDestroy calls release on it.
     */
    private ApplyServerInfoManager applyManager = ApplyServerInfoManager.getInstance();
    /**
     * Built once from TagUtils maps. The selected flags are set by selectTagIds, and joinTagIds
     * builds the submitted ids from these flags, not from the text shown in tagTextView.
     */
    private List<TagItem> tagList = new ArrayList<TagItem>();
    private List<TagItem> gameVerList = new ArrayList<TagItem>();
    /**
     * Directory on external storage where crops are written; uploadImage reads the same file back
     * to show it after upload.
     */
    private File imageDir = new File(Environment.getExternalStorageDirectory() //
            , "zaltalix/images");
    /**
     * Set by startCrop for each crop and read by uploadPickedImage once the crop returns, so both
     * steps name the same file.
     */
    private String imageFileName = "";

    /**
     * Cleared right after a request is sent and set again by message 300 two seconds later. While
     * it is false, validateForm refuses with a "too frequent" tip.
     */
    private boolean canSubmit = true;
    /**
     * 0 for a normal edit and 1 after the urgent button is pressed; submitModify copies it into
     * applyManager.specialway. onCreate and a withdraw response both reset it to 0.
     */
    private int specialWay = -1;

    private TextView serverNameTextView = null;
    private TextView serverImgTextView = null;
    private TextView descTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_info_edit);
        specialWay = 0;

        // The order matters: the lists must exist before fillForm marks entries in them, and the
        // views must be bound before fillForm writes into them.
        loadTagLists();
        bindViews();
        // getSerializableExtra returns null when the extra is absent, so the launching intent must
        // carry the entity or fillForm fails on its first getter.
        serverInfo = (UserServerInfoRes.ServerEntity) getIntent().getSerializableExtra("server_info");
        fillForm();
        updateByModifyStatus();
    }

    /**
     * Maps the modify status to the screen state. With -1 the reason is shown; if
     * getCanSeverUpdate is nonzero the fields are locked and the urgent button appears, otherwise
     * the fields are editable and both buttons are hidden. Status 0 locks the fields and offers
     * withdraw. With status 1, a nonzero getCanSeverUpdate locks the fields with the urgent
     * button, otherwise the fields are editable. Any other status changes nothing, so the views
     * keep whatever they had.
     */
    private void updateByModifyStatus() {
        if (serverInfo.getModifyStatus() == -1) {
            if (serverInfo.getCanSeverUpdate() != 0) {
                showNoEditTip();
                // showNoEditTip must run first because the reason is prefixed to the text it set.
                // For example, reason "R" and tip "T" give "R\nT".
                editTipTextView.setText(serverInfo.getReason() + "\n" + editTipTextView.getText().toString());
                setFieldsEnabled(false);
            } else {
                editTipTextView.setText(serverInfo.getReason());
                setFieldsEnabled(true);
                urgentBtn.setVisibility(View.GONE);
                withdrawBtn.setVisibility(View.GONE);
            }
        } else if (serverInfo.getModifyStatus() == 0) {
            showInAuthTip();
            setFieldsEnabled(false);
        } else if (serverInfo.getModifyStatus() == 1) {
            if (serverInfo.getCanSeverUpdate() != 0) {
                showNoEditTip();
                setFieldsEnabled(false);
            } else {
                showModifyTip();
                setFieldsEnabled(true);
            }
        }
    }

    private void showModifyTip() {
        editTipTextView.setText(R.string.modify_server_tip);
        urgentBtn.setVisibility(View.GONE);
        withdrawBtn.setVisibility(View.GONE);
    }

    private void showInAuthTip() {
        editTipTextView.setText(R.string.server_inauth_tip);
        urgentBtn.setVisibility(View.GONE);
        withdrawBtn.setVisibility(View.VISIBLE);
    }

    private void showNoEditTip() {
        // The getCanSeverUpdate value is formatted into the string resource, so the nonzero number
        // that caused the lock appears in the tip.
        String tip = String.format(getString(R.string.server_inauth_noedit_tip), serverInfo.getCanSeverUpdate());
        editTipTextView.setText(tip);
        withdrawBtn.setVisibility(View.GONE);
        urgentBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a locked form into an urgent edit. Only the address and port are re-enabled, the other
     * fields stay disabled, and specialWay 1 goes out with the next submission.
     */
    private void enableUrgentMode() {
        specialWay = 1;
        urgentBtn.setVisibility(View.GONE);
        editTipTextView.setText(R.string.ugent_tip);

        serverAddrEdit.setEnabled(true);
        portEdit.setEnabled(true);
        serverAddrTextView.setTextColor(getResources().getColor(R.color.red));
        portTextView.setTextColor(getResources().getColor(R.color.red));
        confirmBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Besides toggling every input, this shows or hides the confirm button and recolours the five
     * labels, red when editable and gray-black when locked. enableUrgentMode re-enables only two
     * of these inputs afterwards.
     */
    private void setFieldsEnabled(boolean enabled) {
        serverNameEdit.setEnabled(enabled);
        image1View.setEnabled(enabled);
        image2View.setEnabled(enabled);
        image3View.setEnabled(enabled);
        image4View.setEnabled(enabled);

        serverAddrEdit.setEnabled(enabled);
        portEdit.setEnabled(enabled);
        maxPlayerEdit.setEnabled(enabled);
        gameVerTextView.setEnabled(enabled);
        tagTextView.setEnabled(enabled);
        descEdit.setEnabled(enabled);
        authorEdit.setEnabled(enabled);
        contractEdit.setEnabled(enabled);
        qqGroupEdit.setEnabled(enabled);
        if (enabled) {
            portTextView.setTextColor(getResources().getColor(R.color.red));
            serverAddrTextView.setTextColor(getResources().getColor(R.color.red));
            serverNameTextView.setTextColor(getResources().getColor(R.color.red));
            serverImgTextView.setTextColor(getResources().getColor(R.color.red));
            descTextView.setTextColor(getResources().getColor(R.color.red));

            confirmBtn.setVisibility(View.VISIBLE);
        } else {
            portTextView.setTextColor(getResources().getColor(R.color.gray_black));
            serverAddrTextView.setTextColor(getResources().getColor(R.color.gray_black));
            serverNameTextView.setTextColor(getResources().getColor(R.color.gray_black));
            serverImgTextView.setTextColor(getResources().getColor(R.color.gray_black));
            descTextView.setTextColor(getResources().getColor(R.color.gray_black));

            confirmBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the id-to-name maps into TagItem lists. List order follows each map's keySet
     * iteration, and joinTagIds emits ids in that order. The lists are only appended to, so a
     * second call would duplicate every entry.
     */
    private void loadTagLists() {
        Map<Integer, String> tagMap = TagUtils.getInstance().getTagMap();
        for (Integer key : tagMap.keySet()) {
            TagItem item = new TagItem();
            item.name = tagMap.get(key);
            item.id = key;
            tagList.add(item);
        }

        Map<Integer, String> gameVerMap = TagUtils.getInstance().getGameVerMap();
        for (Integer key : gameVerMap.keySet()) {
            TagItem item = new TagItem();
            item.name = gameVerMap.get(key);
            item.id = key;
            gameVerList.add(item);
        }
    }

    /**
     * Writes serverInfo into every input. It can run again after a withdraw, so each step
     * overwrites what the previous call left.
     */
    private void fillForm() {
        serverNameEdit.setText(serverInfo.getName());
        serverAddrEdit.setText(serverInfo.getHost());
        // Numeric values become text by string concatenation. submitModify parses them back and
        // rejects non-numeric edits there.
        portEdit.setText(serverInfo.getPort() + "");
        maxPlayerEdit.setText(serverInfo.getMaxPlayerCnt() + "");

        // Game versions are stored and shown by name, not by id. The text becomes the stored list,
        // and matching entries in gameVerList are marked selected.
        gameVerTextView.setText(selectGameVers(serverInfo.getGameVer().split(",")));
        // Each tag id must be an integer; selectTagIds skips the empty part of an empty tag string
        // and calls parseInt on every other part, so a non-numeric one throws here.
        tagTextView.setText(selectTagIds(serverInfo.getTagIds().split(",")));
        descEdit.setText(serverInfo.getDescription());
        authorEdit.setText(serverInfo.getAuthor());
        contractEdit.setText(serverInfo.getContract());
        qqGroupEdit.setText(serverInfo.getQq());
        String[] snapshots = serverInfo.getSnapshots().split(",");
        // All four slots get the placeholder first, so a slot with no URL never keeps a picture
        // from an earlier call.
        Picasso.with(this).load(R.drawable.picture_normal).into(image1View);
        Picasso.with(this).load(R.drawable.picture_normal).into(image2View);
        Picasso.with(this).load(R.drawable.picture_normal).into(image3View);
        Picasso.with(this).load(R.drawable.picture_normal).into(image4View);

        // The manager is cleared before entries are saved, so a refill after a withdraw does not
        // stack old entries. Each URL is saved under id i + 1, the same 1..4 positions
        // uploadPickedImage uses. Only the first four URLs are drawn, but any extra ones are still
        // saved.
        applyManager.file.clear();
        for (int i = 0; i < snapshots.length; i++) {
            String url = snapshots[i];
            BaseObjectInfo objectInfo = new BaseObjectInfo();
            objectInfo.setId(i + 1);
            objectInfo.setName(url);
            applyManager.saveFileName(objectInfo);

            if (i == 0) {
                loadImageInto(url, image1View);
            } else if (i == 1) {
                loadImageInto(url, image2View);
            } else if (i == 2) {
                loadImageInto(url, image3View);
            } else if (i == 3) {
                loadImageInto(url, image4View);
            }
        }
    }

    /**
     * The dialog receives the shared gameVerList. Its callback only replaces the text, and the id
     * it passes is not used.
     */
    private void showGameVerDialog() {
        GameVerDialog dialog = new GameVerDialog(this);
        dialog.show();
        dialog.setGameVers(gameVerList);
        dialog.setOnGameVerSelectedListener((gameVer, id) -> setGameVerText(gameVer, id));
    }

    void setGameVerText(String gameVer, int id) {
        gameVerTextView.setText(gameVer);
    }

    /**
     * Same pattern as the game-version dialog. The callback sets only the text, so the ids that
     * get submitted depend on the selected flags in tagList.
     */
    private void showTagDialog() {
        TagDialog dialog = new TagDialog(this);
        dialog.show();
        dialog.setTags(tagList);
        dialog.setOnTagSelectedListener((tagText, tagId) -> setTagText(tagText, tagId));
    }

    void setTagText(String tagText, int tagId) {
        tagTextView.setText(tagText);
    }

    private void loadImageInto(String url, ImageView targetImageView) {
        Picasso.with(this).load(url).into(targetImageView);
    }

    /**
     * Clears every selected flag, then marks each listed name that matches an entry. Every listed
     * name is kept in the result, matched or not. For example, ["1.0","1.1"] builds ",1.0,1.1" and
     * returns "1.0,1.1", and a split of an empty string, [""], builds "," and returns "".
     */
    private String selectGameVers(String[] gameVers) {
        for (int i = 0; i < gameVerList.size(); i++) {
            gameVerList.get(i).selected = false;
        }

        String tags = "";
        for (String tag : gameVers) {
            for (int i = 0; i < gameVerList.size(); i++) {
                if (StringUtils.equals(gameVerList.get(i).name, tag)) {
                    gameVerList.get(i).selected = true;
                }
            }
            tags += "," + tag;
        }
        return tags.equals("") ? tags : tags.substring(1, tags.length());
    }

    /**
     * Converts stored ids to display names. Only ids that match a tagList entry appear, so "3,7"
     * with only 3 known as "PvP" returns "PvP". An id repeated in the input is appended again, but
     * its flag is simply set twice.
     */
    private String selectTagIds(String[] tagIds) {
        for (int i = 0; i < tagList.size(); i++) {
            tagList.get(i).selected = false;
        }

        String tags = "";
        for (String tagId : tagIds) {
            if (tagId.isEmpty()) {
                continue;
            }
            for (int i = 0; i < tagList.size(); i++) {
                if (tagList.get(i).id == Integer.parseInt(tagId)) {
                    tagList.get(i).selected = true;
                    tags += "," + tagList.get(i).name;
                }
            }
        }
        return tags.equals("") ? tags : tags.substring(1, tags.length());
    }

    /**
     * Each clickable view gets its own ButtonClickListener instance. The listener holds no state
     * and dispatches on the view id, so the instances behave the same.
     */
    private void bindViews() {
        serverNameTextView = (TextView) findViewById(R.id.server_name_tv);
        serverImgTextView = (TextView) findViewById(R.id.server_img_tv);
        descTextView = (TextView) findViewById(R.id.desc_tv);
        
        serverAddrTextView = (TextView) findViewById(R.id.server_addr_textview);
        portTextView = (TextView) findViewById(R.id.port_textview);
        gameVerView = (TextView) findViewById(R.id.game_ver_view);
        withdrawBtn = (TextView) findViewById(R.id.withdraw_btn);
        urgentBtn = (TextView) findViewById(R.id.urgent_btn);
        editTipTextView = (TextView) findViewById(R.id.edit_tip_textview);
        backBtn = (Button) findViewById(R.id.back_btn);
        image1View = (ImageView) findViewById(R.id.imageview1);
        image2View = (ImageView) findViewById(R.id.imageview2);
        image3View = (ImageView) findViewById(R.id.imageview3);
        image4View = (ImageView) findViewById(R.id.imageview4);
        serverNameEdit = (EditText) findViewById(R.id.server_name_edit);
        serverAddrEdit = (EditText) findViewById(R.id.server_addr_edit);
        portEdit = (EditText) findViewById(R.id.port_edit);
        maxPlayerEdit = (EditText) findViewById(R.id.max_player_edit);
        gameVerTextView = (TextView) findViewById(R.id.game_ver_textview);
        tagTextView = (TextView) findViewById(R.id.tag_textview);
        descEdit = (EditText) findViewById(R.id.desc_edit);
        authorEdit = (EditText) findViewById(R.id.auth_name_edit);
        contractEdit = (EditText) findViewById(R.id.contract_edit);
        qqGroupEdit = (EditText) findViewById(R.id.qq_group_edit);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);

        urgentBtn.setOnClickListener(new ButtonClickListener());
        withdrawBtn.setOnClickListener(new ButtonClickListener());
        gameVerTextView.setOnClickListener(new ButtonClickListener());
        tagTextView.setOnClickListener(new ButtonClickListener());

        image1View.setOnClickListener(new ButtonClickListener());
        image2View.setOnClickListener(new ButtonClickListener());
        image3View.setOnClickListener(new ButtonClickListener());
        image4View.setOnClickListener(new ButtonClickListener());

        backBtn.setOnClickListener(new ButtonClickListener());
        confirmBtn.setOnClickListener(new ButtonClickListener());
    }

    /**
     * Routes clicks by view id. The four picture slots share one case, which stores the slot id
     * before leaving for the gallery because the result arrives later in onActivityResult.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    exitToManager();
                    break;

                case R.id.confirm_btn:
                    validateForm();
                    break;

                case R.id.urgent_btn:
                    enableUrgentMode();
                    break;

                case R.id.withdraw_btn:
                    withdrawModify();
                    break;

                case R.id.imageview1:
                case R.id.imageview2:
                case R.id.imageview3:
                case R.id.imageview4:
                    pickedImageId = v.getId();

                    startActivityForResult(pickIntent(), 1);
                    break;

                case R.id.game_ver_textview:
                    showGameVerDialog();
                    break;

                case R.id.tag_textview:
                    showTagDialog();
                    break;
            }
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing MyServerManagerActivity in the task and removes
     * the activities above it, and finish then closes this screen.
     */
    private void exitToManager() {
        Intent intent = new Intent(this, MyServerManagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Asks the server to undo the pending modification for this server id. Results are delivered
     * on the main thread, and cancelling the loading dialog cancels the subscription, so no
     * callback then reaches this screen. The subscription is also registered through
     * addSubscription.
     */
    private void withdrawModify() {
        Subscription subscription = UndoServerModifyApi.undoModify(AccountManager.getInstance().getToken(), serverInfo.getServerId()) //
                .observeOn(AndroidSchedulers.mainThread()) //
                .subscribe(res -> onWithdrawResult(res), e -> onWithdrawError(e));
        getLoadingDialog().showLoading(getString(R.string.committing) //
                , LoadingStyles.get(2) //
                , dialogInterface -> SubscriptionUtil.cancelSubscription(subscription));
        addSubscription(subscription);
    }

    void onWithdrawError(Throwable e) {
        // Passes code 500, which showError treats as a plain toast rather than a dialog.
        showError(getString(R.string.commit_data_fail), 500);
        getLoadingDialog().hide();
    }

    /**
     * A non-200 code shows the message, but any returned entity is still applied. That resets
     * specialWay to 0 and re-renders the form and status from the new entity; fillForm reloads the
     * pictures from its snapshots.
     */
    private void onWithdrawResult(UndoServerModifyRes res) {
        getLoadingDialog().hide();
        if (res.getCode() != 200) {
            showError(res.getMsg(), res.getCode());
        }
        if (res.data != null) {
            specialWay = 0;
            serverInfo = res.data;
            fillForm();
            updateByModifyStatus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the gallery pick. Null data, such as a cancelled pick, skips the crop.
        // Request 2 is the crop, which leads into the upload of the file named by imageFileName.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    startCrop(data.getData());
                }
                break;
            case 2:
                uploadPickedImage();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片
     * Uploads imageDir/fileName as the form's picture of slot nPosition (1..4), shown in view; the
     * apply steps upload theirs through it too.
     */
    static void uploadImage(final BaseActivity activity, final File imageDir, final String fileName,
                            final ImageView view, final int nPosition) {
        HjBs2Uploader uploader = new HjBs2Uploader(new HjBs2Uploader.OnUploadHandler() {

            @Override
            public void onCompleted(String url) {
                // The view shows the local cropped file rather than downloading the uploaded URL
                // again.
                File path = new File(imageDir, fileName);
                Picasso.with(activity).load(path).into(view);
                ApplyServerInfoManager applyManager = ApplyServerInfoManager.getInstance();
                // The existing entry for this position is removed before the new one is saved, so
                // re-uploading a slot replaces its URL. The stored address is the base URL, which
                // a "bs2.download.url" system property can override, followed by "/" and the
                // returned path.
                applyManager.removeExitImageUrl(nPosition);
                BaseObjectInfo objectInfo = new BaseObjectInfo();
                objectInfo.setId(nPosition);
                objectInfo.setName(System.getProperty("bs2.download.url", "http://mconlinepicture.bs2dl.huanjuyun.com") + "/" + url);
                applyManager.saveFileName(objectInfo);
                activity.getLoadingDialog().hide();
            }

            @Override
            public void onProgress(long uploaded, long totalSize, double speed) {
                // This runs on every progress callback and re-shows the loading dialog each time.
                // No cancel listener is passed, so the upload cannot be cancelled from the dialog.
                activity.getLoadingDialog().showLoading(activity.getString(R.string.uploading_tip) //
                        , LoadingStyles.get(2) //
                        , null);
            }

            @Override
            public void onFailure(String message) {
                activity.getLoadingDialog().hide();
                // The slot's entry is left as it was, so the previous picture URL stays in place
                // for submission.
                ToastUtils.showShort(R.string.uplaod_image_fail);
            }
        });
        uploader.uploadPicture(fileName);
    }

    /**
     * Maps the remembered slot id to its view and its position 1..4. These positions match the ids
     * fillForm gives to existing snapshots.
     */
    private void uploadPickedImage() {
        ImageView imageView = null;
        int fileId = -1;
        if (pickedImageId == R.id.imageview1) {
            imageView = image1View;
            fileId = 1;
        } else if (pickedImageId == R.id.imageview2) {
            imageView = image2View;
            fileId = 2;
        } else if (pickedImageId == R.id.imageview3) {
            imageView = image3View;
            fileId = 3;
        } else if (pickedImageId == R.id.imageview4) {
            imageView = image4View;
            fileId = 4;
        }
        uploadImage(this, imageDir, imageFileName, imageView, fileId);
    }

    /**
     * The form's picture addresses joined by commas, in slot order; the apply steps send theirs
     * the same way.
     */
    static String snapshotsOf(ApplyServerInfoManager applyManager) {
        String snapshots = "";
        String result = "";

        applyManager.sortId();
        for (int i = 0; i < applyManager.getFileList().size(); i++) {
            BaseObjectInfo objectInfo = (BaseObjectInfo) applyManager.getFileList().get(i);
            result += objectInfo.getName() + ",";
        }
        // Drops the trailing comma, e.g. "a.jpg,b.jpg," becomes "a.jpg,b.jpg". Both callers have
        // already required at least one file, so result is never empty here.
        snapshots = result.substring(0, result.length() - 1);
        return snapshots;
    }

    /** Picks a picture from the gallery, as the apply steps do too. */
    static Intent pickIntent() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return pickIntent;
    }

    /**
     * Crops into a new file under imageDir; imageFileName is set here and later read by the upload
     * and its completion callback.
     */
    private void startCrop(Uri uri) {
        // A new file name is generated from the user id for each crop. The crop writes to that
        // file under imageDir, and request code 2 brings control back to onActivityResult.
        imageFileName = FileUtils.generateFileName(AccountManager.getInstance().getUserId());
        startActivityForResult(cropIntent(uri, new File(imageDir, imageFileName)), 2);
    }

    /** Crops to 16:9 at 320x180 JPEG into output, as the apply steps do too. */
    static Intent cropIntent(Uri uri, File output) {
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 180);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With "return-data" set to false, the cropped image goes to the EXTRA_OUTPUT file instead
        // of the result intent. That is why the upload reads from imageDir and not from the
        // returned data.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        return intent;
    }


    /**
     * Checks run in a fixed order and stop at the first failure, so only one tip appears at a
     * time. Passing every check does not submit the form: it starts a host resolution whose answer
     * reaches messageHandler. A true return means that resolution was started.
     */
    private boolean validateForm() {
        boolean isValid = false;

        if (!FriendUtil.isNetworkAvailable(this)) {
            ToastUtils.showShort(R.string.no_net_error_tip);
        } else if (serverNameEdit.getText().toString().equals("")) {
            ToastUtils.showShort(R.string.server_name_tip);
        } else if (serverAddrEdit.getText().toString().equals("")) {
            ToastUtils.showShort(R.string.server_addr_tip);
        } else if (portEdit.getText().toString().equals("")) {
            ToastUtils.showShort(R.string.server_port_tip);
        } else if (maxPlayerEdit.getText().toString().equals("")) {
            ToastUtils.showShort(R.string.server_max_player_tip);
        } else if (gameVerTextView.getText().toString().equals("")) {
            ToastUtils.showShort(R.string.server_game_ver_tip);
        } else if (tagTextView.getText().toString().equals("")) {
            ToastUtils.showShort(R.string.server_game_tag_tip);
        } else if (descEdit.getText().toString().equals("")) {
            ToastUtils.showShort(R.string.server_desc_tip);
        } else if (applyManager.getFileList().size() == 0) {
            ToastUtils.showShort(R.string.server_image_tip);
        } else if (authorEdit.getText().toString().equals("")) {
            ToastUtils.showShort(R.string.input_author_tip);
        } else if (contractEdit.getText().toString().equals("")) {
            ToastUtils.showShort(R.string.input_contract_tip);
        } else if (qqGroupEdit.getText().toString().equals("")) {
            ToastUtils.showShort(R.string.input_qq_group_tip);
        } else if (!canSubmit) {
            ToastUtils.showShort(R.string.frequent_tip);
        } else {
            // 地址检查结果通过 messageHandler 返回
            FriendUtil.resolveHost(serverAddrEdit.getText().toString(), messageHandler);
            isValid = true;
        }

        return isValid;
    }

    private void submitModify() {
        // The apply and server ids come from the loaded entity, so the request targets the same
        // record that was displayed.
        applyManager.applyId = serverInfo.getApplyId();
        applyManager.serverId = serverInfo.getServerId();
        applyManager.token = AccountManager.getInstance().getToken();
        applyManager.name = serverNameEdit.getText().toString();
        applyManager.host = serverAddrEdit.getText().toString();
        // validateForm only checks that the port and max-player fields are non-empty, so a
        // non-numeric or out-of-range value is reported here and nothing is submitted.
        try {
            applyManager.port = Integer.parseInt(portEdit.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtils.showShort(R.string.server_port_tip);
            return;
        }
        try {
            applyManager.maxPlayer = Integer.parseInt(maxPlayerEdit.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtils.showShort(R.string.server_max_player_tip);
            return;
        }
        applyManager.gameVer = gameVerTextView.getText().toString();
        applyManager.description = descEdit.getText().toString();
        // Tag ids come from the selected flags in tagList, while gameVer is taken straight from
        // the displayed text.
        applyManager.tagIds = joinTagIds();
        applyManager.author = authorEdit.getText().toString();
        applyManager.contract = contractEdit.getText().toString();
        applyManager.qq = qqGroupEdit.getText().toString();
        applyManager.specialway = specialWay;
        // Every field is written into the manager before the comparison, because isFormChanged
        // reads the new values from there.
        applyManager.snapshots = snapshotsOf(applyManager);

        // An unchanged form sends nothing and leaves canSubmit true, so the user can edit and
        // confirm again at once.
        if (!isFormChanged()) {
            ToastUtils.show(getString(R.string.info_no_change_text));
        } else {
            Subscription subscription = ServerModifyApi.modifyServer(applyManager) //
                    .observeOn(AndroidSchedulers.mainThread()) //
                    .subscribe(res -> onSubmitResult(res), e -> onSubmitError(e));
            getLoadingDialog().showLoading(getString(R.string.committing) //
                    , LoadingStyles.get(2) //
                    , dialogInterface -> SubscriptionUtil.cancelSubscription(subscription));
            addSubscription(subscription);

            // Blocks a second submission until message 300 arrives 2000 ms later and sets
            // canSubmit back to true.
            canSubmit = false;
            messageHandler.sendEmptyMessageDelayed(300, 2000);
        }
    }

    void onSubmitError(Throwable e) {
        showError(getString(R.string.commit_data_fail), 500);
        getLoadingDialog().hide();
    }

    /**
     * Compares each submitted field with the loaded entity, using null-safe StringUtils.equals for
     * strings. Comparison is by exact text, so stored tags "7,3" against joined "3,7" count as a
     * change.
     */
    private boolean isFormChanged() {
        return !(StringUtils.equals(applyManager.name, serverInfo.getName())
                && StringUtils.equals(applyManager.host, serverInfo.getHost())
                && applyManager.port == serverInfo.getPort()
                && applyManager.maxPlayer == serverInfo.getMaxPlayerCnt()
                && StringUtils.equals(applyManager.gameVer, serverInfo.getGameVer())
                && StringUtils.equals(applyManager.description, serverInfo.getDescription())
                && StringUtils.equals(applyManager.tagIds, serverInfo.getTagIds())
                && StringUtils.equals(applyManager.author, serverInfo.getAuthor())
                && StringUtils.equals(applyManager.contract, serverInfo.getContract())
                && StringUtils.equals(applyManager.qq, serverInfo.getQq())
                && StringUtils.equals(applyManager.snapshots, serverInfo.getSnapshots()));
    }

    /**
     * dispatchMessage is overridden, and super runs first so any posted callback or handleMessage
     * still runs. Messages other than 300 are expected to carry the resolved address as a String
     * in obj.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message message) {
            super.dispatchMessage(message);
            // 300: 提交间隔结束，其余消息为地址检查结果
            if (message.what == 300) {
                canSubmit = true;
            } else {
                if (!FriendUtil.isValidAddress((String) message.obj)) {
                    ToastUtils.showShort(R.string.server_address_error_tip2);
                } else {
                    submitModify();
                }
            }
        }
    };

    /**
     * On success, the dialog cannot be dismissed by touching outside or by back, so the user must
     * confirm, which returns to the manager screen. Any other code goes to showError with the
     * server's message.
     */
    private void onSubmitResult(BaseRes res) {
        getLoadingDialog().hide();

        if (res.getCode() == 200) {
            DialogBuilder dialog = new DialogBuilder(this);
            dialog.setStyle(1);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setTitleText(getString(R.string.commit_data_success));
            dialog.setMessage(res.getMsg());
            dialog.setConfirmText(getString(R.string.confirm_base));
            dialog.setOnConfirmListener(view -> finishToManager());
            dialog.show();
        } else {
            showError(res.getMsg(), res.getCode());
        }
    }

    /**
     * Does the same as exitToManager; it is the target of the success dialog's confirm.
     */
    void finishToManager() {
        Intent intent = new Intent(this, MyServerManagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Only code 501 gets a modal dialog; any other code, including the 500 used for network
     * errors, shows a toast.
     */
    private void showError(String error, int errCode) {
        getLoadingDialog().hide();
        if (errCode == 501) {
            new DialogBuilder(this) //
                    .setStyle(1) //
                    .setTitleText(getString(R.string.tip_text)) //
                    .setMessage(error) //
                    .setConfirmText(getString(R.string.confirm_base)) //
                    .show();
        } else {
            ToastUtils.show(error);
        }
    }

    /**
     * Joins the ids of selected entries in list order. For example, selected ids 3 and 7 give
     * ",3,7", which returns "3,7", and no selection returns "".
     */
    private String joinTagIds() {
        String tagIds = "";
        for (int i = 0; i < tagList.size(); i++) {
            tagIds = tagList.get(i).selected ? tagIds + "," + tagList.get(i).id : tagIds;
        }
        return tagIds.equals("") ? tagIds : tagIds.substring(1, tagIds.length());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the manager screen, and the event is still passed on to super
        // afterwards.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exitToManager();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared manager when this screen is destroyed, after the base class has done
        // its own teardown.
        applyManager.release();
    }
}
