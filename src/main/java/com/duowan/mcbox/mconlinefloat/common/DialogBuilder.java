/*
 * Inflates a layout and wraps it in a ViewDialog that keeps a handle on one view inside it. The
 * order is with, then setLayout, then create. Between those calls the builder holds only the
 * context and the layout id.
 */
package com.duowan.mcbox.mconlinefloat.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Builds an overlay dialog from a layout; the dialog gives the view of that layout that it was
 * built around (create(id)).
 */
public class DialogBuilder {

    private final Context context;
    /**
     * Stays 0 until setLayout runs; create needs a real layout id here, because inflating id 0
     * fails.
     */
    private int layoutId;

    private DialogBuilder(Context context) {
        this.context = context;
    }

    public static DialogBuilder with(Context context) {
        return new DialogBuilder(context);
    }

    public DialogBuilder setLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public ViewDialog create(int contentViewId) {
        // The layout is inflated with no parent, so the root's own layout params are not applied
        // to it.
        View root = LayoutInflater.from(context).inflate(layoutId, null);
        // The content view is the root itself when the root has the requested id, otherwise a
        // descendant found by that id. When no view has the id, findViewById gives null and
        // getContentView then returns null.
        return new ViewDialog(context, root, root.getId() == contentViewId ? root : root.findViewById(contentViewId));
    }

    public static class ViewDialog extends Dialog {
        private final View contentView;

        ViewDialog(Context context, View root, View contentView) {
            super(context);
            this.contentView = contentView;
            setContentView(root);
        }

        public View getContentView() {
            return contentView;
        }
    }
}
