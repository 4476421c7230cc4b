/*
 * Shows the three kingdoms' seats and lets the player confirm once he holds one. The latest
 * TeamSeatState arrives sticky on the main thread while the dialog is started. It fills each army
 * view and is kept for the confirm check. Registering in onStart and unregistering in onStop limit
 * that delivery to the time the dialog is visible. Confirm dismisses the dialog first and then
 * runs the listener given to setOnConfirmListener.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.SanGuoCountryNames;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.TeamSeatState;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The choice of a kingdom: the seats of Wei, Shu and Wu as the host shares them; the player takes
 * a free seat and confirms it.
 */
public class TeamSelectDialog extends Dialog {

    /**
     * Indexed directly by the kingdom constants. The four slots fit indices up to 3, and the loops
     * below walk every index from WEI to WU, so those constants must be consecutive.
     */
    private final SanGuoArmy[] armies = new SanGuoArmy[4];
    /**
     * Null until the first seat state arrives, and confirm is refused while it is null.
     */
    private TeamSeatState seats;
    private Runnable onConfirm;

    TeamSelectDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.sanguo_team_select_dialog, null);
        armies[SanGuoCountryNames.WEI] = (SanGuoArmy) view.findViewById(R.id.army_wei);
        armies[SanGuoCountryNames.SHU] = (SanGuoArmy) view.findViewById(R.id.army_shu);
        armies[SanGuoCountryNames.WU] = (SanGuoArmy) view.findViewById(R.id.army_wu);
        for (int team = SanGuoCountryNames.WEI; team <= SanGuoCountryNames.WU; team++) {
            armies[team].setTeamTag(team);
        }
        view.findViewById(R.id.confirm_btn).setOnClickListener(v -> {
            // A team of 0 for this client means he holds no seat yet. Confirm then only shows a
            // toast, and the dialog stays open.
            if (seats == null || seats.getTeam(GameContext.clientId) == 0) {
                ToastUtils.show(R.string.sg_take_seat_first);
                return;
            }
            dismiss();
            if (onConfirm != null) {
                onConfirm.run();
            }
        });
        setContentView(view);
        // Not cancellable, so the confirm button is the only way out.
        setCancelable(false);
    }

    void setOnConfirmListener(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because the subscription is sticky, the last seat state posted before the dialog opened
        // is delivered as soon as it registers.
        EventBusHelper.register(this);
    }

    @Override
    protected void onStop() {
        EventBusHelper.unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(TeamSeatState state) {
        seats = state;
        for (int team = SanGuoCountryNames.WEI; team <= SanGuoCountryNames.WU; team++) {
            armies[team].setSeats(state.getSeats(team));
        }
    }
}
