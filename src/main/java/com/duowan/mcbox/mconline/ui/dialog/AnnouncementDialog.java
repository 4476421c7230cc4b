/*
 * Sets up the layout and the closing button in the constructor; setAnnouncement fills in the title
 * and text later and returns the dialog, so show() can follow in the same chain.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.serverapi.netgen.bean.SysAnnouncementInfo;

/**
 * A system announcement: its title and text, closed with the button.
 */
public class AnnouncementDialog extends Dialog {

    public AnnouncementDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_announcement);
        findViewById(R.id.ok_button).setOnClickListener(v -> dismiss());
    }

    /**
     * The views exist from the constructor on, so this can be called before or after show().
     */
    public AnnouncementDialog setAnnouncement(SysAnnouncementInfo info) {
        ((TextView) findViewById(R.id.title)).setText(info.getTitle());
        ((TextView) findViewById(R.id.message)).setText(info.getContent());
        return this;
    }
}
