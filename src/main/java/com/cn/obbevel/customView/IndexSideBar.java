/*
 * Draws a vertical column of index strings, one per equal-height slot, and maps a finger's
 * vertical position to one of those slots. setIndexList supplies the strings and triggers a
 * redraw. dispatchTouchEvent works out which slot is under the finger, stores it in mChooseIndex
 * and reports that string to the registered listener. onDraw then paints the chosen string blue
 * and bold. Lifting the finger resets the choice to -1, so no string is highlighted.
 */
package com.cn.obbevel.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * 自定义字母表控件
 */
public class IndexSideBar extends View {
    /**
     * Strings drawn from top to bottom; while this is null or empty, onDraw draws nothing.
     */
    private List<String> mIndexList;
    private Paint mPaint = new Paint();
    /**
     * Slot index of the highlighted string, or -1 for none.
     */
    private int mChooseIndex = -1;
    private int mFontSize = 40;
    private OnLetterTouchedChangeListener mOnLetterTouchedChangeListener;
    private Paint bgPaint;
    private Paint wordsPaint;
    private int itemHeight;
    private int itemWidth;
    private int touchIndex = 0;

    public IndexSideBar(Context context) {
        super(context);
    }

    public IndexSideBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexSideBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 回调函数
     */
    public interface OnLetterTouchedChangeListener {
        /**
         * Receives the string under the finger on every down and move event, even when it hasn't
         * changed since the last event.
         */
        public void onTouchedLetterChange(String letter);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //每个字母应该占多少高度
        int height = getHeight();
        int width = getWidth();
        if (mIndexList == null || mIndexList.size() == 0)
            return;

        // The height is split into size+1 slots. With a height of 270 and 26 strings, each slot is
        // 270 / 27 = 10 pixels.
        int singleHeight = height / (mIndexList.size() + 1);
        for (int i = 0; i < mIndexList.size(); i++) {
            //设置画笔
            mPaint.setColor(Color.BLACK);
            mPaint.setTypeface(Typeface.DEFAULT);
            mPaint.setTextSize(mFontSize);
            mPaint.setAntiAlias(true);

            // Only the size is repeated here. The colour changes to blue and fake bold is turned
            // on.
            if (mChooseIndex == i) {
                mPaint.setColor(Color.BLUE);
                mPaint.setTextSize(mFontSize);
                mPaint.setFakeBoldText(true);
            }

            //计算绘制的位置，使字母水平居中
            float xPos = width / 2 - mPaint.measureText(mIndexList.get(i)) / 2;
            // The text baseline sits at the bottom of slot i. With singleHeight 10, string 0 is
            // drawn at y=10 and string 25 at y=260, which leaves the last slot empty.
            float yPos = singleHeight * i + singleHeight;

            //绘制
            canvas.drawText(mIndexList.get(i), xPos, yPos, mPaint);
            //重置画笔(画笔是全局复用的，当绘制完成后，需要重置画笔，进行下一次绘制)
            mPaint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Like onDraw, a touch before setIndexList has no letter to choose and is only consumed.
        if (mIndexList == null)
            return true;
        int action = event.getAction();

        //计算当前手指点中那个字母
        //当前手指位置距离控件最顶部的位置
        float currentY = event.getY();
        //控件的高度
        int height = getHeight();
        //当前手指点中的字母
        int currentIndex = (int) (currentY / height * (mIndexList.size() + 1));

        Log.d("IndexSideBar", "" + getHeight());
        Log.d("IndexSideBar", currentIndex + "," + currentY);

        // This keeps the spare bottom slot selecting the last string. With height 270 and 26
        // strings, y=265 gives 26.5, which becomes 26 and is then clamped to 25.
        if (currentIndex > mIndexList.size() - 1)
            currentIndex = mIndexList.size() - 1;

        Log.d("IndexSideBar", "" + currentIndex);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(Color.rgb(241, 241, 241));
                mChooseIndex = currentIndex;

                //listener回调
                if (mOnLetterTouchedChangeListener != null &&
                        currentIndex < mIndexList.size() &&
                        currentIndex > -1) {
                    // Indexes with mChooseIndex, which was just set to currentIndex.
                    mOnLetterTouchedChangeListener.onTouchedLetterChange(mIndexList.get(mChooseIndex));
                }

                invalidate();
                break;
            // Lifting the finger clears the highlight. Other actions, such as a cancel, leave the
            // choice as it was.
            case MotionEvent.ACTION_UP:
                setBackgroundColor(Color.rgb(241, 241, 241));
                mChooseIndex = -1;
                invalidate();
                break;
        }
        // Every event is consumed, so this view receives the whole gesture.
        return true;
    }

    /**
     * 获取字母表的集合
     */
    public List<String> getIndexList() {
        return mIndexList;
    }

    /**
     * 设置字母表集合
     */
    public void setIndexList(List<String> indexList) {
        // Stores the caller's list itself, so later changes to that list appear on the next
        // redraw.
        mIndexList = indexList;

        //刷新View
        invalidate();
    }

    /**
     * 设置监听接口
     */
    public void setOnLetterTouchedChangeListener(OnLetterTouchedChangeListener onLetterTouchedChangeListener) {
        mOnLetterTouchedChangeListener = onLetterTouchedChangeListener;
    }
}
