/*
 * Shows a user-group info screen whose QR image button opens a drop-down popup with a larger QR
 * layout. The popup is built on the first tap and kept in a field, so later taps reuse it. Each
 * show switches the button image to its pressed state. The dismiss listener switches it back,
 * whether the popup closed from a tap on the layout's empty area or a touch outside.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.aboutMenu;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;

public class UserGroupInfoActivity extends BaseActivity {

    /**
     * Null until the first QR tap; after that it holds the one popup that every later tap reuses.
     */
    private PopupWindow popupWindow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_logistics);

        initViews();
    }

    private void initViews() {
        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this::onBackClick);

        ImageView qrBtn = (ImageView) findViewById(R.id.qr_btn);
        qrBtn.setOnClickListener(v -> showQrPopup(qrBtn, v));
    }

    void onBackClick(View v) {
        finish();
    }

    void showQrPopup(ImageView qrBtn,View view){
        qrBtn.setImageResource(R.drawable.player_group_qr_press);

        if (popupWindow == null) {
            View qrLayout = getLayoutInflater().inflate(R.layout.fragment_player_group_qr, null);
            qrLayout.findViewById(R.id.vacant_rect).setOnClickListener(this::dismissQrPopup);
            popupWindow = new PopupWindow(qrLayout,
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(() -> {
                com.c.a.d_2.b("======> popwindow dismiss");
                qrBtn.setImageResource(R.drawable.player_group_qr_normal);
            });
            // A background drawable set together with outside touchable lets a touch outside the
            // popup close it, which then runs the dismiss listener above.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAsDropDown(qrBtn, 0, 0);
        } else {
            popupWindow.showAsDropDown(qrBtn, 0, 0);
        }
    }

    /**
     * It is only attached to a view inside the popup, so popupWindow is already set when it runs.
     */
    void dismissQrPopup(View v){
        popupWindow.dismiss();
    }
}
