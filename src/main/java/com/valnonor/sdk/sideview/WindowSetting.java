/*
 * Builds the account settings panel and routes its rows to other side windows. At build time it
 * fills the phone-binding and real-name labels from the passed UinfoBean and shows the device
 * identifier held in ValnonorSDKAppService.dm. A tap on a row pushes the matching window onto
 * WindowHomePage through addView. The phone row opens the unbind window or the bind window,
 * depending on the binding flag at the moment of the tap. Both phone windows get a callback that
 * refreshes this panel's phone labels on success. Back and close share the behaviour of the other
 * side windows.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.util.MResource;

/**
 * 设置界面
 */
public class WindowSetting implements View.OnClickListener {
    private ImageView back;
    /**
     * Static and overwritten by each constructor call, so getInstance always returns the panel it
     * just inflated.
     */
    private static LinearLayout containerView = null;
    private LayoutInflater inflater;
    private Context mContext;
    private Handler handler = new Handler();
    private TextView close;
    private RelativeLayout trumpet_re, password_re, phone_re, real_re;
    private TextView bind_status, bind_real, bind_text;
    /**
     * Shared with the phone windows opened from here; their success callbacks reread
     * data.getPhone(), so the label shows whatever this object holds at that moment.
     */
    private MainfragmentResult.CBean.UinfoBean data;
    private static WindowSetting windowSetting;
    private RelativeLayout charge_re;
    private TextView imei_text;

    /**
     * Package-private, so code outside the package creates the panel through getInstance.
     */
    WindowSetting(Context mContext, MainfragmentResult.CBean.UinfoBean data) {
        this.mContext = mContext;
        this.data = data;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int resID = MResource.getIdByName(mContext, "layout", "window_setting");
        containerView = (LinearLayout) inflater.inflate(resID, null);
        close = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = (ImageView) containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
    }

    //获取一个实例
    public static LinearLayout getInstance(Context mContext, MainfragmentResult.CBean.UinfoBean data) {
        // Both branches construct a new panel, so each call inflates a fresh layout and reruns
        // init with the given data.
        if (containerView == null) {
            windowSetting = new WindowSetting(mContext, data);
        } else {
            windowSetting = null;
            containerView = null;
            windowSetting = new WindowSetting(mContext, data);
        }
        return containerView;
    }

    private void init() {
        trumpet_re = (RelativeLayout) containerView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_re"));
        trumpet_re.setOnClickListener(this);
        password_re = (RelativeLayout) containerView.findViewById(MResource.getIdByName(mContext, "id", "password_re"));
        password_re.setOnClickListener(this);
        phone_re = (RelativeLayout) containerView.findViewById(MResource.getIdByName(mContext, "id", "phone_re"));
        phone_re.setOnClickListener(this);

        bind_status = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "bind_status"));
        bind_real = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "bind_real"));
        bind_text = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "bind_text"));
        real_re = (RelativeLayout) containerView.findViewById(MResource.getIdByName(mContext, "id", "real_re"));
        real_re.setOnClickListener(this);

        // Only the exact string "1" counts as a bound phone; any other value leaves the layout's
        // default labels in place.
        if (data.getMobile().equals("1")) {
            bind_status.setText(data.getPhone());
            bind_status.setTextColor(Color.parseColor("#333333"));
            bind_text.setText("修改手机");
        }
        // setClickable(false) must stay after real_re.setOnClickListener, because registering a
        // click listener makes a view clickable again; this way a verified account cannot reopen
        // the verification form.
        if (data.getId_card().equals("1")) {
            real_re.setClickable(false);
            bind_real.setTextColor(Color.parseColor("#333333"));
            bind_real.setText("已实名");
        }
        imei_text = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "imei_text"));
        // Shows ValnonorSDKAppService.dm.imeil, so that object must be set before the panel is
        // built.
        imei_text.setText(ValnonorSDKAppService.dm.imeil);
        charge_re = (RelativeLayout) containerView.findViewById(MResource.getIdByName(mContext, "id", "charge_re"));
        charge_re.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every row is compared by id in separate ifs, so one tap runs all the checks.
        if (back.getId() == view.getId()) {
            WindowHomePage.remove();
        }
        if (close.getId() == view.getId()) {
            WindowHomePage.GoneViewshowFloat();
        }
        if (trumpet_re.getId() == view.getId()) {  //喇叭
            // The callback ignores its result, so nothing on this panel changes after the trumpet
            // window reports back.
            WindowHomePage.addView(WindowTrumpet.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean s) {

                }
            }));
        }
        if (password_re.getId() == view.getId()) { //密码
            // This window is opened without a callback, so this panel gets no notice of a password
            // change.
            WindowHomePage.addView(WindowPssword.getInstance(mContext));
        }
        if (phone_re.getId() == view.getId()) {  //绑定手机
            // The flag is checked at tap time, for example "1" opens the unbind window and "0"
            // opens the bind window.
            if (data.getMobile().equals("1")) {
                WindowHomePage.addView(WindowUnBind.getInstance(mContext, data, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean s) {
                        if (s) {
                            bind_status.setText(data.getPhone());
                            bind_text.setText("修改手机");
                            bind_status.setTextColor(Color.parseColor("#666666"));
                        }
                    }
                }));
            } else {
                WindowHomePage.addView(WindowPhoneBind.getInstance(mContext, data, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean s) {
                        if (s) {
                            bind_status.setText(data.getPhone());
                            bind_text.setText("修改手机");
                            bind_status.setTextColor(Color.parseColor("#666666"));
                        }
                    }
                }));
            }
        }
        if (real_re.getId() == view.getId()) {  //实名认证
            // The empty callback means a successful verification opened from here does not update
            // bind_real or disable real_re until the panel is rebuilt.
            WindowHomePage.addView(WindowReal.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean s) {

                }
            }));
        }
        if (charge_re.getId() == view.getId()) {  //充值记录
            // Opened with only the context; no data or callback passes back to this panel.
            WindowHomePage.addView(WindowChargeRecord.getInstance(mContext));
        }
    }
}
