/*
 * Adapter that lets a text field's editor actions be handled by CreateGameActivity.
 */
package com.duowan.mcbox.mconline.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.ui.CreateGameActivity;

/**
 * Forwards editor actions, such as the keyboard's done key, to CreateGameActivity's
 * onRoomNameSubmit.
 */
public final class CreateGameEditorListener implements TextView.OnEditorActionListener {
	private final CreateGameActivity activity;

	/**
	 * Private, so instances come only from create().
	 */
	private CreateGameEditorListener(CreateGameActivity activity) {
		this.activity = activity;
	}

	public static TextView.OnEditorActionListener create(CreateGameActivity context) {
		return new CreateGameEditorListener(context);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The activity's boolean is returned as-is and decides whether the editor action counts as
		// consumed.
		return activity.onRoomNameSubmit(v, actionId, event);
	}
}
