/*
 * Shows a password reset form as its own window through WindowManager, and stacks further windows,
 * such as the support panel, on top with the same layout parameters. The window manager, layout
 * parameters, form view and current instance are static and shared, so GoneView, addView and
 * remove act on the latest instance. The user picks an entry from a dropdown popup, enters a phone
 * number, requests a verification code, then submits the code and a new password. Both requests
 * run in AsyncTasks against GetDataImpl. A successful reset closes the form and everything stacked
 * on it.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.CountDownTimerUtils;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowForgetPassword implements View.OnClickListener {
    public static WindowForgetPassword instance;
    private Context mContext;
    private static WindowManager mWindowManager;
    private static LinearLayout containerView;
    private static WindowManager.LayoutParams wmParams;
    private static HamePageMessage hamePageMessage;
    private Button btn_get_identifycode;
    private TextView addrs, sumbit;
    private PopupWindow window;
    private View addrsView;
    private EditText et_phone, new_password, yzm;
    /**
     * Windows stacked over the form, oldest first; remove pops the newest and GoneView clears them
     * all.
     */
    private List<LinearLayout> ViewData = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * Each call makes a new instance, which adds a new window. The earlier instance's windows are
     * removed first.
     */
    public static WindowForgetPassword getInstance(Context context) {
        if (instance != null) {
            GoneView();
        }
        instance = new WindowForgetPassword(context);
        return instance;
    }


    WindowForgetPassword(Context context) {
        this.mContext = context;
        initWindow();
        initview();
    }

    /**
     * Requires instance to be non-null. Removes the stacked windows first, then the form, and
     * clears instance so the next getInstance builds a new one.
     */
    public static void GoneView() {
        for (int i = 0; i < instance.ViewData.size(); i++) {
            mWindowManager.removeView(instance.ViewData.get(i));
        }
        mWindowManager.removeView(containerView);
        instance = null;
    }

    /**
     * Uses the same wmParams as the form, so a stacked window gets the same size and centering.
     */
    public static void addView(LinearLayout view) {
        instance.ViewData.add(view);
        mWindowManager.addView(view, wmParams);
    }

    /**
     * Requires at least one stacked window. Takes the most recently added one off the screen and
     * out of the list.
     */
    public static void remove() {
        mWindowManager.removeView(instance.ViewData.get(instance.ViewData.size() - 1));
        instance.ViewData.remove(instance.ViewData.size() - 1);
    }

    private void initWindow() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // An attached dialog window centered on screen; FLAG_NOT_TOUCH_MODAL passes touches
        // outside its bounds to the windows behind it.
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.gravity = Gravity.CENTER;
        // The sizes below are in dp scaled by density. With density 2, the appislan size of 500 by
        // 280 becomes 1000 by 560 pixels, and the other size becomes 640 by 800.
        float density = mContext.getResources().getDisplayMetrics().density;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (ValnonorSDKAppService.appislan) {
            wmParams.width = (int) (500 * density);
            wmParams.height = (int) (280 * density);
        } else {
            wmParams.width = (int) (320 * density);
            wmParams.height = (int) (400 * density);
        }


        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_forget_password"), null);
        // The form is on screen as soon as this first constructor step ends, before initview wires
        // its controls.
        mWindowManager.addView(containerView, wmParams);
    }

    private void initview() {
        addrs = containerView.findViewById(MResource.getIdByName(mContext, "id", "addrs"));
        addrs.setOnClickListener(this);
        et_phone = containerView.findViewById(MResource.getIdByName(mContext, "id", "et_phone"));
        new_password = containerView.findViewById(MResource.getIdByName(mContext, "id", "new_password"));
        yzm = containerView.findViewById(MResource.getIdByName(mContext, "id", "yzm"));
        btn_get_identifycode = containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_get_identifycode"));
        btn_get_identifycode.setOnClickListener(this);
        sumbit = containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit"));
        sumbit.setOnClickListener(this);
        View back = containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the whole form and anything stacked on it.
                GoneView();
            }
        });

        View kefu = containerView.findViewById(MResource.getIdByName(mContext, "id", "kefu"));
        kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The support panel opens as a stacked window, so remove or GoneView can close it.
                addView(WindowKefu.getInstance(mContext, mContext.getString(MResource.getIdByName(mContext, "string", "app_name"))));
            }
        });
    }

    public void showPopWindow() {
        // The popup and its two option handlers are built once and reused; the settings below are
        // applied on every show.
        if (window == null) {
            addrsView = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "valnonor_login_addrs"), null);
            // The width matches addrs as measured on the first show.
            window = new PopupWindow(addrsView,
                    addrs.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView tv_arrds1 = addrsView.findViewById(MResource.getIdByName(mContext, "id", "tv_arrds1"));
            TextView tv_arrds2 = addrsView.findViewById(MResource.getIdByName(mContext, "id", "tv_arrds2"));
            // Choosing an option highlights it, resets the other one, closes the popup and copies
            // its text into addrs, which the submit request later reads.
            tv_arrds1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv_arrds2.setTextColor(Color.parseColor("#545454"));
                    tv_arrds2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));

                    tv_arrds1.setTextColor(Color.parseColor("#438FFF"));
                    tv_arrds1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#EEF4FF")));
                    window.dismiss();
                    addrs.setText(tv_arrds1.getText().toString());
                }
            });
            tv_arrds2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv_arrds1.setTextColor(Color.parseColor("#545454"));
                    tv_arrds1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));

                    tv_arrds2.setTextColor(Color.parseColor("#438FFF"));
                    tv_arrds2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#EEF4FF")));
                    window.dismiss();
                    addrs.setText(tv_arrds2.getText().toString());
                }
            });


        }
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Restores the closed-state arrow when the popup goes away, whether by a choice or by an
        // outside touch.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = mContext.getDrawable(MResource.getIdByName(mContext, "drawable", "valnonor_jiantou_tt"));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                addrs.setCompoundDrawables(null, null, drawable, null);
            }
        });
        // Swaps in the open-state arrow while the popup is showing.
        Drawable drawable = mContext.getDrawable(MResource.getIdByName(mContext, "drawable", "valnonor_jiantou_bb"));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        addrs.setCompoundDrawables(null, null, drawable, null);
        // Drops the popup 30 pixels below addrs.
        window.showAsDropDown(addrs, 0, 30);
    }

    @Override
    public void onClick(View view) {
        if (btn_get_identifycode.getId() == view.getId()) {
            // The code request only checks that a phone number has been entered.
            if (!et_phone.getText().toString().equals("")) {
                new GetIdentifyCodeTask().execute();
            } else {
                Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
            }
        }
        if (addrs.getId() == view.getId()) {
            showPopWindow();
        }

        if(sumbit.getId() == view.getId()){
            // Fields are checked in the order phone, code, password. The first empty one shows its
            // toast and stops the submit.
            if(et_phone.getText().toString().equals("")){
                Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            if(yzm.getText().toString().equals("")){
                Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            if(new_password.getText().toString().equals("")){
                Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }

            sumbit();
        }
    }

    private void sumbit() {
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                // Sends the phone, code and new password as typed, plus the addrs text without its
                // first character; a 4-character addrs text sends its last 3.
                return GetDataImpl.getInstance(mContext).ForGetPassword(
                        et_phone.getText().toString(),
                        yzm.getText().toString(),
                        new_password.getText().toString(),
                        addrs.getText().toString().substring(1,addrs.getText().toString().length())
                );
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                // A null result shows nothing and leaves the form open.
                if(result==null){
                    return;
                }
                // "1" in A means the reset succeeded and closes the form along with everything
                // stacked on it, unless back has closed it already. B is shown in both cases.
                if (result.getA().equals("1") && instance == WindowForgetPassword.this) {
                    GoneView();
                }

                Toast.makeText(mContext, result.getB(), Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    private class GetIdentifyCodeTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... params) {
            // Keys b, z and c carry the phone, the app id and the fixed value 5. If a
            // JSONException occurs, the request is still sent with whatever was put.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("b", et_phone.getText().toString());
                jsonObject.put("z", ValnonorSDKAppService.appid);
                jsonObject.put("c", "5");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return GetDataImpl.getInstance(mContext).getIdentifyCode(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            if (resultCode == null) {
                return;
            }
            // Code 1 starts a 60000 ms countdown with 1000 ms ticks on the code button through
            // CountDownTimerUtils. Any other code shows the server message, or a fallback when it
            // is null.
            if (resultCode.code == 1) {
                new CountDownTimerUtils(mContext, btn_get_identifycode, 60000, 1000).start();

                Toast.makeText(mContext, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, resultCode.msg != null ? resultCode.msg : "参数错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
