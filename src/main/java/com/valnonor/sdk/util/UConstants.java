/*
 * Holds the server endpoints as string constants. There is one standalone feedback address,
 * account and content calls under one base, and payment calls under a separate pay base.
 */
package com.valnonor.sdk.util;

/** The server addresses of the SDK. */
public class UConstants {

    /**
     * Only this address is complete on its own; every other constant is built from one of the two
     * bases below.
     */
    public static final String WEBVIEW_FEEDBACK = "http://sdk.gameportal.example/appview/server/feedback";

    /**
     * Every piece here is a compile-time constant, and BASE ends in a slash. Each endpoint is
     * therefore base plus Controller/action with no separator added. Java inlines such constants
     * into the classes that use them, so changing a value needs those classes rebuilt.
     */
    private static final String BASE = "http://sdk.vendor.example/sdkapicoupon/";
    public static final String LOGIN = BASE + "User/login";
    public static final String IDENTIFY_CODE = BASE + "User/sendcode";
    public static final String BIND_PHONE = BASE + "User/bindphone";
    public static final String CHECK_CHANGE_BIND = BASE + "User/checkbind";
    public static final String CHANGE_PHONE = BASE + "User/changephone";
    public static final String FORGET_PASSWORD = BASE + "User/forgetpassword";
    public static final String CHANGE_PASSWORD = BASE + "User/changepassword";
    public static final String IDENTIFY = BASE + "User/identify";
    public static final String GET_TRUMPET = BASE + "Trumpet/lists";
    public static final String ADD_TRUMPET = BASE + "Trumpet/add";
    public static final String CHANGE_NICK = BASE + "Trumpet/nickname";
    public static final String MAIN_DATA = BASE + "Home/index";
    public static final String MESSAGE_LIST = BASE + "Message/lists";
    public static final String CHARGE_RECORD = BASE + "Pay/record";
    public static final String DEAL_DATA = BASE + "Coupon/lists";
    public static final String RECEIVE_DJQ = BASE + "Coupon/receive";
    public static final String FANLI_LIST = BASE + "Rebate/lists";
    public static final String SUMBIT_FANLI = BASE + "Rebate/apply";
    public static final String GIFT_LIST = BASE + "Gift/lists";
    public static final String GIFT_RECEIVE = BASE + "Gift/receive";
    public static final String PAY_GIFT_LIST = BASE + "Gift/paylists";
    public static final String MY_GIFT_LIST = BASE + "Gift/mylists";
    public static final String SERVER_LIST = BASE + "Server/lists";
    // --- pay urls ---
    private static final String PAY = "http://pay.example/sdkapicoupon/";
    /**
     * The Commonpayv5 and Ptb actions all hang off the pay base rather than BASE, so a change to
     * that host affects only this group.
     */
    public static final String CHARGE_JZ = PAY + "Commonpayv5/jz";
    public static final String CHARGE_DZQ = PAY + "Commonpayv5/djq";
    public static final String CHARGE_TTB = PAY + "Commonpayv5/ptb";
    public static final String CHARGE_WXH5 = PAY + "Commonpayv5/wxh5";
    public static final String ALIPAY = PAY + "Commonpayv5/alipay";
    public static final String PTB_PAYWAY = PAY + "Ptb/payway";
    public static final String PTB_ALIPAY = PAY + "Ptb/alipay";
    public static final String PTB_WXPAY = PAY + "Ptb/wxpay";
    /**
     * Although it sits among the pay constants, this one is built on BASE, so it goes to the main
     * API base and not the pay base.
     */
    public static final String DEDUCTION_LIST = BASE + "Coupon/deduction";
}
