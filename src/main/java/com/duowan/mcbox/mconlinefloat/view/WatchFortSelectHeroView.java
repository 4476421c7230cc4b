/*
 * Runs the hero-selection screen for a two-team round: a grid of every hero loaded from
 * WatchFortVocationMgr, two five-slot seat grids (team 1 and team 2), a detail panel and a
 * 25-second countdown. Tapping a hero fills the detail panel through setHeroDetailUI, and the
 * confirm button sends the tapped name to HeroSelectMgr. HeroSeatsEvent updates fill both seat
 * adapters, then markSelected works out which heroes are taken and which one the own seat holds.
 * It reads the team stored from HeroSelectTeamInfo; until that event arrives team stays -1 and the
 * team-2 seat list is used. When the countdown runs out it calls the optional callback and reports
 * the timeout.
 */
package com.duowan.mcbox.mconlinefloat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.ToastUtil;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.WatchFortGameStateMgr;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.WatchFortVocationMgr;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.hero.HeroSeat;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.hero.HeroSeatsEvent;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.hero.HeroSelectMgr;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.hero.HeroSelectTeamInfo;
import com.duowan.zaltalix.core.model.wov.Buff;
import com.duowan.zaltalix.core.model.wov.Item;
import com.duowan.mconline.core.retrofit.model.tinygame.watchfort.WatchFortVocation;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

public class WatchFortSelectHeroView extends RelativeLayout {
    /**
     * Shown until the first hero tap; showHeroDetail then swaps it for heroDetailRect.
     */
    private View noChoseHeroView;
    private View heroDetailRect;

    private GridView allHeroGrid;
    private GridView stoneGrid;
    private GridView witherGrid;

    private TextView countdownText;//倒数时间

    private ImageView bigHeadImage;//大头像
    private TextView heroNameText;//标题与英雄名字
    private TextView equipText;//装备说明
    private TextView effectText;//天赋说明
    private TextView descText;//英雄说明
    private Button confirmButton;//确定按钮
    /**
     * Made visible once heroes load, and by setHeroDetailUI for locked heroes with unlock type 2
     * or 3, each with its own background.
     */
    private View needBuyView;

    /**
     * Backing lists owned by this view and handed to the seat adapters, which write into them in
     * place with set; initSeats fills them with five nulls so indexes 0 to 4 exist and empty slots
     * draw the empty-seat background.
     */
    List<HeroSeat> stoneHeroes = new ArrayList<>(5);
    List<HeroSeat> witherHeroes = new ArrayList<>(5);

    /**
     * Set from HeroSelectTeamInfo; 1 selects the stone seat list in updateSelection, and any other
     * value, including the initial -1, selects the wither list.
     */
    private int team = -1;
    private SeatHeroAdapter stoneAdapter;
    private SeatHeroAdapter witherAdapter;
    private HeroListAdapter heroAdapter;
    /**
     * selectedHeroName is the hero last tapped; confirmedHeroName is the one sent to
     * HeroSelectMgr, and while it is non-empty setHeroDetailUI no longer enables the confirm
     * button for another hero.
     */
    private String selectedHeroName;
    private String confirmedHeroName;
    /**
     * Optional hook run once when the countdown ends, before onHeroSelectTimeout.
     */
    private rx.functions.Action0 callback;

    public WatchFortSelectHeroView(Context context) {
        super(context);
        init();
    }

    public WatchFortSelectHeroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatchFortSelectHeroView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WatchFortSelectHeroView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Returns this for chaining; the countdown is already running from init, so a callback set
     * after it ends is never called.
     */
    public WatchFortSelectHeroView setCallback(rx.functions.Action0 callback) {
        this.callback = callback;
        return this;
    }

    private void init() {
        // initSeats must come first because initViews builds the seat adapters over these lists;
        // initViews also starts the countdown and the hero load.
        initSeats();
        initViews();
        // The view registers with both buses here, leaves them while it is off the window and
        // comes back when it is shown again; both buses replay their last events then.
        EventBus.getInstance().register(this, HeroSelectTeamInfo.class);
        EventBusHelper.register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getInstance().register(this, HeroSelectTeamInfo.class);
        EventBusHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().unregister(this, HeroSelectTeamInfo.class);
        EventBusHelper.unregister(this);
    }

