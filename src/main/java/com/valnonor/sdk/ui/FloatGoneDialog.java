/*
 * Confirms hiding a floating element, showing a looping frame animation and an image that toggles
 * a "hide for good" choice. Cancel only dismisses. Hide sets ValnonorSDKAppService.isopenfloat to
 * false, dismisses, and, if the toggle is on, stores "forevergone" in the "Red_Point" preferences.
 * onCreate sets the content view before init, because init looks up views in it.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.MResource;

public class FloatGoneDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Kept because every layout, id and drawable is resolved by name through MResource with this
     * context.
     */
    private Context context;
    ImageView image_gone;
    TextView float_dialog_cancel;
    TextView float_dialog_hide;
    /**
     * Toggle state, false at first; each tap on image_gone flips it and swaps the image, img2 for
     * on and img1 for off.
     */
    private boolean sure = false;
    private AnimationDrawable animationDrawable;
    public SharedPreferences preferences;


    public FloatGoneDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "dialog_float_gone"), null);
        setContentView(view);
        // Loaded before any click can happen, since the hide handler writes to it.
        preferences = context.getSharedPreferences("Red_Point", Context.MODE_PRIVATE);
        init();
    }


    public void init() {
        //初始化动画
        ImageView rocketImage = (ImageView) findViewById(MResource.getIdByName(context, "id", "image_animation"));
        //指定XML布局文件中动画所依附的控件
        rocketImage.setBackgroundResource(MResource.getIdByName(context, "drawable", "rocket_float_ann"));
        // The drawable named "rocket_float_ann" must be a frame animation, or this cast fails.
        animationDrawable = (AnimationDrawable) rocketImage.getBackground();
        //启动动画
        animationDrawable.start();
        image_gone = (ImageView) findViewById(MResource.getIdByName(context, "id", "image_gone"));
        image_gone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sure) {
                    image_gone.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_gone_img1"));
                    sure = false;
                } else {
                    image_gone.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_gone_img2"));
                    sure = true;
                }
            }
        });
        float_dialog_cancel = (TextView) findViewById(MResource.getIdByName(context, "id", "float_dialog_cancel"));
        float_dialog_cancel.setOnClickListener(this);
        float_dialog_hide = (TextView) findViewById(MResource.getIdByName(context, "id", "float_dialog_hide"));
        float_dialog_hide.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id checks are separate ifs; a view matching neither id does nothing.
        if (v.getId() == float_dialog_cancel.getId()) {
            this.dismiss();
        }
        if (v.getId() == float_dialog_hide.getId()) {
            // Hide clears ValnonorSDKAppService.isopenfloat. commit() writes "forevergone"
            // synchronously, and only when the toggle is on.
            ValnonorSDKAppService.isopenfloat=false;
            this.dismiss();
            if (sure) {
                preferences.edit().putBoolean("forevergone",true).commit();
            }
        }
    }


}
