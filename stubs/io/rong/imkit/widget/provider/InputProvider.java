// Stand-in for the RongCloud IM kit input providers (io.rong.imkit.widget.provider.InputProvider),
// which no registry serves. An extension of the conversation's input bar is a button that starts
// an activity and sends the picture that activity answers with.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.RongContext;

public abstract class InputProvider {
    private final RongContext context;

    public InputProvider(RongContext context) {
        this.context = context;
    }

    public RongContext getContext() {
        return context;
    }

    public abstract static class ExtendProvider extends InputProvider {
        public ExtendProvider(RongContext context) {
            super(context);
        }

        /** The button's text. */
        public abstract CharSequence getTitle(Context context);

        /** The activity the button starts. */
        public abstract Intent createIntent();

        /** The picture in the activity's answer, or null when none was given. */
        public abstract Uri getResult(Intent data);
    }
}
