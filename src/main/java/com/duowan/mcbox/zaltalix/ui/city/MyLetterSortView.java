/*
 * Draws the index letters in equal horizontal bands down the view and maps touches back to a band
 * through letterAt(). The middle TextView and the listener are both optional and are attached with
 * their setters; onTouchEvent() uses whichever is set.
 */
package com.duowan.mcbox.zaltalix.ui.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.bean.LetterIndex;

/**
 * The letter index beside the city list: touching or sliding over a letter tells the listener
 * that letter and shows it big in the middle text view until the finger lifts.
 */
public class MyLetterSortView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView middleLetter;
    private OnTouchingLetterChangedListener listener;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    public MyLetterSortView(Context context) {
        super(context);
    }

    public MyLetterSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textView) {
        this.middleLetter = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /** The letter at height y of the view, or null outside it. */
    String letterAt(float y) {
        // Each letter owns a band height / LETTERS.length tall; e.g. with 20 letters on a 400 px
        // view, y = 45 falls in band 2. The division is in float, so a zero height throws nothing,
        // and the check below then returns null. The cast truncates toward zero, so a y just above
        // the top still maps to index 0.
        int index = (int) (y / getHeight() * LetterIndex.LETTERS.length);
        return getHeight() == 0 || index < 0 || index >= LetterIndex.LETTERS.length ? null : LetterIndex.LETTERS[index];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = (float) getHeight() / LetterIndex.LETTERS.length;
        paint.setColor(Color.DKGRAY);
        // Text takes 80% of a band and never drops below 8 px, and each baseline sits a fifth of a
        // band above that band's bottom.
        paint.setTextSize(Math.max(8f, step * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LetterIndex.LETTERS.length; i++) {
            canvas.drawText(LetterIndex.LETTERS[i], getWidth() / 2f, step * (i + 1) - step * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (middleLetter != null) {
                middleLetter.setVisibility(View.GONE);
            }
            return true;
        }
        // DOWN and MOVE both land here, and the listener hears the letter on every event inside
        // the view, even when the letter has not changed.
        String letter = letterAt(event.getY());
        if (letter != null) {
            if (middleLetter != null) {
                middleLetter.setText(letter);
                middleLetter.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                listener.onTouchingLetterChanged(letter);
            }
        }
        // Returning true for every action, DOWN included, keeps the gesture's move events coming
        // to this view.
        return true;
    }
}
