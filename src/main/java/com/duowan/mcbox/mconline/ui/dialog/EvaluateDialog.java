/*
 * The constructor wires cancel, submit and a dismiss hook; show() then requests the server's
 * earlier mark, delivered on the main thread to showMark, and the dismiss hook unsubscribes so a
 * late reply does not reach a closed dialog. Submitting reads the stars as a whole number, stops
 * with a toast at zero, and passes the dialog itself to the listener so it can report back.
 * setServerId must come before show, since show reads serverId.
 */
package com.duowan.mcbox.mconline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.serverapi.ServerApi3;
import com.duowan.mcbox.serverapi.netgen.rsp.GetServerMarkRsp;
import com.duowan.mconline.core.util.ToastUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Rating a server with 1 to 5 stars. On show it asks whether the user has played the server and
 * what score was given before; submitting hands the stars to the listener, which sends them and
 * then calls onSubmitSuccess (the dialog closes) or onSubmitFailure (it stays open).
 */
public class EvaluateDialog extends Dialog {

    /**
     * onEvaluate receives the dialog so the listener can call onSubmitSuccess or onSubmitFailure
     * on it afterwards.
     */
    public interface OnEvaluateListener {
        void onEvaluate(EvaluateDialog dialog, int score);

        /**
         * Called only from the cancel button, after dismiss; back or an outside tap closes without
         * it.
         */
        void onCancel();
    }

    private final RatingBar ratingBar;
    private final TextView tipText;
    private final View cancelButton;
    /**
     * Stays 0 if setServerId is never called; show sends whatever it holds.
     */
    private int serverId;
    private OnEvaluateListener listener;
    /**
     * The request from the latest show; each show replaces it.
     */
    private Subscription markSubscription;

    public EvaluateDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_evaluate_server);
        ratingBar = (RatingBar) findViewById(R.id.evaluate_rating_bar);
        tipText = (TextView) findViewById(R.id.evaluate_tip_tv);
        cancelButton = findViewById(R.id.evaluate_cancel_btn);
        cancelButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        findViewById(R.id.evaluate_submit_btn).setOnClickListener(v -> submit());
        // Runs on every close path: cancel, back, outside tap and onSubmitSuccess.
        setOnDismissListener(d -> {
            if (markSubscription != null) {
                markSubscription.unsubscribe();
            }
        });
    }

    public EvaluateDialog setServerId(int serverId) {
        this.serverId = serverId;
        return this;
    }

    public EvaluateDialog setCancelOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    public EvaluateDialog setShowCancel(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public EvaluateDialog setOnEvaluateListener(OnEvaluateListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void show() {
        super.show();
        // Observed on the main thread because showMark writes views; an error clears the tip text.
        markSubscription = ServerApi3.getServerMark(serverId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showMark, e -> tipText.setText(""));
    }

    void showMark(GetServerMarkRsp mark) {
        // Three cases: not played shows the tip; played with a score above 0 fills the stars and
        // the score text; played with 0 or less leaves the views unchanged.
        if (!mark.played) {
            tipText.setText(R.string.evaluate_not_played_tip);
        } else if (mark.score > 0) {
            ratingBar.setRating(mark.score);
            tipText.setText(getContext().getString(R.string.evaluate_given_format, mark.score));
        }
    }

    private void submit() {
        // The float rating is truncated, e.g. 3.5 stars gives 3; zero stars stops here with a
        // toast.
        int score = (int) ratingBar.getRating();
        if (score < 1) {
            ToastUtils.show(R.string.evaluate_server_title);
            return;
        }
        if (listener != null) {
            // The dialog stays open; the listener finishes the flow with onSubmitSuccess or
            // onSubmitFailure.
            listener.onEvaluate(this, score);
        }
    }

    public void onSubmitSuccess() {
        ToastUtils.show(R.string.evaluate_success_tip);
        dismiss();
    }

    /**
     * Keeps the dialog open so the user can submit again.
     */
    public void onSubmitFailure() {
        ToastUtils.show(R.string.evaluate_fail_tip);
    }
}
