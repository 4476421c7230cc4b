/*
 * Shows a two-column medal wall for the user whose id arrives as the "boxId" extra, with an
 * overlay where that same user can activate or upgrade a medal. onCreate binds the views, sets up
 * the grid so header rows span both columns, then loadMedals asks MedalService for the list.
 * showMedals keeps the raw list in medals and gives the adapter a display list built from it. A
 * tapped cell fills the overlay through showMedalDetail, and the overlay button sends
 * reachAchievement. A 200 reply writes a new Achievement into the matching medal, rebuilds the
 * grid and redraws the overlay; Back or the close icon hides the overlay and turns its card back
 * to the first face.
 */
package com.duowan.mcbox.mconline.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.bean.MedalInfo;
import com.duowan.mcbox.serverapi.netgen.bean.MedalLevel;
import com.duowan.mcbox.serverapi.netgen.rsp.Achievement;
import com.duowan.mcbox.serverapi.netgen.rsp.ReachAchievementRsp;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.medal.MedalService;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.squareup.picasso.Picasso;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import rx.android.schedulers.AndroidSchedulers;

public class MedalActivity extends BaseActivity {
    /**
     * User id whose wall is shown, read from the intent with 0 as default. onBindViewHolder
     * compares it with the signed-in user id to decide whether cells open the detail overlay, and
     * loadMedals casts it to int for the request.
     */
    private long boxId;
    /**
     * Raw list from the last non-null load. onActivateSuccess searches it by id and rebuilds the
     * adapter's display list from it, so it stays null until showMedals has run once.
     */
    private List<MedalInfo> medals;
    private GridLayoutManager layoutManager;
    private MedalAdapter adapter;
    /**
     * Created in onCreate before the first loadMedals, which passes it along, and released in
     * onDestroy.
     */
    private MedalService medalService;

    private Button cancelButton;
    private TextView titleView;
    private RecyclerView medalList;
    private LoadingLayout loadingLayout;

    /**
     * Detail overlay over the grid: showMedalDetail makes it VISIBLE, and hideDetail makes it
     * INVISIBLE, which is the state onKeyDown tests for.
     */
    private RelativeLayout detailLayout;
    private TextView medalNameView;
    private TextView levelView;
    private ImageView detailIcon;
    private TextView medalDescView;
    private TextView medalPointView;
    private Button activateButton;

    private LinearLayout detailButtonLayout;
    private TextView requireDescView;
    private TextView introTitleView;
    private LinearLayout eventLevelLayout;
    private TextView eventLevelDescView;
    private LinearLayout levelLayout;
    private TextView bronzeDescView;
    private TextView silverDescView;
    private TextView goldDescView;

    private LinearLayout medalIntroLayout;

    private ImageView closeButton;

    private ImageView detailIconBg;

