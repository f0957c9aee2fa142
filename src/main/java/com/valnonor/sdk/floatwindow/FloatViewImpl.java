/*
 * Keeps at most one floating menu button on the current activity's window, held in static fields
 * shared by every caller. showFloat builds and attaches the button the first time, or after
 * CloseFloat has run; otherwise it only makes the button visible again. hidFloat leaves the button
 * attached but gone. CloseFloat detaches the button and drops it, so the next showFloat builds a
 * new one. The tap and long-press handlers call back into these same methods, and because all of
 * them touch views they belong on the main thread.
 */
package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.sideview.WindowHomePage;
import com.valnonor.sdk.ui.FloatGoneDialog;
import com.valnonor.sdk.util.MResource;

/**
 * The floating button shown over the game after login. A tap hides it and opens the home page,
 * which shows it again when it closes while the player is still logged in. A long press opens
 * FloatGoneDialog; a hide stored there for good ("Red_Point"/"forevergone") keeps it from showing.
 */
public class FloatViewImpl {
    public static OnLogoutListener logoutlistener;
    /**
     * The activity whose window holds the button, also passed to the home page and the dialog;
     * CloseFloat does not clear it.
     */
    private static Activity mActivity;
    private static WindowManager mWindowManager;
    private static TextView floatView;

    public static void showFloat(Activity activity) {
        // Nothing is shown if the float is switched off, if there is no activity, or if the player
        // hid it for good.
        if (!ValnonorSDKAppService.isopenfloat || activity == null
                || activity.getSharedPreferences("Red_Point", Context.MODE_PRIVATE).getBoolean("forevergone", false)) {
            return;
        }
        // A button attached to another activity's window is removed there first, so the code below
        // rebuilds it on the new activity's window.
        if (floatView != null && mActivity != activity) {
            CloseFloat();
        }
        mActivity = activity;
        if (floatView == null) {
            mWindowManager = activity.getWindowManager();
            floatView = new TextView(activity);
            floatView.setText("菜单");
            floatView.setTextColor(Color.WHITE);
            floatView.setGravity(Gravity.CENTER);
            floatView.setBackgroundResource(MResource.getIdByName(activity, "drawable", "valnonor_float_icon"));
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button hides before the home page opens, so it does not sit over that
                    // page.
                    hidFloat();
                    WindowHomePage.getInstance(mActivity, new HamePageMessage() {
                        @Override
                        public void sendMessage(boolean isFinish) {
                            // When the page reports it finished, or the player has logged out, the
                            // button stays hidden.
                            if (!isFinish && ValnonorSDKAppService.isLogin) {
                                showFloat(mActivity);
                            }
                        }
                    });
                }
            });
            floatView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    FloatGoneDialog dialog = new FloatGoneDialog(mActivity);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            // The button is removed only if the dialog left the float switched
                            // off; otherwise it stays as it was.
                            if (!ValnonorSDKAppService.isopenfloat) {
                                CloseFloat();
                            }
                        }
                    });
                    dialog.show();
                    // Returning true consumes the long press, so the tap handler does not also
                    // run.
                    return true;
                }
            });
            // Sizes are in dp converted to pixels: at density 3.0 the button is 144 by 144 px and
            // sits 300 px from the top, at the left edge.
            float scale = activity.getResources().getDisplayMetrics().density;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            params.format = PixelFormat.RGBA_8888;
            // Not focusable, so key input stays with the game; not touch-modal, so touches outside
            // the button reach the game's window.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.width = (int) (48 * scale);
            params.height = (int) (48 * scale);
            params.y = (int) (100 * scale);
            mWindowManager.addView(floatView, params);
        }
        // Runs for a newly built button and for a reused one alike.
        floatView.setVisibility(View.VISIBLE);
    }

    public static void hidFloat() {
        if (floatView != null) {
            // GONE keeps the button attached, so showFloat can bring it back without rebuilding
            // it.
            floatView.setVisibility(View.GONE);
        }
    }

    public static void CloseFloat() {
        if (floatView != null) {
            try {
                mWindowManager.removeView(floatView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the field makes the next showFloat build and attach a fresh button.
            floatView = null;
        }
    }
}
