/*
 * Entry point the game uses. getInstance builds one manager, copies manifest meta-data, device and
 * preference values into ValnonorSDKAppService, then either shows the privacy dialog or reports
 * readiness through the listener. login runs the network call on an AsyncTask, copies a successful
 * reply into the shared state, shows the float window and may open the real-name dialog.
 * setRoleDates stores the current role for later screens.
 */
package com.valnonor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.valnonor.sdk.dialog.PrivacyDialog;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.RoleData;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.view.IdentifyDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the game calls: start the SDK, log in, hand in the current role.
 */
public class ValnonorSDKManager {
    /**
     * Only getInstance sets this, and it is never cleared, so the first Activity passed in stays
     * referenced.
     */
    private static ValnonorSDKManager instance;
    public Activity activity;
    private OnInstanceLinstener onInstanceLinstener;

    private ValnonorSDKManager(Activity activity, OnInstanceLinstener onInstanceLinstener) {
        this.activity = activity;
        this.onInstanceLinstener = onInstanceLinstener;
    }

    /**
     * The first call starts the SDK with the game's activity; later calls return the same instance
     * whatever they pass.
     */
    public static ValnonorSDKManager getInstance(Activity activity, OnInstanceLinstener onInstanceLinstener) {
        // init runs only inside this branch, so settings are read and the privacy check happens
        // only for the first caller.
        if (instance == null) {
            instance = new ValnonorSDKManager(activity, onInstanceLinstener);
            instance.init();
        }
        return instance;
    }

    private void init() {
        try {
            // Reads the meta-data block from the manifest of the app's own package.
            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // aapt stores a number as an integer and true/false as a boolean, so each value is
            // read as an object and turned into text.
            ValnonorSDKAppService.gameid = String.valueOf(metaData.get("gameid"));
            ValnonorSDKAppService.appid = String.valueOf(metaData.get("appid"));
            ValnonorSDKAppService.agentid = String.valueOf(metaData.get("agentid"));
            ValnonorSDKAppService.BOXNAME = String.valueOf(metaData.get("BOXNAME"));
            // A missing key becomes the text "null", which parseBoolean reads as false; only text
            // equal to "true", ignoring case, gives true.
            ValnonorSDKAppService.cloud = Boolean.parseBoolean(String.valueOf(metaData.get("cloud")));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the ids keep their previous values, which are null on a
            // first run, and setup still continues.
            Logger.msg("meta-data: " + e);
        }
        // Orientation is read once here, so a later rotation does not update appislan.
        ValnonorSDKAppService.appislan = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // ANDROID_ID goes into dm.imeil and replaces its empty-string default.
        ValnonorSDKAppService.dm.imeil = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences preferences = activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
        // The fallback is the field's current value, which is false on first load, so quick login
        // stays off until a stored true is found.
        ValnonorSDKAppService.isQuickLogin = preferences.getBoolean("isquicklogin", ValnonorSDKAppService.isQuickLogin);
        // PrivacyDialog stores isprivacy = false once the user accepts it, and then continues
        // through onRequestPermissionsResult.
        if (preferences.getBoolean("isprivacy", true)) {
            new PrivacyDialog(activity, onInstanceLinstener).show();
        } else {
            // The requestCode and the null arrays are ignored, because the method only forwards to
            // the listener's onSuccess.
            onRequestPermissionsResult(1, null, null);
        }
    }