    /**
     * Two-faced detail card turned by onFlipClick and onIntroClick; resetFlipper returns it to
     * child 0 whenever the overlay is hidden.
     */
    private ViewFlipper medalFlipper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal);
        bindViews();
        setListeners();
        titleView.setText("勋章墙");
        layoutManager = new GridLayoutManager(this, 2);
        adapter = new MedalAdapter();
        // Header rows (TYPE_STATE) take both spans and medal cells take one. So a list header, A,
        // B, C, header, D lays out as a full-width header, then A|B, then C alone, then the second
        // header, then D.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == MedalAdapter.TYPE_STATE ? layoutManager.getSpanCount() : 1;
            }
        });
        medalList.setLayoutManager(layoutManager);
        // An empty list is set before the adapter is attached so getItemCount and getItemViewType
        // have a list to read before any load finishes.
        adapter.setData(new ArrayList<MedalInfo>());
        medalList.setAdapter(adapter);
        boxId = getIntent().getLongExtra("boxId", 0);
        // The service has to exist before loadMedals, which hands it to MedalService.loadMedals.
        medalService = MedalService.create(this);
        loadMedals();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        medalService.release();
    }

    private void setListeners() {
        loadingLayout.setOnRetryClickListener(this::onRetryClick);
        cancelButton.setOnClickListener(this::onCloseClick);
        closeButton.setOnClickListener(this::onHideDetailClick);
        // Setting even a null listener makes the overlay clickable, so taps on it are consumed
        // instead of falling through to the grid cells underneath.
        detailLayout.setOnClickListener(null);
        // Both the detail area and the intro area call showNext, so a tap on either face turns the
        // card to the other one.
        detailButtonLayout.setOnClickListener(this::onFlipClick);
        medalIntroLayout.setOnClickListener(this::onIntroClick);
    }

    void onRetryClick(View view) {
        loadMedals();
    }

    void onCloseClick(View view) {
        finish();
    }

    void onHideDetailClick(View view) {
        hideDetail();
    }

    void onFlipClick(View view) {
        medalFlipper.showNext();
    }

    void onIntroClick(View view) {
        medalFlipper.showNext();
    }

    /**
     * Back first closes an open overlay and consumes the key; only when the overlay is not VISIBLE
     * does Back reach the default handling and leave the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (detailLayout.getVisibility() == View.VISIBLE) {
                hideDetail();
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * The flipper is reset on every hide, so the next medal opened starts on its first face.
     */
    private void hideDetail() {
        detailLayout.setVisibility(View.INVISIBLE);
        resetFlipper();
    }

    private void bindViews() {
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        titleView = (TextView) findViewById(R.id.title);
        medalList = (RecyclerView) findViewById(R.id.rv_medal);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);
        detailLayout = (RelativeLayout) findViewById(R.id.rl_medal_detail);
        medalNameView = (TextView) findViewById(R.id.tv_medal_name);
        levelView = (TextView) findViewById(R.id.tv_level);
        detailIcon = (ImageView) findViewById(R.id.iv_medal_detail_icon);
        medalDescView = (TextView) findViewById(R.id.tv_Medal_desc);
        medalPointView = (TextView) findViewById(R.id.tv_medal_point);
        activateButton = (Button) findViewById(R.id.bt_activate);
        detailButtonLayout = (LinearLayout) findViewById(R.id.ll_medal_detail);
        requireDescView = (TextView) findViewById(R.id.tv_require_desc);
        introTitleView = (TextView) findViewById(R.id.tv_intro_medal_title);
        eventLevelLayout = (LinearLayout) findViewById(R.id.ll_event_level);
        eventLevelDescView = (TextView) findViewById(R.id.tv_event_level_desc);
        levelLayout = (LinearLayout) findViewById(R.id.ll_level);
        bronzeDescView = (TextView) findViewById(R.id.tv_bronze_desc);
        silverDescView = (TextView) findViewById(R.id.tv_silver_desc);
        goldDescView = (TextView) findViewById(R.id.tv_gold_desc);
        medalIntroLayout = (LinearLayout) findViewById(R.id.ll_medal_intro);
        closeButton = (ImageView) findViewById(R.id.close_btn);
        detailIconBg = (ImageView) findViewById(R.id.iv_medal_detail_icon_bg);
        medalFlipper = (ViewFlipper) findViewById(R.id.vf_medal);

        // The flip animations are set here once; resetFlipper removes them briefly and sets the
        // same pair again.
        medalFlipper.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        medalFlipper.setInAnimation(this, R.anim.grow_from_middle_horizontal);
        medalFlipper.setOutAnimation(this, R.anim.shrink_to_middle_horizontal);
    }

    /**
     * c() is called on the loading layout before each request, both on the first load and on
     * retry. The request's subscription goes through addSubscription, and its results arrive in
     * showMedals or onLoadError.
     */
    private void loadMedals() {
        loadingLayout.c();
        addSubscription(MedalService.loadMedals(this, (int) boxId, medalService, this::showMedals, this::onLoadError));
    }

    /**
     * A null list is ignored and d() is not called on the loading layout. A non-null list is kept
     * raw in medals while the adapter gets MedalService.buildDisplayList of it, which can add
     * header entries.
     */
    void showMedals(List<MedalInfo> medals) {
        if (medals != null) {
            this.medals = medals;
            adapter.setData(MedalService.buildDisplayList(this.medals));
            loadingLayout.d();
        }
    }

    /**
     * b() is called on the loading layout; its retry listener runs loadMedals again.
     */
    void onLoadError(Throwable e) {
        e.printStackTrace();
        loadingLayout.b();
    }

    /**
     * Without an achievement the first level's icon is used; otherwise the icon of level currentLv
     * is read at index currentLv - 1, and currentLv 0 falls back to index 0. For example,
     * currentLv 2 reads lvs[1], and currentLv 0 reads lvs[0].
     */
    private String getMedalIcon(MedalInfo medalInfo) {
        String icon;
        if (medalInfo.achievement == null) {
            icon = ((MedalLevel) medalInfo.getLvs().get(0)).getIcon();
        } else {
            icon = ((MedalLevel) medalInfo.getLvs().get(medalInfo.achievement.currentLv >= 1 ? medalInfo.achievement.currentLv - 1 : 0)).getIcon();
        }
        return icon;
    }

    /**
     * A medal with no achievement counts as 0 points.
     */
    private int getCurrentPoint(MedalInfo medalInfo) {
        return medalInfo.achievement == null ? 0 : medalInfo.achievement.currentPoint;
    }

    /**
     * Returns the points needed for the next level: index currentLv, capped at the last index.
     * Without an achievement it uses lvs[0]. For example, with 3 levels, currentLv 1 reads
     * lvs[1].point, and currentLv 3 is capped to lvs[2].point.
     */
    private int getTargetPoint(MedalInfo medal) {
        return medal.achievement == null ? ((MedalLevel) medal.getLvs().get(0)).getPoint() :
                ((MedalLevel) medal.getLvs().get(medal.achievement.currentLv >= medal.getLvs().size() ? medal.getLvs().size() - 1 : medal.achievement.currentLv)).getPoint();
    }

    /**
     * Fills every overlay field for one medal and then shows the overlay. Unachieved medals (state
     * false) get a grey look and at most an activate button, while achieved ones get a level tag,
     * a spinning background and activate or rise buttons. Type 1 medals never show points and use
     * the single-level event block instead of the three-level list.
     */
    private void showMedalDetail(MedalInfo medal) {
        StatReporter.event("look_up_medal").put("label", medal.getName()).send();
        // The icon is loaded before branching; the branches only change its colouring through
        // DisplayUtils.setColorful.
        Picasso.with(this).load(getMedalIcon(medal)).into(detailIcon);
        if (!medal.state) {
            levelView.setVisibility(View.GONE);
            // The overlay views are reused between medals, so a rotation started for an earlier
            // achieved medal is cleared here and the background hidden.
            detailIconBg.clearAnimation();
            detailIconBg.setVisibility(View.INVISIBLE);
            medalNameView.setTextColor(getResources().getColor(R.color.base_info_item_title_color));
            DisplayUtils.setColorful(detailIcon, false);
            // Only updateAble medals get a live red button, and its listener sends the activation
            // request. Otherwise the button shows the unActivate text with a grey background and a
            // null listener.
            if (medal.updateAble) {
                setActivateButton(R.string.activate, R.drawable.corner_radius5_red_select, true, view -> onMedalActivateClick(medal, view));
            } else {
                setActivateButton(R.string.unActivate, 0, false, null);
            }
            // Type 1 hides the point line; other types show current against target, for example 40
            // of 100 when currentLv is 0 and lvs[0] needs 100.
            if (medal.type == 1) {
                medalPointView.setVisibility(View.INVISIBLE);
            } else {
                medalPointView.setVisibility(View.VISIBLE);
                medalPointView.setText(String.format(getString(R.string.medal_point_achieve), getCurrentPoint(medal), getTargetPoint(medal)));
            }
        } else {
            // In this branch medal.achievement is read directly for the level tag and the button
            // choice below.
            setLevelView(medal.achievement.currentLv);
            // Starts the background rotation that the unachieved branch clears with
            // clearAnimation.
            BoxDetailLauncher.startRotation(detailIconBg, 6000L, 0.0F, 360.0F);
            medalNameView.setTextColor(Color.parseColor("#70a22f"));
            DisplayUtils.setColorful(detailIcon, true);
            if (medal.type == 1) {
                setActivateButton(R.string.activated, 0, false, null);
                medalPointView.setVisibility(View.INVISIBLE);
            } else {
                medalPointView.setVisibility(View.VISIBLE);
                if (medal.updateAble) {
                    // For an updateAble medal, level 0 gets the red activate button and any higher
                    // level gets the green rise button; all three end in requestActivate.
                    if (medal.achievement.currentLv == 0) {
                        setActivateButton(R.string.activate, R.drawable.corner_radius5_red_select, true, view -> onMedalStateClick(medal, view));
                    } else {
                        setActivateButton(R.string.rise_in_rank, R.drawable.corner_radius5_green_selector, true, view -> onMedalRiseClick(medal, view));
                    }
                } else {
                    // A medal that cannot be upgraded gets a disabled label by level: 0 gives
                    // unActivate, 1 gives activated, and 2 or more gives rised.
                    if (medal.achievement == null || medal.achievement.currentLv == 0) {
                        setActivateButton(R.string.unActivate, 0, false, null);
                    } else if (medal.achievement.currentLv == 1) {
                        setActivateButton(R.string.activated, 0, false, null);
                    } else {
                        setActivateButton(R.string.rised, 0, false, null);
                    }
                }
                // At the top level (currentLv equal to the number of levels, e.g. 3 of 3) there is
                // no further target, so the point line is hidden.
                if (medal.achievement.currentLv == medal.getLvs().size()) {
                    medalPointView.setVisibility(View.INVISIBLE);
                } else {
                    medalPointView.setVisibility(View.VISIBLE);
                    medalPointView.setText(String.format(getString(R.string.medal_point_achieve), getCurrentPoint(medal), getTargetPoint(medal)));
                }
            }
        }
        medalNameView.setText(medal.getName());
        medalDescView.setText(medal.getRequire());
        introTitleView.setText(medal.getName());
        requireDescView.setText(medal.getDesc());
        // Type 1 reads only lvs[0], shown in brackets. Other types read lvs[0] to lvs[2] into the
        // bronze, silver and gold lines, so they need at least three levels.
        if (medal.type == 1) {
            eventLevelLayout.setVisibility(View.VISIBLE);
            levelLayout.setVisibility(View.GONE);
            eventLevelDescView.setText(String.format("[%1$s]", ((MedalLevel) medal.getLvs().get(0)).getDesc()));
        } else {
            eventLevelLayout.setVisibility(View.GONE);
            levelLayout.setVisibility(View.VISIBLE);
            bronzeDescView.setText(String.format(getString(R.string.medal_level_desc), ((MedalLevel) medal.getLvs().get(0)).getDesc()));
            silverDescView.setText(String.format(getString(R.string.medal_level_desc), ((MedalLevel) medal.getLvs().get(1)).getDesc()));
            goldDescView.setText(String.format(getString(R.string.medal_level_desc), ((MedalLevel) medal.getLvs().get(2)).getDesc()));
        }
        // The overlay is made visible only after every field is set, and it stays visible across
        // the redraw done by onActivateSuccess.
        detailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The three button handlers send the same request; they differ only in which button state led
     * to them.
     */
    void onMedalStateClick(MedalInfo medalInfo, View view) {
        requestActivate(medalInfo.getId(), medalInfo.getName());
    }

    void onMedalRiseClick(MedalInfo medalInfo, View view) {
        requestActivate(medalInfo.getId(), medalInfo.getName());
    }

    void onMedalActivateClick(MedalInfo medalInfo, View view) {
        requestActivate(medalInfo.getId(), medalInfo.getName());
    }

    /**
     * Levels 1 to 3 map to the bronze, silver and gold tags; 0 and any other value hide the tag.
     */
    private void setLevelView(int level) {
        switch (level) {
            case 0:
                levelView.setVisibility(View.GONE);
                break;

            case 1:
                levelView.setVisibility(View.VISIBLE);
                levelView.setText(R.string.medal_bronze);
                levelView.setBackgroundResource(R.drawable.corner_radius5_medal_bronze_gb);
                break;

            case 2:
                levelView.setVisibility(View.VISIBLE);
                levelView.setText(R.string.medal_silver);
                levelView.setBackgroundResource(R.drawable.corner_radius5_medal_silver_gb);
                break;

            case 3:
                levelView.setVisibility(View.VISIBLE);
                levelView.setText(R.string.medal_gold);
                levelView.setBackgroundResource(R.drawable.corner_radius5_medal_gold_gb);
                break;

            default:
                levelView.setVisibility(View.GONE);
        }
    }

    /**
     * enable only chooses the background: disabled buttons always get the grey selector, and
     * bgResId is ignored. Passing a null listener replaces the previous medal's handler, so a
     * disabled button does nothing when pressed.
     */
    private void setActivateButton(int textResId, int bgResId, boolean enable, View.OnClickListener listener) {
        activateButton.setText(textResId);
        if (enable) {
            activateButton.setBackgroundResource(bgResId);
        } else {
            activateButton.setBackgroundResource(R.drawable.corner_radius5_grey_selector);
        }
        activateButton.setOnClickListener(listener);
    }

    /**
     * The reply is observed on the main thread because onActivateSuccess updates views. label is
     * carried through only for the stat event.
     */
    private void requestActivate(int id, String label) {
        ServerApi2.reachAchievement(id).observeOn(AndroidSchedulers.mainThread()).subscribe(rsp -> onActivateSuccess(label, id, rsp), this::onActivateError);
    }

    /**
     * Only code 200 counts as success; any other code and any stream error both show the
     * activate_error toast. On success the reply's level, points and time become a fresh
     * Achievement on the medal with this id, MedalService.updateAchievement is told, the grid is
     * rebuilt from the raw list, and the overlay is redrawn with the new state.
     */
    void onActivateSuccess(String label, int id, ReachAchievementRsp rsp) {
        if (rsp.code == 200) {
            StatReporter.event("get_medal").put("label", label).send();
            for (MedalInfo medal : medals) {
                if (medal.getId() == id) {
                    Achievement achievement = new Achievement();
                    achievement.currentLv = rsp.achieveLv;
                    achievement.currentPoint = rsp.achievePoint;
                    achievement.achieveAt = rsp.achieveAt;
                    medal.achievement = achievement;
                    MedalService.updateAchievement(medal, achievement);
                    adapter.setData(MedalService.buildDisplayList(medals));
                    adapter.notifyDataSetChanged();
                    showMedalDetail(medal);
                }
            }
        } else {
            ToastUtils.showToast(getString(R.string.activate_error));
        }
    }

    void onActivateError(Throwable e) {
        e.printStackTrace();
        ToastUtils.showToast(getString(R.string.activate_error));
    }

    /**
     * The animations are removed so the jump back to child 0 happens without a flip, then set
     * again so later taps still animate; nothing happens when child 0 is already shown.
     */
    private void resetFlipper() {
        if (medalFlipper.getDisplayedChild() != 0) {
            medalFlipper.setInAnimation(null);
            medalFlipper.setOutAnimation(null);
            medalFlipper.setDisplayedChild(0);
            medalFlipper.setInAnimation(this, R.anim.grow_from_middle_horizontal);
            medalFlipper.setOutAnimation(this, R.anim.shrink_to_middle_horizontal);
        }
    }

    /**
     * Holds the display list, which mixes header entries and medal entries; getItemViewType tells
     * them apart and the span lookup in onCreate depends on that.
     */
    class MedalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_MEDAL = 0;
        private static final int TYPE_STATE = 1;

        private List<MedalInfo> medals;

        private MedalAdapter() {
        }

        /**
         * Replaces the list reference and redraws every row.
         */
        void setData(List<MedalInfo> medals) {
            this.medals = medals;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(MedalActivity.this);

            switch (type) {
                case TYPE_MEDAL:
                    viewHolder = new MedalViewHolder(inflater.inflate(R.layout.item_medal, viewGroup, false));
                    break;

                case TYPE_STATE:
                    viewHolder = new StateViewHolder(inflater.inflate(R.layout.item_medal_state, viewGroup, false));
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MedalInfo medalInfo = medals.get(position);
            if (holder instanceof MedalViewHolder) {
                // Column index under 2 spans decides the margins. The left cell gets 12dp outside
                // and 6dp inside, and the right cell mirrors that, so the 6 + 6 gap between cells
                // equals the 12dp outer edges.
                final int spanIndex = layoutManager.getSpanSizeLookup().getSpanIndex(position, 2);
                RelativeLayout relativeLayout = ((MedalViewHolder) holder).layout;
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) relativeLayout.getLayoutParams();
                if (spanIndex == 0) {
                    lp.setMargins(DisplayUtils.dpToPx(MedalActivity.this, 12), DisplayUtils.dpToPx(MedalActivity.this, 6), DisplayUtils.dpToPx(MedalActivity.this, 6), DisplayUtils.dpToPx(MedalActivity.this, 6));
                }
                if (spanIndex == 1) {
                    lp.setMargins(DisplayUtils.dpToPx(MedalActivity.this, 6), DisplayUtils.dpToPx(MedalActivity.this, 6), DisplayUtils.dpToPx(MedalActivity.this, 12), DisplayUtils.dpToPx(MedalActivity.this, 6));
                }
                relativeLayout.setLayoutParams(lp);
                Picasso.with(MedalActivity.this).load(getMedalIcon(medalInfo)).into(((MedalViewHolder) holder).iconView);
                // Unachieved cells get a grey name and grey icon, with the activatable badge when
                // updateAble. Achieved cells get a green name and coloured icon, with the
                // promotable badge when updateAble. The badge is cleared otherwise, because
                // recycled holders keep the last image.
                if (!medalInfo.state) {
                    ((MedalViewHolder) holder).nameView.setTextColor(Color.parseColor("#686868"));
                    DisplayUtils.setColorful(((MedalViewHolder) holder).iconView, false);
                    if (medalInfo.updateAble) {
                        Picasso.with(MedalActivity.this).load(R.drawable.activatable).into(((MedalViewHolder) holder).updatableIcon);
                    } else {
                        ((MedalViewHolder) holder).updatableIcon.setImageBitmap(null);
                    }
                } else {
                    ((MedalViewHolder) holder).nameView.setTextColor(getResources().getColor(R.color.green_normal_jp));
                    DisplayUtils.setColorful(((MedalViewHolder) holder).iconView, true);
                    if (medalInfo.updateAble) {
                        Picasso.with(MedalActivity.this).load(R.drawable.promotable).into(((MedalViewHolder) holder).updatableIcon);
                    } else {
                        ((MedalViewHolder) holder).updatableIcon.setImageBitmap(null);
                    }
                }
                ((MedalViewHolder) holder).nameView.setText(medalInfo.getName());
                ((MedalViewHolder) holder).detailView.setText(medalInfo.getRequire());
                // Only the owner of the medal wall can open the detail page
                if (AccountManager.getInstance().getUserId() == boxId) {
                    ((MedalViewHolder) holder).layout.setOnClickListener(view -> onMedalClick(medalInfo, view));
                } else {
                    ((MedalViewHolder) holder).updatableIcon.setImageBitmap(null);
                }
            }
            // Header rows show the entry's name on a got or not-got tag background chosen by its
            // state.
            if (holder instanceof StateViewHolder) {
                ((StateViewHolder) holder).stateView.setText(medalInfo.getName());
                if (medalInfo.state) {
                    ((StateViewHolder) holder).stateView.setBackgroundResource(R.drawable.medal_tag_get);
                } else {
                    ((StateViewHolder) holder).stateView.setBackgroundResource(R.drawable.medal_tag_unget);
                }
            }
        }

        void onMedalClick(MedalInfo medalInfo, View view) {
            showMedalDetail(medalInfo);
        }

        @Override
        public int getItemCount() {
            // Counts display entries, headers included, not just medals.
            return medals.size();
        }

        // Entries without an id are section headers
        @Override
        public int getItemViewType(int position) {
            // getId() 0 gives TYPE_STATE, which the span lookup in onCreate turns into a
            // full-width row.
            int viewType = medals.get(position).getId() != 0 ? TYPE_MEDAL : TYPE_STATE;
            return viewType;
        }

        private class StateViewHolder extends RecyclerView.ViewHolder {

            private TextView stateView;

            StateViewHolder(View itemView) {
                super(itemView);
                stateView = (TextView) itemView.findViewById(R.id.tv_medal_state);
            }
        }

        /**
         * Caches the cell views so onBindViewHolder does not look them up on each bind.
         */
        class MedalViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout layout;
            private ImageView iconView;
            private TextView nameView;
            private TextView detailView;
            private ImageView updatableIcon;

            MedalViewHolder(View itemView) {
                super(itemView);
                layout = (RelativeLayout) itemView.findViewById(R.id.ll_medal);
                iconView = (ImageView) itemView.findViewById(R.id.iv_medal_icon);
                nameView = (TextView) itemView.findViewById(R.id.tv_medal_name);
                detailView = (TextView) itemView.findViewById(R.id.tv_medal_detail);
                updatableIcon = (ImageView) itemView.findViewById(R.id.iv_updatable);
            }
        }
    }
}
