/*
 * Card-based top-up screen: the caller supplies an order id, a card type, a display currency and a
 * list of card channels. Only channels matching the card type are shown as checkable tiles in one
 * grid. Picking a channel refills a second grid, in a pop-up panel, with that channel's face
 * values, and picking a value shows how much virtual currency it buys. The pay button bundles
 * channel, value, card number and password into CardPayParams for CardPay. Results arrive through
 * the listener registered with PayCallbacks, are stored in payResult, and are passed to the SDK's
 * PayResultListener only in onDestroy.
 */
package com.belnevik.sdk.kpay.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevik.sdk.kpay.KpaySdk;
import com.belnevik.sdk.kpay.R;
import com.belnevik.sdk.kpay.callback.PayCallbacks;
import com.belnevik.sdk.kpay.listener.PayCancelListener;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.belnevik.sdk.kpay.model.CardPayChannel;
import com.belnevik.sdk.kpay.model.CardPayChannel.CardType;
import com.belnevik.sdk.kpay.model.PayResult;
import com.belnevik.sdk.kpay.model.PayResult.PayStatus;
import com.belnevik.sdk.kpay.model.VirtualCurrency;
import com.belnevik.sdk.kpay.view.WrapContentGridView;

import java.util.ArrayList;

/**
 * 点卡支付Activity
 *
 */
public class CardPayActivity extends KpayBaseActivity {
	
	EditText cardNumEdit, cardPassEdit;
	View chargeHintView;
	private Button payButton;
	
	// 点卡面额选择部分
	private View chooseValueView;
	private View chooseValueSpinner;
	TextView chosenValueView;
	private WrapContentGridView valueGridView;
	
	private WrapContentGridView channelGridView;
	private TextView virtualCurrencyValueView;
	
	/**
	 * Created in initViews; all four result callbacks and finish() dismiss it.
	 */
	ProgressDialog progressDialog;
	
	// 订单信息
	String orderId;
	/**
	 * Holds only the channels whose card type matches cardType. Both adapters and the pay handler
	 * index into this list.
	 */
	ArrayList<CardPayChannel> cardPayChannels = new ArrayList<CardPayChannel>();
	/**
	 * Index into the selected channel's value list, or -1 while no value is chosen. Every channel
	 * change resets it to -1, so a stale index never points into another channel's list.
	 */
	int selectedValueIndex = -1;
	/**
	 * Starts at 0 to match the grid item checked in initViews. valueAdapter reads it to decide
	 * which channel's values to list.
	 */
	int selectedChannelIndex = 0;
	private CardType cardType;
	private VirtualCurrency virtualCurrency = VirtualCurrency.BOXB;
	
	/**
	 * Stores the last reported outcome until onDestroy forwards it to the SDK listener.
	 */
	PayResult payResult;
	
