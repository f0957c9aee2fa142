/*
 * Shows a waiting screen while a payment result is awaited, animating a rocket and polling
 * ValnonorSDKAppService.PayResult on a background thread. The thread starts each time the dialog
 * is shown. It stops when PayResult becomes 1, which swaps the rocket for wait_daozhang_text on
 * the handler's thread, or when the dialog is dismissed, which also resets PaySure to false. The
 * cancel text appears after two seconds and dismisses; wait_fanli_text sends actionId 6 through
 * Util.sendmessage.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

/*
排单中的弹窗
 */
public class WaitConfirmationDialog extends AlertDialog implements View.OnClickListener {

    private AnimationDrawable animationDrawable;
    private TextView wait_daozhang_text;
    private TextView wait_fanli_text;
    private TextView wait_cancle_text;
    private ImageView wait_rocketImage;
    /**
     * Static, so this and the next three fields are shared by every instance rather than held per
     * dialog; only paytype starts with a value other than 0 or null.
     */
    public static double money = 0;
    public static String productdesc;
    public static String order;
    public static String paytype = "zfb";
    /**
     * Static and shared by all instances; getpayway posts through it so the view changes run on
     * the handler's looper thread instead of the polling thread.
     */
    private static Handler handler = new Handler();
    private Runnable runnable;
    /**
     * volatile so the polling thread sees the false written by onDismiss or by the task getpayway
     * posts.
     */
    private volatile boolean isSure = true;

    public WaitConfirmationDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "MyDialogPriva"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "activity_wait_confirmation"));


        wait_rocketImage = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "wait_rocketImage"));
        wait_rocketImage.setBackgroundResource(MResource.getIdByName(getContext(), "drawable", "rocket_thrust"));
        animationDrawable = (AnimationDrawable) wait_rocketImage.getBackground();

        wait_daozhang_text = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "wait_daozhang_text"));
        wait_fanli_text = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "wait_fanli_text"));
        wait_cancle_text = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "wait_cancle_text"));

        wait_daozhang_text.setOnClickListener(this);
        wait_fanli_text.setOnClickListener(this);
        wait_cancle_text.setOnClickListener(this);

        wait_cancle_text.postDelayed(new Runnable() {
            @Override
            public void run() {
                wait_cancle_text.setVisibility(View.VISIBLE);
            }
        }, 2000);

        runnable = new Runnable() {
            @Override
            public void run() {

                try {
                    // The first check comes about 500 ms after showing, then about every 3 s:
                    // roughly 0.5 s, 3.5 s, 6.5 s and so on.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // isSure is read only between sleeps, so after a dismiss the thread can keep
                // sleeping for up to about 3 s before it exits.
                while (isSure) {
                    try {
                        getpayway();
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        wait_rocketImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animationDrawable.start();
            }
        });

        // Clearing isSure here ends the polling loop whenever the dialog is dismissed, by cancel
        // or any other way.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isSure = false;
                ValnonorSDKAppService.PaySure = false;
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                animationDrawable.start();
                // A new thread is started on every show, each running the same runnable.
                new Thread(runnable).start();
            }
        });
    }

    public void getpayway() {
        // Called on the polling thread. Until the posted task runs and clears isSure the loop goes
        // on, and each further post sets the same views again.
        if (ValnonorSDKAppService.PayResult == 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.stop();
                    wait_rocketImage.setVisibility(View.INVISIBLE);
                    wait_daozhang_text.setVisibility(View.VISIBLE);
                    isSure = false;
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Both checks run independently; a view matching neither id is ignored.
        if (view.getId() == wait_cancle_text.getId()) {
            dismiss();
        }
        if (view.getId() == wait_fanli_text.getId()) {
            Bundle bundle = new Bundle();
            bundle.putInt("actionId", 6);
            Util.sendmessage(getContext(), bundle);
        }
    }
}
