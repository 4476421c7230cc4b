/*
 * Edits an existing tribe's name, icon, description, type, tags and city, sends the changes to the
 * server and mirrors them into the local tribe database. Form state lives in the shared
 * TribeEditData singleton. loadTagData fills the type and tag choices, and fillTribeInfo copies
 * the loaded tribe in and marks its selections. The grid adapters and click handlers then read and
 * change that same object until onDestroy clears it. Picking an icon chains activity results: a
 * gallery pick (request 1), a square crop into imageDir (request 2), then an upload that sets the
 * new icon URL; request 3 returns a chosen city. submitTribe validates the form, skips the network
 * call when nothing changed, and on success reports the changed fields before overwriting
 * tribeInfo and saving it.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.TribeTagAdapter;
import com.duowan.mcbox.zaltalix.bean.TagItem;
import com.duowan.mcbox.mconline.bean.TribeEditData;
import com.duowan.mcbox.zaltalix.ui.city.CityActivity;
import com.duowan.mcbox.mconline.ui.dialog.InputDialog;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.zaltalix.view.CustomGridView;
import com.duowan.mcbox.serverapi.TribeApi;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.config.TagUtils;
import com.duowan.mconline.core.model.BeOutGroup;
import com.duowan.mconline.core.session.CurrentTribe;
import com.duowan.mconline.core.hjyun.HjBs2Uploader;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.db.tribe.TribeDatabase;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class TribeModifyActivity extends BaseActivity {


    private ImageView tribeIconView = null;

    private RelativeLayout nameLayout = null;

    private RelativeLayout iconEditLayout = null;

    private TextView nameTv = null;

    private CustomGridView typeGridView = null;

    private CustomGridView tagGridView = null;

    private EditText descEdit = null;

    /**
     * File name of the cropped icon, set in cropImage before the crop starts and read again by
     * uploadIcon and its completion callback.
     */
    private String pictureName = "";

    /**
     * Shared directory where the crop activity writes its output and from which the uploaded image
     * is shown.
     */
    private File imageDir = new File(Environment.getExternalStorageDirectory(), "zaltalix/images");

    private TribeTagAdapter typeAdapter = null;

    private TribeTagAdapter tagAdapter = null;

    /**
     * Singleton shared with the adapters; its lists survive between screens until onDestroy calls
     * clear.
     */
    private TribeEditData editData = TribeEditData.getInstance();

    /**
     * Assigned in loadTribe during onCreate, so onDestroy can close it.
     */
    private TribeDatabase tribeApi = null;

    /**
     * Tribe as loaded, left unchanged until saveToRealm, so submit and reportModifications can
     * compare the edits against it.
     */
    private TribeInfo tribeInfo = null;

    private TextView tagDescTv = null;

    private TextView descTitleTv = null;

    private TextView illegalTv = null;

    private TextView cityTv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tribe_modify);
        // Registration lets onEventMainThread receive BeOutGroup events while this screen exists.
        EventBusHelper.register(this);

        // Order matters: adapters and views must exist before loadTagData binds them, and the
        // choice lists must be filled before loadTribe marks the tribe's selections in them.
        initAdapters();

        initViews();

        loadTagData();
        loadTribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database handle opened by TribeDatabase.getInstance in loadTribe.
        tribeApi.close();
        // Clearing the singleton keeps this tribe's selections and custom tags out of the next
        // edit screen.
        editData.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BeOutGroup event) {
       //T出群组！
        com.c.a.d_2.e(getClass().getName() + " 被T出群！");
        // Hands the event to the shared kicked-out handling, using the id and name of the tribe
        // stored in CurrentTribe.
        BoxDetailLauncher.handleKickedOut(this, CurrentTribe.getId(), CurrentTribe.getName(), event);
    }

    private void initAdapters(){
        // Both adapters are built over editData's lists, so entries added later in loadTagData and
        // fillTribeInfo reach them once notifyDataSetChanged runs.
        typeAdapter =  new TribeTagAdapter(this, editData.typeList, 1);
        tagAdapter = new TribeTagAdapter(this, editData.tagList, 0);
    }

    /**
     * 群失效相关处理
     *
     * */
    private void applyIllegalState(){
        // Only the value 1 locks the form; it then shows the notice and disables the icon, name,
        // grid and description controls, plus editing in both adapters.
        if(tribeInfo.getIllegal() == 1){
            illegalTv.setVisibility(View.VISIBLE);
            iconEditLayout.setEnabled(false);
            nameLayout.setEnabled(false);
            typeGridView.setEnabled(false);
            tagGridView.setEnabled(false);
            descEdit.setEnabled(false);
            tagAdapter.setEditable(false);
            typeAdapter.setEditable(false);
        }
    }

    private void initViews(){
        cityTv = (TextView) findViewById(R.id.city_tv);

        illegalTv =(TextView) findViewById(R.id.illegal_tv);

        descTitleTv =(TextView) findViewById(R.id.tribe_desc_title_tv);

        tagDescTv =(TextView) findViewById(R.id.tag_desc_tv);

        Button backBtn =(Button) findViewById(R.id.back_btn);

        Button confirmBtn =(Button) findViewById(R.id.confirm_btn);

        nameTv =(TextView) findViewById(R.id.tribe_name_tv);

        tribeIconView = (ImageView) findViewById(R.id.tribe_icon);
        nameLayout =(RelativeLayout) findViewById(R.id.tribe_name_edv);

        typeGridView =(CustomGridView) findViewById(R.id.tribe_type_gridview);

        tagGridView =(CustomGridView) findViewById(R.id.tribe_tag_gridview);

        descEdit =(EditText) findViewById(R.id.tribe_desc_edv);

        iconEditLayout =(RelativeLayout) findViewById(R.id.icon_edit_view);

        Button switchCityBtn =(Button)findViewById(R.id.switch_city_btn);

        nameLayout.setOnClickListener(new TribeClickListener());
        confirmBtn.setOnClickListener(new TribeClickListener());
        iconEditLayout.setOnClickListener(new TribeClickListener());
        backBtn.setOnClickListener(new TribeClickListener());
        switchCityBtn.setOnClickListener(new TribeClickListener());

        // Starts the description header at a count of 0; descWatcher updates it as text changes.
        descTitleTv.setText(Html.fromHtml(String.format(getString(R.string.tribe_desc_title_text),
                0)));

        descEdit.addTextChangedListener(descWatcher);

    }

    private TextWatcher descWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including the setText in fillTribeInfo, so the header
            // always shows the current length; for example, 12 typed characters give a count of
            // 12.
            descTitleTv.setText(Html.fromHtml(String.format(getString(R.string.tribe_desc_title_text),
                    descEdit.getText().toString().length())));

        }
    };


    private void loadTagData(){
        // Filled only when empty, because the singleton may still hold the lists from earlier.
        if(editData.typeList.size() == 0){
            Map<Integer,String> types =  TagUtils.getInstance().getTypeMap();
            for(Integer key : types.keySet()){
                TagItem t = new TagItem();
                t.name = types.get(key);
                t.id = key;
                editData.typeList.add(t);
            }
        }

        // Tags are plain names with id 0, which is why fillTribeInfo matches tags by name and
        // types by id.
        if(editData.tagList.size() == 0){
            List<String> tags =   TagUtils.getInstance().getTagList();
            for(int i = 0; i < tags.size(); i++) {
                TagItem t = new TagItem();
                t.name = tags.get(i);
                t.id = 0;
                editData.tagList.add(t);
            }
        }



        typeGridView.setAdapter(typeAdapter);
        tagGridView.setAdapter(tagAdapter);
        // The adapter reports the new selected count on each tag toggle so the header stays in
        // step.
        tagAdapter.setOnTagCountChangeListener(this::updateTagCount);


    }

    void updateTagCount(int count){
        tagDescTv.setText(Html.fromHtml(String.format(getString(R.string.select_tribe_tag_text),
                count)));
    }

    private class TribeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;

                case R.id.confirm_btn:
                    submitTribe();
                    break;

                case R.id.tribe_name_edv:
                    showNameDialog();
                    break;

                case R.id.switch_city_btn:
                    // Request 3 opens the city picker seeded with the current city;
                    // onActivityResult reads its "result" extra.
                    startActivityForResult(new Intent(TribeModifyActivity.this,CityActivity.class).putExtra("city",editData.city), 3);
                    break;

                case R.id.icon_edit_view:
                    try {
                        // Request 1 starts the icon chain: pick, then crop, then upload; any
                        // exception while starting the picker only shows a toast.
                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                                null);
                        intentFromGallery.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*"); // 打开相册
                        startActivityForResult(intentFromGallery, 1);

                    } catch (Exception e) {
                        ToastUtils.show(getString(R.string.sys_picture_error));
                    }
                    break;
                default:
                    break;


            }

        }
    }

    private void loadTribe(){
        // A missing extra gives id 0.
        long tribeId = getIntent().getLongExtra("tribeId",0);


        tribeApi = TribeDatabase.getInstance();

        // Results are delivered on the main thread because onTribeLoaded touches views; a failed
        // load only shows a toast.
        tribeApi.observeTribe(tribeId).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onTribeLoaded, this::onLoadError);

    }

    void onTribeLoaded(TribeInfo tribeInfoEntty){
        this.tribeInfo = tribeInfoEntty;
        fillTribeInfo();
        // After a null result fillTribeInfo has already shown the failure toast, and the illegal
        // state is skipped because it reads tribeInfo.
        if(tribeInfo != null){
            applyIllegalState();
        }

    }

    void onLoadError(Throwable error){
        ToastUtils.show(getString(R.string.get_tribe_info_fail));
    }

    private void fillTribeInfo(){
        if(tribeInfo == null){
            ToastUtils.show(getString(R.string.get_tribe_info_fail));
            return;
        }

        editData.name = tribeInfo.getName();
        editData.iconUrl = tribeInfo.getIcon();
        editData.description = tribeInfo.getDescription();

        nameTv.setText(tribeInfo.getName());
        descEdit.setText(tribeInfo.getDescription());

        // With no icon URL the view keeps its layout image; otherwise Picasso shows the default
        // avatar while loading and on error.
        if(!StringUtils.isEmpty(tribeInfo.getIcon())) {
            Picasso.with(this)
                    .load(tribeInfo.getIcon())
                    .placeholder(R.drawable.avatar_default_green)
                    .error(R.drawable.avatar_default_green)
                    .into(tribeIconView);
        }

        // An empty city leaves editData.city unset and shows a grey hint instead of a name.
        if(StringUtils.isEmpty(tribeInfo.getCity())){
            cityTv.setTextColor(getResources().getColor(R.color.rhui));
            cityTv.setText(R.string.select_city_tip);

        }else {
            editData.city = tribeInfo.getCity();
            cityTv.setTextColor(getResources().getColor(R.color.tribe_search_type_default));
            cityTv.setText(tribeInfo.getCity());

        }


        // An empty id string splits to [""], whose empty entry is skipped; Integer.parseInt throws
        // on any id that is not a number. Example: "3,7" gives types 3 and 7.
        String tpyes[] = tribeInfo.getTypeIds().split(",");
        String tags[] = tribeInfo.getTagIds().split(",");
        // For each known type, every id in the tribe's list is compared; a type is marked selected
        // when its id matches, for example id 7 against "3,7".
        for(int i = 0;i < editData.typeList.size();i++){
            for(String type : tpyes){
                if(type.isEmpty()){
                    continue;
                }
                int t = Integer.parseInt(type);
                if(editData.typeList.get(i).id == t){
                    editData.typeList.get(i).selected = true;


                }
            }
        }

        // The size is fixed before the loop, so custom tags appended below are not visited again
        // by the outer loop.
        final int count = editData.tagList.size();
        for (int i = 0; i < count; i++) {
            for(String tag : tags){
                if(StringUtils.equals(editData.tagList.get(i).name, tag)) {
                    editData.tagList.get(i).selected = true;
                }else if(!editData.containsTag(tag)){
                    TagItem t = new TagItem();
                    t.name = tag;
                    t.selected = true;
                    t.custom = true;
                    t.id = 0;
                    editData.tagList.add(t);

                }
            }
        }

        // Appends an add-button entry at the end of the tag list for creating more tags.
        TagItem addTemp = new TagItem();
        addTemp.addButton = true;
        editData.tagList.add(addTemp);

        // Redraws both grids with the selections marked above.
        typeAdapter.notifyDataSetChanged();
        tagAdapter.notifyDataSetChanged();

        tagDescTv.setText(Html.fromHtml(String.format(getString(R.string.select_tribe_tag_text),
                editData.getSelectedTagCount())));
    }


    private void showNameDialog(){
        // The dialog starts with the shown name and caps input at 21 characters; confirming only
        // updates nameTv, and the name is saved on submit.
        new InputDialog(this, nameTv.getText().toString())
                .setHint(getString(R.string.input_tribe_name_hint))
                .setMaxLength(21)
                .setOnConfirmListener(this::setTribeName)
                .show();
    }

    void setTribeName(String name){
        nameTv.setText(name);
    }

    private void submitTribe(){
        // Rejects an empty or whitespace-only name, such as "   ".
        if (StringUtils.isEmpty(nameTv.getText().toString())
                || nameTv.getText().toString().trim().equals("")) {
            ToastUtils.showRes(R.string.input_tribe_name_tip);
            return;
        }

        if (StringUtils.isEmpty(descEdit.getText().toString())
                || descEdit.getText().toString().trim().equals("")) {
            ToastUtils.show(getString(R.string.input_tribe_desc_tip));
            return;
        }

        // Tag and type ids come from editData's selections; an empty string means nothing is
        // selected.
        if(StringUtils.isEmpty(editData.getTagIds())){
            ToastUtils.show(getString(R.string.select_tribe_tag_tip));
            return;
        }

        if(StringUtils.isEmpty(editData.getTypeIds())){
            ToastUtils.show(getString(R.string.select_tribe_tip));
            return;
        }

        // At most 4 tags and exactly one type may be submitted; 5 tags or 2 types stop here with a
        // toast.
        if(editData.getSelectedTagCount() > 4){
            ToastUtils.show(getString(R.string.tribe_select_tag_tip));
            return;
        }

        if(editData.getSelectedTypeCount() > 1){
            ToastUtils.show(getString(R.string.tribe_select_type_tip));
            return;
        }



       // StringUtils.equals treats two nulls as equal, so an unset icon or city on both sides
       // counts as unchanged; if all six fields match, the screen closes without a server call.
       if(StringUtils.equals(nameTv.getText().toString(),tribeInfo.getName())
               && StringUtils.equals(descEdit.getText().toString(),tribeInfo.getDescription())
               && StringUtils.equals(editData.getTagIds(),tribeInfo.getTagIds())
               && StringUtils.equals(editData.getTypeIds(),tribeInfo.getTypeIds())
               && StringUtils.equals(editData.iconUrl,tribeInfo.getIcon())
               && StringUtils.equals(editData.city,tribeInfo.getCity())
               ){

           finish();

       }else{
           // Sends every field, changed or not; the result is delivered on the main thread to
           // onSaved or onSaveError.
           Subscription saveClick = TribeApi.modifyTribe(tribeInfo.getId(), nameTv
                   .getText().toString(),editData.iconUrl,
                   descEdit.getText().toString(),
                   editData.getTypeIds(),
                   editData.getTagIds(),
                   editData.city)
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribe(this::onSaved, this::onSaveError);
           // Cancelling the progress dialog cancels the pending request.
           getProgressDialog().show(getString(R.string.committing), LoadingStyles.of(2),
                   dialog -> SubscriptionUtil.cancelSubscription(saveClick));
           // Registered with the base activity along with its other subscriptions.
           addSubscription(saveClick);
       }

    }

    void onSaved(BaseRsp rsp){
        // Reporting runs before tribeInfo is overwritten, because it needs the old values.
        getProgressDialog().hide();

        reportModifications();
    }
    void onSaveError(Throwable error){
        getProgressDialog().hide();
        ToastUtils.show(error.getMessage());
    }

    /**
     * Events fire only after the server accepted the change, by comparing the old tribeInfo values
     * with the new ones. City changes are saved but not tracked. getIcon() may be null here.
     */
    private void reportModifications(){
        if(!tribeInfo.getName().equals(nameTv.getText().toString())){
            StatReporter.onEvent("tribe_name_modify");
        }

        if(!tribeInfo.getTypeIds().equals(editData.getTypeIds())){
            StatReporter.onEvent("tribe_type_modify");
        }


        if(!tribeInfo.getTagIds().equals(editData.getTagIds())){
            StatReporter.onEvent("tribe_tag_modify");
        }

        if(!tribeInfo.getDescription().equals(descEdit.getText().toString())){
            StatReporter.onEvent("tribe_desc_modify");
        }

        if(!StringUtils.equals(tribeInfo.getIcon(), editData.iconUrl)){
            StatReporter.onEvent("tribe_icon_modify");
        }

        // Must follow the comparisons above: saveToRealm overwrites tribeInfo with the edited
        // values, after which no change could be detected.
        tribeApi.executeTransaction(this::saveToRealm);
        finish();
    }

    void saveToRealm(TribeDatabase realm){
        tribeInfo.setName(nameTv.getText().toString());
        tribeInfo.setTypeIds(editData.getTypeIds());
        tribeInfo.setTagIds(editData.getTagIds());
        tribeInfo.setDescription(descEdit.getText().toString());
        tribeInfo.setIcon(editData.iconUrl);
        tribeInfo.setCity(editData.city);

        // Writes the updated tribe over its stored record, inside the transaction opened by
        // executeTransaction.
        realm.copyToRealmOrUpdate(tribeInfo);

    }

    private void uploadIcon(){
        // Uploads the cropped file named pictureName; the progress dialog stays up until
        // completion or failure hides it.
        new HjBs2Uploader(new HjBs2Uploader.OnUploadHandler() {
            @Override
            public void onCompleted(String objectName) {
                // Shows the local cropped file at once instead of fetching the uploaded copy.
                File output = new File(imageDir, pictureName);
                Picasso.with(TribeModifyActivity.this)
                        .load(output)
                        .into(tribeIconView);
                // The stored icon URL is the uploaded object name under a fixed CDN prefix; it
                // reaches the server only on submit.
                editData.iconUrl = "http://picture-cdn.example/" + objectName;
                getProgressDialog().hide();
            }

            @Override
            public void onProgress(long byteCount, long totalSize, double progress) {
                // Called on each progress update; it shows the uploading dialog with no cancel
                // action.
                getProgressDialog().show(getString(R.string.uploading_tip),LoadingStyles.of(2),null);
            }

            @Override
            public void onFailure(String obj) {
                // On failure editData.iconUrl keeps its previous value, so submit still sends the
                // old icon.
                getProgressDialog().hide();
                ToastUtils.showRes(R.string.uplaod_image_fail);
            }
        }).uploadPicture(pictureName);
    }

    private void cropImage(Uri uri) {

        // Asks a crop activity for a 1:1 image scaled to 400x400 JPEG.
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
        // With return-data false the result is written to the output file rather than returned in
        // the intent.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true); // no face detection

        // The name is built from the user id and kept in pictureName, so request 2 can upload the
        // same file.
        pictureName = FileUtils.buildImageName(AccountManager.getInstance().getUid());
        intent.putExtra("output", Uri.fromFile(new File(imageDir, pictureName)));

        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                           Intent intent) {
        switch (requestCode) {
            case 1:
                // A cancelled pick gives no intent, so the crop is skipped.
                if (intent != null) {
                    cropImage(intent.getData());
                }
                break;

            case 2:
                // Request 2 starts the upload whatever the resultCode is.
                uploadIcon();
                break;

            case 3:
                // Only RESULT_OK changes the city; an empty "result" keeps the current one. A
                // picked city clears cityFromLocation.
                if(Activity.RESULT_OK == resultCode){
                    String city = intent.getStringExtra("result");
                    if(!StringUtils.equals(city, "")){
                        editData.cityFromLocation = false;
                        editData.city = city;
                        cityTv.setText(city);
                    }
                }
                break;
            default:
                break;

        }

        // The base class also receives every result after the cases above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
