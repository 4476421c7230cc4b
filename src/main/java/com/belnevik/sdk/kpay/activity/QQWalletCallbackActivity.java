/*
 * Receives the payment response from the QQ wallet open API, maps it to the SDK's
 * PayResultListener, and then closes. The API handle is built in onCreate from the "qqAppId"
 * config value and fed each incoming intent.
 */
package com.belnevik.sdk.kpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;
import com.belnevik.sdk.kpay.KpaySdk;
import com.belnevik.sdk.kpay.listener.PayResultListener;

public class QQWalletCallbackActivity extends Activity implements IOpenApiListener {
	
	private IOpenApi qqApi;
	
	@Override
	public void onOpenResponse(BaseResponse response) {
		// Collects response fields only for the log line written before finish().
		String result = "";
		if (response == null) {
			Toast.makeText(this, "response is empty from qq wallet", Toast.LENGTH_SHORT).show();
		} else if (response instanceof PayResponse) {
			PayResponse payResponse = (PayResponse)response;
			result += " apiName:" + payResponse.apiName;
			result += " serialnumber:" + payResponse.serialNumber;// 支付请求的流水号
			result += " isSucess:" + payResponse.isSuccess();// 支付结果是否成功
			result += " retCode:" + payResponse.retCode;
			result += " retMsg:" + payResponse.retMsg;
			if (payResponse.isSuccess()) {
				if (payResponse.isPayByWeChat()) {
					
				} else {
					result += " transactionId:" + payResponse.transactionId;
					result += " payTime:" + payResponse.payTime;
					result += " callbackUrl:" + payResponse.callbackUrl;
					result += " totalFee:" + payResponse.totalFee;
					result += " spData:" + payResponse.spData;
				}
				PayResultListener payCallback = KpaySdk.getInstance().getPayResultListener();
				if (payCallback != null) {
					// The payment serial number is passed where the listener expects the order id.
					payCallback.onSuccess(payResponse.serialNumber);
				}
			} else {
				PayResultListener payCallback = KpaySdk.getInstance().getPayResultListener();
				if (payCallback != null) {
					// retCode -1 is reported as a cancel; any other failure becomes an error
					// carrying the code and message.
					if (payResponse.retCode == -1) {
						payCallback.onCancel(payResponse.serialNumber);
					} else {
						payCallback.onError(payResponse.serialNumber, payResponse.retCode, payResponse.retMsg);
					}
				}
			}
		} else {
			result += "response is not PayResponse.";
		}
		Log.i("KPay", "callback from qq: " + result);
		// Always finishes after handling a response, whatever the outcome.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String qqAppId = (String)KpaySdk.getConfig("qqAppId");
		if (qqAppId == null) {
			finish();
		}
		qqApi = OpenApiFactory.getInstance(this, qqAppId);
		// handleIntent delivers the parsed response back to onOpenResponse on this same activity.
		qqApi.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent returns the newest one before it is handled.
		setIntent(intent);
		qqApi.handleIntent(intent, this);
	}

}
