/*
 * Fills the nickname box and the round avatar from the session's user, falling back to the default
 * picture when there is no avatar address. With no user, the fields stay as the layout has them.
 * Save trims the name and turns an empty one away with a toast. Otherwise it sends the user id,
 * the new name and the unchanged avatar address. A reply code other than 200 and a network error
 * both end in the same failure toast, and the screen stays open.
 */
package com.duowan.mcbox.mconline.ui.user;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.zaltalix.core.retrofit.UserUpdateClient;
import com.duowan.zaltalix.core.retrofit.model.Activate;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Edits the logged-in user's nickname. The new name is sent to the server first; once the server
 * takes it, the session keeps it and the screen finishes with RESULT_OK, so the caller redraws
 * the user's panel. Back leaves without a result.
 */
public class UserInfoEditActivity extends BaseActivity {

    private EditText nickNameEdit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);

        // Read here only for display; save reads the session again so it works on the user as it
        // is at save time.
        UserSimple user = UserSession.getInstance().getUserInfo();
        ImageView avatarImage = (ImageView) findViewById(R.id.avatar_image);
        nickNameEdit = (EditText) findViewById(R.id.nick_name_edit);
        if (user != null) {
            nickNameEdit.setText(user.getNickName());
            if (!StringUtils.isEmpty(user.getAvatarUrl())) {
                Picasso.with(this).load(user.getAvatarUrl()).error(R.drawable.avarta_default_big)
                        .placeholder(R.drawable.avarta_default_big).transform(new CircleTransform(0)).into(avatarImage);
            } else {
                avatarImage.setImageResource(R.drawable.avarta_default_big);
            }
        }

        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        findViewById(R.id.save_btn).setOnClickListener(v -> save());
    }

    private void save() {
        final UserSimple user = UserSession.getInstance().getUserInfo();
        // Trimmed, so a name made only of spaces counts as empty.
        final String nickName = nickNameEdit.getText().toString().trim();
        // With no logged-in user there is nothing to save to, so the screen closes without a
        // result.
        if (user == null) {
            finish();
            return;
        }
        if (StringUtils.isEmpty(nickName)) {
            Toast.makeText(this, R.string.user_edit_nick_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The avatar address is sent back unchanged because only the name is edited.
        addSubscription(UserUpdateClient.updateAccount(user.getUserId(), nickName, user.getAvatarUrl())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onSaved(user, nickName, result), error -> onSaveFailed()));
    }

    private void onSaved(UserSimple user, String nickName, Activate result) {
        // A reply that arrives but is not 200 is handled exactly like a network failure.
        if (result.getCode() != 200) {
            onSaveFailed();
            return;
        }
        // The local copy changes only after the server has accepted the name, so a failed save
        // leaves the old name in the session.
        user.setNickName(nickName);
        UserSession.getInstance().setUserInfo(user);
        setResult(RESULT_OK);
        finish();
    }

    private void onSaveFailed() {
        Toast.makeText(this, R.string.user_edit_save_failed, Toast.LENGTH_SHORT).show();
    }
}
