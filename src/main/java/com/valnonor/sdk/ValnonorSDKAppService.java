/*
 * Static fields shared by the whole SDK. ValnonorSDKManager writes the manifest settings,
 * orientation, device id, quick-login flag, login reply and role into them, and the screens read
 * them back. Nothing guards access, so a read before init or login sees Java defaults.
 */
package com.valnonor.sdk;

import com.valnonor.sdk.domain.DeviceMsg;
import com.valnonor.sdk.domain.RoleData;
import com.valnonor.sdk.domain.UserInfo;

/**
 * The SDK's shared state: filled by ValnonorSDKManager (settings, device, login, role) and read by
 * the screens.
 */
public class ValnonorSDKAppService {
    public static String gameid;
    public static String appid;
    public static String agentid;
    public static String BOXNAME;
    public static boolean cloud;
    public static boolean appislan;
    /**
     * dm and userinfo are built when the class loads, so init and login can write into their
     * fields without a null check.
     */
    public static DeviceMsg dm = new DeviceMsg();
    public static UserInfo userinfo = new UserInfo();
    public static boolean isLogin;
    public static boolean isQuickLogin;
    public static boolean isCloseQuick;
    public static boolean isopenfloat = true;
    public static String service_qq;
    public static String service_wx;
    public static String service_wx1;
    public static String service_tel;
    public static int RealNameType;
    public static int RealNameDialogType;
    public static double timeend;
    public static RoleData roledata;
    public static String serverid;
    public static volatile int PayResult;
    public static boolean PaySure;
}
