package com.cn.obbevel.account;

import android.app.Activity;
import android.widget.TextView;

import com.cn.obbevel.AppTestBase;
import com.cn.obbevel.MainActivity;
import com.cn.obbevel.R;
import com.cn.obbevel.contacter.ContacterListActivity;
import com.cn.obbevel.global.GlobalVariable;
import com.cn.obbevel.personal.AboutActivity;
import com.cn.obbevel.personal.AlterPasswordActivity;
import com.cn.obbevel.personal.AlterTelephoneNumberActivity;
import com.cn.obbevel.personal.HelpActivity;
import com.cn.obbevel.personal.privilege.PrivilegeListActivity;
import com.cn.obbevel.registerAndLogin.LoginActivity;
import com.cn.obbevel.ui.MyOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import stubserver.StubServers;

import static com.cn.obbevel.account.LoginTest.idleUntilFinishing;
import static com.cn.obbevel.account.LoginTest.logIn;
import static com.cn.obbevel.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountPageTest extends AppTestBase {

    /** The main screen of a logged-in user, on the account tab once the points have loaded. */
    static ActivityController<MainActivity> accountPage() {
        // Login state must exist before the activity is built, because the account page reads it
        // when shown.
        loggedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        main.findViewById(R.id.layout_main_myself).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 120 is the data-file user's points. Seeing it means the page's server answer has
                // been handled.
                return text(main, R.id.integration_details).equals("120");
            }
        });
        return controller;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the account page's row and starts the screen it asks for. */
    static Activity open(Activity main, int row, Class<?> expected) {
        // next throws if the click started no activity, and the class check catches a row that
        // opens the wrong screen.
        main.findViewById(row).performClick();
        Activity screen = next(main);
        assertEquals(expected, screen.getClass());
        return screen;
    }

    @Test
    public void showsNumberAndPointsOpensEachRowAndLogsOut() {
        ActivityController<MainActivity> controller = accountPage();
        MainActivity main = controller.get();
        assertEquals(PHONE, text(main, R.id.username));
        open(main, R.id.myorder, MyOrderActivity.class);
        open(main, R.id.passenger, ContacterListActivity.class);
        open(main, R.id.coupons, PrivilegeListActivity.class);
        open(main, R.id.select_pwd, AlterPasswordActivity.class);
        open(main, R.id.help, HelpActivity.class);
        open(main, R.id.select_telephone_number, AlterTelephoneNumberActivity.class);
        open(main, R.id.about, AboutActivity.class);

        // Logging out clears the status at once, without waiting for any answer.
        main.findViewById(R.id.btn_exit).performClick();
        assertEquals(0, GlobalVariable.getLoginStatus());
        // After logout the main screen returns to the home tab, which shows the destination field.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.destination).isShown();
            }
        });
        // Logged out, the account tab starts the login screen instead.
        main.findViewById(R.id.layout_main_myself).performClick();
        Activity login = next(main);
        assertEquals(LoginActivity.class, login.getClass());
        // Stops the main screen as the system would while the login screen is on top, so the later
        // restart and resume run its return path.
        controller.pause().stop();

        // another user logs in: the page shows that user's number and points
        StubServers.backend().answer("loginAndroid/addTelephoneUser", Collections.singletonMap("entry.telephone", "13912345678"));
        StubServers.backend().findUser("13912345678").password = "abc123";
        logIn(login, "13912345678", "abc123");
        controller.restart().resume();
        main.findViewById(R.id.layout_main_myself).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The new user has 0 points, so the page must have reloaded for the new user
                // instead of keeping 120.
                return text(main, R.id.integration_details).equals("0");
            }
        });
        assertEquals("13912345678", text(main, R.id.username));
    }

    @Test
    public void serverErrorsKeepThePointsAndTheAccount() {
        ActivityController<MainActivity> controller = accountPage();
        StubServers.answerWithStatus(500);
        // Pausing and resuming makes the page ask for the points again. The error shows as a
        // toast, and the old value 120 stays on screen.
        controller.pause().resume();
        idleUntilToast("服务器异常：500");
        assertEquals("120", text(controller.get(), R.id.integration_details));

        Activity alter = open(controller.get(), R.id.select_pwd, AlterPasswordActivity.class);
        // The points request already raised the same 500 toast, so without this reset the wait
        // would end before this screen's request is answered.
        ShadowToast.reset();
        type(alter, R.id.btn_confirm, R.id.old_pwd, PASSWORD, R.id.new_pwd, "abc123", R.id.sure_pwd, "abc123");
        idleUntilToast("服务器异常：500");
        alter = open(controller.get(), R.id.select_telephone_number, AlterTelephoneNumberActivity.class);
        ShadowToast.reset();
        type(alter, R.id.btn_confirm, R.id.new_telephone, "13912345678");
        idleUntilToast("服务器异常：500");
        // On a server error, the number screen stays open.
        assertFalse(alter.isFinishing());
    }

    @Test
    public void changesThePassword() {
        Activity alter = open(accountPage().get(), R.id.select_pwd, AlterPasswordActivity.class);
        type(alter, R.id.btn_confirm, R.id.old_pwd, "654321", R.id.new_pwd, "abc123", R.id.sure_pwd, "abc123");
        idleUntilToast("原密码错误");
        // Only the old password is retyped. The new and confirm fields keep "abc123" from the
        // previous attempt.
        type(alter, R.id.btn_confirm, R.id.old_pwd, PASSWORD);
        idleUntilToast("修改成功");
        assertTrue(alter.isFinishing());
        // logIn waits for the login screen to close, which proves the backend now accepts the new
        // password.
        logIn(start(LoginActivity.class, null), PHONE, "abc123");
    }

    @Test
    public void changesTheNumber() {
        ActivityController<MainActivity> controller = accountPage();
        Activity alter = open(controller.get(), R.id.select_telephone_number, AlterTelephoneNumberActivity.class);
        // Stops the main screen while the number screen is on top, as the system would.
        controller.pause().stop();
        // Ten digits are refused before any request is sent.
        type(alter, R.id.btn_confirm, R.id.new_telephone, "1391234567");
        idleUntilToast("无效的手机号");
        type(alter, R.id.btn_confirm, R.id.new_telephone, "13912345678");
        idleUntilFinishing(alter);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13912345678", StubServers.backend().findUser("13912345678").telephone);
        // A value different from 120 proves that the points shown after the return come from a
        // fresh request.
        StubServers.backend().findUser("13912345678").integral = "130";
        controller.restart().resume();
        // Read right after resume without waiting, so the new number must already be in place
        // without a server answer.
        assertEquals("13912345678", text(controller.get(), R.id.username));
        // the page asks again on return; its answer lands before the test ends
        idleUntil(() -> text(controller.get(), R.id.integration_details).equals("130"));
    }

    @Test
    public void helpAndAboutShowTheirTexts() {
        MainActivity main = accountPage().get();
        // screenText covers only visible TextViews, so these lines must actually be shown.
        assertTrue(screenText(open(main, R.id.help, HelpActivity.class)).contains("4. 退票：在我的订单中打开已支付的订单"));
        assertTrue(screenText(open(main, R.id.about, AboutActivity.class)).contains("版本号：1.0.13"));
    }
}
