package com.cn.obbevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.obbevel.global.GlobalVariable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.smssdk.SMSSDK;
import stubserver.StubServers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in servers, a fresh state per test, and waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static {
        // Runs when the class is first initialized, so the servers are up before any activity
        // sends a request.
        StubServers.start();
    }

    /** The user that the stand-in backend's data file registers. */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    @Before
    public void resetState() {
        // Each test starts from the servers' initial data, so changes made by one test do not leak
        // into the next.
        StubServers.reset();
        // Activities register SMSSDK handlers. Removing them stops callbacks from an earlier
        // test's screens from firing now.
        SMSSDK.unregisterAllEventHandler();
        GlobalVariable.setLoginStatus(0);
        GlobalVariable.setUserID(null);
        // Clears the toast history, so waiting for a toast cannot be met by an earlier test's
        // toast.
        ShadowToast.reset();
    }

    /** The state that LoginActivity leaves when the data file's user logs in. */
    public static void loggedIn() {
        // commit writes synchronously, so the stored login is visible to the next activity that
        // starts.
        context().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("telephone", PHONE).putString("password", PASSWORD).commit();
        // The user id must match the backend's record, because later requests are answered for
        // that id.
        GlobalVariable.setUserID(StubServers.backend().findUser(PHONE).id);
        GlobalVariable.setLoginStatus(1);
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive from other threads. */
    public static void idleUntil(Callable<Boolean> condition) {
        // A ten-second limit for any single wait.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Runs the tasks queued on the main looper, including answers that HTTP threads
                // posted back, before the condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // Fails the test once the deadline has passed without the condition holding.
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                // The short sleep gives worker threads time to deliver before the next idle.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // A failed assertTrue is an Error and passes through unchanged. Only exceptions from
            // the condition or from sleep are wrapped here.
            throw new AssertionError(e);
        }
    }

    public static void idleUntilToast(final String text) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // text is the receiver, so a missing toast (null) counts as no match instead of
                // throwing.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // setup takes the activity through create, start, resume and visible, so its views are
        // laid out and attached.
        return controller.setup().get();
    }

    /** Starts the screen that the activity asked for, as the system would. */
    public static Activity next(Activity from) {
        // Robolectric hands out each started intent once, so consecutive calls follow consecutive
        // launches.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The texts of every shown TextView under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is GONE or INVISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out. Buttons and EditTexts count too, since they are TextViews.
            if (text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static String screenText(Activity activity) {
        // The List's toString gives the form "[a, b]", which callers search with contains.
        return texts(activity.getWindow().getDecorView()).toString();
    }
}
