package com.cn.obbevel.booking;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cn.obbevel.AppTestBase;
import com.cn.obbevel.MainActivity;
import com.cn.obbevel.R;
import com.cn.obbevel.fragment.UserFragment;
import com.cn.obbevel.home.NewsDetailActivity;
import com.cn.obbevel.registerAndLogin.LoginActivity;
import com.cn.obbevel.view.ImageCycleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The booking jobs, each run from the screen a user starts it on. */
public class BookingJobsTest extends AppTestBase {

    @Test
    public void homeShowsNewsBannerAndSwitchesTabs() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        final MainActivity main = start(MainActivity.class, null);
        ImageCycleView banner = (ImageCycleView) main.findViewById(R.id.index_lunbo);
        final ViewPager pager = (ViewPager) banner.getChildAt(0);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ImageLoader.getInstance().getMemoryCache().keys().size() == 2;
            }
        });
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().toString().contains("/sdbusstation/upload/news1.png"));
        assertTrue(screenText(main).contains("(今天)"));

        // job 2: a tap on a banner page opens that item's content
        pager.getChildAt(0).performClick();
        Activity news = next(main);
        assertTrue(news instanceof NewsDetailActivity);
        assertTrue(news.getIntent().getStringExtra("content").startsWith("春运期间"));

        main.findViewById(R.id.layout_main_myself).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        loggedIn();
        main.findViewById(R.id.layout_main_myself).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        UserFragment user = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) user = (UserFragment) f;
        }
        assertTrue(user != null && user.isVisible());
        main.findViewById(R.id.layout_main_homepage).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!user.isVisible() && main.findViewById(R.id.btn_inquiry).isShown());
    }
}
