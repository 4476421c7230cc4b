/*
 * Shows the end-of-round result panel: the winning side's banner, tip line and music, the top
 * three players' avatars, names and kill counts, and a five-second countdown. The constructor
 * inflates the layout, binds the views and starts a once-per-second timer on the main thread.
 * Callers then fill in content with showWinner and setPlayerResults. When the countdown runs out,
 * the timer is cancelled and the action given to setShowAllEvent runs, so that action must be set
 * within about six seconds of construction.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.BgMusicManager;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.SanGuoCountryNames;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.SanGuoGameState2;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SanGuoResultDetailView extends FrameLayout {

    /**
     * Dialog lines that showWinner picks at index winner - 1, so their order must match winner
     * numbers 1, 2 and 3.
     */
    private String[] resultTips = {"战乱已定，功臣有赏~！", "真是辛苦各位将军了~", "得此良将，甚慰朕心"};

    /**
     * Invoked once, when the countdown ends; if it is still null at that moment, onCountdownTick
     * throws.
     */
    private rx.functions.Action0 showAllEvent = null;

    private ImageView winCoverImg = null;
    private TextView winTipTv = null;
    private ImageView firstIconImg = null;
    private ImageView secondIconImg = null;
    private ImageView thirdIconImg = null;
    private TextView firstNameTv = null;
    private TextView secondNameTv = null;
    private TextView thirdNameTv = null;
    private TextView firstKillTv = null;
    private TextView secondKillTv = null;
    private TextView thirdKillTv = null;
    private TextView winDialogTv = null;
    private TextView timeTv = null;
    /**
     * Handle to the timer started in initViews; onCountdownTick cancels it after the last
     * countdown step.
     */
    private rx.Subscription countdownSubscription = null;

    public SanGuoResultDetailView(Context context) {
        super(context);
        initViews();
    }

    public SanGuoResultDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SanGuoResultDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SanGuoResultDetailView(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void setShowAllEvent(rx.functions.Action0 showAllEvent) {
        this.showAllEvent = showAllEvent;
    }

    private void initViews() {
        // Inflating with a null root drops the layout root's own params, so the match-parent
        // params passed here decide the child's size.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.sanguo_result_detail_layer, null),
                new LinearLayout.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        this.winCoverImg = (ImageView) findViewById(R.id.win_cover_img);
        this.winTipTv = (TextView) findViewById(R.id.win_tip_tv);
        this.firstIconImg = (ImageView) findViewById(R.id.first_icon_img);
        this.secondIconImg = (ImageView) findViewById(R.id.second_icon_img);
        this.thirdIconImg = (ImageView) findViewById(R.id.third_icon_img);
        this.firstNameTv = (TextView) findViewById(R.id.first_name_tv);
        this.secondNameTv = (TextView) findViewById(R.id.second_name_tv);
        this.thirdNameTv = (TextView) findViewById(R.id.third_name_tv);
        this.firstKillTv = (TextView) findViewById(R.id.first_kill_tv);
        this.secondKillTv = (TextView) findViewById(R.id.second_kill_tv);
        this.thirdKillTv = (TextView) findViewById(R.id.third_kill_tv);
        this.winDialogTv = (TextView) findViewById(R.id.win_dialog_tv);
        this.timeTv = (TextView) findViewById(R.id.time_tv);
        // interval emits 0, 1, 2, … starting one second after subscription. Ticks are dropped
        // under backpressure rather than buffered, and they arrive on the main thread so they may
        // touch views. Any error is ignored, which also stops the countdown without firing
        // showAllEvent.
        countdownSubscription = rx.Observable.interval(1L, TimeUnit.SECONDS).onBackpressureDrop().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onCountdownTick, throwable -> { });
    }
    /**
     * Maps tick numbers to remaining seconds: ticks 0 to 4 show 5 down to 1, then tick 5 (about
     * six seconds in) cancels the timer and fires showAllEvent once.
     */
    void onCountdownTick(Long seconds) {
        // Skips a tick that was already queued on the main thread when the subscription was
        // cancelled, so showAllEvent is not called a second time.
        if (SubscriptionUtil.isDone(countdownSubscription) == false) {
            if (seconds < 5) {
                showCountdown(5 - seconds);
            } else {
                SubscriptionUtil.cancelSubscription(countdownSubscription);
                showAllEvent.call();
            }
        }
    }
    /**
     * Html.fromHtml parses the inline font tag, so only the number and unit are drawn in the
     * highlight color.
     */
    private void showCountdown(long seconds) {
        timeTv.setText(Html.fromHtml("倒计时结束 <font color=\"#fff71c\">" + seconds + "秒</font>"));
    }
    /**
     * winner must be 1, 2 or 3, because resultTips is indexed with winner - 1; other values throw
     * right after the title text is set. 1 picks the wei banner with the blue dialog, 2 the shu
     * banner with the green dialog, and 3 the wu banner with the red dialog, each with its own
     * track.
     */
    public void showWinner(int winner) {
        winTipTv.setText(String.format("%s获胜", SanGuoCountryNames.getName(winner)));
        winDialogTv.setText(resultTips[winner - 1]);
        if (winner == 1) {
            winCoverImg.setBackgroundResource(R.drawable.sg_honor_wei);
            winDialogTv.setBackgroundResource(R.drawable.sg_blue_dialog);
            BgMusicManager.getInstance().play(18);
        } else if (winner == 3) {
            winCoverImg.setBackgroundResource(R.drawable.sg_honor_wu);
            winDialogTv.setBackgroundResource(R.drawable.sg_red_dialog);
            BgMusicManager.getInstance().play(22);
        } else if (winner == 2) {
            winCoverImg.setBackgroundResource(R.drawable.sg_honor_shu);
            winDialogTv.setBackgroundResource(R.drawable.sg_green_dialog);
            BgMusicManager.getInstance().play(20);
        }
    }

    /**
     * Fills the podium in list order: entry 0 goes to the first slot, 1 to the second and 2 to the
     * third. No sorting happens here, so the list's order is the displayed rank. Extra entries are
     * ignored. With fewer than three entries, or an empty list, the unused slots keep whatever
     * they showed before.
     */
    public void setPlayerResults(List<SanGuoGameState2.PlayerResult> list) {
        for (int i = 0; i < list.size(); i++) {
            SanGuoGameState2.PlayerResult playerResult = list.get(i);
            switch (i) {
                case 0:
                    setFirstLayout(playerResult);
                    break;
                case 1:
                    setSecondLayout(playerResult);
                    break;
                case 2:
                    setThirdLayout(playerResult);
                    break;

            }
        }
    }

    private void setFirstLayout(SanGuoGameState2.PlayerResult playerResult) {

        // Picasso loads the avatar asynchronously, shows a gray placeholder meanwhile, crops the
        // image to a circle, and shows a dark gray color if loading fails.
        Picasso.with(getContext())
                .load(playerResult.avatarUrl)
                .placeholder(R.drawable.solid_gray)
                .transform(new CircleTransform(0.0F))
                .error(R.color.background_dark_gray).into(firstIconImg);
        // StringUtils.isEmpty is true for both null and "", so a missing game name shows as blank
        // instead of the text "null".
        firstNameTv.setText(org.apache.commons.lang3.StringUtils.isEmpty(playerResult.player.gameName) ? "" : playerResult.player.gameName);
        firstKillTv.setText(String.valueOf(playerResult.killCount));
    }

    /**
     * Same steps as setFirstLayout, aimed at the second-place views.
     */
    private void setSecondLayout(SanGuoGameState2.PlayerResult playerResult) {
        Picasso.with(getContext())
                .load(playerResult.avatarUrl)
                .placeholder(R.drawable.solid_gray)
                .transform(new CircleTransform(0.0F))
                .error(R.color.background_dark_gray).into(secondIconImg);
        secondNameTv.setText(org.apache.commons.lang3.StringUtils.isEmpty(playerResult.player.gameName) ? "" : playerResult.player.gameName);
        secondKillTv.setText(String.valueOf(playerResult.killCount));
    }

    /**
     * Same steps as setFirstLayout, aimed at the third-place views.
     */
    private void setThirdLayout(SanGuoGameState2.PlayerResult playerResult) {
        Picasso.with(getContext())
                .load(playerResult.avatarUrl)
                .placeholder(R.drawable.solid_gray)
                .transform(new CircleTransform(0.0F))
                .error(R.color.background_dark_gray).into(thirdIconImg);
        thirdNameTv.setText(org.apache.commons.lang3.StringUtils.isEmpty(playerResult.player.gameName) ? "" : playerResult.player.gameName);
        thirdKillTv.setText(String.valueOf(playerResult.killCount));
    }
}