    private void initSeats() {
        // Five null slots per team, matching the five-cell seat grids.
        for (int i = 0; i < 5; i++) {
            stoneHeroes.add(null);
            witherHeroes.add(null);
        }
    }

    private void getOwnTheGameState(){
        // Runs after the hero list loads: redraws the grid, shows needBuyView and hides the
        // confirm button; the first tap resets both through setHeroDetailUI.
        heroAdapter.notifyDataSetChanged();
        needBuyView.setVisibility(VISIBLE);
        confirmButton.setVisibility(GONE);
    }

    private void initViews() {
        // Passing this as root attaches the layout's children to this view, which every
        // findViewById below depends on.
        inflate(getContext(), R.layout.view_watch_fort_select_hero, this);

        noChoseHeroView = findViewById(R.id.wf_no_chose_hero_view);
        heroDetailRect = findViewById(R.id.wf_hero_detail_rect);

        allHeroGrid = (GridView) findViewById(R.id.all_hero_gv);
        stoneGrid = (GridView) findViewById(R.id.wf_stone_gv);
        witherGrid = (GridView) findViewById(R.id.wf_wither_gv);

        countdownText = (TextView) findViewById(R.id.choose_countdown_tv);

        bigHeadImage = (ImageView) findViewById(R.id.hero_big_head);
        heroNameText = (TextView) findViewById(R.id.hero_name_tv);
        equipText = (TextView) findViewById(R.id.hero_equip_tv);
        effectText = (TextView) findViewById(R.id.hero_effect_tv);
        descText = (TextView) findViewById(R.id.hero_desc_tv);
        confirmButton = (Button) findViewById(R.id.wf_hero_confirm_btn);
        needBuyView = findViewById(R.id.wf_hero_need_buy_view);

        // The team numbers 1 and 2 given to the adapters decide the fill direction in fillSeats
        // and the border drawn for other players.
        stoneAdapter = new SeatHeroAdapter(getContext(), 1, stoneHeroes);
        witherAdapter = new SeatHeroAdapter(getContext(), 2, witherHeroes);
        stoneGrid.setAdapter(stoneAdapter);
        witherGrid.setAdapter(witherAdapter);

        heroAdapter = new HeroListAdapter(getContext());
        allHeroGrid.setAdapter(heroAdapter);

        // The countdown starts at construction, not when the view is attached.
        startCountdown();
        loadHeroes();
        bindListeners();
    }

