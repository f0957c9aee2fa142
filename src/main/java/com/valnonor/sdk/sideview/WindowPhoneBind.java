/*
 * Builds the phone-binding panel. It shows the current user name, lets the user pick a region
 * entry from a popup list into addrs, requests a verification code for the typed number, and then
 * submits the number, code and region to bind the phone. Both network calls run in AsyncTasks
 * whose results come back on the UI thread as toasts. A successful bind writes the masked and full
 * number into the shared UinfoBean, tells hamePageMessage with true, and closes the panel through
 * WindowHomePage.remove(). The static containerView holds the view of the latest instance, which
 * getInstance returns to the caller.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.CountDownTimerUtils;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the back and close controls only; the other buttons get their own anonymous
 * listeners in init().
 */
public class WindowPhoneBind implements View.OnClickListener{

    private LayoutInflater inflater;
    /**
     * Static, so it refers to the panel of the instance built last; the constructor assigns it
     * before init() looks up child views in it.
     */
    private static LinearLayout containerView;
    private static WindowPhoneBind windowPhoneBind;
    private TextView close;
    private ImageView back;
    private Context mContext;
    private EditText phone_et,yzm_et;
    private TextView username;
    private Button btn_get_identifycode;
    private TextView addrs;
    /**
     * Region popup, built on the first showPopWindow() call and reused on later calls.
     */
    private PopupWindow window;
    private View addrsView;
    /**
     * Shared user record, updated in place after a successful bind, so whoever passed it in sees
     * the new phone fields.
     */
    private MainfragmentResult.CBean.UinfoBean data;
    private HamePageMessage hamePageMessage;

    /**
     * Both branches build a new instance, so every call inflates a fresh panel with the given data
     * and callback and drops the earlier instance. The result is the static containerView the
     * constructor just set. The constructor takes hamePageMessage before data, the reverse of this
     * method's order.
     */
    public static LinearLayout getInstance(Context context, MainfragmentResult.CBean.UinfoBean data, HamePageMessage hamePageMessage){
        if(containerView == null){
            windowPhoneBind = new WindowPhoneBind(context,hamePageMessage,data);
        }else {
            windowPhoneBind = null;
            containerView =null;
            windowPhoneBind = new WindowPhoneBind(context,hamePageMessage,data);
        }
        return containerView;
    }

