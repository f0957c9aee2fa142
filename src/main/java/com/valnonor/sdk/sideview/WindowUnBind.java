/*
 * Builds a panel that asks for a verification code sent to the account's phone and checks it
 * before opening WindowUnBindTwo. getInstance rebuilds the view on every call, overwriting the
 * static containerView and instance. GetIdentifyCodeTask requests a code for data.getPhone2() and,
 * on success, starts a countdown on the request button. Sumbit checks the entered code with
 * CheckChangeBind. When the check passes, it pushes WindowUnBindTwo onto WindowHomePage with the
 * same code. When that next panel reports back, this one forwards true to its own hamePageMessage
 * and closes itself.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.floatwindow.WindowUnBindTwo;
import com.valnonor.sdk.util.CountDownTimerUtils;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowUnBind implements View.OnClickListener{
    private LayoutInflater inflater;
    private static LinearLayout containerView;
    private TextView close;
    private ImageView back;
    private Context mContext;
    private HamePageMessage hamePageMessage;
    private static WindowUnBind windowUnBind;
    private TextView sumbit;
    private EditText yzm_et;
    private Button btn_get_identifycode;
    /**
     * Account info. Its getPhone2 supplies the phone number for both the code request and the
     * check, so it must be non-null.
     */
    private MainfragmentResult.CBean.UinfoBean data;

    /**
     * Every call builds a new instance and view. The else branch only drops the old static
     * references first.
     */
    public static LinearLayout getInstance(Context context, MainfragmentResult.CBean.UinfoBean data, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowUnBind = new WindowUnBind(context, data, hamePageMessage);
        } else {
            windowUnBind = null;
            containerView = null;
            windowUnBind = new WindowUnBind(context, data, hamePageMessage);
        }
        return containerView;
    }

    WindowUnBind(Context context, MainfragmentResult.CBean.UinfoBean data, HamePageMessage hamePageMessage) {
        this.mContext = context;
        this.hamePageMessage = hamePageMessage;
        this.data = data;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(mContext, "layout", "window_unbind"), null);
        close = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = (ImageView) containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
    }

    private void init() {
        yzm_et = (EditText) containerView.findViewById(MResource.getIdByName(mContext, "id", "yzm_et"));
        btn_get_identifycode = (Button) containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_get_identifycode"));
        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取验证码
                new GetIdentifyCodeTask().execute();
            }
        });
        sumbit = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit"));
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected. Whitespace or a wrong-length code is passed on
                // to the server.
                if (yzm_et.getText().toString().equals("")){
                    Toast.makeText(mContext,"请输入验证码",Toast.LENGTH_SHORT).show();
                    return;
                }
                Sumbit();
            }
        });

    }

    private void Sumbit() {
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).CheckChangeBind(data.getPhone2(), yzm_et.getText().toString());
            }

            @Override
            protected void onPostExecute(ABCResult s) {
                if (s != null) {
                    // getA must be non-null, and "1" means the code was accepted. The message from
                    // getB is shown in either case.
                    if (s.getA().equals("1")){
                        // The code is read from the field again and handed to the next panel,
                        // which needs it for its own step.
                        WindowHomePage.addView(WindowUnBindTwo.getInstance(mContext, data,yzm_et.getText().toString(), new HamePageMessage() {
                            @Override
                            public void sendMessage(boolean b) {
                                hamePageMessage.sendMessage(true);
                                // performClick runs onClick, so this panel is removed through
                                // WindowHomePage.remove once the next step reports back.
                                back.performClick();
                            }
                        }));
                    }
                    Toast.makeText(mContext,s.getB(),Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    // 异步任务获取验证码
    private class GetIdentifyCodeTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(Void... params) {
            JSONObject obj = new JSONObject();
            try {
                // The body carries the phone number, the app id, and a fixed "1" under "c". A
                // JSONException is only printed.
                obj.put("b", data.getPhone2());
                obj.put("z", ValnonorSDKAppService.appid);
                obj.put("c", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return GetDataImpl.getInstance(mContext).getIdentifyCode(obj.toString());
        }

        @Override
        protected void onPostExecute(ResultCode s) {
            super.onPostExecute(s);
            // A failed request (null) shows nothing, as in Sumbit.
            if (s == null) {
                return;
            }
            // On code 1 the button counts down for 60000 ms in 1000 ms steps, which is sixty
            // one-second ticks.
            if (s.code==1) {
                // 倒计时1分钟
                new CountDownTimerUtils(mContext, btn_get_identifycode, 60000, 1000).start();
                Toast.makeText(mContext, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
            } else {
                // Shows the server's message, or a fixed fallback text when msg is null.
                Toast.makeText(mContext,s.msg!=null? s.msg:"参数错误",Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // back removes this panel, and close calls WindowHomePage.GoneViewshowFloat.
        if (back.getId()==v.getId()) {
            WindowHomePage.remove();
        }
        if (close.getId()==v.getId()){
            WindowHomePage.GoneViewshowFloat();
        }
    }
}