    private void bindListeners() {
        allHeroGrid.setOnItemClickListener(this::showHeroDetail);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    void showHeroDetail(AdapterView<?> parent, View view, int position, long id) {
        // position indexes heroAdapter's list; the tapped name is kept so onConfirmClick can send
        // it.
        noChoseHeroView.setVisibility(GONE);
        heroDetailRect.setVisibility(VISIBLE);
        heroAdapter.selectHero(position);
        HeroItem pi = heroAdapter.getHero(position);
        selectedHeroName = pi.vocation.name;
        setHeroDetailUI(pi);
    }

    void onConfirmClick(View v) {
        // The button is disabled after sending so the same pick is not sent twice; since
        // confirmedHeroName is now set, setHeroDetailUI will not enable it again.
        confirmedHeroName = selectedHeroName;
        HeroSelectMgr.getInstance().selectHero(confirmedHeroName);
        confirmButton.setEnabled(false);
    }

    private void setSeatHeroes(int team, List<HeroSeat> list) {
        // Team 1 goes to the stone adapter; every other value goes to the wither adapter.
        if (team == 1)
            stoneAdapter.fillSeats(list);
        else
            witherAdapter.fillSeats(list);
    }

    private void updateSelection(List<HeroSeat> stones, List<HeroSeat> withers) {
        // Only the own team's seats are matched; a non-null myChoice means the own seat holds a
        // hero, which describeItems checks against the confirmed name.
        HeroItem myChoice;
        if (team == 1) {
            myChoice = heroAdapter.markSelected(stones);
        } else {
            myChoice = heroAdapter.markSelected(withers);
        }
        if (myChoice != null) {
            describeItems(myChoice);
        }
        // Redraws the detail panel for the hero last tapped so new occupied or chosenByMe flags
        // take effect; for example, if another player takes the tapped hero, occupied turns true
        // and the confirm button stays hidden.
        HeroItem myLastSelt = heroAdapter.getSelected();
        if (myLastSelt != null)
            setHeroDetailUI(myLastSelt);
    }

    // Warns when the hero held in the own seat differs from the one confirmed here
    private void describeItems(HeroItem hi) {
        // Example: confirmed "a" while the own seat now holds "b" shows the warning and sets
        // confirmedHeroName to "b", so later checks compare against the seat's hero. With nothing
        // confirmed nothing is shown.
        if (confirmedHeroName != null) {
            String name = hi.vocation.name;
            if (!org.apache.commons.lang3.StringUtils.equals(name, confirmedHeroName)) {
                ToastUtils.showWarning("英雄已被使用，请重新选择！");
                confirmedHeroName = name;
            }
        } else {
            confirmedHeroName = null;
        }

    }

    private rx.Subscription countdownSubscription;

    private void startCountdown() {
        // Cancelling first keeps a second call from leaving two timers running.
        SubscriptionUtil.cancelSubscription(countdownSubscription);
        // interval emits 0, 1, 2 and so on, the first one second after subscribing; ticks are
        // moved to the main thread because the handler updates views.
        countdownSubscription = rx.Observable.interval(1L, TimeUnit.SECONDS).onBackpressureDrop().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onCountdownTick);
    }

    void onCountdownTick(Long seconds) {
        // Example: tick 0 shows "剩余25秒", tick 24 shows "剩余1秒"; tick 25 takes the timeout branch
        // and cancels the subscription, so that branch runs once.
        if (seconds < 25) {
            countdownText.setText("剩余" + (long) (25 - seconds) + "秒");
        } else {
            if (callback != null) {
                callback.call();
            }
            WatchFortGameStateMgr.getInstance().onHeroSelectTimeout();
            SubscriptionUtil.cancelSubscription(countdownSubscription);
        }
    }

    private void loadHeroes() {
        // Success adds the heroes to the grid; failure only shows an error toast, leaving the grid
        // empty.
        WatchFortVocationMgr.getInstance().getVocations().subscribe(this::onHeroesLoaded, WatchFortSelectHeroView::onHeroesLoadFailed);
    }

    void onHeroesLoaded(List vocations) {
        // The raw List is passed on as List<WatchFortVocation>, so each element must be a
        // WatchFortVocation or the loop in addHeroes throws ClassCastException.
        heroAdapter.addHeroes(vocations);
        getOwnTheGameState();
    }

    static void onHeroesLoadFailed(Throwable error) {
        ToastUtils.showError("获取英雄数据失败");
    }

    private void setHeroDetailUI(HeroItem pi) {
        // Both needBuyView and the confirm button are hidden first, then at most one is shown:
        // locked heroes with unlock type 3 or 2 get needBuyView (other types show neither), the
        // own seat's hero gets a disabled button, and any other hero gets an enabled button only
        // when nothing is confirmed and no one else holds it.
        WatchFortVocation vo = pi.vocation;

        // An empty icon2 loads the default avatar directly instead of an empty path.
        if (org.apache.commons.lang3.StringUtils.isEmpty(vo.icon2)) {
            Picasso.with(getContext()).load(R.drawable.float_avatar_default).error(R.drawable.float_avatar_default).placeholder(R.drawable.float_avatar_default).into(bigHeadImage);
        } else {
            Picasso.with(getContext()).load(vo.icon2).error(R.drawable.float_avatar_default).placeholder(R.drawable.float_avatar_default).into(bigHeadImage);
        }

        heroNameText.setText(vo.title + "·" + vo.name);
        equipText.setText(describeInventory(vo));
        effectText.setText(describeBuffs(vo));
        descText.setText(vo.des);
        needBuyView.setVisibility(INVISIBLE);
        confirmButton.setVisibility(INVISIBLE);
        if (vo.lock) {
            if (vo.unlockType == 3) {
                needBuyView.setVisibility(VISIBLE);
                needBuyView.setBackgroundResource(R.drawable.wf_hero_need_by_tip);
            } else if (vo.unlockType == 2) {
                needBuyView.setVisibility(VISIBLE);
                needBuyView.setBackgroundResource(R.drawable.wf_hero_need_by_hero_tip);
            }
        } else if (pi.chosenByMe) {
            confirmButton.setVisibility(VISIBLE);
            confirmButton.setEnabled(false);
        } else {
            if (org.apache.commons.lang3.StringUtils.isEmpty(confirmedHeroName) && !pi.occupied) {
                confirmButton.setVisibility(VISIBLE);
                confirmButton.setEnabled(true);
            }
        }
    }

