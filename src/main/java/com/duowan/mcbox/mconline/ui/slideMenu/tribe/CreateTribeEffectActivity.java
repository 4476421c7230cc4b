/*
 * Second step of creating a tribe: the user picks a type and tags, writes a description and
 * confirms a city. These are stored in the shared TribeCreateData draft next to the name and icon
 * URL from step one. The type and tag lists are built into the draft and shown in two grids whose
 * adapters get those lists. The shown city comes from the draft, else a cached value, and a
 * network lookup updates the cache. Submit sends the draft to the server and opens the finish
 * page; back saves the description and returns to step one.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.TribeTagAdapter;
import com.duowan.mcbox.zaltalix.bean.TagItem;
import com.duowan.mcbox.mconline.bean.TribeCreateData;
import com.duowan.mcbox.zaltalix.ui.city.CityActivity;
import com.duowan.mcbox.zaltalix.view.CustomGridView;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.GetCityRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.TribeBaseInfoRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.config.TagUtils;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.mconline.core.retrofit.CityApi;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.tribe.TribeHelper;
import com.duowan.mconline.core.util.LoadingStyles;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;

/**
 * 创建部落第二个页面
 *
 */
public class CreateTribeEffectActivity extends BaseActivity {
    /* 区域 */
    private CustomGridView tribeTypeGrid = null;
    private CustomGridView tribeTagGrid = null;
    private TextView tagDescText = null;
    private EditText tribeDescEdit = null;
    private TextView descTitleText = null;

    private TextView cityText;

    private Button switchCityButton;

