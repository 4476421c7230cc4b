/*
 * Shows the honor-users layout with a back button that finishes the activity; onCreate sets the
 * content view before initBackButton looks up back_btn, since the lookup needs the inflated
 * layout.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.aboutMenu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;

public class HonorUsersActivity extends BaseActivity {

	private void onBackClicked(View v) {
		finish();
	}

	private void initBackButton() {
		Button backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this::onBackClicked);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honor_users);
		initBackButton();
	}

}