    private static String describeInventory(WatchFortVocation vo) {
        List<Item> inventory = vo.inventory;
        // Example: items a×2 and b×1 give "a*2、b*1"; null or empty gives "无".
        if (inventory == null || inventory.size() == 0) {
            return "无";
        }
        StringBuilder inventoryStr = new StringBuilder();
        for (int i = 0; i < inventory.size(); ++i) {
            Item item = inventory.get(i);
            inventoryStr.append(item.customName)
                    .append("*")
                    .append(item.count);
            if (i < inventory.size() - 1) {
                inventoryStr.append("、");
            }
        }
        return inventoryStr.toString();
    }

    private static String describeBuffs(WatchFortVocation vo) {
        List<Buff> buff = vo.buff;
        // The shown level is amplifier plus one, so entries a with amplifier 0 and b with
        // amplifier 2 give "a:1级、b:3级"; null or empty gives "无".
        if (buff == null || buff.size() == 0) {
            return "无";
        }
        StringBuilder buffsStr = new StringBuilder();
        for (int i = 0; i < buff.size(); ++i) {
            Buff item = buff.get(i);
            buffsStr.append(item.customName)
                    .append(":")
                    .append(item.amplifier + 1)
                    .append("级");
            if (i < buff.size() - 1) {
                buffsStr.append("、");
            }
        }
        return buffsStr.toString();
    }

