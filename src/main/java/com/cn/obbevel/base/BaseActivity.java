/*
 * Base screen for the app's activities. On creation it registers a receiver for the "exit_app"
 * broadcast, so sending that action finishes each instance that is still alive. It also replaces
 * the support action bar with a custom view that holds a back button, a title and a hidden menu
 * slot. Subclasses set the title through getTitleTextView, call showMenu1 and override
 * onMenu1Click to react to the menu. One progress HUD is built lazily on the first showHud call
 * and shared with hideHud; onDestroy dismisses it and unregisters the receiver.
 */
package com.cn.obbevel.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.obbevel.R;
import com.kaopiz.kprogresshud.KProgressHUD;

public class BaseActivity extends AppCompatActivity
{
    private KProgressHUD mKProgressHUD;
    private TextView mTitleTextView;
    private ImageView mBackImageView;
    private TextView mMenu1TextView;
    /**
     * Registered in onCreate and unregistered in onDestroy, and both calls use this same instance.
     */
    MyReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //注册广播接收器，以供所有的activity都能退出
        registerBroadcast();

        // getSupportActionBar returns null when the theme has no action bar; the custom bar is
        // then skipped and the title, back and menu fields stay null.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.custom_actionbar, null);
            mBackImageView = (ImageView) v.findViewById(R.id.imageView_back);

            mBackImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });

            mTitleTextView = (TextView)v.findViewById(R.id.textView_title);
            mMenu1TextView = (TextView)v.findViewById(R.id.textView_menu1);
            // Hidden until showMenu1 is called; INVISIBLE keeps its space in the bar, so the title
            // does not shift when the menu appears.
            mMenu1TextView.setVisibility(View.INVISIBLE);
            mMenu1TextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    onMenu1Click();
                }
            });

            actionBar.setCustomView(v, lp);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);

            // The custom view's parent is cast to Toolbar; clearing its content insets lets the
            // custom view span the full width with no gap at the start.
            Toolbar parent  =(Toolbar)v.getParent();
            parent.setContentInsetsAbsolute(0,0);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mKProgressHUD != null)
        {
            mKProgressHUD.dismiss();
        }
        unregisterReceiver(receiver);
    }


    /**
     * A non-empty menu string is shown as text; an empty one clears the text and puts the imageId
     * drawable on the left instead, so imageId only matters when menu is empty.
     */
    public void showMenu1(String menu, @DrawableRes int imageId)
    {
        mMenu1TextView.setVisibility(View.VISIBLE);
        if (menu.length() > 0)
        {
            mMenu1TextView.setText(menu);
        }
        else
        {
            mMenu1TextView.setText("");

            // setCompoundDrawables draws with the bounds the drawable already has, so they are set
            // first, here as a 70 by 70 pixel square.
            Drawable drawable = getResources().getDrawable(imageId);

            //设置图片显示区域
            drawable.setBounds(0, 0, 70, 70);

            //设置控件显示drawable
            getMenu1TextView().setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Empty hook that runs when the menu view is tapped; subclasses override it.
     */
    public void onMenu1Click()
    {

    }

    /*
     * 收到退出的广播后，关闭本Activity。
     * */
    private void registerBroadcast()
    {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("exit_app");
        registerReceiver(receiver,filter);
    }

    /**
     * Builds an indeterminate spinner bound to this activity; both showHud variants call it only
     * while mKProgressHUD is null.
     */
    private void createHud()
    {
        Log.i("BaseActivity", "createHud");
        mKProgressHUD = KProgressHUD.create(BaseActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
    }

    /**
     * Creates the HUD on first use and shows it only if it is not already showing, so repeated
     * calls leave a single HUD on screen.
     */
    public void showHud()
    {
        if (mKProgressHUD == null)
        {
            createHud();
        }
        if (!mKProgressHUD.isShowing())
        {
            mKProgressHUD.show();
            Log.i("BaseActivity", "showHud");
        }
    }

    public void showHud(String text)
    {
        if (mKProgressHUD == null)
        {
            createHud();
        }

        // An empty text keeps the label set by an earlier call, because the label is only replaced
        // when text is non-empty.
        if (text.length() > 0)
        {
            mKProgressHUD.setLabel(text);
        }

        if (!mKProgressHUD.isShowing())
        {
            mKProgressHUD.show();
            Log.i("BaseActivity", "showHud");
        }
    }

    public void hideHud()
    {
        // Does nothing before the first showHud, since the HUD is only created there.
        Log.i("BaseActivity", "hideHud");

        if (mKProgressHUD != null)
        {
            mKProgressHUD.dismiss();
        }

    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public void setTitleTextView(TextView titleTextView) {
        this.mTitleTextView = titleTextView;
    }

    public ImageView getBackImageView() {
        return mBackImageView;
    }

    public TextView getMenu1TextView()
    {
        return mMenu1TextView;
    }

    public void initEmptyView(int layoutResID){
        // Replaces the whole content with the shared no-content layout.
        setContentView(R.layout.activity_no_content);
    }

    class MyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The intent filter already limits the receiver to "exit_app", so this check repeats
            // that limit before finishing the hosting activity.
            if (intent.getAction().equals("exit_app"))
            {
                finish();
            }
        }
    }


}
