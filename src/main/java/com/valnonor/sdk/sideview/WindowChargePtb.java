/*
 * Builds the platform-coin top-up panel, with six preset amounts, a free-entry amount field, a
 * choice between the "wx" and "zfb" channels, and a submit button. Construction inflates the
 * layout, wires the listeners, fills the amount grid and starts an async fetch of the channel
 * configuration into ptbPayWay. Select indexes data, where slots 0–5 hold the presets and slot 6
 * holds the typed amount. On submit, onClick copies the order fields into instance fields that the
 * wxpay or Alipay background task then reads. A success reply closes this panel before the payment
 * step opens.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.PtbPayWay;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.ThreadPoolManager;
import com.valnonor.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowChargePtb implements View.OnClickListener {
    private Context mContext;
    /**
     * Static so getInstance can tell whether a panel was already built; it always refers to the
     * most recently inflated layout.
     */
    private static LinearLayout containerView;
    private static WindowChargePtb windowChargePtb;
    private TextView close;
    private ImageView back;
    private LayoutInflater inflater;
    private EditText edit_ptb;
    private LinearLayout lin_wx, lin_zfb;
    private GridLayout grid;
    private TextView sumbit;
    private List<TextView> viewdatas = new ArrayList<>();
    private int[] data = new int[7];
    /**
     * Index into data of the chosen amount, from 0 to 6; 6 means the typed amount, which has no
     * tile in viewdatas.
     */
    private int Select = 0;
    private ImageView select_wx, select_zfb;

    /**
     * True selects the "wx" channel and false selects "zfb"; it starts true, matching the initial
     * state of the two selection icons.
     */
    private boolean iswx = true;
    private String payChannel, payAmount, userName, osType, outTradeNo, deviceImei, appId, agentId, serverId, orderSubject;
    private HamePageMessage hamePageMessage;
    private PtbPayWay ptbPayWay;

    WindowChargePtb(Context mContext, HamePageMessage hamePageMessage) {
        this.mContext = mContext;
        this.hamePageMessage = hamePageMessage;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_charge_ptb"), null);
        close = containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
    }

    /**
     * Both branches end the same way: any previous panel is dropped and a freshly inflated one is
     * returned, so each call yields a new view with reset selection and state.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowChargePtb = new WindowChargePtb(context, hamePageMessage);
        } else {
            windowChargePtb = null;
            containerView = null;
            windowChargePtb = new WindowChargePtb(context, hamePageMessage);
        }
        return containerView;
    }

    private void init() {
        edit_ptb = containerView.findViewById(MResource.getIdByName(mContext, "id", "edit_ptb"));
        lin_wx = containerView.findViewById(MResource.getIdByName(mContext, "id", "lin_wx"));
        lin_zfb = containerView.findViewById(MResource.getIdByName(mContext, "id", "lin_zfb"));
        grid = containerView.findViewById(MResource.getIdByName(mContext, "id", "grid"));
        sumbit = containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit"));
        select_wx = containerView.findViewById(MResource.getIdByName(mContext, "id", "select_wx"));
        select_zfb = containerView.findViewById(MResource.getIdByName(mContext, "id", "select_zfb"));
        lin_wx.setOnClickListener(this);
        lin_zfb.setOnClickListener(this);
        sumbit.setOnClickListener(this);
        edit_ptb.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field falls back to the first preset tile. Otherwise the typed
                // number goes into slot 6 and becomes the selection, which un-highlights the
                // preset tile.
                if (edit_ptb.getText().toString().equals("")) {
                    select(0);
                } else {
                    data[6] = Integer.parseInt(edit_ptb.getText().toString());
                    select(6);
                }
            }
        });
        // Preset amounts in coins. Submit sends one tenth of each as the payment amount, so 100 is
        // sent as "10.0".
        data[0] = 100;
        data[1] = 200;
        data[2] = 500;
        data[3] = 1000;
        data[4] = 2000;
        data[5] = 5000;
        CrateText();
        getpayway();
    }

    /**
     * Builds the six preset tiles in a 2×3 grid. Tile i goes to column i % 3, and to row 0 for i <
     * 3 or row 1 otherwise. For example, i = 4 lands at row 1, column 1. Tiles are added to
     * viewdatas in the same order as data, so viewdatas.get(i) shows data[i].
     */
    private void CrateText() {
        float scale = mContext.getResources().getDisplayMetrics().density;
        for (int i = 0; i < 6; i++) {
            TextView textView = new TextView(mContext);
            // The view is added first so that getLayoutParams returns the grid's own
            // GridLayout.LayoutParams for the cast below.
            grid.addView(textView);
            GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) textView.getLayoutParams();
            int mod = i % 3;
            layoutParams.columnSpec = GridLayout.spec(mod, 1, 1f);
            if (i < 3) {
                layoutParams.rowSpec = GridLayout.spec(0, 1, 1f);
            } else {
                layoutParams.rowSpec = GridLayout.spec(1, 1, 1f);
            }
            // Only the middle column gets side margins, which spaces it from both outer columns.
            if (mod == 1) {
                layoutParams.rightMargin = layoutParams.leftMargin = (int) (10 * scale);
            }
            layoutParams.bottomMargin = layoutParams.topMargin = (int) (5 * scale);
            layoutParams.height = (int) (30 * scale);

            textView.setText(data[i] + "");
            textView.setGravity(Gravity.CENTER);
            layoutParams.setGravity(Gravity.FILL);

            textView.setLayoutParams(layoutParams);
            textView.setTextColor(Color.parseColor("#2598ff"));
            textView.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "round_rad3_bg"));
            viewdatas.add(textView);
            final int number = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(number);
                }
            });
        }
        // Highlights tile 0 so the initial look matches Select = 0.
        viewdatas.get(0).setTextColor(Color.parseColor("#ffffff"));
        viewdatas.get(0).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2598ff")));
    }

    /**
     * Moves the highlight. The old tile is reset only when Select is below 6, because slot 6 has
     * no tile. Choosing 6 highlights nothing, and a preset index highlights its own tile.
     */
    public void select(int number) {
        if (number == 6) {
            if (Select != 6) {
                viewdatas.get(Select).setTextColor(Color.parseColor("#2598ff"));
                viewdatas.get(Select).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            }
            Select = 6;
        } else {
            if (Select != 6) {
                viewdatas.get(Select).setTextColor(Color.parseColor("#2598ff"));
                viewdatas.get(Select).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            }
            Select = number;
            viewdatas.get(Select).setTextColor(Color.parseColor("#ffffff"));
            viewdatas.get(Select).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2598ff")));
        }
    }

    /**
     * Loads the channel configuration off the UI thread. ptbPayWay is set only when the reply's z
     * equals "1", and the wx and zfb requests read their channel values from it.
     */
    public void getpayway() {
        AsyncTask<Void, Void, PtbPayWay> task = new AsyncTask<Void, Void, PtbPayWay>() {
            @Override
            protected PtbPayWay doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).PtbChargeWay();
            }

            @Override
            protected void onPostExecute(PtbPayWay ptbPayWay) {
                if (ptbPayWay != null && ptbPayWay.getZ().equals("1")) {
                    WindowChargePtb.this.ptbPayWay = ptbPayWay;
                } else {
                    Toast.makeText(mContext, "获取支付渠道失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute();

    }

    private void Alipay() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Sends the channel value from ptbPayWay together with the order fields that
                // onClick filled just before this task started.
                return GetDataImpl.getInstance(mContext).PtbAlipay(ptbPayWay.getC().getZfb(), payChannel, payAmount, userName, serverId, deviceImei, osType, agentId, orderSubject, appId, outTradeNo);
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // On z equal to "1", the panel is closed through the back button's
                        // handler, and field c of the reply is passed on as the order string. Any
                        // other z shows the reply's b text. A reply that fails to parse changes
                        // nothing on screen.
                        if (jsonObject.getString("z").equals("1")) {
                            back.performClick();
                            payTask(jsonObject.getString("c"));
                        } else {
                            Toast.makeText(mContext, jsonObject.getString("b"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Runs payV2 on the thread pool rather than the UI thread, using the activity held by the SDK
     * manager. The catch only sees errors raised while scheduling the task, not errors inside run.
     */
    private void payTask(final String orderInfo) {
        try {
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    PayTask payTask = new PayTask(ValnonorSDKManager.getInstance(null, null).activity);
                    payTask.payV2(orderInfo, true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "支付失败" + e, Toast.LENGTH_LONG).show();
        }
    }

    private void wxpay() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                return GetDataImpl.getInstance(mContext).PtbWxpay(ptbPayWay.getC().getWx(), payChannel, payAmount, userName, serverId, deviceImei, osType, agentId, orderSubject, appId, outTradeNo);
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Success closes this panel and pushes a web panel that loads field c of
                        // the reply. A channel value of 3 from ptbPayWay opens it with mode 3, and
                        // any other value opens it with mode 1.
                        if (jsonObject.getString("z").equals("1")) {
                            back.performClick();
                            if (ptbPayWay.getC().getWx() == 3) {
                                WindowHomePage.addView(WindowWeb.getInstance(mContext, "微信支付", jsonObject.getString("c"), true, 3));
                            } else {
                                WindowHomePage.addView(WindowWeb.getInstance(mContext, "微信支付", jsonObject.getString("c"), true, 1));
                            }

                        } else {
                            Toast.makeText(mContext, jsonObject.getString("b"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        };
        task.execute();
    }

    @Override
    public void onClick(View v) {

        if (back.getId() == v.getId()) {
            WindowHomePage.remove();
        }
        if (close.getId() == v.getId()) {
            WindowHomePage.GoneViewshowFloat();
        }
        if (sumbit.getId() == v.getId()) {
            Util.Viewsetclickab(v);
            // Each order field is taken at click time and stored in instance fields, because the
            // background task reads them later.
            payChannel = iswx ? "wx" : "zfb";
            // Converts coins to the amount sent. For example, Select = 2 gives data[2] = 500,
            // which is sent as "50.0".
            payAmount = data[Select] / 10.0 + "";
            userName = ValnonorSDKAppService.userinfo.username;
            osType = "an";
            outTradeNo = getOutTradeNo();
            deviceImei = ValnonorSDKAppService.dm.imeil;
            appId = ValnonorSDKAppService.appid;
            agentId = ValnonorSDKAppService.agentid;
            serverId = ValnonorSDKAppService.serverid;
            orderSubject = "平台币:" + data[Select];
            if (iswx) {
                wxpay();
            } else {
                Alipay();
            }
        }
        // Works like a radio pair. Tapping the channel that is already chosen does nothing, and
        // tapping the other one flips iswx and swaps the two icons.
        if (lin_wx.getId() == v.getId()) {
            if (iswx) {
                return;
            }
            iswx = true;
            select_wx.setImageResource(MResource.getIdByName(mContext, "drawable", "recharge_selection"));
            select_zfb.setImageResource(MResource.getIdByName(mContext, "drawable", "recharge_unchecked"));
        }
        if (lin_zfb.getId() == v.getId()) {
            if (iswx) {
                iswx = false;
                select_wx.setImageResource(MResource.getIdByName(mContext, "drawable", "recharge_unchecked"));
                select_zfb.setImageResource(MResource.getIdByName(mContext, "drawable", "recharge_selection"));
            }
        }
    }

    /**
     * nextInt(9999) gives 0–9998, and % 9000 + 1000 maps that to 1000–9999, so the order number is
     * always the current millisecond time followed by four digits. For example, a raw 9500 becomes
     * 500 + 1000 = 1500.
     */
    private String getOutTradeNo() {
        Random random = new Random();
        int randomNum = random.nextInt(9999);
        randomNum = randomNum % 9000 + 1000;
        return "" + System.currentTimeMillis() + randomNum;

    }
}
