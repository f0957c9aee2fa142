/*
 * Builds the phone-rebinding step of the floating account window: a view with fields for the new
 * phone number and verification code, plus a region label picked from a popup. Its widgets are
 * wired up in the constructor and in init. Tapping the code button runs GetIdentifyCodeTask, which
 * posts the number, app id and region, and starts a 60-second countdown on success. Submitting
 * sends the stored old phone, the new phone, the earlier code passed in as yzm, the new code and
 * the region. On success it updates the shared UinfoBean, calls hamePageMessage and calls
 * WindowHomePage.remove. The region label text feeds both requests.
 */
package com.valnonor.sdk.floatwindow;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.MainfragmentResult.CBean.UinfoBean;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.sideview.WindowHomePage;
import com.valnonor.sdk.util.CountDownTimerUtils;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowUnBindTwo implements View.OnClickListener {

    /**
     * Holds the most recent instance so it stays reachable while its view is shown; getInstance
     * replaces it on every call.
     */
    private static WindowUnBindTwo windowUnBindTwo;

    private UinfoBean data;
    private LayoutInflater inflater;
    /**
     * Static and assigned by the constructor, so getInstance can return the view of the instance
     * it just built; each new instance overwrites it.
     */
    private static LinearLayout containerView;
    private TextView close;
    private EditText phone_et;
    private EditText yzm_et;
    private Button btn_get_identifycode;
    private TextView sumbit;
    private Context mContext;
    private PopupWindow window;
    private TextView addrs;
    private View addrsView;
    /**
     * Code handed in by the caller; it is sent unchanged with the submit request next to the newly
     * entered code.
     */
    private String yzm;
    private HamePageMessage hamePageMessage;
    private ImageView back;

    /**
     * Both branches end the same way: a new instance is built and its freshly inflated layout
     * returned, so callers always get a new view wired to the given data, code and message
     * callback.
     */
    public static LinearLayout getInstance(Context context, UinfoBean data, String yzm, HamePageMessage hamePageMessage) {

        if (containerView == null) {
            windowUnBindTwo = new WindowUnBindTwo(context, data, yzm, hamePageMessage);

        } else {
            windowUnBindTwo = null;
            containerView = null;
            windowUnBindTwo = new WindowUnBindTwo(context, data, yzm, hamePageMessage);
        }

        return containerView;
    }

    WindowUnBindTwo(Context context, UinfoBean data, String yzm, HamePageMessage hamePageMessage) {

        mContext = context;
        this.hamePageMessage = hamePageMessage;
        this.data = data;
        this.yzm = yzm;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so the caller decides where it is attached; resource IDs are
        // looked up by name through MResource.
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_unbindtwo"), null);
        close = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = (ImageView) containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);

        init();
    }

    private void init() {
        phone_et = (EditText) containerView.findViewById(MResource.getIdByName(mContext, "id", "phone_et"));
        yzm_et = (EditText) containerView.findViewById(MResource.getIdByName(mContext, "id", "yzm_et"));
        btn_get_identifycode = (Button) containerView.findViewById(
                MResource.getIdByName(mContext, "id", "btn_get_identifycode"));
        // Only an empty check is done here; no format check is made on the number before the
        // request.
        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!phone_et.getText().toString().equals("")) {
                    new GetIdentifyCodeTask().execute();
                } else {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        sumbit = containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit"));
        // Both fields must be non-empty before any request is made; the region label is not
        // checked here.
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone_et.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (yzm_et.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                sumbit();
            }
        });
        addrs = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "addrs"));
        addrs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow();
            }
        });
    }

    /**
     * The popup and its two option listeners are created once and reused; later calls only reapply
     * its settings and show it again. Its width is taken from the label's width at first creation,
     * so that width must already be measured.
     */
    public void showPopWindow() {
        if (window == null) {
            addrsView = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "valnonor_login_addrs"), null);

            window = new PopupWindow(addrsView, addrs.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

            final TextView tv_arrds1 = addrsView.findViewById(MResource.getIdByName(mContext, "id", "tv_arrds1"));
            final TextView tv_arrds2 = addrsView.findViewById(MResource.getIdByName(mContext, "id", "tv_arrds2"));

            // Picking an option highlights it, resets the other option to the plain colors, closes
            // the popup and copies the option's text into the label that both requests read.
            tv_arrds1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                public void onClick(View v) {
                    tv_arrds1.setTextColor(Color.parseColor("#545454"));
                    tv_arrds1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    tv_arrds2.setTextColor(Color.parseColor("#438FFF"));
                    tv_arrds2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#EEF4FF")));
                    window.dismiss();
                    addrs.setText(tv_arrds2.getText().toString());
                }
            });

        }
        // Outside touches close the popup; a background drawable is set as well, with a
        // transparent color so nothing visible is drawn.
        window.setOutsideTouchable(true);

        // 设置弹框的背景
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // On close the label's arrow drawable is switched back; setBounds is needed because
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, does not size the drawable
        // itself.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                Drawable drawable_nav_more = mContext.getDrawable(MResource.getIdByName(mContext, "drawable", "valnonor_jiantou_tt"));
                drawable_nav_more.setBounds(0, 0, drawable_nav_more.getMinimumWidth(), drawable_nav_more.getMinimumHeight());
                addrs.setCompoundDrawables(null, null, drawable_nav_more, null);
            }
        });

        // Shows the other arrow while the popup is open; the dismiss listener above restores the
        // first one.
        Drawable drawable_nav_more = mContext.getDrawable(MResource.getIdByName(mContext, "drawable", "valnonor_jiantou_bb"));
        drawable_nav_more.setBounds(0, 0, drawable_nav_more.getMinimumWidth(), drawable_nav_more.getMinimumHeight());
        addrs.setCompoundDrawables(null, null, drawable_nav_more, null);

        // Opens below the label, shifted 30 pixels down.
        window.showAsDropDown(addrs, 0, 30);
    }

    private void sumbit() {
        // Read on the UI thread when submit starts. The request sends this value and onPostExecute
        // stores it.
        final String phone = phone_et.getText().toString();
        // The request runs in doInBackground; the result is handled on the UI thread in
        // onPostExecute.
        new AsyncTask<Void, Void, ABCResult>(){

            @Override
            protected ABCResult doInBackground(Void... params) {
                // The region argument drops the first character of the label text, so the label
                // must hold at least one character.
                return GetDataImpl.getInstance(mContext).SumbitChangePhone(data.getPhone2(),
                        phone, yzm, yzm_et.getText().toString(), addrs.getText().toString()
                                .substring(1, addrs.getText().toString().length()));
            }

            @Override
            protected void onPostExecute(ABCResult abcResult) {
                // A null result shows nothing; for any non-null result the server message getB is
                // shown, whether or not the change succeeded.
                if (abcResult != null) {
                    // "1" marks success. The phone field gets a masked copy for display and phone2
                    // the full number, which later submits send as the old number.
                    if (abcResult.getA().equals("1")) {
                        StringBuffer b = new StringBuffer(phone);
                        // Characters 3 to 6 are masked, e.g. 12345678901 becomes 123****8901; the
                        // number needs at least 3 characters.
                        data.setPhone(b.replace(3, 7, "****").toString());
                        data.setPhone2(phone);
                        hamePageMessage.sendMessage(true);
                        WindowHomePage.remove();
                    }
                    Toast.makeText(mContext, abcResult.getB(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Back and close delegate to WindowHomePage.remove and WindowHomePage.GoneViewshowFloat
     * respectively; any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (back.getId() == v.getId()) {
            WindowHomePage.remove();
        }
        if (close.getId() == v.getId()) {
            WindowHomePage.GoneViewshowFloat();
        }
    }

    //获取手机验证码
    private class GetIdentifyCodeTask extends AsyncTask<Void, Void, ResultCode> {


        @Override
        protected ResultCode doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Request body uses short keys: b is the number, z the app id, c a fixed "1",
                // ccode the region label without its first character.
                jsonObject.put("b", phone_et.getText().toString());
                jsonObject.put("z", ValnonorSDKAppService.appid);
                jsonObject.put("c", "1");
                jsonObject.put("ccode", addrs.getText().toString()
                        .substring(1, addrs.getText().toString().length()));
            } catch (JSONException e) {
                // A failed put is only logged; the request is still sent with whatever keys were
                // set.
                e.printStackTrace();
            }
            return GetDataImpl.getInstance(mContext).getIdentifyCode(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            // A null result ends silently, with no message to the user.
            if (resultCode == null) {
                return;
            }

            if (resultCode.code == 1) { //控制发送验证码倒计时
                // Countdown runs for 60000 ms ticking every 1000 ms on the code button, i.e. 60
                // one-second ticks.
                new CountDownTimerUtils(mContext, btn_get_identifycode, 60000, 1000).start();
                Toast.makeText(mContext, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
            } else {
                // Falls back to a fixed message when the server result carries no msg.
                Toast.makeText(mContext, resultCode.msg != null ? resultCode.msg : "参数错误", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
