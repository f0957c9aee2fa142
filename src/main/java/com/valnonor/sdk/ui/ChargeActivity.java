/*
 * Loads the payment methods the server offers for the amount passed in the launching intent, lets
 * the user pick one and optionally a coupon, then posts an order and hands the reply to the
 * matching payment path. The start sequence is onCreate, then init, then initdata, then
 * getchannel. getchannel fills channelResult, which initview, the list adapter, Paycheck and pay
 * all index with selectedId, while cid and deduction hold the coupon choice. A successful order
 * finishes through one of four routes: a direct result, the PayTask library, an in-app web page,
 * or a web dialog when running in the cloud runtime. Most outcomes go to the static
 * paymentListener through sendmessageSuccess or sendmessageError, and the activity usually
 * finishes afterwards.
 */
package com.valnonor.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.vemsgchannel.api.VeMessageChannelClient;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.WebDialog;
import com.valnonor.sdk.domain.ChannelResult;
import com.valnonor.sdk.domain.DeductionInfoResult;
import com.valnonor.sdk.domain.OnChargerListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PayCheckCoupon;
import com.valnonor.sdk.domain.PayDataReuslt;
import com.valnonor.sdk.domain.PayResult;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.SetOnSelectDeduction;
import com.valnonor.sdk.domain.ZbcResult;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetUtil;
import com.valnonor.sdk.util.ThreadPoolManager;
import com.valnonor.sdk.util.Util;
import com.valnonor.sdk.util.ValnonorCallback;
import com.valnonor.sdk.view.OrderDialog;
import com.xcloudplay.messagesdk.MessageSdkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Points to the most recently created activity; onCreate sets it, and nothing in this class
     * clears it.
     */
    public static ChargeActivity instance;
    public static OnChargerListener Chargerlistener;
    private List<String> menus = new ArrayList<>();

    private Context mContext;
    private Button btn_pay;
    private ListView lv_pay;
    private ChannelResult channelResult;
    private TextView PropName, price, tv_deduction, discount, values;
    /**
     * Index into channelResult.getData() for the chosen method. It starts at 0, so the first
     * method returned is preselected.
     */
    private int selectedId = 0;
    /**
     * cid "0" means no coupon, and any other value is the coupon id sent to pre_pay and pay.
     * deduction is the label shown in tv_deduction, and initview compares it with the unusable
     * label to enable or grey out the coupon picker.
     */
    private String roleid, serverid, productname, productdesc, fcallbackurl, attach, orderid, sign, deduction = "请选择抵扣券", cid = "0";
    /**
     * Sent as "p" in every request and copied into each success or error callback.
     */
    private Double charge_money;
    private InputMethodManager im;
    /**
     * Read without a null check by sendmessageError and sendmessageSuccess, so it must be assigned
     * before this activity reports any outcome.
     */
    public static OnPaymentListener paymentListener;

    private ChannelAdapter channelAdapter;
    private ImageView clear;
    private Double discount_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // initdata reads this extra again with a default of 1. If the extra is absent, the amount
        // therefore ends up as 1, not 0.
        charge_money = getIntent().getDoubleExtra("money", 0);
        instance = this;
        // Resizes the window when the soft keyboard opens instead of panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The same landscape flag also decides whether setListViewHeightBasedOnChildren resizes
        // the list.
        if (ValnonorSDKAppService.appislan) {
            setContentView(MResource.getIdByName(this, "layout", "ttw_charge_lan"));
        } else {
            setContentView(MResource.getIdByName(this, "layout", "ttw_charge"));
        }
        // init must run before initdata, because getchannel's callback fills these views and
        // relies on the list listener being set.
        init();
        initdata();

    }

    private void init() {

        btn_pay = findViewById(MResource.getIdByName(mContext, "id", "btn_pay"));
        btn_pay.setOnClickListener(this);
        clear = findViewById(MResource.getIdByName(mContext, "id", "clear"));
        clear.setOnClickListener(this);
        lv_pay = findViewById(MResource.getIdByName(mContext, "id", "lv_pay"));
        PropName = findViewById(MResource.getIdByName(mContext, "id", "PropName"));
        price = findViewById(MResource.getIdByName(mContext, "id", "price"));
        tv_deduction = findViewById(MResource.getIdByName(mContext, "id", "tv_deduction"));
        values = findViewById(MResource.getIdByName(mContext, "id", "values"));
        discount = findViewById(MResource.getIdByName(mContext, "id", "discount"));
        lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the already selected row returns here, so the current coupon choice is
                // kept.
                if (selectedId == i) {
                    return;
                }
                // The "mdq" type gets the unusable label, which initview turns grey and
                // non-clickable. Every other type gets the placeholder label back.
                if (channelResult.getData().get(i).getPaytype().equals("mdq")) {
                    deduction = "不可使用";
                } else {
                    deduction = "请选择抵扣券";
                }
                // Any coupon is dropped on a switch, since it was priced by pre_pay for the
                // previous paytype.
                cid = "0";
                selectedId = i;
                initview();
                channelAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Refreshes the summary from channelResult at selectedId. It is called after the channel load,
     * after each method switch and after each Paycheck reply, and it re-registers the coupon click
     * listener each time.
     */
    private void initview() {
        PropName.setText(productname + "");
        price.setText(channelResult.getData().get(selectedId).getMoney_str());
        tv_deduction.setText(deduction);
        // With no coupon this shows the method's own amount string; otherwise it shows the
        // coupon-adjusted string that Paycheck stored in coupondata.
        values.setText(cid.equals("0") ? channelResult.getData().get(selectedId).getAmount_str() : channelResult.getCoupondata().getAmount_str());
        discount.setText(channelResult.getData().get(selectedId).getDiscount());
        tv_deduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeductionFragment deductionFragment = new DeductionFragment();
                deductionFragment.setDeduction(new SetOnSelectDeduction() {
                    @Override
                    public void getDeduction(DeductionInfoResult.DataBean dataBean) {
                        // A null result means the user cleared the coupon. The label is set after
                        // Paycheck starts but before its asynchronous reply calls initview. For
                        // example, pay_money 100 and coupon_money 10 give the label "满100元减10抵扣券".
                        if (dataBean != null) {
                            cid = dataBean.getCid() + "";
                            Paycheck(cid);
                            deduction = "满" + dataBean.getPay_money() + "元减" + dataBean.getCoupon_money() + "抵扣券";
                        } else {
                            cid = "0";
                            Paycheck(cid);
                            deduction = "请选择抵扣券";
                        }
                    }
                }, charge_money, cid, channelResult.getData().get(selectedId).getPaytype());
                deductionFragment.show(getSupportFragmentManager(), DeductionFragment.class.getName());
            }
        });
        // The colour and clickability follow the label string, not the paytype.
        if (deduction.equals("不可使用")) {
            tv_deduction.setTextColor(Color.parseColor("#aaaaaa"));
            tv_deduction.setClickable(false);
        } else {
            tv_deduction.setTextColor(Color.parseColor("#2598ff"));
            tv_deduction.setClickable(true);
        }
    }

    private void initdata() {
        Intent intent = getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");

        charge_money = intent.getDoubleExtra("money", 1);
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        discount_money = intent.getDoubleExtra("discount", 1);
        // Generated once per activity. A retried pay after a failure and the later checkOrder
        // therefore use the same order id.
        orderid = Util.getOutTradeNo();

        sign = intent.getStringExtra("sign");
        getchannel();

    }

    /**
     * Fetches the methods for this amount. Code "1" stores the result and builds the list; any
     * other code or a null reply reports an error and closes the activity.
     */
    private void getchannel() {
        Map<String, Object> params = new HashMap<>();
        params.put("appid", ValnonorSDKAppService.appid);
        params.put("username", ValnonorSDKAppService.userinfo.username);
        params.put("gameid", ValnonorSDKAppService.gameid);
        params.put("cpsId", ValnonorSDKAppService.agentid);
        params.put("money", charge_money + "");
        NetUtil.getInstance().requestEncrypt("http://pay.example/sdkapicoupon/PayBillionv5/getPayWay", params, new ValnonorCallback<ChannelResult>() {

            @Override
            public void onSuccess(ChannelResult response) {
                if (response != null) {
                    if (response.getCode().equals("1")) {
                        channelResult = response;
                        channelAdapter = new ChannelAdapter();
                        lv_pay.setAdapter(channelAdapter);
                        // Must follow setAdapter, because the height is measured from the
                        // adapter's rows.
                        setListViewHeightBasedOnChildren(lv_pay);
                        initview();
                    } else {
                        // Code 24 marks a server refusal of the channel list, and -4 marks a
                        // network failure.
                        sendmessageError(response.getMsg() + "", 24);
                        finish();
                        Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    sendmessageError("网络异常!", -4);
                    finish();
                    Toast.makeText(mContext, "网络异常!", Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onFail(Exception e) {
                sendmessageError("网络异常!", -4);
                finish();
                Toast.makeText(mContext, "网络异常!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server for the price of the current method with coupon cid. On code 1 it stores the
     * returned amount and amount string in coupondata, where initview and pay read them while cid
     * is not "0".
     */
    private void Paycheck(String cid) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("z", channelResult.getData().get(selectedId).getPaytype());
        postData.put("c", ValnonorSDKAppService.userinfo.username);
        postData.put("f", ValnonorSDKAppService.gameid);
        postData.put("os", "an");
        postData.put("j", ValnonorSDKAppService.appid);
        postData.put("p", charge_money);
        postData.put("cid", cid);
        NetUtil.getInstance().requestEncrypt("http://pay.example/sdkapicoupon/Commonpayv5/pre_pay", postData, new ValnonorCallback<PayCheckCoupon>() {
            @Override
            public void onSuccess(PayCheckCoupon response) {
                if (response != null) {
                    if (response.getCode() == 1) {
                        ChannelResult.CouponDTO couponDTO = new ChannelResult.CouponDTO();
                        couponDTO.setAmount(response.getData().getAmount());
                        couponDTO.setAmount_str(response.getData().getAmount_str());
                        channelResult.setCoupondata(couponDTO);
                        initview();
                        return;
                    }
                }
                // Null replies and non-1 codes take the same reset path as a network failure.
                onFail(null);
            }

            @Override
            public void onFail(Exception e) {
                // Without a checked coupon the order goes out without one.
                ChargeActivity.this.cid = "0";
                deduction = "请选择抵扣券";
                initview();
            }
        });

    }

    /**
     * Posts the order. Field "b" is the method's amount, or the coupon-priced amount when a coupon
     * is set. Code 11 counts as immediate success, and code 1 is routed by its app and h5 fields.
     * Every other reply re-enables btn_pay, which onClick disabled, so the user can retry.
     */
    public void pay() {

        Map<String, Object> postData = new HashMap<>();
        postData.put("z", channelResult.getData().get(selectedId).getPaytype());
        postData.put("b", cid.equals("0") ? channelResult.getData().get(selectedId).getAmount() : channelResult.getCoupondata().getAmount());
        postData.put("c", ValnonorSDKAppService.userinfo.username);
        postData.put("d", roleid);
        postData.put("e", serverid);
        postData.put("f", ValnonorSDKAppService.gameid);
        postData.put("os", "an");
        postData.put("tr", ValnonorSDKAppService.userinfo.trumpetusername);
        postData.put("x", orderid);
        postData.put("h", ValnonorSDKAppService.dm.imeil);
        postData.put("j", ValnonorSDKAppService.appid);
        postData.put("k", ValnonorSDKAppService.agentid);
        postData.put("l", productname);
        postData.put("y", productdesc);
        postData.put("n", attach);
        postData.put("p", charge_money);
        postData.put("cid", cid);
        postData.put("sign", sign);
        // "1" when running inside the cloud runtime
        String yun = VeMessageChannelClient.getInstance().isCloudRuntime() ? "1" : "0";
        postData.put("yun", yun);
        NetUtil.getInstance().requestEncrypt("http://pay.example/sdkapicoupon/Commonpayv6/pay", postData, new ValnonorCallback<PayDataReuslt>() {
            @Override
            public void onSuccess(PayDataReuslt response) {
                if (response != null) {
                    if (response.getCode() == 11) {
                        sendmessageSuccess("支付成功!");
                        finish();
                    } else if (response.getCode() == 1) {
                        // A code-1 reply with neither app data nor an h5 URL is treated as already
                        // paid.
                        if (response.getData().getApp().equals("") && response.getData().getH5().equals("")) {
                            sendmessageSuccess("支付成功!");
                            try {
                                double money = Double.parseDouble(cid.equals("0") ? channelResult.getData().get(selectedId).getAmount() : channelResult.getCoupondata().getAmount());
                                Logger.msg("抖音上报  productdesc:" + productdesc + " type:" + channelResult.getData().get(selectedId).getPaytype() + " money:" + money);
                                // Reports the purchase with the amount cut to an int, so "6.99"
                                // becomes 6. A parse or report failure is only logged and does not
                                // change the success already sent.
                                GameReportHelper.onEventPurchase("类型", productdesc, "123", 1, channelResult.getData().get(selectedId).getPaytype(), "¥", true, (int) money);
                            } catch (Exception e) {
                                Logger.msg("抖音上报报错：" + e.getMessage());
                            }
                            finish();
                            return;
                        }

                        // Checked before the app field, so in the cloud runtime the h5 page is
                        // used even when app data is present.
                        if (VeMessageChannelClient.getInstance().isCloudRuntime()) {
                            WebDialog webDialog = new WebDialog(mContext, response.getData().getH5(), response.getData().getRefer(), new WebDialog.WebDialogMessage() {

                                @Override
                                public void sendmessage(String context) {
                                    try {
                                        JSONObject obj = new JSONObject();
                                        obj.put("messageID", "charge");
                                        obj.put("paydata", context);
                                        // The page's payment data is forwarded to the cloud client
                                        // as a "charge" message with a 6000 timeout. A JSON error
                                        // skips the send but still shows the order dialog.
                                        VeMessageChannelClient.getInstance().sendMessageToClient(obj.toString(), true, 6000);
                                    } catch (JSONException e) {
                                    }
                                    // Both dialog buttons call checkOrder, so the server's answer
                                    // decides the result, not the button pressed.
                                    new OrderDialog(ChargeActivity.this, new OrderDialog.OnClick() {
                                        @Override
                                        public void onSuccess() {
                                            checkOrder(orderid);
                                        }

                                        @Override
                                        public void onFail() {
                                            checkOrder(orderid);
                                        }
                                    }).show();
                                }
                            });
                            webDialog.show();
                        } else if (!response.getData().getApp().equals("")) {
                            Ailipay(response.getData().getApp());
                        } else {
                            Intent intent = new Intent(ChargeActivity.this, JZWebPayActivity.class);
                            intent.putExtra("url", response.getData().getH5());
                            intent.putExtra("type", channelResult.getData().get(selectedId).getPaytype());
                            intent.putExtra("refer", response.getData().getRefer());
                            // Request code 300 is what onActivityResult matches.
                            startActivityForResult(intent, 300);
                        }
                    } else {
                        sendmessageError(response.getMsg(), -2);
                        Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                        btn_pay.setClickable(true);

                    }
                } else {
                    Toast.makeText(mContext, "网络异常！", Toast.LENGTH_SHORT).show();
                    btn_pay.setClickable(true);
                }
            }

            @Override
            public void onFail(Exception e) {
                sendmessageError("网络异常!", -4);
                Toast.makeText(mContext, "网络异常！", Toast.LENGTH_SHORT).show();
                btn_pay.setClickable(true);
            }
        });

    }

    /**
     * Runs payV2 on a pool thread, because the PayTask call blocks until the payment flow ends.
     * The result is then posted to the main looper, since the listener calls and finish must run
     * there. Only result status "9000" counts as success; every other status reports code -3.
     */
    public void Ailipay(final String data) {

        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ChargeActivity.this);
                Map<String, String> result = alipay.payV2(data, true);
                PayResult payResult = new PayResult(result);
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (TextUtils.equals("9000", payResult.getResultStatus())) {
                            sendmessageSuccess("支付成功");
                            try {
                                double money = Double.parseDouble(cid.equals("0") ? channelResult.getData().get(selectedId).getAmount() : channelResult.getCoupondata().getAmount());
                                GameReportHelper.onEventPurchase("类型", productdesc, "123", 1, channelResult.getData().get(selectedId).getPaytype(), "¥", true, (int) money);
                            } catch (Exception e) {
                                Logger.msg("抖音上报报错：" + e.getMessage());
                            }
                            finish();

                        } else {
                            sendmessageError("支付失败", -3);
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sums the measured height of every row plus the dividers between them. For example, three
     * 120-pixel rows with a 2-pixel divider give 360 + 2 × 2 = 364. Any exception, such as an
     * adapter of another type, leaves the list height unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        try {
            ChannelAdapter listAdapter = (ChannelAdapter) listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            int count = listAdapter.getCount();
            for (int i = 0; i < count; i++) {
                // getView inflates a fresh row on each call. measure(0, 0) asks for an
                // unconstrained size.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            // Only the portrait layout is resized; the landscape layout keeps its own height.
            if (!ValnonorSDKAppService.appislan) {
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
                listView.setLayoutParams(params);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 300 from the web pay screen starts an order check; any other result
        // finishes without calling the listener. finish runs right away, while the asynchronous
        // checkOrder reply reports later.
        if (requestCode == 300 && resultCode == 300) {
            checkOrder(orderid);
        }
        finish();
    }

    /**
     * Queries the server for orderid. A z value of 1 reports success with a message saying the
     * result is provisional, and anything else, including a null reply or a network failure,
     * reports code -3. The activity finishes in every case.
     */
    private void checkOrder(String orderid) {
        Map<String, Object> postData = new LinkedHashMap<>();
        postData.put("orderid", orderid);
        NetUtil.getInstance().requestEncrypt("http://pay.example/sdkapicoupon/PayBillionv5/checkorder", postData, new ValnonorCallback<ZbcResult>() {
            @Override
            public void onSuccess(ZbcResult response) {
                if (response != null && response.getZ() == 1) {
                    sendmessageSuccess("这不是准确回调，网页支付是否成功以后台通知为准");
                    try {
                        double money = Double.parseDouble(cid.equals("0") ? channelResult.getData().get(selectedId).getAmount() : channelResult.getCoupondata().getAmount());
                        GameReportHelper.onEventPurchase("类型", productdesc, "123", 1, channelResult.getData().get(selectedId).getPaytype(), "¥", true, (int) money);
                    } catch (Exception e) {
                        Logger.msg("抖音上报报错:" + e.getMessage());
                    }
                } else {
                    sendmessageError("支付失败", -3);
                }
                finish();
            }

            @Override
            public void onFail(Exception e) {
                Logger.msg(e.getLocalizedMessage());
                sendmessageError("支付失败", -3);
                finish();
            }
        });
    }

    // Back is ignored while the payment screen is shown
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        // The close icon reports a cancellation with code -10.
        if (view.getId() == clear.getId()) {
            sendmessageError("取消支付", -10);
            finish();
            return;
        }
        if (view.getId() == btn_pay.getId()) {
            // Disabled before the request, so a second tap cannot post the same order twice while
            // pay is running.
            btn_pay.setClickable(false);
            pay();
        }
    }


    /**
     * Reads channelResult and selectedId each time it draws, so notifyDataSetChanged is enough to
     * move the selection mark.
     */
    class ChannelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return channelResult.getData().size();
        }

        @Override
        public Object getItem(int i) {
            return channelResult.getData().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            @SuppressLint({"ViewHolder", "InflateParams"}) View inflate = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "ttw_charge_list"), null);
            TextView type_name = inflate.findViewById(MResource.getIdByName(mContext, "id", "tv_paymethod"));
            ImageView iv_icon = inflate.findViewById(MResource.getIdByName(mContext, "id", "iv_payicon"));
            TextView yue = inflate.findViewById(MResource.getIdByName(mContext, "id", "tv_balance"));
            ImageView select = inflate.findViewById(MResource.getIdByName(mContext, "id", "select"));
            if (selectedId == i) {
                select.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_crossout2"));
            } else {
                select.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_crossout1"));
            }
            // The "wx" and "zfb" types use built-in icons. Other types show a balance and load
            // their icon from the server. The name set after the switch overrides the blank name
            // set for "wx".
            switch (channelResult.getData().get(i).getPaytype()) {
                case "wx":
                    type_name.setText("");
                    iv_icon.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_wechat_icon_normal"));
                    break;
                case "zfb":
                    yue.setText("");
                    iv_icon.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_pay_alipaynormal_btn"));
                    break;
                default:
                    yue.setText("余额:" + channelResult.getData().get(i).getYue());
                    Util.loadImage(channelResult.getData().get(i).getIcon(), iv_icon, 1);
                    break;
            }
            type_name.setText(channelResult.getData().get(i).getName());
            return inflate;
        }
    }

    /**
     * Codes used in this class are -10 for a cancel, -4 for a network failure, -3 for a failed
     * payment, -2 for a refused order and 24 for a failed method list.
     */
    public void sendmessageError(String context, int code) {
        PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
        paymentErrorMsg.msg = context;
        paymentErrorMsg.money = charge_money;
        paymentErrorMsg.code = code;
        paymentListener.paymentError(paymentErrorMsg);
    }

    public void sendmessageSuccess(String context) {
        PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
        paymentCallbackInfo.msg = context;
        paymentCallbackInfo.money = charge_money;
        paymentListener.paymentSuccess(paymentCallbackInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects the message helper only when both the SDK's cloud flag is set and the helper
        // reports it is running on cloud.
        if (ValnonorSDKAppService.cloud && MessageSdkHelper.isRunningOnCloud()) {
            MessageSdkHelper.disconnect();
        }
    }

}