    /**
     * The continuation after the privacy dialog (or the game's permission result): the SDK is ready.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Does nothing when getInstance has not run yet or was given a null listener.
        if (instance != null && instance.onInstanceLinstener != null) {
            instance.onInstanceLinstener.onSuccess();
        }
    }

    /**
     * The reply is handled on the instance's activity, which shows the toasts, the float window
     * and the dialog. callback receives false on any failure and true once the state is stored.
     */
    public void login(final String username, final String password, final HamePageMessage callback) {
        new AsyncTask<Void, Void, LoginResult>() {
            @Override
            protected LoginResult doInBackground(Void... voids) {
                // Runs off the main thread; a null result is treated below as a network failure.
                return GetDataImpl.getInstance(activity).login(username, password);
            }

            @Override
            protected void onPostExecute(LoginResult result) {
                // Any code other than 1 is a failure. The server's msg is shown, or a fixed
                // network-error text when there is no reply at all.
                if (result == null || result.code != 1) {
                    Toast.makeText(activity, result == null ? "网络异常!" : result.msg, Toast.LENGTH_SHORT).show();
                    callback.sendMessage(false);
                    return;
                }
                ValnonorSDKAppService.userinfo.username = result.username;
                ValnonorSDKAppService.userinfo.trumpetusername = result.trumpetusername;
                ValnonorSDKAppService.isLogin = true;
                ValnonorSDKAppService.service_qq = result.service_qq;
                ValnonorSDKAppService.service_wx = result.service_wx;
                ValnonorSDKAppService.service_wx1 = result.service_wx1;
                ValnonorSDKAppService.service_tel = result.service_tel;
                // nrz and frz must be integer text and lmit must be decimal text, because valueOf
                // throws on anything else, such as null or an empty string.
                ValnonorSDKAppService.RealNameType = Integer.valueOf(result.nrz);
                ValnonorSDKAppService.RealNameDialogType = Integer.valueOf(result.frz);
                ValnonorSDKAppService.timeend = Double.valueOf(result.lmit);
                // The float window is shown before the real-name check, so it appears even when
                // the dialog opens.
                FloatViewImpl.showFloat(activity);
                // Example: nrz "1" with isreal 0 opens the dialog, while nrz "0" or isreal 1 skips
                // it. Login reports success either way.
                if ("1".equals(result.nrz) && result.isreal == 0) {
                    showIdentify();
                }
                callback.sendMessage(true);
            }
        }.execute();
    }

    /**
     * A failed bind leaves the dialog open so the user can try again; only cancel or a successful
     * bind closes it.
     */
    private void showIdentify() {
        final IdentifyDialog dialog = new IdentifyDialog(activity);
        dialog.setClicklistener(new IdentifyDialog.ClickListenerInterface() {
            @Override
            public void doBind(String name, String idcard) {
                identify(dialog, name, idcard);
            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The same request and handling as the real-name page (WindowReal).
     */
    private void identify(final IdentifyDialog dialog, final String name, final String idcard) {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // Keys i, r, id and g carry the username, the entered name, the id number and the
                // game id. A JSONException leaves the object partly filled, and it is still sent.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("i", ValnonorSDKAppService.userinfo.username);
                    jsonObject.put("r", name);
                    jsonObject.put("id", idcard);
                    jsonObject.put("g", ValnonorSDKAppService.gameid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(activity).identify(jsonObject.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                // null means no reply. Code 1 updates the real-name fields the way login does and
                // closes the dialog. Any other code shows data as the message, and +"" turns a
                // null into the text "null".
                if (resultCode == null) {
                    Toast.makeText(activity, "网络异常!", Toast.LENGTH_SHORT).show();
                } else if (resultCode.code == 1) {
                    ValnonorSDKAppService.RealNameType = Integer.valueOf(resultCode.nrz);
                    ValnonorSDKAppService.RealNameDialogType = Integer.valueOf(resultCode.frz);
                    ValnonorSDKAppService.timeend = Double.valueOf(resultCode.lmit);
                    dialog.dismiss();
                    Toast.makeText(activity, "认证成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, resultCode.data + "", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * roleData must not be null, since its serverid is read right away. serverid is copied out so
     * that readers need not go through roledata.
     */
    public void setRoleDates(RoleData roleData) {
        ValnonorSDKAppService.roledata = roleData;
        ValnonorSDKAppService.serverid = roleData.serverid;
    }
}
