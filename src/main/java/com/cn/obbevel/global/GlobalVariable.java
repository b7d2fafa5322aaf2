/*
 * Static fields hold the login status and user id for the whole process. They start at
 * STATUS_LOGOUT and are reset to that whenever the process restarts.
 */
package com.cn.obbevel.global;

import com.cn.obbevel.annotation.LoginStatus;

/**
 * Login state of the running app, shared by all screens.
 */
public class GlobalVariable {
    private static int sLoginStatus = LoginStatus.STATUS_LOGOUT;
    private static String sUserID = "";

    public static int getLoginStatus() {
        return sLoginStatus;
    }

    public static void setLoginStatus(int loginStatus) {
        sLoginStatus = loginStatus;
    }

    public static String getUserID() {
        return sUserID;
    }

    public static void setUserID(String userID) {
        sUserID = userID;
    }
}