	/**
	 * Receives payment results for this screen once loadIntentData registers it. Each method
	 * records the outcome in payResult before closing the progress dialog.
	 */
	private PayResultListener paymentCallback = new PayResultListener() {

		@Override
		public void onSuccess(String orderId) {
			payResult.setStatus(PayStatus.SUCCESS);
			progressDialog.dismiss();
			Toast.makeText(CardPayActivity.this, "充值成功", Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onError(String orderId, int code, String msg) {
			// Unlike the other outcomes, an error does not finish the activity, so the user stays
			// on the form and can correct the card details and pay again.
			payResult.setStatus(PayStatus.ERROR);
			payResult.setCode(code);
			payResult.setMessage(msg);
			progressDialog.dismiss();
			Toast.makeText(CardPayActivity.this, "充值失败\n" + msg, Toast.LENGTH_LONG).show();
		} 

		@Override
		public void onPending(String orderId) {
			payResult.setStatus(PayStatus.PENDING);
			progressDialog.dismiss();
			Toast.makeText(CardPayActivity.this, "充值结果等待支付服务器回调", Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onCancel(String orderId) {
			payResult.setStatus(PayStatus.CANCEL);
			progressDialog.dismiss();
			Toast.makeText(CardPayActivity.this, "充值取消", Toast.LENGTH_LONG).show();
         finish();
		} 

	};
	
	private OnClickListener payClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Uses the grid's checked position rather than selectedChannelIndex. The grid's own
			// item click keeps the two equal.
			CardPayParams params = new CardPayParams();
			// 获取点卡类型和面额
			int channelIndex = channelGridView.getCheckedItemPosition();
			// A channel must be checked and a value chosen. With no matching channels, size is 0
			// and every index fails this test.
			if (channelIndex < 0 || channelIndex >= cardPayChannels.size() || selectedValueIndex < 0) {
				Toast.makeText(CardPayActivity.this, "请选择充值金额", Toast.LENGTH_SHORT).show();
				return;
			}
			CardPayChannel cardPayChannel = cardPayChannels.get(channelIndex);
			params.cardType(cardPayChannel.getCardType());
			// selectedValueIndex was chosen from this same channel's list, because a channel click
			// resets it to -1.
			params.cardAmount(cardPayChannel.getValues().get(selectedValueIndex));
			// 获取卡号、密码
			params.cardNum(cardNumEdit.getText().toString());
			params.cardPass(cardPassEdit.getText().toString());
			params.channelId(cardPayChannel.getChannelId());
			CardPay.pay(CardPayActivity.this, params);
		}
		
	};
	
	/**
	 * Feeds channelGridView, one entry per filtered channel.
	 */
	BaseAdapter channelAdapter = new BaseAdapter() {
		
		@Override
		public int getCount() {
			return cardPayChannels.size();
		}

		@Override
		public Object getItem(int position) {
			return cardPayChannels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh CheckBox is built on every call instead of reusing convertView. Its checked
			// look follows the grid's single-choice state.
			CheckBox checkBox = new CheckBox(CardPayActivity.this);
			checkBox.setSingleLine();
			checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			checkBox.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
			CardPayChannel cardPayChannel = cardPayChannels.get(position);
			checkBox.setText(cardPayChannel.getName());
			return checkBox;
		}

	};
	
	BaseAdapter valueAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// Returns 0 while the channel index is out of range, for example before the channel
			// list has loaded, so the value grid stays empty.
			if (selectedChannelIndex < 0 || selectedChannelIndex >= cardPayChannels.size()) {
				return 0;
			} else {
				return cardPayChannels.get(selectedChannelIndex).getValues().size();
			}
		}

		@Override
		public Object getItem(int position) {
			// Only reached for positions below getCount, so selectedChannelIndex is in range here.
			return cardPayChannels.get(selectedChannelIndex).getValues().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = new TextView(CardPayActivity.this);
			CardPayChannel cardPayChannel = cardPayChannels.get(selectedChannelIndex);
			textView.setText(cardPayChannel.getValues().get(position) + "元");
			LayoutParams layoutParams = new AbsListView.LayoutParams(-1, -2);
			textView.setLayoutParams(layoutParams);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			textView.setPadding(padding, padding, padding, padding);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setSingleLine();
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			return textView;
		}
		
	};

	/**
	 * 读取订单参数
	 */
	private void loadIntentData() {
		// Registers this screen's listener first, so results produced after this point reach
		// paymentCallback.
		PayCallbacks.set(paymentCallback );
		payResult = new PayResult();
		// Defaults to CANCEL, so leaving without any payment result reports a cancel in onDestroy.
		payResult.setStatus(PayStatus.CANCEL);
		Intent intent = getIntent();
		if (intent != null) {
			try {
				orderId = intent.getStringExtra("orderId");
				cardType = (CardType) intent.getSerializableExtra("cardType");
				virtualCurrency = (VirtualCurrency) intent.getSerializableExtra("virtualCurrency");
				// A missing card type falls back to phone cards, which also selects that page
				// title below.
				if (cardType == null) {
					cardType = CardType.PHONE_CARD;
				}
				switch (cardType) {
					case PHONE_CARD:
					setPageTitle("手机充值卡充值");
						break;
					case GAME_CARD:
						setPageTitle("游戏点卡充值");
						break;
				}
				if (virtualCurrency == null) {
					virtualCurrency = VirtualCurrency.BOXB;
				}
				// Needs the content view already set; onCreate runs initViews and setContentView
				// before this method.
				TextView virtualCurrencyNameView = (TextView) findViewById(R.id.virtual_currency_name);
				virtualCurrencyNameView.setText(virtualCurrency.getName());
				@SuppressWarnings("unchecked")
				ArrayList<CardPayChannel> channelList = (ArrayList<CardPayChannel>) intent.getSerializableExtra("cardPayChannelList");
				// Keeps only channels of the requested card type. A channel of another type never
				// appears in either grid.
				for (CardPayChannel cardPayChannel: channelList) {
					if (cardPayChannel.getCardType().equals(cardType)) {
						cardPayChannels.add(cardPayChannel);
					}
				}
			} catch (Exception e) {
				// Any exception while reading extras is only logged, and control falls through to
				// the orderId check. If the order id was never read, the activity ends there.
				e.printStackTrace();
			}
		}
		
		if (TextUtils.isEmpty(orderId)) {
			Toast.makeText(this, "读取订单失败", Toast.LENGTH_LONG).show();
			finish();
		} else {
			// Refreshes both grids, because the channel list was filled after the adapters were
			// attached.
			channelAdapter.notifyDataSetChanged();
			valueAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * 初始化组件
	 */
	private void initViews() {
		// 页面标题
		initTitleBar();
		
		virtualCurrencyValueView = (TextView)findViewById(R.id.virtual_currency_value);
		
		chargeHintView = findViewById(R.id.charge_hint);
		
		cardNumEdit = (EditText) findViewById(R.id.card_num_edit);
		cardPassEdit = (EditText) findViewById(R.id.card_pass_edit);
		
		channelGridView = (WrapContentGridView) findViewById(R.id.channel_gridview);
		channelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// Switching channel clears the chosen value and hides the charge hint, so a value
				// from the old channel is never shown or paid.
				selectedChannelIndex = index;
				selectedValueIndex = -1;
				hideChooseValue();
				// 更新点卡相关的提示文字
				valueAdapter.notifyDataSetChanged();
				chosenValueView.setText("请选择" + cardPayChannels.get(selectedChannelIndex).getName() + "充值金额");
			}
			
		});
		channelGridView.setAdapter(channelAdapter);
		// Matches selectedChannelIndex's initial 0, so the first channel is preselected.
		channelGridView.setItemChecked(0, true);
		
