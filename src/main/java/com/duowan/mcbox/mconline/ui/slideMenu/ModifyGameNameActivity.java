/*
 * Edits the stored in-game name. The field starts with UserFavor's current name, is capped at 16
 * characters as the user types, and the OK button is disabled while the field is empty. Saving
 * trims the text and stores it only if LaunchHelper.isValidGameName accepts it; the keyboard is
 * hidden and the screen closes either way.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mconline.core.favor.UserFavor;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.StatReporter;

public class ModifyGameNameActivity extends com.duowan.mcbox.mconline.ui.BaseActivity {
    private EditText nameInput;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_game_name);
        initTitleBar();
        initViews();
    }

    private void initViews() {
        nameInput = (EditText) findViewById(R.id.et_name);
        ImageButton clearBtn = (ImageButton) findViewById(R.id.ib_clear);
        okButton = (Button) findViewById(R.id.ok_modify);
        clearBtn.setOnClickListener(this::onClearClick);

        okButton.setOnClickListener(this::onOkClick);
        // The watcher is attached before the setText below, so the loaded name is also capped and
        // sets the initial button state.
        nameInput.addTextChangedListener(new NameLengthWatcher());

        String gameName = UserFavor.getGameName();
        nameInput.setText(gameName);
        nameInput.setSelection(gameName.length());
    }

    void onClearClick(View view) {
        nameInput.setText("");
    }

    void onOkClick(View view) {
        saveGameName();
    }

    private void saveGameName() {
        //保存游戏内名字
        String name = nameInput.getText().toString().trim();

        if (LaunchHelper.isValidGameName(name)) {
            StatReporter.onEvent("game_setting_modify_game_name");
            UserFavor.setGameName(name);
        }
        // Runs whether or not the name was valid, so an invalid name is dropped without any
        // message.
        DisplayUtils.hideKeyboard(this, nameInput);
        finish();
    }

    private class NameLengthWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Deleting from the Editable calls this watcher again, and that second pass finds 16
            // characters and only updates the button. For example, pasting 20 characters removes
            // indexes 16 to 19.
            if (s.length() > 16) {
                s.delete(16, s.length());
            }

            if (s.length() < 1) {
                okButton.setEnabled(false);
                okButton.setBackgroundResource(R.drawable.corner_radius5_dark_grey_selector);
            } else {
                // The enabled check means the background switches only once, when text reappears,
                // instead of being reset on every keystroke.
                if (!okButton.isEnabled()) {
                    okButton.setEnabled(true);
                    okButton.setBackgroundResource(R.drawable.corner_radius20_green_selector);
                }
            }
        }
    }

    private void initTitleBar() {
        findViewById(R.id.cancel_btn).setOnClickListener(this::onCancelClick);
        ((TextView)findViewById(R.id.title)).setText(AppContext.getString2(R.string.modify_name_title));
    }

    // 返回
    void onCancelClick(View v) {
        finish();
    }
}
