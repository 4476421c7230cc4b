/*
 * Counts down a punishment wait read from AppPrefs and shows the time left as mm:ss inside a tip
 * text. The punish_type argument chooses the create-room time and tip when it is 2, and the
 * enter-room ones otherwise. onCreateView inflates the layout and starts the CountDownTimer. Each
 * tick flows through updateTime into updateTipText. The confirm button cancels the timer and
 * removes the fragment.
 */
package com.duowan.mcbox.mconline.ui.popup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.zaltalix.support.AppPrefs;

public class PunishFragment extends DialogFragment {

	private TextView timeText = null;
	private PunishCountDownTimer timer = null;
	private int minutes = 0;
	private int seconds = 0;
	private int punishType = 0;
	private int reserved = 0;

	/**
	 * Colours the characters from start up to, but not including, end in red.
	 */
	private SpannableString highlight(String context, int start, int end) {
		SpannableString ss = new SpannableString(context);
		ss.setSpan(new ForegroundColorSpan(Color.RED), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	private void startCountdown() {
		punishType = getPunishType();
		// 秒
		int countdown;
		if (2 == punishType) {
			countdown = AppPrefs.getCreateRoomPunishTime(getActivity());
		} else {
			countdown = AppPrefs.getEnterRoomPunishTime(getActivity());
		}
		// 不足2秒时按2秒计
		if (countdown <= 1) {
			countdown = 2;
		}
		// CountDownTimer takes milliseconds. For example, 90 seconds becomes 90000 ms with a tick
		// every 1000 ms.
		timer = new PunishCountDownTimer(countdown * 1000, 1000);
		timer.start();
	}

	private void updateTime(long time) {
		// The cast binds to time, so this is integer division. For example, 125 seconds gives
		// minutes 2 and seconds 5, shown as 02:05.
		minutes = (int) time / 60;
		seconds = (int) time % 60;
		String timeStr = String.format("%02d:", minutes)
				+ (String.format("%02d", seconds));
		updateTipText(timeStr);
	}

	private void updateTipText(String time) {
		if (2 == punishType) {
			// The timer can still tick after the fragment is detached, when getActivity() returns
			// null; such a tick is skipped.
			if (null == getActivity()) {
				return;
			}
			String tipText = getActivity().getResources().getString(
					R.string.create_room_later_tip)
					+ time
					+ getActivity().getResources().getString(
							R.string.create_room_later_wtip);
			timeText.setText(highlight(tipText, 22, 27));
		} else {
			if (null == getActivity()) {
				return;
			}
			String tipText = getActivity().getResources().getString(
					R.string.enter_room_later_tip)
					+ time
					+ getActivity().getResources().getString(
							R.string.enter_room_later_wtip);
			timeText.setText(highlight(tipText, 22, 27));
		}
	}

	private int getPunishType() {
		// Arguments carrying punish_type must be set before the view is created. A missing key
		// reads as 0, which takes the enter-room branch.
		return getArguments().getInt("punish_type");
	}

	class PunishCountDownTimer extends CountDownTimer {

		public PunishCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long t) {
			// Ticks pass whole seconds left, truncated; for example, 89500 ms shows as 89.
			updateTime(t / 1000);
		}

		@Override
		public void onFinish() {
		}
	}

	private void closeFragment() {
		// The timer is cancelled before the fragment is removed so that no later tick writes to
		// timeText.
		timer.cancel();
		getActivity().getSupportFragmentManager().beginTransaction()
				.remove(this).commit();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This call must come before the dialog's content is set, which happens after onCreateView
		// returns.
		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.punish_fragment_layout, container,
				false);
		timeText = (TextView) view.findViewById(R.id.time_txt);
		Button confirmBtn = (Button) view.findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFragment();
			}
		});
		startCountdown();
		return view;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Adds the fragment with a plain transaction instead of DialogFragment's own show, and
		// closeFragment removes it the same way.
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commit();
	}

}
