package com.duowan.mcbox.mconline.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Forwards editor actions, such as the keyboard's done key, to CreateGameActivity through its
 * generated access method.
 */
final class CreateGameEditorListener implements TextView.OnEditorActionListener {
	private final CreateGameActivity activity;

	private CreateGameEditorListener(CreateGameActivity activity) {
		this.activity = activity;
	}

	public static TextView.OnEditorActionListener create(CreateGameActivity context) {
		return new CreateGameEditorListener(context);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return CreateGameActivity.access$5900(activity, v, actionId, event);
	}
}