    /**
     * Sticky delivery hands over the last posted seat state when the view registers, so the grids
     * fill even if the event was posted earlier.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(HeroSeatsEvent hso) {
        List<HeroSeat> stones = hso.stoneSeats;
        List<HeroSeat> withers = hso.witherSeats;

        // Seats are drawn before updateSelection so the seat grids and hero grid reflect the same
        // event.
        setSeatHeroes(1, stones);
        setSeatHeroes(2, withers);
        updateSelection(stones, withers);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(HeroSelectTeamInfo info) {
        // Only stores the team; the new value is used on the next HeroSeatsEvent, not applied to
        // the current grids.
        team = info.getTeam(GameContext.myUserId);
    }

    /**
     * Shared by both adapters; an empty icon loads the default avatar, and the default is also the
     * placeholder and error image.
     */
    private static void loadIcon(Context context, String icon, ImageView target) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(icon)) {
            Picasso.with(context).load(R.drawable.float_avatar_default).error(R.drawable.float_avatar_default).placeholder(R.drawable.float_avatar_default).into(target);
        } else {
            Picasso.with(context).load(icon).error(R.drawable.float_avatar_default).placeholder(R.drawable.float_avatar_default).into(target);
        }
    }

    /**
     * occupied and chosenByMe are recomputed on every markSelected call; highlighted is set both
     * there and by selectHero.
     */
    private static class HeroItem {
        public boolean highlighted;
        public boolean occupied;
        public boolean chosenByMe;
        public WatchFortVocation vocation;

        public HeroItem(WatchFortVocation vocation) {
            this.vocation = vocation;
        }
    }

    private static class HeroItemHolder {
        ImageView iconView;
        ImageView bgView;
        TextView titleText;
        TextView nameText;
        View lockLabel;
    }

    private static class HeroListAdapter extends BaseAdapter {
        private List<HeroItem> heroes = new ArrayList<>();
        /**
         * -1 until the first tap; getSelected returns null while it stays there.
         */
        private int selectedIndex = -1;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getHero(position);
        }

        HeroListAdapter(Context context) {
            this.context = context;
        }

        void addHeroes(List<WatchFortVocation> vocations) {
            // Appends without clearing, so a second call adds the heroes again.
            for (WatchFortVocation vo : vocations) {
                heroes.add(new HeroItem(vo));
            }
            notifyDataSetChanged();
        }

        // Marks heroes taken by seats; returns the last hero held by the own seat
        HeroItem markSelected(List<HeroSeat> seats) {
            HeroItem myChoice = null;
            for (int i = 0; i < heroes.size(); ++i) {
                HeroItem li = heroes.get(i);

                // Flags are reset on each call so seats given up since the last event no longer
                // mark a hero; this also clears a tap highlight unless the own seat holds that
                // hero, while selectedIndex is kept.
                li.chosenByMe = false;
                li.occupied = false;
                li.highlighted = false;

                // The first seat matching a hero's name decides its flags; if several heroes match
                // own seats, myChoice ends as the last one in list order.
                for (HeroSeat v : seats) {
                    if (org.apache.commons.lang3.StringUtils.equals(li.vocation.name, v.heroName)) {
                        if (org.apache.commons.lang3.StringUtils.equals(v.userId, GameContext.myUserId)) {
                            li.chosenByMe = true;
                            li.highlighted = true;
                            myChoice = li;
                        } else {
                            li.occupied = true;
                        }
                        break;
                    }
                }
            }
            notifyDataSetChanged();
            return myChoice;
        }

        @Override
        public int getCount() {
            return heroes != null ? heroes.size() : 0;
        }

        public HeroItem getHero(int position) {
            return heroes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HeroItemHolder holder;
            // View-holder pattern: child views are looked up once per inflated row and reused when
            // the grid recycles convertView.
            if (convertView == null) {
                holder = new HeroItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_watch_fort_hero, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.wf_hero_icon_iv);
                holder.bgView = (ImageView) convertView.findViewById(R.id.wf_hero_bg_iv);
                holder.titleText = (TextView) convertView.findViewById(R.id.wf_hero_title_tv);
                holder.nameText = (TextView) convertView.findViewById(R.id.wf_hero_name_tv);
                holder.lockLabel = convertView.findViewById(R.id.wf_hero_lock_label_iv);

                convertView.setTag(holder);
            } else {
                holder = (HeroItemHolder) convertView.getTag();
            }

            HeroItem pi = getHero(position);

            WatchFortVocation vo = pi.vocation;

            if (vo != null) {
                loadIcon(context, vo.icon, holder.iconView);
                // The title is shown inside angle brackets, for example "<x>".
                holder.titleText.setText(String.format(Locale.getDefault(), "<%s>", vo.title));
                holder.nameText.setText(vo.name);
            }

            if (pi.highlighted) {
                holder.bgView.setImageResource(R.drawable.wf_hero_chose_bg);
            } else {
                holder.bgView.setImageResource(R.drawable.wf_hero_default_bg);
            }

            // Heroes held by other players get false passed to ToastUtil.setImageEnabled; the flag
            // is set on every bind because rows are recycled.
            if (pi.occupied) {
                ToastUtil.setImageEnabled(holder.iconView, false);
            } else {
                ToastUtil.setImageEnabled(holder.iconView, true);
            }

            if (pi.vocation.lock) {
                holder.lockLabel.setVisibility(View.VISIBLE);
            } else {
                holder.lockLabel.setVisibility(View.GONE);
            }

            return convertView;
        }

        void selectHero(int position) {
            // Tapping the selected hero again does nothing; otherwise the old highlight is cleared
            // before the new one is set.
            if (selectedIndex != position) {
                if (selectedIndex >= 0) {
                    getHero(selectedIndex).highlighted = false;
                }
                getHero(position).highlighted = true;
                selectedIndex = position;
                notifyDataSetChanged();
            }
        }

        HeroItem getSelected() {
            return selectedIndex > -1 ? getHero(selectedIndex) : null;
        }

    }

    static class SeatHeroHolder {
        ImageView icon;
        TextView choosingText;
        ImageView bgView;

        private SeatHeroHolder() {}
    }

    static class SeatHeroAdapter extends BaseAdapter {
        private Context context;
        private List<HeroSeat> seats = null;
        /**
         * 1 fills slots from the end and uses the stone border; any other value fills from the
         * front and uses the wither border.
         */
        private int team = 1;

        @Override
        public Object getItem(int position) {
            return getSeat(position);
        }

        SeatHeroAdapter(Context context, int team, List<HeroSeat> seats) {
            this.context = context;
            this.team = team;
            this.seats = seats;
        }

        // Team 1 seats are filled from the last slot backwards
        public void fillSeats(List<HeroSeat> heroes) {
            // Example: team 1 with three heroes puts index 0 in slot 4, 1 in slot 3 and 2 in slot
            // 2; slots not written keep their previous content, and more than five heroes makes
            // set throw IndexOutOfBoundsException.
            for (int i = 0; i < heroes.size(); ++i) {
                if (team == 1)
                    seats.set(seats.size() - i - 1, heroes.get(i));
                else
                    seats.set(i, heroes.get(i));
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return seats != null ? seats.size() : 0;
        }

        public HeroSeat getSeat(int position) {
            return seats.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SeatHeroHolder holder;
            if (convertView == null) {
                holder = new SeatHeroHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_watch_fort_seat_hero, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.wf_hero_icon_iv);
                holder.choosingText = (TextView) convertView.findViewById(R.id.wf_seat_hero_choosing_tv);
                holder.bgView = (ImageView) convertView.findViewById(R.id.wf_seat_hero_bg_iv);

                convertView.setTag(holder);
            } else {
                holder = (SeatHeroHolder) convertView.getTag();
            }

            HeroSeat seat = getSeat(position);

            // Both are hidden first because a recycled row may still show the previous seat's
            // state.
            holder.choosingText.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            if (seat != null) {
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(seat.heroName)) {
                    holder.icon.setVisibility(View.VISIBLE);
                    final SeatHeroHolder target = holder;
                    // The icon loads asynchronously into the captured holder; a failed lookup is
                    // ignored and the icon keeps whatever image it had.
                    WatchFortVocationMgr.getInstance().getVocation(seat.heroName).subscribe(vocation -> loadSeatIcon(target, vocation), error -> { });
                } else {
                    holder.choosingText.setVisibility(View.VISIBLE);
                }

                // The own seat's border takes precedence over the team border.
                if (org.apache.commons.lang3.StringUtils.equals(seat.userId, GameContext.myUserId)) {
                    holder.bgView.setImageResource(R.drawable.wf_hero_self_border);
                } else {
                    if (team == 1)
                        holder.bgView.setImageResource(R.drawable.wf_hero_stone_border);
                    else
                        holder.bgView.setImageResource(R.drawable.wf_hero_wither_border);
                }

                // Confirmed seats pass true to ToastUtil.setImageEnabled and unconfirmed ones pass
                // false, so a hero still being chosen is drawn differently.
                if (seat.confirmed) {
                    ToastUtil.setImageEnabled(holder.icon, true);
                } else {
                    ToastUtil.setImageEnabled(holder.icon, false);
                }
            } else {
                // A null slot has no player yet and only gets the empty-seat background.
                holder.bgView.setImageResource(R.drawable.wf_seat_hero_none);
            }

            return convertView;
        }

        void loadSeatIcon(SeatHeroHolder holder, WatchFortVocation vocation) {
            // A null vocation or empty icon leaves the image view as it was.
            if (vocation != null) {
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(vocation.icon)) {
                    loadIcon(context, vocation.icon, holder.icon);
                }
            }
        }
    }
}
