// Stand-in for the MobTech SMS verification SDK (not served by any registry): makes a 4-digit code per number, "sends" it to the log and checks it.
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import cn.smssdk.utils.SMSLog;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> sHandlers = new ArrayList<EventHandler>();
    private static final Map<String, String> sCodes = new HashMap<String, String>();
    private static final Random sRandom = new Random();

    // The app key and secret are not checked here.
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        sHandlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        sHandlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.valueOf(1000 + sRandom.nextInt(9000));
        sCodes.put(country + phone.trim(), code);
        SMSLog.getInstance().i("验证码 " + code + " 已发送至 +" + country + " " + phone.trim());
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String key = country + phone.trim();
        if (code != null && code.trim().equals(sCodes.get(key))) {
            sCodes.remove(key);
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable("{\"status\":468,\"detail\":\"验证码错误\"}"));
        }
    }

    // Handlers are called on the calling thread; a copy lets a handler unregister while called.
    private static void report(int event, int result, Object data) {
        for (EventHandler handler : new ArrayList<EventHandler>(sHandlers)) {
            handler.afterEvent(event, result, data);
        }
    }
}
