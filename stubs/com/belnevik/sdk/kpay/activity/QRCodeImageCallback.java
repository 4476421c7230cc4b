// Stand-in for the KPay SDK (not served): shows the QR code image the provider sends on the
// QR-code screen.
package com.belnevik.sdk.kpay.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belnevik.sdk.kpay.http.HttpRequest;

final class QRCodeImageCallback implements HttpRequest.Callback {
    private final QRCodeScanActivity activity;

    QRCodeImageCallback(QRCodeScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(int status, byte[] body) {
        Bitmap bitmap = status == 200 ? BitmapFactory.decodeByteArray(body, 0, body.length) : null;
        if (bitmap != null && activity.qrCodeImage != null) {
            activity.qrCodeImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onFailure(String message) {
    }
}