    /* 数据处理 */
    private TribeCreateData tribeData = TribeCreateData
            .getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createtribe_effect);
        initViews();
        loadTagsAndTypes();
        loadCity();
    }

    /**
     * A city already in the draft wins, and no lookup runs. Otherwise a cached city is shown at
     * once and a network lookup still runs, with its subscription registered through
     * addSubscription.
     */
    private void loadCity() {
        if (!tribeData.city.equals("")){
            showCity(tribeData.city);
        }
        else {
            if (!McboxKeyProvider.getCity().equals("")){
                showCity(McboxKeyProvider.getCity());
            }
            final Subscription subscription = CityApi.getCity()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onCityLoaded, Throwable::printStackTrace);
            addSubscription(subscription);
        }
    }

    /**
     * Only code 0 counts as success. The city is cached, but shown only while autoLocate is on, so
     * a city picked by hand is not replaced.
     */
    private void onCityLoaded(GetCityRsp getCityRsp){
        if (getCityRsp.code == 0){
            McboxKeyProvider.setCity(getCityRsp.data.city);
            if (tribeData.autoLocate){
                showCity(getCityRsp.data.city);
            }
        }
    }

    /**
     * Adds the auto-location mark when autoLocate is set, and always writes the city back into the
     * draft, which is the value submitTribe sends.
     */
    private void showCity(String city){
        if (tribeData.autoLocate){
            cityText.setText(city + "（自动定位）");
        }
        else {
            cityText.setText(city);
        }

        cityText.setTextColor(getResources().getColor(R.color.tribe_search_type_default));
        tribeData.city = city;
    }

    private void initViews() {
        switchCityButton = (Button) findViewById(R.id.switch_city_btn);
        cityText = (TextView) findViewById(R.id.city_tv);

        descTitleText = (TextView) findViewById(R.id.tribe_desc_title_tv);
        tagDescText = (TextView) findViewById(R.id.tag_desc_tv);
        tribeDescEdit = (EditText) findViewById(R.id.tribe_desc_edv);
        Button backBtn = (Button) findViewById(R.id.back_btn);
        Button nextBtn = (Button) findViewById(R.id.next_btn);
        tribeTypeGrid = (CustomGridView) findViewById(R.id.tribe_type_gridview);
        tribeTagGrid = (CustomGridView) findViewById(R.id.tribe_tag_gridview);
        // Both counters start at zero. The tag count is updated by the adapter listener and the
        // description count by descWatcher.
        tagDescText.setText(Html.fromHtml(String.format(this.getString(R.string.select_tribe_tag_text),0)));
        descTitleText.setText(Html.fromHtml(String.format(this.getString(R.string.tribe_desc_title_text),0)));
        nextBtn.setOnClickListener(this::onNextClick);
        backBtn.setOnClickListener(this::onBackClick);
        tribeDescEdit.addTextChangedListener(descWatcher);

        switchCityButton.setOnClickListener(this::onSwitchCityClick);
    }

    void onNextClick(View v){
        if (checkInput()) {
            submitTribe();
        }
    }

    void onBackClick(View v){
        backToCreate();
    }

    /**
     * Passes the current city to the city picker under request code 3.
     */
    void onSwitchCityClick(View v){
        startActivityForResult(new Intent(this, CityActivity.class)
                .putExtra("city", tribeData.city), 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 3 with RESULT_OK (-1) is handled. A non-empty result turns autoLocate off
        // before it is shown, so later lookups leave the picked city in place.
        if (3 == requestCode){
            if (-1 == resultCode){
                String city = data.getStringExtra("result");
                if (!StringUtils.equals(city, "")){
                    tribeData.autoLocate = false;
                    showCity(city);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each list is filled only when empty, so items built earlier survive a trip back to step one
     * and forward again through the singleton draft.
     */
    private void loadTagsAndTypes() {

        if (tribeData.typeItems.size() == 0){
            Map<Integer, String> tagMap = TagUtils.getInstance().getTypeMap();
            Iterator i = tagMap.keySet().iterator();
            for (; i.hasNext();){
                // Type ids come from the map keys, in the iteration order of the map TagUtils
                // returns.
                int key = (Integer)i.next();
                TagItem tag = new TagItem();
                tag.name = tagMap.get(key);
                tag.id = key;
                tribeData.typeItems.add(tag);
            }
        }

        if (tribeData.tagItems.size() == 0) {
            List<String> types = TagUtils.getInstance().getTagList();
            for (int i = 0; i < types.size(); i++) {
                TagItem type = new TagItem();
                type.name = types.get(i);
                // Preset tags all carry id 0, unlike types, which keep their map key. One custom
                // item is added after them.
                type.id = 0;
                tribeData.tagItems.add(type);
            }
            TagItem type = new TagItem();
            type.custom = true;
            tribeData.tagItems.add(type);
        }
        if (!tribeData.desc.equals("")) {
            tribeDescEdit.setText(tribeData.desc);
        }

        // If the draft already has more than 4 selected tags or more than 1 selected type, a tip
        // is shown and neither grid gets an adapter.
        if (tribeData.getSelectedTagCount() > 4){
            ToastUtils.showText(getString(R.string.tribe_select_tag_tip));
        }
        else if (tribeData.getSelectedTypeCount() > 1) {
            ToastUtils.showText(getString(R.string.tribe_select_type_tip));
        } else {
            // The last argument is 1 for the type adapter and 0 for the tag adapter. Only the tag
            // adapter gets a count listener.
            TribeTagAdapter dbType = new TribeTagAdapter(this, tribeData.typeItems,
                    1);
            TribeTagAdapter dbTag = new TribeTagAdapter(this, tribeData.tagItems, 0);
            tribeTypeGrid.setAdapter(dbType);
            tribeTagGrid.setAdapter(dbTag);

            dbTag.setOnSelectCountChangeListener(this::updateTagCount);
        }
    }

    void updateTagCount(int count){
        tagDescText.setText(Html.fromHtml(String.format(this.getString(R.string.select_tribe_tag_text),count)));
    }

    /**
     * Needs at least one selected type, at least one selected tag and a description that is not
     * blank after trimming, checked in that order. The description is stored untrimmed.
     */
    private boolean checkInput() {
        boolean result = false;
        if (tribeData.getSelectedTypeCount() == 0) {
            ToastUtils.showText(getString(R.string.select_tribe_tip));
        } else if (tribeData.getSelectedTagCount() == 0) {
            ToastUtils.showText(getString(R.string.select_tribe_tag_tip));
        } else {
            String descStr = tribeDescEdit.getText().toString();
            if (descStr.equals("") || descStr.trim().equals(""))
            {
                ToastUtils.showText(getString(R.string.input_tribe_desc_tip));
            } else {
                tribeData.desc = tribeDescEdit.getText().toString();
                result = true;
            }
        }
        return result;
    }

    /**
     * 监听部落描述输入框字数变化
     */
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
            // Recounts the whole field's length after every edit and shows it through the
            // HTML-formatted title string.
            descTitleText.setText(Html.fromHtml(String.format(
                    CreateTribeEffectActivity.this
                            .getString(R.string.tribe_desc_title_text), tribeDescEdit.getText()
                            .toString().length())));
        }
    };

    /**
     * Sends the name, icon URL, description, selected type, tags and city from the draft. The
     * loading dialog's callback cancels this subscription, and it is also registered through
     * addSubscription.
     */
    private void submitTribe() {
        final Subscription subscription = ServerApi
                .createTribe(tribeData.name, tribeData.iconUrl, tribeData.desc,
                        tribeData.getSelectedType(), tribeData.getSelectedTags(), tribeData.city)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSubmitSuccess, this::onSubmitError);
        String tip = getString(R.string.committing);
        getLoadingDialog().show(tip, LoadingStyles.of(2), dialog -> SubscriptionUtil.cancelSubscription(subscription));
        addSubscription(subscription);
    }

    /**
     * The response's group can be null; openFinishPage handles that case with an error toast.
     */
    void onSubmitSuccess(TribeBaseInfoRsp baseInfoRsp){
        getLoadingDialog().hide();
        openFinishPage(baseInfoRsp.group);
    }

    void onSubmitError(Throwable e){
        e.printStackTrace();
        getLoadingDialog().hide();
        showError(e.getMessage());
    }

    /**
     * A null group counts as failure and keeps the user on this page. On success the new tribe is
     * announced through TribeHelper, reported as a stat event, and passed as a parcelable under
     * "tribeInfo" to the finish page before this one closes.
     */
    private void openFinishPage(final TribeInfo groupInfo) {
        if (null == groupInfo) {
            ToastUtils.showText(getString(R.string.create_tribe_error));
        } else {
            TribeHelper.notifyTribeCreated();
            StatReporter.onEvent("create_tribe");
            Intent intent = new Intent(this, CreateTribeFinishActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("tribeInfo", groupInfo);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    private void showError(String errorMessage) {
        ToastUtils.showText(errorMessage);
    }

    /**
     * The back key saves the description and reopens step one first, then the default handling
     * runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToCreate();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the description is copied into the draft here. Step one is started again because it
     * finished itself when it opened this page.
     */
    private void backToCreate(){
        tribeData.desc = tribeDescEdit.getText()
                .toString();
        startActivity(new Intent(CreateTribeEffectActivity.this,
                CreateTribeActivity.class));
        finish();
    }

}
