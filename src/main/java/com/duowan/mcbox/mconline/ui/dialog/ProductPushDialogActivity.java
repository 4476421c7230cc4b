/*
 * Shows a dialog-styled page that lists the products carried in the launching intent, one per
 * line, and closes when its action button is tapped.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.zaltalix.bean.ProductPushMsgInfo;

import java.util.List;

public class ProductPushDialogActivity extends Activity {

    private List<ProductPushMsgInfo> pushMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list comes from a Serializable extra under this key; if the extra is absent, the
        // loop below is skipped and the text is set to an empty string.
        pushMessages = (List<ProductPushMsgInfo>) getIntent().getSerializableExtra("INTENT_PUSH_MSG_PARAM");
        setContentView(R.layout.dialog_product_push);

        String productInfos = "";

        if (pushMessages != null) {
            for (ProductPushMsgInfo item : pushMessages) {
                // A count above 1 is appended, e.g. name "Sword" with count 3 gives "Sword x 3"; a
                // count of 1 or less shows the name alone.
                String infoTmp = item.count > 1 ? (item.name + " x " + item.count) : item.name;
                productInfos += infoTmp + "\n";
            }
        }

        TextView info = (TextView) findViewById(R.id.txt_pro_info);

        info.setText(productInfos);

        findViewById(R.id.btn_action).setOnClickListener(this::onActionClick);
    }

    void onActionClick(View view) {
        finish();
    }
}
