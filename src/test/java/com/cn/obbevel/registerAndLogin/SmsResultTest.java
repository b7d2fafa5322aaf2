/*
 * Drives the SMS result handlers of the register and verify screens directly. report builds the
 * Message their EventHandler would send, runs the handler's looper and returns the latest toast.
 * The two shared checks run the same error and countdown cases against both screens.
 */
package com.cn.obbevel.registerAndLogin;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.cn.obbevel.AppTestBase;
import com.cn.obbevel.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.smssdk.SMSSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How the two code screens handle what the SMS SDK reports to their handlers. */
public class SmsResultTest extends AppTestBase {

    /** Passes an SDK result to the screen's handler, as its EventHandler does, and returns the toast. */
    static String report(Handler handler, int event, int result, Object data) {
        // Resetting first makes a null return mean that this message showed no toast.
        ShadowToast.reset();
        Message msg = new Message();
        msg.arg1 = event;
        msg.arg2 = result;
        msg.obj = data;
        handler.sendMessage(msg);
        // Idling the handler's own looper runs the message before the toast is read.
        shadowOf(handler.getLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static void errorsShowOnlyTheirDetail(Handler handler) {
        int submit = SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE, error = SMSSDK.RESULT_ERROR;
        // A JSON error with a detail shows only that detail. One without a detail, or a plain-text
        // error on getting a code, shows nothing.
        assertEquals("手机号码格式错误", report(handler, submit, error, new Throwable("{\"status\":603,\"detail\":\"手机号码格式错误\"}")));
        assertNull(report(handler, submit, error, new Throwable("{\"status\":477}")));
        assertNull(report(handler, SMSSDK.EVENT_GET_VERIFICATION_CODE, error, new Throwable("网络不可用")));
        // The first entry logged under the SMSSDK tag is a warning.
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("SMSSDK").get(0).type);
    }

    /** A sent code makes the button count down from 60; the end of the count (-8) enables it again. */
    static void sentCodeCountsDown(Handler handler, final TextView button, String toast) {
        assertEquals(toast, report(handler, SMSSDK.EVENT_GET_VERIFICATION_CODE, SMSSDK.RESULT_COMPLETE, null));
        assertFalse(button.isClickable());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for 59 shows the countdown has ticked once.
                return button.getText().toString().equals("重新发送(59)");
            }
        });
        // Sending -8 ends the count at once instead of waiting out the full minute.
        handler.sendEmptyMessage(-8);
        shadowOf(handler.getLooper()).idle();
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void registerScreen() {
        RegisterActivity register = start(RegisterActivity.class, null);
        // The handler field is read directly, so the test never goes through the SDK itself.
        errorsShowOnlyTheirDetail(register.handler);
        // The sent-code toast is worded differently on the two screens.
        sentCodeCountsDown(register.handler, (TextView) register.findViewById(R.id.register_btn_get_verification_code), "验证码已发送");
    }

    @Test
    public void verifyScreen() {
        VerifyActivity verify = start(VerifyActivity.class, null);
        errorsShowOnlyTheirDetail(verify.handler);
        sentCodeCountsDown(verify.handler, (TextView) verify.findViewById(R.id.verify_btn_get_verification_code), "验证码已经发送");
    }
}
