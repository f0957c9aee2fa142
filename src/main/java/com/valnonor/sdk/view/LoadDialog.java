/*
 * Shows a loading dialog whose image plays a frame animation only while the dialog is visible. The
 * animation starts in the show listener and stops in the dismiss listener, both set during
 * onCreate.
 */
package com.valnonor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.valnonor.sdk.util.MResource;

public class LoadDialog extends AlertDialog {
    private ImageView image;
    private ImageView image_close;
    private Context context;
    private ImageView imageView;
    private AnimationDrawable animationDrawable;

    public LoadDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // Must come before any content is set, which is why it precedes super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        setContentView(MResource.getIdByName(getContext(), "layout", "load_dialog"));
        image = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "image"));
        image.setBackgroundResource(MResource.getIdByName(getContext(), "drawable", "anim_loading"));
        // The cast holds only if the anim_loading drawable is an animation list.
        animationDrawable = (AnimationDrawable) image.getBackground();
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                animationDrawable.stop();
            }
        });
        this.setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                animationDrawable.start();
            }
        });
    }
}
