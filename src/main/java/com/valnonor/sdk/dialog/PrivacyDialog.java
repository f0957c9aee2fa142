/*
 * Shows the privacy consent text with four tappable links, each opening FloatWebActivity with its
 * own title and url extras. The close button proceeds only once the jump view no longer reads
 * 隐私协议. It then stores isprivacy=false in the user_setting preferences, calls
 * ValnonorSDKManager.onRequestPermissionsResult with code 1 and dismisses. Tapping the jump view
 * ends the whole process. requestRunPermission is a separate entry point that asks the host
 * activity for permissions not yet granted, or makes the same code-1 call at once when none are
 * missing.
 */
package com.valnonor.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class PrivacyDialog extends AlertDialog {

    private TextView detailes;
    /**
     * Kept apart from getContext() because ActivityCompat.requestPermissions needs an Activity;
     * the permission result goes to that activity's callback, not to this dialog.
     */
    private Activity activity;
    private TextView jump;
    private OnInstanceLinstener onInstanceLinstener;
    /**
     * Sent with the permission request so the activity's result callback can tell this request
     * apart.
     */
    private final static int PERMISSION_REQUESTCODE = 100;


    public PrivacyDialog(Activity context, OnInstanceLinstener onInstanceLinstener) {
        super(context, MResource.getIdByName(context, "style", "MyDialogPriva"));
        activity = context;
        this.onInstanceLinstener = onInstanceLinstener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(), "layout", "privacy_dialog"));
        findViewById(MResource.getIdByName(getContext(), "id", "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jump is assigned after this listener is set, but it is read only on click, once
                // onCreate has finished.
                if (jump.getText().equals("隐私协议")) {
                    Toast.makeText(getContext(), "请先阅读协议与用户隐私协议。", Toast.LENGTH_SHORT).show();
                } else {
                    // commit() writes synchronously, so the flag is stored before the SDK manager
                    // is called.
                    getContext().getSharedPreferences("user_setting", Context.MODE_PRIVATE).edit().putBoolean("isprivacy", false).commit();
                    ValnonorSDKManager.onRequestPermissionsResult(1,null,null);
                    dismiss();
                }
            }
        });
        initview();
        jump = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "jump"));
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // System.exit(0) ends the whole app process, not just the dialog.
                System.exit(0);
            }
        });
    }


    private void initview() {
        detailes = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "detailes"));
        // The spans below use fixed character offsets into the layout's detailes text, so that
        // text must be at least 136 characters long with the link words at those positions;
        // setSpan throws IndexOutOfBoundsException when an end lies past the text length.
        SpannableStringBuilder builder = new SpannableStringBuilder(detailes.getText().toString());
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(Color.BLUE);
        // Four ranges with one uncovered character between each: 74–89 (15 chars), 90–100 (10),
        // 101–124 (23) and 125–136 (11). EXCLUSIVE_EXCLUSIVE leaves the end index uncoloured, and
        // text inserted at either edge does not join the span.
        builder.setSpan(foregroundColorSpan, 74, 89, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(foregroundColorSpan1, 90, 100, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(foregroundColorSpan2, 101, 124, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(foregroundColorSpan3, 125, 136, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), FloatWebActivity.class);
                intent.putExtra("title", "Demo手游服务协议");
                intent.putExtra("url", "http://sdk.vendor.example/sdkapicoupon/agreement/xieyi");
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), FloatWebActivity.class);
                intent.putExtra("title", "Demo手游隐私政策");
                intent.putExtra("url", "http://sdk.vendor.example/sdkapicoupon/agreement/yinsi");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        };
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), FloatWebActivity.class);
                intent.putExtra("title", "儿童信息保护规则");
                intent.putExtra("url", "http://sdk.vendor.example/sdkapicoupon/agreement/jianhu");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        };
        ClickableSpan clickableSpan4 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), FloatWebActivity.class);
                intent.putExtra("title", "第三方服务共享清单");
                intent.putExtra("url", "http://sdk.vendor.example/sdkapicoupon/agreement/third");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        };
        // Same ranges as the colour spans, so each blue run is exactly the area that opens its
        // page.
        builder.setSpan(clickableSpan1, 74, 89, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan2, 90, 100, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan3, 101, 124, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan4, 125, 136, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to a ClickableSpan.
        detailes.setMovementMethod(LinkMovementMethod.getInstance());
        detailes.setText(builder);
        detailes.setTextSize(12f);
    }

    /**
     * Keeps only the entries that ContextCompat reports as not granted and logs each one. Example:
     * with CAMERA granted and READ_PHONE_STATE not, only READ_PHONE_STATE is requested. An empty
     * or fully granted array skips the system prompt and calls onRequestPermissionsResult(1, null,
     * null) directly, the same call the close button makes.
     */
    public void requestRunPermission(String[] deniedpermisson) {
        List<String> needpermisson = new ArrayList<>();
        for (String nep : deniedpermisson) {
            if (ContextCompat.checkSelfPermission(getContext(), nep) != PackageManager.PERMISSION_GRANTED) {//判断权限是否被授予
                needpermisson.add(nep);
                Logger.msg(nep);
            }
        }
        if (!needpermisson.isEmpty()) {
            // 触发权限申请
            ActivityCompat.requestPermissions(activity, needpermisson.toArray(new String[needpermisson.size()]), PERMISSION_REQUESTCODE);

        } else {
            ValnonorSDKManager.onRequestPermissionsResult(1,null,null);
        }
    }
}
