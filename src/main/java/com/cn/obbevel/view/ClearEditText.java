/*
 * An EditText that shows the platform's clear icon as its right compound drawable while it holds
 * text. onTextChanged adds or removes the icon on every edit, and onTouchEvent uses the icon's
 * presence and the right padding to decide whether a touch hit the icon. A touch on the icon
 * empties the field and calls the optional listener. Touches elsewhere go to the normal EditText
 * handling.
 */
package com.cn.obbevel.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.cn.obbevel.callback.OnCustomViewClickListener;

/**
 * EditText with a clear icon at its right end while it holds text; a touch on the icon empties
 * the text and tells the listener.
 */
public class ClearEditText extends EditText {
    private OnCustomViewClickListener mOnCustomViewClickListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCustomViewClickListener(OnCustomViewClickListener onCustomViewClickListener) {
        mOnCustomViewClickListener = onCustomViewClickListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The icon stays null for empty text, which removes it. Bounds must be set because
        // setCompoundDrawables draws each drawable at its own bounds.
        Drawable clear = null;
        if (text.length() > 0) {
            clear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
        }
        // Keeps the left, top and bottom drawables, so only the right slot changes.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], clear, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable. The total right padding includes the icon's width, so the
        // test covers the strip from the icon to the view's right edge.
        if (getCompoundDrawables()[2] != null && event.getX() >= getWidth() - getTotalPaddingRight()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
                if (mOnCustomViewClickListener != null) {
                    mOnCustomViewClickListener.onClick();
                }
            }
            // Every event in that strip is consumed, including ACTION_DOWN, which the view must
            // take in order to receive the later ACTION_UP. The text is cleared only on that UP.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
