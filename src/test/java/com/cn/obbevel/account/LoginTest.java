/*
 * Tests logging in. The static helpers type, idleUntilFinishing and logIn are shared with the
 * other account tests: type fills EditTexts from id/text pairs and then clicks, and logIn uses
 * them to submit the login form and wait until the screen closes. The tests check the refusal
 * toasts, what a successful login stores, and how server errors are reported.
 */
package com.cn.obbevel.account;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.cn.obbevel.AppTestBase;
import com.cn.obbevel.MainActivity;
import com.cn.obbevel.R;
import com.cn.obbevel.global.GlobalVariable;
import com.cn.obbevel.registerAndLogin.LoginActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    /** Types into the views with those ids and clicks the last id. */
    static void type(Activity a, int click, Object... idsAndTexts) {
        // Even positions hold view ids and odd positions hold their texts. The clicked id is
        // passed separately.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        a.findViewById(click).performClick();
    }

    static void idleUntilFinishing(final Activity a) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The login and change screens finish themselves on success, so finishing marks a
                // completed request.
                return a.isFinishing();
            }
        });
    }

    /** Logs in on the login screen and waits till it closes. */
    static void logIn(Activity login, String phone, String password) {
        type(login, R.id.btn_login, R.id.login_username, phone, R.id.login_pwd, password);
        idleUntilFinishing(login);
    }

    @Test
    public void logsInFromTheAccountTab() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.layout_main_myself).performClick();
        Activity login = next(main);
        assertTrue(login instanceof LoginActivity);
        // A number the backend does not know.
        type(login, R.id.btn_login, R.id.login_username, "13912345678", R.id.login_pwd, PASSWORD);
        idleUntilToast("该手机号还未注册");
        type(login, R.id.btn_login, R.id.login_username, PHONE, R.id.login_pwd, "654321");
        idleUntilToast("密码错误");
        logIn(login, PHONE, PASSWORD);
        // A successful login stores the number, but not the password.
        assertEquals(PHONE, context().getSharedPreferences("data", Context.MODE_PRIVATE).getString("telephone", ""));
        assertNull(context().getSharedPreferences("data", Context.MODE_PRIVATE).getString("password", null));
        assertEquals(1, GlobalVariable.getLoginStatus());
        assertEquals(StubServers.backend().findUser(PHONE).id, GlobalVariable.getUserID());

        main.findViewById(R.id.layout_main_myself).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the points shows that the account page loaded for the new login.
                return AccountPageTest.text(main, R.id.integration_details).equals("120");
            }
        });
        assertTrue(screenText(main).contains(PHONE));

        Activity again = start(LoginActivity.class, null);
        // The cancel button closes the login screen at once.
        again.findViewById(R.id.cancle).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void serverErrorsAreReported() {
        Activity login = start(LoginActivity.class, null);
        StubServers.backend().findUser(PHONE).password = null; // the stand-in answers this login with 500
        type(login, R.id.btn_login, R.id.login_username, PHONE, R.id.login_pwd, PASSWORD);
        idleUntilToast("服务器异常：500");
        // Every following answer is 404, and the toast carries that status.
        StubServers.answerWithStatus(404);
        type(login, R.id.btn_login, R.id.login_username, PHONE, R.id.login_pwd, PASSWORD);
        idleUntilToast("服务器异常：404");
        // Neither failed login changed the login status.
        assertEquals(0, GlobalVariable.getLoginStatus());
    }
}
