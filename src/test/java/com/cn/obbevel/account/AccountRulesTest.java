package com.cn.obbevel.account;

import android.app.Activity;
import android.content.Intent;

import com.cn.obbevel.AppTestBase;
import com.cn.obbevel.R;
import com.cn.obbevel.SetPasswordActivity;
import com.cn.obbevel.personal.AlterPasswordActivity;
import com.cn.obbevel.registerAndLogin.RegisterActivity;
import com.cn.obbevel.registerAndLogin.VerifyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

import static com.cn.obbevel.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountRulesTest extends AppTestBase {

    /** Types the texts into the views, clicks, and checks the toast at once (no server asked). */
    static void refuses(Activity a, int click, String toast, Object... idsAndTexts) {
        // The reset makes the immediate check see only this click's toast. An empty or different
        // toast fails the test.
        ShadowToast.reset();
        type(a, click, idsAndTexts);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneNumbersMustBeElevenDigitsStartingWith13_15_17or18() {
        Activity register = start(RegisterActivity.class, null);
        int code = R.id.register_btn_get_verification_code, phone = R.id.register_et_phone_number;
        // One number with each accepted prefix. Each one must reach the SMS code step.
        for (String good : new String[]{"13912345678", "15912345678", "17912345678", "18912345678"}) {
            ShadowToast.reset();
            type(register, code, phone, good);
            idleUntilToast("验证码已发送");
        }
        refuses(register, code, "请先填写手机号", phone, "");
        // In order: 10 digits, 12 digits, prefix 12, prefix 16, a leading 2, and a letter.
        for (String bad : new String[]{"1380013800", "138001380001", "12800138000", "16800138000", "23800138000", "1380013800a"}) {
            refuses(register, code, "无效的手机号", phone, bad);
        }
        refuses(register, R.id.register_btn_next, "请填写手机号和验证码", phone, "13912345678", R.id.register_et_verification, "");

        Activity verify = start(VerifyActivity.class, null);
        // A lone space counts as empty.
        refuses(verify, R.id.verify_btn_get_verification_code, "手机号码或验证码不能为空", R.id.verify_et_phone_num, " ");
        refuses(verify, R.id.verify_btn_get_verification_code, "无效的手机号", R.id.verify_et_phone_num, "138001380001");
        refuses(verify, R.id.verify_next, "手机号和验证码不能为空", R.id.verify_et_phone_num, PHONE, R.id.verify_et_enter_verificode, "");
        // Exactly four SMSSDK log entries are expected, as many as the accepted numbers above, so
        // none of the refused inputs reached the SDK.
        assertEquals(4, ShadowLog.getLogsForTag("SMSSDK").size());
    }

    @Test
    public void newPasswordsMustMatchAndHave6To18Characters() {
        // The phone number comes in through the intent extra that the screen reads.
        Activity set = start(SetPasswordActivity.class, new Intent().putExtra("entry.telephone", "13912345678"));
        int click = R.id.register_btn_register, pwd = R.id.register_set_pwd, sure = R.id.register_sure_pwd;
        // A confirm field holding only spaces counts as empty.
        refuses(set, click, "输入内容不能为空", pwd, "abc123", sure, "  ");
        refuses(set, click, "输入内容不能为空", pwd, "", sure, "abc123");
        refuses(set, click, "输入的密码不一致，请重新输入", pwd, "abc123", sure, "abc124");
        // " abc12 " gets the length error rather than the mismatch error, so it is trimmed to
        // "abc12": equal to the confirm text, but 5 characters, under the minimum of 6.
        refuses(set, click, "设置的密码长度必须在6到18位之间", pwd, " abc12 ", sure, "abc12");
        // 19 characters is one over the maximum.
        refuses(set, click, "设置的密码长度必须在6到18位之间", pwd, "abcdefghij123456789", sure, "abcdefghij123456789");
        // None of the refusals created the user.
        assertNull(StubServers.backend().findUser("13912345678"));
        // 18 characters is the longest password accepted.
        type(set, click, pwd, "abcdefghi123456789", sure, "abcdefghi123456789");
        idleUntilToast("注册成功");
        assertEquals("abcdefghi123456789", StubServers.backend().findUser("13912345678").password);

        loggedIn();
        Activity alter = start(AlterPasswordActivity.class, null);
        click = R.id.btn_confirm;
        refuses(alter, click, "输入内容不能为空", R.id.old_pwd, "", R.id.new_pwd, "abc123", R.id.sure_pwd, "abc123");
        // new_pwd still holds "abc123" from the previous call, so only the confirm text differs.
        refuses(alter, click, "输入的密码不一致，请重新输入", R.id.old_pwd, PASSWORD, R.id.sure_pwd, "abc124");
        refuses(alter, click, "设置的密码长度必须在6到18位之间", R.id.new_pwd, "abc12", R.id.sure_pwd, "abc12");
        // The refusals left the stored password unchanged.
        assertEquals(PASSWORD, StubServers.backend().findUser(PHONE).password);
        type(alter, click, R.id.new_pwd, "abc456", R.id.sure_pwd, "abc456");
        idleUntilToast("修改成功");
        assertEquals("abc456", StubServers.backend().findUser(PHONE).password);
    }
}
