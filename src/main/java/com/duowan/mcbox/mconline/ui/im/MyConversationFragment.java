package com.duowan.mcbox.mconline.ui.im;

import android.net.Uri;

import com.duowan.mcbox.mconline.ui.BaseActivity;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

public class MyConversationFragment extends ConversationFragment {

    public static void setConversationUriByIndex(BaseActivity mActivity, int index, Conversation.ConversationType type, String targetId, String title) {
        // The cast requires the fragment attached at this id to be a MyConversationFragment, and
        // findFragmentById returns null when none is attached there.
        MyConversationFragment fragment = (MyConversationFragment) mActivity.getSupportFragmentManager().findFragmentById(index);

        Uri mUri = Uri.parse("rong://" + mActivity.getApplicationInfo().packageName).buildUpon()
                .appendPath(title)
                .appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).build();

        fragment.setUri(mUri);
    }

    public static void setConversationUri(BaseActivity mActivity, MyConversationFragment fragment, Conversation.ConversationType type, String targetId, String title) {

        Uri mUri = Uri.parse("rong://" + mActivity.getApplicationInfo().packageName).buildUpon()
                .appendPath(title)
                .appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).build();

        fragment.setUri(mUri);
    }

}
