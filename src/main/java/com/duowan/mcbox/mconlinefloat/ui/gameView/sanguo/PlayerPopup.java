/*
 * A focusable popup with a seated player's name; the leave button shows only on the local player's
 * own card.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.SanGuoSeatManager;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.TeamSeatState.Seat;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

import java.util.List;

/** A seated player's card beside his seat; on his own seat the player may leave it. */
class PlayerPopup extends PopupWindow {

    PlayerPopup(Context context, GamePlayerInfo player, List<Seat> seats) {
        super(LayoutInflater.from(context).inflate(R.layout.sanguo_player_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        ((TextView) view.findViewById(R.id.name_tv)).setText(player.getNickName().isEmpty() ? player.gameName : player.getNickName());
        View leave = view.findViewById(R.id.leave_btn);
        // The button shows only when the card's client id is the local client id.
        leave.setVisibility(player.getClientId().equals(GameContext.clientId) ? View.VISIBLE : View.GONE);
        leave.setOnClickListener(v -> {
            // Leaving is done by calling takeSeat(0, 0); the popup then closes itself.
            SanGuoSeatManager.getInstance().takeSeat(0, 0);
            dismiss();
        });
    }
}