    /**
     * Inflates the layout through MResource name lookups and wires back and close to this
     * listener. It calls init() last, because init() needs containerView already set.
     */
    WindowPhoneBind(Context context, HamePageMessage hamePageMessage,MainfragmentResult.CBean.UinfoBean data){
        this.mContext = context;
        this.data =data;
        this.hamePageMessage = hamePageMessage;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_phone_bind"), null);
        close = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = (ImageView) containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
    }
    private void init() {
        phone_et=(EditText) containerView.findViewById(MResource.getIdByName(mContext, "id", "phone_et"));
        yzm_et=(EditText) containerView.findViewById(MResource.getIdByName(mContext, "id", "yzm_et"));
        username=(TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "username"));
        // Reads the static ValnonorSDKAppService.userinfo, so userinfo must already be set when the
        // panel opens.
        username.setText("当前用户名: "+ ValnonorSDKAppService.userinfo.username);
        btn_get_identifycode=(Button) containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_get_identifycode"));
        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused; any non-empty text, however short, starts a code
                // request.
                if (!phone_et.getText().toString().equals("")) {
                    new GetIdentifyCodeTask().execute();
                } else {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_LONG).show();
                }
            }
        });
        containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so with both fields empty only the phone prompt is
                // shown.
                if (phone_et.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_LONG).show();
                } else if (yzm_et.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_LONG).show();
                } else {
                    sumbit();
                }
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
     * The first call inflates the popup, sizes it to the current width of addrs, and sets the two
     * option listeners; later calls reuse it. Each call sets outside-touch, the background and the
     * dismiss listener again. It also puts the "valnonor_jiantou_bb" drawable on addrs and shows
     * the popup, and dismissing puts "valnonor_jiantou_tt" back.
     */
    public void showPopWindow() {
        if (window == null) {
            addrsView = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "valnonor_login_addrs"), null);
            // addrs.getWidth() is read only here, so the popup keeps the width addrs had when it
            // was first opened, even if addrs later changes size.
            window = new PopupWindow(addrsView, addrs.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
            final TextView tv_arrds1 = (TextView) addrsView.findViewById(MResource.getIdByName(mContext, "id", "tv_arrds1"));
            final TextView tv_arrds2 = (TextView) addrsView.findViewById(MResource.getIdByName(mContext, "id", "tv_arrds2"));
            // Picking an option highlights it and resets the other option to the plain colors. It
            // then closes the popup and copies the option's text into addrs, which both requests
            // later read.
            tv_arrds1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_arrds2.setTextColor(Color.parseColor("#545454"));
                    tv_arrds2.setBackgroundTintList( ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    tv_arrds1.setTextColor(Color.parseColor("#438FFF"));
                    tv_arrds1.setBackgroundTintList( ColorStateList.valueOf(Color.parseColor("#EEF4FF")));
                    window.dismiss();
                    addrs.setText(tv_arrds1.getText().toString());
                }
            });
            tv_arrds2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_arrds1.setTextColor(Color.parseColor("#545454"));
                    tv_arrds1.setBackgroundTintList( ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    tv_arrds2.setTextColor(Color.parseColor("#438FFF"));
                    tv_arrds2.setBackgroundTintList( ColorStateList.valueOf(Color.parseColor("#EEF4FF")));
                    window.dismiss();
                    addrs.setText(tv_arrds2.getText().toString());
                }
            });

        }
        // An outside-touchable popup with a non-null background is dismissed by a tap outside it,
        // and that dismissal fires the listener below.
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = mContext.getDrawable(MResource.getIdByName(mContext, "drawable", "valnonor_jiantou_tt"));
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                addrs.setCompoundDrawables(null, null, drawable, null);
            }
        });
        Drawable drawable =mContext.getDrawable(MResource.getIdByName(mContext, "drawable", "valnonor_jiantou_bb"));
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        addrs.setCompoundDrawables(null, null, drawable, null);
        // Shown directly under addrs, aligned to its left edge (x offset 0) and pushed 30 pixels
        // further down.
        window.showAsDropDown(addrs,0,30);
    }

    /**
     * Sends the phone number, app id and region to the code endpoint. On code 1 it starts a
     * CountDownTimerUtils on the code button with 60000 ms total and 1000 ms steps. Otherwise it
     * shows the server message, or a fallback text when that is null.
     */
    private class GetIdentifyCodeTask extends AsyncTask<Void,Void,ResultCode> {
        @Override
        protected ResultCode doInBackground(Void... voids) {
            JSONObject object = new JSONObject();
            try {
                object.put("b", phone_et.getText().toString());
                object.put("z", ValnonorSDKAppService.appid);
                object.put("c", "1");
                // substring(1, length) drops the first character of the region text, so a
                // three-character label sends its last two characters. addrs must hold at least
                // one character, or this throws StringIndexOutOfBoundsException.
                object.put("c", addrs.getText().toString().substring(1,addrs.getText().toString().length()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return GetDataImpl.getInstance(mContext).getIdentifyCode(object.toString());
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            if (resultCode.code==1){
                new CountDownTimerUtils(mContext, btn_get_identifycode, 60000, 1000).start();
                Toast.makeText(mContext, "获取验证码成功,请查看手机!", Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(mContext, resultCode.msg!=null?resultCode.msg:"参数错误", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * phone is read on the UI thread before the task starts and is used only for the local
     * masking; the request itself reads the fields again in doInBackground.
     */
    private void sumbit(){
        String phone =phone_et.getText().toString();
        AsyncTask<Void,Void, ABCResult> task = new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                // The region loses its first character here as well, with the same requirement
                // that addrs is not empty.
                return GetDataImpl.getInstance(mContext).BindPhone(phone_et.getText().toString(),yzm_et.getText().toString(),addrs.getText().toString().substring(1,
                        addrs.getText().toString().length()));

            }

            @Override
            protected void onPostExecute(ABCResult result) {
                super.onPostExecute(result);
                // A null result shows no message at all.
                if (result!=null){
                    if (result.getA().equals("1")){
                        Toast.makeText(mContext,"绑定成功",Toast.LENGTH_LONG).show();
                        data.setMobile("1");
                        StringBuffer buffer = new StringBuffer(phone);
                        // Characters 3 to 6 become four asterisks, so "13812345678" becomes
                        // "138****5678". StringBuffer.replace clamps the end to the length, so a
                        // five-digit number keeps only its first three digits followed by the
                        // asterisks; fewer than three digits throws.
                        data.setPhone(buffer.replace(3,7,"****").toString());
                        data.setPhone2(phone);
                        // The caller is notified before the panel is removed.
                        hamePageMessage.sendMessage(true);
                        WindowHomePage.remove();
                    }else {
                        Toast.makeText(mContext,result.getB()!=null?result.getB():"获取结果失败",Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        task.execute();
    }

    @Override
    public void onClick(View v) {
        // Ids are compared, and both checks run on every click.
        if(back.getId() == v.getId() ){
            WindowHomePage.remove();
        }
        if(close.getId()  == v.getId()){
            WindowHomePage.GoneViewshowFloat();
        }
    }
}
