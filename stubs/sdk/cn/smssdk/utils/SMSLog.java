// Stand-in for the SMS SDK's log (MobTech SMSSDK, not served by any registry): writes to android.util.Log with tag "SMSSDK".
package cn.smssdk.utils;

import android.util.Log;

public class SMSLog {
    private static final String TAG = "SMSSDK";
    private static final SMSLog sInstance = new SMSLog();

    public static SMSLog getInstance() {
        return sInstance;
    }

    public void i(String message) {
        Log.i(TAG, message);
    }

    public void w(Throwable t) {
        Log.w(TAG, t);
    }
}
