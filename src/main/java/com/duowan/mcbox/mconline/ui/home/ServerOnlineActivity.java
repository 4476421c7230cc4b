/*
 * Hosts the online server list, either as a ServerListFragment in the main container or, when
 * IntentNavigator.canShowServerOnline() returns false, as the static content layout. The back
 * button finishes the activity.
 */
package com.duowan.mcbox.mconline.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.serviceonline.ServerListFragment;
import com.duowan.mcbox.mconline.utils.IntentNavigator;
import com.duowan.mcbox.mconline.ui.BaseActivity;

public class ServerOnlineActivity extends BaseActivity {

    /**
     * Both fields are set only when the fragment path is taken and stay null otherwise.
     */
    private android.support.v4.app.FragmentManager fragmentManager = null;

    private ServerListFragment serviceOnlineFragment = null;

    private ImageView backBtn = null;
    private RelativeLayout contentLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_online);

        backBtn = (ImageView)findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this::onBackClick);

        contentLayout = (RelativeLayout)findViewById(R.id.content_lay);
        // The two branches are exclusive. With the fragment shown, content_lay is hidden; without
        // it, content_lay is made visible and no fragment is added.
        if (IntentNavigator.canShowServerOnline()){
            // A new fragment is added only when none is present; after recreation following a
            // configuration change, the restored fragment is reused.
            fragmentManager = getSupportFragmentManager();
            serviceOnlineFragment = (ServerListFragment) fragmentManager.findFragmentById(R.id.fl_main_container);
            if (serviceOnlineFragment == null) {
                serviceOnlineFragment = new ServerListFragment();
                android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.fl_main_container, serviceOnlineFragment);
                transaction.commit();
            }
            contentLayout.setVisibility(View.GONE);
        }else {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    void onBackClick(View view) {
        finish();
    }
    @Override
    public void onResume() {
        // Adds nothing beyond the superclass behaviour.
        super.onResume();
    }
}
