// Stand-in for the game box (speed-up and helper tools) library: it records the speed and the
// features it was given in the public fields below and logs them; no box is shown.
package com.ssy185.app.sdk;

import android.app.Activity;
import android.util.Log;

import com.ssy185.sdk.common.base.inerface.GmtFeature;
import com.ssy185.sdk.common.base.inerface.GmtInitListener;

import java.util.Arrays;

public class GMTBOX {
    private static final String TAG = "GMTBOX";
    public static boolean logEnabled;
    public static float maxAccelerationSpeed;
    public static GmtFeature[] openedFeatures;

    public static void enableLog() {
        logEnabled = true;
    }

    public static void init(Activity activity, String appId, String appKey, GmtInitListener listener) {
        log("init " + appId);
        listener.onSuccess();
    }

    public static void setMaxAccelerationSpeed(float speed) {
        maxAccelerationSpeed = speed;
        log("max acceleration speed " + speed);
    }

    public static void openBox(GmtFeature... features) {
        openedFeatures = features;
        log("open box " + Arrays.toString(features));
    }

    private static void log(String msg) {
        if (logEnabled) {
            Log.i(TAG, msg);
        }
    }
}
