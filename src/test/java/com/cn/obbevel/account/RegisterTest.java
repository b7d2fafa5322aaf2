/*
 * Robolectric tests of the phone-number account flows: registering, resetting a forgotten
 * password, and the failure toasts on server errors. Each flow is driven screen by screen with
 * LoginTest's type, then idleUntilToast or idleUntilFinishing, then next to take the started
 * activity. The inherited PHONE is already registered in StubServers' backend, and NEW_PHONE is
 * not until a test adds it. The verification code is read back through sentCode from the SMSSDK
 * log, so a code must have been sent before it is entered.
 */
package com.cn.obbevel.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.obbevel.AppTestBase;
import com.cn.obbevel.R;
import com.cn.obbevel.SetPasswordActivity;
import com.cn.obbevel.registerAndLogin.LoginActivity;
import com.cn.obbevel.registerAndLogin.RegisterActivity;
import com.cn.obbevel.registerAndLogin.ResettingPasswordActivity;
import com.cn.obbevel.registerAndLogin.VerifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServers;

import static com.cn.obbevel.account.LoginTest.idleUntilFinishing;
import static com.cn.obbevel.account.LoginTest.logIn;
import static com.cn.obbevel.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {
    /**
     * A number the backend does not know at the start of a test. resetsAForgottenPassword relies
     * on this when it expects the not-registered toast.
     */
    static final String NEW_PHONE = "13912345678";

    /** The code that the SMS stand-in last sent, from its log line "验证码 NNNN 已发送至 +86 phone". */
    static String sentCode(String phone) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // Only the newest SMSSDK line counts, and an empty log throws here.
        String line = logs.get(logs.size() - 1).msg;
        // Uses the line itself as the failure message, which shows which phone the last code went
        // to.
        assertTrue(line, line.endsWith("+86 " + phone));
        // The code is the second space-separated field: "验证码 1234 已发送至 +86 13912345678" gives
        // "1234".
        return line.split(" ")[1];
    }

    @Test
    public void registersANewNumberThatThenLogsIn() {
        Activity login = start(LoginActivity.class, null);
        login.findViewById(R.id.tv_register).performClick();
        Activity register = next(login);
        assertTrue(register instanceof RegisterActivity);
        // The registered PHONE is tried first to get the refusal, and then the same field is
        // retyped with NEW_PHONE.
        type(register, R.id.register_btn_get_verification_code, R.id.register_et_phone_number, PHONE);
        idleUntilToast("该手机号已注册,请重新输入");
        type(register, R.id.register_btn_get_verification_code, R.id.register_et_phone_number, NEW_PHONE);
        idleUntilToast("验证码已发送");
        // Read straight after sending, the resend button shows the full 60-second countdown.
        assertEquals("重新发送(60)", ((TextView) register.findViewById(R.id.register_btn_get_verification_code)).getText().toString());
        // "0000" is taken as a wrong code, so the screen must stay open with an error toast.
        type(register, R.id.register_btn_next, R.id.register_et_verification, "0000");
        idleUntilToast("验证码错误");
        type(register, R.id.register_btn_next, R.id.register_et_verification, sentCode(NEW_PHONE));
        idleUntilFinishing(register);
        Activity setPassword = next(register);
        assertTrue(setPassword instanceof SetPasswordActivity);
        type(setPassword, R.id.register_btn_register, R.id.register_set_pwd, "abc123", R.id.register_sure_pwd, "abc123");
        idleUntilToast("注册成功");
        // The backend keeps the password exactly as typed.
        assertEquals("abc123", StubServers.backend().findUser(NEW_PHONE).password);
        Activity login2 = next(setPassword);
        assertTrue(login2 instanceof LoginActivity);
        // A real login with the new number and password proves the account works end to end.
        logIn(login2, NEW_PHONE, "abc123");
    }

    @Test
    public void resetsAForgottenPassword() {
        Activity login = start(LoginActivity.class, null);
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Activity verify = next(login);
        assertTrue(verify instanceof VerifyActivity);
        type(verify, R.id.verify_btn_get_verification_code, R.id.verify_et_phone_num, NEW_PHONE);
        idleUntilToast("该手机号还未注册");
        type(verify, R.id.verify_btn_get_verification_code, R.id.verify_et_phone_num, PHONE);
        idleUntilToast("验证码已经发送");
        // After a code is sent, the next button must accept clicks.
        assertTrue(verify.findViewById(R.id.verify_next).isClickable());
        type(verify, R.id.verify_next, R.id.verify_et_enter_verificode, "0000");
        idleUntilToast("验证码错误");
        type(verify, R.id.verify_next, R.id.verify_et_enter_verificode, sentCode(PHONE));
        idleUntilFinishing(verify);
        Activity reset = next(verify);
        assertTrue(reset instanceof ResettingPasswordActivity);
        // "abc123" against "abc124" must be refused. The next call retypes only the confirm field,
        // so the first field keeps "abc123".
        type(reset, R.id.reset_btn_pwd, R.id.reset_pwd, "abc123", R.id.reset_sure_pwd, "abc124");
        idleUntilToast("您输入的密码不一致，请重新输入！");
        type(reset, R.id.reset_btn_pwd, R.id.reset_sure_pwd, "abc123");
        idleUntilToast("密码修改成功,请重新登陆");
        // A successful reset closes the screen itself and does not start another.
        assertTrue(reset.isFinishing());
        // Logs in on a fresh login screen with the new password, which shows the backend stored
        // it.
        logIn(start(LoginActivity.class, null), PHONE, "abc123");
    }

    @Test
    public void aClosedResetScreenNoLongerAnswersCodes() {
        Map<String, String> form = new HashMap<String, String>();
        form.put("entry.telephone", NEW_PHONE);
        form.put("entry.password", "abc123");
        // Makes NEW_PHONE known to the backend with password abc123. The verify screen below then
        // accepts it, where resetsAForgottenPassword sees it refused.
        StubServers.backend().answer("loginAndroid/addTelephoneUser", form);
        ActivityController<VerifyActivity> first = Robolectric.buildActivity(VerifyActivity.class).setup();
        ((EditText) first.get().findViewById(R.id.verify_et_phone_num)).setText(PHONE);
        // Takes the first screen through pause, stop and destroy, with a number typed but never
        // sent.
        first.pause().stop().destroy();
        Activity second = start(VerifyActivity.class, null);
        type(second, R.id.verify_btn_get_verification_code, R.id.verify_et_phone_num, NEW_PHONE);
        idleUntilToast("验证码已经发送");
        type(second, R.id.verify_next, R.id.verify_et_enter_verificode, sentCode(NEW_PHONE));
        idleUntilFinishing(second);
        // The second screen starts exactly one activity, the reset screen, and it carries the
        // phone that was verified.
        Intent reset = shadowOf(second).getNextStartedActivity();
        assertEquals(ResettingPasswordActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals(NEW_PHONE, reset.getStringExtra("phone"));
        // No further start may follow, so the destroyed first screen reacted to nothing.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void serverErrorsAreReported() {
        // All later requests get status 500, so each screen below must turn it into its own
        // message.
        StubServers.answerWithStatus(500);
        type(start(RegisterActivity.class, null), R.id.register_btn_get_verification_code, R.id.register_et_phone_number, NEW_PHONE);
        idleUntilToast("服务器异常：500");
        // Clears earlier toasts so the next idleUntilToast cannot match the previous screen's
        // message.
        ShadowToast.reset();
        type(start(VerifyActivity.class, null), R.id.verify_btn_get_verification_code, R.id.verify_et_phone_num, PHONE);
        idleUntilToast("服务器异常：500");
        // One intent carries both extra names, so every screen started with it finds a phone under
        // the key it reads.
        Intent phone = new Intent().putExtra("entry.telephone", NEW_PHONE).putExtra("phone", PHONE);
        // Two classes named SetPasswordActivity, in two packages, are each checked with the same
        // layout ids and must report the same failure.
        for (Class<? extends Activity> cls : Arrays.asList(SetPasswordActivity.class, com.cn.obbevel.registerAndLogin.SetPasswordActivity.class)) {
            ShadowToast.reset();
            type(start(cls, phone), R.id.register_btn_register, R.id.register_set_pwd, "abc123", R.id.register_sure_pwd, "abc123");
            idleUntilToast("注册失败");
        }
        // The reset screen gets the same intent and must report its own failure text.
        type(start(ResettingPasswordActivity.class, phone), R.id.reset_btn_pwd, R.id.reset_pwd, "abc123", R.id.reset_sure_pwd, "abc123");
        idleUntilToast("密码修改失败");
    }
}
