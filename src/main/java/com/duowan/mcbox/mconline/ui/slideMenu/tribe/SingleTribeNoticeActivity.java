/*
 * Shows one tribe's notices by hosting a TribeNoticeFragment for the tribeId extra, with the
 * tribe's name from the local database as the title. Notice events that arrive while the activity
 * is registered go to BoxDetailLauncher.handleNoticeEvent with the current user's id and name.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.db.tribe.TribeDatabase;
import com.duowan.mconline.core.event.NoticeEvents;
import com.duowan.mconline.core.session.CurrentTribe;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.duowan.mconline.core.account.AccountManager;

public class SingleTribeNoticeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_tribe_notice);
        // Registration happens before the tribeId check, so it also occurs on the path that
        // finishes at once.
        EventBusHelper.register(this);
        long tribeId = getIntent().getLongExtra("tribeId", 0L);
        // A missing extra reads as 0, which closes the screen without adding the fragment.
        if (tribeId == 0) {
            finish();
        } else {
            TribeNoticeFragment fragment = new TribeNoticeFragment();
            Bundle bundle = new Bundle();
            // The fragment receives the id under group_id rather than tribeId.
            bundle.putLong("group_id", tribeId);
            fragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.abc_single_tribe_notices_layout, fragment)
                    .commit();
            showTribeTitle(tribeId);
        }
    }

    private void showTribeTitle(long tribeId) {
        this.findViewById(R.id.cancel_btn).setOnClickListener(this::onCancelClick);
        TextView title = (TextView) this.findViewById(R.id.title);
        // The numeric id is shown first so the title is not blank; it is replaced by the name only
        // when the tribe is found locally.
        title.setText(String.valueOf(tribeId));
        TribeDatabase tribeDatabase = TribeDatabase.getInstance();
        TribeInfo tribe = tribeDatabase.getTribe(tribeId);
        // The database is closed right after the single lookup, before the result is checked.
        tribeDatabase.close();
        if (tribe != null) {
            title.setText(tribe.getName());
        }
    }

    void onCancelClick(View view) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NoticeEvents.TribeNotice tribeEvent) {
        BoxDetailLauncher.handleNoticeEvent(this, AccountManager.getInstance().getUserId(), AccountManager.getInstance().getUserName(), tribeEvent);
    }
}
