/*
 * Product checkout screen. It reads a product and order id, starts the SDK payment flow, and lets
 * the user load the available pay channels as radio buttons. Card-type channels show card number,
 * password and amount fields. Payment results and a close request arrive through listeners
 * registered with PayCallbacks. The outcome is kept in payResult and passed to the SDK's
 * PayResultListener in onDestroy.
 */
package com.belnevik.sdk.kpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevik.sdk.kpay.KpaySdk;
import com.belnevik.sdk.kpay.R;
import com.belnevik.sdk.kpay.callback.PayCallbacks;
import com.belnevik.sdk.kpay.listener.PayCloseListener;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.belnevik.sdk.kpay.model.PayChannel;
import com.belnevik.sdk.kpay.model.PayResult;
import com.belnevik.sdk.kpay.model.PayResult.PayStatus;
import com.belnevik.sdk.kpay.model.Product;

import java.util.ArrayList;
import java.util.List;

public class PayActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
	
	RadioGroup channelRadioGroup;
	private Button refreshChannelsButton;
	private Button payButton;
	private View cardContainer;
	EditText cardNumEdit, cardPassEdit, cardAmountEdit;
	
	private ScrollView scrollView;
	
	private TextView productNameView;
	private TextView productPriceView;
	
	Product product;
	String orderId;
	PayResult payResult;
	ProgressDialog progressDialog;
	/**
	 * Kept in the same order as the radio group's children, so child i always stands for
	 * payChannels.get(i). Both rebuild paths clear and refill them together.
	 */
	ArrayList<PayChannel> payChannels = new ArrayList<PayChannel>();
	
	/**
	 * Stores each payment outcome in payResult; onDestroy passes it on.
	 */
	private PayResultListener payCallback = new PayResultListener() {

		@Override
		public void onSuccess(String orderId) {
			payResult.setStatus(PayStatus.SUCCESS);
			progressDialog.dismiss();
			finish();
		}

		@Override
		public void onError(String orderId, int code, String msg) {
			// An error neither finishes the activity nor reports to the caller at once. The page
			// stays open, and the error is forwarded only when the activity is destroyed.
			payResult.setStatus(PayStatus.ERROR);
			payResult.setCode(code);
			payResult.setMessage(msg);
			progressDialog.dismiss();
		}

		@Override
		public void onPending(String orderId) {
			payResult.setStatus(PayStatus.PENDING);
			progressDialog.dismiss();
			finish();
		}

		@Override
		public void onCancel(String orderId) {
			payResult.setStatus(PayStatus.CANCEL);
			progressDialog.dismiss();
         finish();
		} 

	};
	
	/**
	 * Lets the payment flow close this screen from outside, via PayCallbacks.
	 */
	private PayCloseListener payCloseCallback = new PayCloseListener() {
		
		@Override
		public void onClose() {
			PayActivity.this.finish();
		}
	};
	
	private OnClickListener payClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Finds the checked child's position by scanning the buttons, using payChannels' size
			// as the child count.
			int checkedIndex = -1;
			for (int i=0; i<payChannels.size(); i++) {
				RadioButton radioButton = (RadioButton) channelRadioGroup.getChildAt(i);
				if (radioButton.isChecked()) {
					checkedIndex = i;
					break;
				}
			}
			// With nothing checked, the click is silently ignored.
			if (checkedIndex < 0) {
				return;
			}
			PayParams payParams = new PayParams();
			// Sends the checked button's view id. Buttons get ids 1, 2, 3… in channel order when
			// the list is rebuilt.
			payParams.channelId(channelRadioGroup.getCheckedRadioButtonId());
			payParams.cardNum(cardNumEdit.getText().toString());
			payParams.cardPass(cardPassEdit.getText().toString());
			// The amount field accepts numbers only, as set in initViews.
			payParams.cardAmount(StringUtils.toInt(cardAmountEdit.getText().toString()));
			Pay.pay(PayActivity.this, payParams);
		}
		
	};
	
	private void initPayParams() {
		// Both listeners are registered before startPayment, so early results and close requests
		// are not lost.
		PayCallbacks.set(payCallback);
		PayCallbacks.set(payCloseCallback);
		payResult = new PayResult();
		// Defaults to CANCEL, so closing without a result reports a cancel.
		payResult.setStatus(PayStatus.CANCEL);
		Intent intent = getIntent();
		if (intent != null) {
			product = (Product) intent.getSerializableExtra("product");
			orderId = intent.getStringExtra("orderId");
		}
		// Both product and order id are required. initViews reads the product, so onCreate skips
		// it once this branch has finished the activity.
		if (product == null || TextUtils.isEmpty(orderId)) {
			Toast.makeText(this, "读取订单失败", Toast.LENGTH_LONG).show();
			finish();
		} else {
			// 启动支付
			startPayment();
		}
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		
		cardContainer = findViewById(R.id.card_container);
		cardNumEdit = (EditText) findViewById(R.id.card_num_edit);
		cardPassEdit = (EditText) findViewById(R.id.card_pass_edit);
		cardAmountEdit = (EditText) findViewById(R.id.card_amount_edit);
		cardAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		// 商品名称和价格
		productNameView = (TextView) findViewById(R.id.product_name);
		productPriceView = (TextView) findViewById(R.id.product_price);
		productNameView.setText(product.getName());
		// Shows the price with two decimals, e.g. a price of 12.5 shows as "12.50元".
		productPriceView.setText(String.format("%.2f", product.getPrice()) + "元");
		
		channelRadioGroup = (RadioGroup) findViewById(R.id.pay_channels_radio_group);
		channelRadioGroup.setOnCheckedChangeListener(this);
		
		refreshChannelsButton = (Button) findViewById(R.id.refresh_pay_channels);
		refreshChannelsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 设置按钮不可点
				refreshChannelsButton.setEnabled(false);
				// 异步查询当前订单可用的支付渠道
				Pay.queryPayChannels(PayActivity.this, product.getPayChannels(), new PayChannelQueryResultListener() {

					@SuppressLint("DefaultLocale")
					@Override
					public void onResult(List<PayChannel> channelList) {
						// An empty or null result leaves the current buttons and payChannels
						// untouched.
						if (channelList == null || channelList.size() == 0) {
							// 当前没有可用的支付方式
						} else {
							// 将可用的支付方式显示出来
							channelRadioGroup.clearCheck();
							channelRadioGroup.removeAllViews();
							payChannels.clear();
							// 显示可用的支付渠道
							int idcount = 1;
							for (PayChannel payChannel : channelList) {
								RadioButton radioButton = new RadioButton(PayActivity.this);
								radioButton.setSingleLine();
								radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
								LayoutParams layoutParams = new RadioGroup.LayoutParams(-1, -2);
								radioButton.setLayoutParams(layoutParams);
								radioButton.setId(idcount);
								// The balance channel shows its balance in parentheses with two
								// decimals, e.g. "Name(12.30)".
								if (payChannel.getChannelId().equals("balance")) {
									radioButton.setText(payChannel.getName() + "(" + String.format("%.2f", payChannel.getBalance()) + ")");
								} else {
									radioButton.setText(payChannel.getName());
								}
								channelRadioGroup.addView(radioButton);
								payChannels.add(payChannel);
								idcount++;
							}
						}
						// 设置按钮可点
						refreshChannelsButton.setEnabled(true);
					}

					@SuppressLint("DefaultLocale")
					@Override
					public void onFailure(int resultCode, String msg) {
						// 设置按钮可点
						refreshChannelsButton.setEnabled(true);
						// A negative code leaves the existing list as it is. Any other code
						// replaces it with Pay.getdefaultPayChannels().
						if (resultCode < 0) {
							// 查询失败，请稍后尝试
						} else {
							// 将可用的支付方式显示出来
							channelRadioGroup.clearCheck();
							channelRadioGroup.removeAllViews();
							payChannels.clear();
							// 显示可用的支付渠道
							int idcount = 1;
							for (PayChannel payChannel : Pay.getdefaultPayChannels()) {
								RadioButton radioButton = new RadioButton(PayActivity.this);
								radioButton.setSingleLine();
								radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
								LayoutParams layoutParams = new RadioGroup.LayoutParams(-1, -2);
								radioButton.setLayoutParams(layoutParams);
								radioButton.setId(idcount);
								if (payChannel.getChannelId().equals("balance")) {
									radioButton.setText(payChannel.getName() + "(" + String.format("%.2f", payChannel.getBalance()) + ")");
								} else {
									radioButton.setText(payChannel.getName());
								}
								channelRadioGroup.addView(radioButton);
								payChannels.add(payChannel);
								idcount++;
							}
						}
					}

				});
			}
		});
		
		payButton = (Button) findViewById(R.id.pay_button);
		payButton.setOnClickListener(payClickListener);
		
		// 创建等待提示框
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("等待支付结果");
		// Not cancelable, so the dialog stays up until a result callback dismisses it.
		progressDialog.setCancelable(false);
	}
	
	/**
	 * 启动支付
	 */
	final void startPayment() {
		KpaySdk.getInstance().startPayment();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// 订单参数无效时，等待提示框尚未创建
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.finish();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity result, whatever its codes, closes this screen.
		super.onActivityResult(requestCode, resultCode, data);
		PayActivity.this.finish();
	}

	/* (non-Javadoc)
	 * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		// Channels whose getType() is 2 show the card input container; all others hide it. Only
		// the first checked button matters.
		for (int i=0; i<payChannels.size(); i++) {
			RadioButton radioButton = (RadioButton) channelRadioGroup.getChildAt(i);
			if (radioButton.isChecked()) {
				if (payChannels.get(i).getType() == 2) {
					cardContainer.setVisibility(View.VISIBLE);
				} else {
					cardContainer.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before initPayParams, which may call finish(). initViews needs the
		// product, so it runs only if the activity is not finishing.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kpay_activity_pay);
		// 初始化支付参数
		initPayParams();
		// 初始化组件，订单参数无效时已结束
		if (!isFinishing()) {
			initViews();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Both listeners are cleared before the stored outcome is forwarded, so no late result
		// reaches this destroyed screen.
		PayCallbacks.set((PayResultListener) null);
		PayCallbacks.set((PayCloseListener) null);	
		PayResultListener payResultListener = KpaySdk.getInstance().getPayResultListener();
		if (payResultListener != null) {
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

}
