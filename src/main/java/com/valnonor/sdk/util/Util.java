package com.valnonor.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class Util {

    /**
     * Loads the image on the pool and sets it on the main thread; on a failure the view keeps its
     * image. The type is not used here.
     */
    public static void loadImage(final String url, final ImageView imageView, int type) {
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    conn.disconnect();
                    if (bitmap == null) {
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Logger.msg("loadImage " + url + ": " + e);
                }
            }
        });
    }

    /**
     * Starts the box app named by ValnonorSDKAppService.BOXNAME with the bundle's extras, or
     * tells the user it is not installed.
     */
    public static void sendmessage(Context context, Bundle bundle) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(ValnonorSDKAppService.BOXNAME);
        if (intent == null) {
            Toast.makeText(context, "请先安装" + ValnonorSDKAppService.BOXNAME + "!", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Ignores further taps on the view for a second.
     */
    public static void Viewsetclickab(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    /**
     * The millisecond clock followed by four random digits (1000 to 9999), as ZeroPayActivity
     * makes its order numbers.
     */
    public static String getOutTradeNo() {
        Random random = new Random();
        int rd = (random.nextInt(9999) % 9000) + 1000;
        return "" + System.currentTimeMillis() + rd;
    }
}
