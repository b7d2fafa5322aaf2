/*
 * Gives the IndexSideBar the 27 entries A to Z and #, and forwards each change of the touched
 * letter to an optional preview TextView and an optional listener. Touch tracking is left to the
 * parent class. dispatchTouchEvent only hides the preview when a gesture ends, so the preview
 * stays visible from the first letter change until the finger lifts or the gesture is cancelled.
 */
package com.cn.obbevel.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cn.obbevel.customView.IndexSideBar;

import java.util.Arrays;

/**
 * The letter bar A to Z and #; the touched letter shows in a text view while the finger is down.
 */
public class SideBar extends IndexSideBar {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private TextView mTextView;
    private OnTouchingLetterChangedListener mOnTouchingLetterChangedListener;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndexList(Arrays.asList(LETTERS));
        // Both targets are null-checked, so the bar works before setTextView or the listener
        // setter is called.
        setOnLetterTouchedChangeListener(new OnLetterTouchedChangeListener() {
            @Override
            public void onTouchedLetterChange(String letter) {
                if (mTextView != null) {
                    mTextView.setText(letter);
                    mTextView.setVisibility(VISIBLE);
                }
                if (mOnTouchingLetterChangedListener != null) {
                    mOnTouchingLetterChangedListener.onTouchingLetterChanged(letter);
                }
            }
        });
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mOnTouchingLetterChangedListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The parent handles the event first, so any letter change it reports for an up or cancel
        // event happens before the hide below, and the preview always ends up invisible.
        boolean handled = super.dispatchTouchEvent(event);
        int action = event.getAction();
        if (mTextView != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mTextView.setVisibility(INVISIBLE);
        }
        return handled;
    }
}
