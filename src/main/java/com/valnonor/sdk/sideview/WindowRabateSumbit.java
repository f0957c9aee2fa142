/*
 * Builds the rebate-application form and submits it. The constructor inflates a layout looked up
 * by name through MResource. It fills the read-only labels from the passed CBean record and the
 * logged-in username, then wires the buttons. Submit requires a server name and a role name, then
 * sends the form through GetDataImpl.SumbitFanli on an AsyncTask. On success it shows the server's
 * message, tells the caller through HamePageMessage and closes itself by clicking back, which goes
 * through WindowHomePage.remove().
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.RatabeListResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

/**
 * 提交申请
 */
class WindowRabateSumbit implements View.OnClickListener {
    private ImageView back;
    /**
     * Static and overwritten by every constructor call, so it always refers to the most recently
     * inflated form, which getInstance returns.
     */
    private static LinearLayout containerView = null;
    private LayoutInflater inflater;
    private Context mContext;
    private TextView close;
    private static WindowRabateSumbit windowRabateSumbit;
    private RatabeListResult.CBean data;
    private HamePageMessage hamePageMessage;

    //获取一个实例
    public static LinearLayout getInstance(Context mContext, RatabeListResult.CBean data, HamePageMessage hamePageMessage) {
        // Both branches end by constructing a new window, so every call inflates a fresh layout; a
        // second call drops the previous view and returns the new one that the constructor stored
        // in containerView.
        if (containerView == null) {
            windowRabateSumbit = new WindowRabateSumbit(mContext, data, hamePageMessage);
        } else {
            windowRabateSumbit = null;
            containerView = null;
            windowRabateSumbit = new WindowRabateSumbit(mContext, data, hamePageMessage);
        }
        return containerView;
    }

    public WindowRabateSumbit(Context mContext, RatabeListResult.CBean data, HamePageMessage hamePageMessage) {
        this.mContext = mContext;
        this.data = data;
        this.hamePageMessage = hamePageMessage;
        // inflate with a null root gives a view with no parent, so it can be attached wherever the
        // caller adds it.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int resID = MResource.getIdByName(mContext, "layout", "window_rabate_sumbit");
        containerView = (LinearLayout) inflater.inflate(resID, null);
        close = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = (ImageView) containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        // init must run after containerView is inflated, because every lookup it does goes through
        // containerView.findViewById.
        init();
    }

    private TextView game_name, user_name, charge_time, charge_money;
    private TextView sumbit;
    private EditText server_name, role_name, role_id, exp;

    private void init() {
        game_name = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "game_name"));
        user_name = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "user_name"));
        charge_time = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "charge_time"));
        charge_money = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "charge_money"));
        server_name = (EditText) containerView.findViewById(MResource.getIdByName(mContext, "id", "server_name"));
        role_name = (EditText) containerView.findViewById(MResource.getIdByName(mContext, "id", "role_name"));
        role_id = (EditText) containerView.findViewById(MResource.getIdByName(mContext, "id", "role_id"));
        exp = (EditText) containerView.findViewById(MResource.getIdByName(mContext, "id", "exp"));

        game_name.setText(data.getGamename());
        // Reads the static userinfo on ValnonorSDKAppService, so a user must already be stored
        // there before this form is built.
        user_name.setText(ValnonorSDKAppService.userinfo.username);
        charge_time.setText(data.getDate());
        // Concatenating with "" turns the amount into a String whatever its numeric type, so the
        // CharSequence overload of setText is used rather than the resource-id overload.
        charge_money.setText(data.getUser_amount() + "");
        containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only server name and role name are required, checked in that order so only the
                // first empty one is reported; role id and the extra field may stay empty and are
                // sent as empty strings.
                if (server_name.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请填写区服名", Toast.LENGTH_SHORT).show();
                } else if (role_name.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请填写角色名", Toast.LENGTH_SHORT).show();
                } else {
                    sumbit();
                }
            }
        });
    }

    /**
     * The request runs in doInBackground off the main thread; onPostExecute runs back on the UI
     * thread, where toasts and view changes are allowed.
     */
    private void sumbit() {
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                // Argument order is date, amount as text, server name, role id, role name, extra
                // field; role id comes before role name here, unlike the on-screen order of the
                // fields.
                return GetDataImpl.getInstance(mContext).SumbitFanli(data.getDate(),
                        data.getUser_amount() + "",
                        server_name.getText().toString(),
                        role_id.getText().toString(),
                        role_name.getText().toString(),
                        exp.getText().toString());
            }

            @Override
            protected void onPostExecute(ABCResult s) {
                // Success means a non-null result whose getA() is "1"; a null result or any other
                // code produces no toast and leaves the form open.
                if (s != null && s.getA().equals("1")) {
                    Toast.makeText(mContext, s.getB(), Toast.LENGTH_SHORT).show();
                    hamePageMessage.sendMessage(true);
                    // Notifies the caller first, then simulates a back tap, which runs onClick
                    // below and removes this view through WindowHomePage.remove().
                    back.performClick();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        // Compares view ids rather than references, and the two checks are independent ifs rather
        // than else-if.
        if (back.getId() == view.getId()) {
            WindowHomePage.remove();
        }
        if (close.getId() == view.getId()) {
            WindowHomePage.GoneViewshowFloat();
        }
    }
}