		payButton = (Button) findViewById(R.id.pay_button);
		payButton.setOnClickListener(payClickListener);
		
		// 创建等待提示框
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在提交充值请求");
		// Cancelling the dialog, for example with back, shows it again at once, so the user cannot
		// dismiss it while a request is running.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialog.show();
			}
		});
		
		// 点卡面额
		chooseValueSpinner = findViewById(R.id.choose_value_spinner);
		chooseValueSpinner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChooseValue();
			}
		});
		chosenValueView = (TextView) findViewById(R.id.chosen_value_textview);
		chooseValueView = findViewById(R.id.card_value_choose_view);
		findViewById(R.id.cancel_choose_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideChooseValue();
			}
			
		});
		// The empty click handler consumes taps on the overlay so they do not reach the form
		// behind it.
		findViewById(R.id.mask).setOnClickListener(new OnClickListener() {
			
			// 拦截遮罩层的点击
			@Override
			public void onClick(View arg0) {}
		});
		valueGridView = (WrapContentGridView) findViewById(R.id.value_gridview);
		valueGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
				// The grid position is the index into the current channel's value list.
				selectedValueIndex = index;
				hideChooseValue();
			}
			
		});
		valueGridView.setAdapter(valueAdapter);
	}
	
	/**
	 * 显示选择面额控件
	 */
	final void showChooseValue() {
		chooseValueView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏选择面额控件
	 */
	final void hideChooseValue() {
		// Also refreshes the charge hint, so it must run after any change to selectedValueIndex.
		chooseValueView.setVisibility(View.INVISIBLE);
		if (selectedValueIndex < 0) {
			chargeHintView.setVisibility(View.INVISIBLE);
		} else {
			chargeHintView.setVisibility(View.VISIBLE);
			CardPayChannel cardPayChannel = cardPayChannels.get(selectedChannelIndex);
			// Shows rate times face value. For example, a rate of 10 and a value of 50 shows 500.
			virtualCurrencyValueView.setText("" + cardPayChannel.getRate() * cardPayChannel.getValues().get(selectedValueIndex));
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Unregisters first, so no further results reach this screen while it is destroyed.
		PayCallbacks.set((PayResultListener) null);
		PayResultListener payResultListener = KpaySdk.getInstance().getPayResultListener();
		if (payResultListener != null) {
			// Forwards the stored outcome once; with no SDK listener, nothing is reported.
			switch (payResult.getStatus()) {
			case CANCEL:
				payResultListener.onCancel(orderId);
				break;
				
			case ERROR:
				payResultListener.onError(orderId, payResult.getCode(), payResult.getMessage());
				break;
				
			case SUCCESS:
				payResultListener.onSuccess(orderId);
				break;
				
			case PENDING:
				payResultListener.onPending(orderId);
			}
		}
		
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// Dismissing before the window closes avoids leaking the dialog's window.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		PayCallbacks.set((PayCancelListener) null);
		super.finish();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back first closes the value panel and only leaves the screen when the panel is hidden.
		if (chooseValueView.getVisibility() == View.VISIBLE) {
			// 关闭弹出的点卡面额选择框
			hideChooseValue();
		} else {
			// 直接退出当前Activity
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before loadIntentData, which calls findViewById and notifies adapters
		// that initViews attaches.
		super.onCreate(savedInstanceState);
		// 根据资源布局初始化当前Activity
		setContentView(R.layout.kpay_activity_card_pay);
		// 初始化组件
		initViews();
		// 读取订单参数
		loadIntentData();
	}
	
}
