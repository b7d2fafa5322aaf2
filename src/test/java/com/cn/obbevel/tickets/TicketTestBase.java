package com.cn.obbevel.tickets;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.cn.obbevel.AppTestBase;
import com.cn.obbevel.MainActivity;
import com.cn.obbevel.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the passenger, coupon and order tests. */
public abstract class TicketTestBase extends AppTestBase {

    /** Logs in, opens a row of the account page and returns the screen it starts, resumed. */
    static ActivityController<? extends Activity> accountRow(int row) {
        loggedIn();
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.layout_main_myself).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        main.findViewById(row).performClick();
        return open(main);
    }

    /** Like next(), but keeps the controller so the test can bring the screen back. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void idleUntilText(final Activity activity, final String text) {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screenText(activity).contains(text);
            }
        });
    }

    /** Taps the row of the latest popup whose view has that id. */
    static void popupTap(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View row = popup.getContentView().findViewById(id);
        row.performClick();
    }
}
