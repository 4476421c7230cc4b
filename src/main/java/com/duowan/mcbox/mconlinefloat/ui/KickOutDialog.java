/*
 * Builds a confirmation dialog that names the player; cancel only dismisses it, while confirm asks
 * the float service over IPC to kick the player by id, passing whether the block-address box is
 * ticked.
 */
package com.duowan.mcbox.mconlinefloat.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mconline.core.ipc.IFloatService;

import java.util.List;

/**
 * The host's confirmation before a player is put out of the room; option 1 (when offered) also
 * keeps the player's address out.
 */
public class KickOutDialog<T> extends Dialog {

    public KickOutDialog(Context context, GamePlayerInfo player, List<T> options) {
        super(context);
        setContentView(R.layout.kick_out_dialog);
        TextView tip = (TextView) findViewById(R.id.kick_out_tip_tv);
        tip.setText(context.getString(R.string.kick_out_tip, player.nickName));
        CheckBox blockIp = (CheckBox) findViewById(R.id.kick_out_block_ip_cb);
        // The box is shown only when options contains the Integer 1; otherwise it is hidden.
        blockIp.setVisibility(options.contains(1) ? View.VISIBLE : View.GONE);
        findViewById(R.id.kick_out_cancel_btn).setOnClickListener(v -> dismiss());
        findViewById(R.id.kick_out_confirm_btn).setOnClickListener(v -> {
            IFloatService service = FloatConfig.getIpcClient();
            // With no IPC client connected, the kick is skipped but the dialog still closes.
            if (service != null) {
                service.kickPlayer(player.id, blockIp.isChecked());
            }
            dismiss();
        });
    }
}
