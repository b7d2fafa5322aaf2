/*
 * A banner that pages through pictures in a ViewPager and moves to the next page every three
 * seconds. setImageResources builds one ImageView per URL, lets the caller's listener load each
 * picture and handle clicks, and installs a PagerAdapter over those views. A main-thread Handler
 * runs mCycleRunnable, which reposts itself after each step. The loop stops when new images are
 * set or when the view leaves the window.
 */
package com.cn.obbevel.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Home banner: one page per picture, turning to the next page by itself every few seconds.
 */
public class ImageCycleView extends FrameLayout {
    private static final int CYCLE_DELAY = 3000;
    private ViewPager mViewPager;
    private Handler mHandler = new Handler();
    /**
     * The modulo wraps the last page back to the first. With 3 pages, page 2 goes to (2 + 1) % 3 =
     * 0. Reposting keeps the loop running until removeCallbacks is called.
     */
    private Runnable mCycleRunnable = new Runnable() {
        @Override
        public void run() {
            int count = mViewPager.getAdapter().getCount();
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
            mHandler.postDelayed(this, CYCLE_DELAY);
        }
    };

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(int position, View imageView);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * All page views are created at once. displayImage is called one time per URL, in list order.
     */
    public void setImageResources(ArrayList<String> imageUrlList, final ImageCycleViewListener listener) {
        final List<ImageView> imageViews = new ArrayList<>();
        for (int i = 0; i < imageUrlList.size(); i++) {
            // A final copy of the index is needed so the click listener reports the page it was
            // made for.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(position, v);
                }
            });
            listener.displayImage(imageUrlList.get(i), imageView);
            imageViews.add(imageView);
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so identity comparison
                // is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(imageViews.get(position));
                return imageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Drops any cycle started by an earlier call, so repeated calls never run two loops. A
        // single picture does not cycle at all.
        mHandler.removeCallbacks(mCycleRunnable);
        if (imageViews.size() > 1) {
            mHandler.postDelayed(mCycleRunnable, CYCLE_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the posted runnable would keep moving a pager that is no longer shown.
        mHandler.removeCallbacks(mCycleRunnable);
    }
}
