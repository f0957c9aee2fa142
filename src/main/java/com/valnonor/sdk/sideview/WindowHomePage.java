/*
 * Builds and runs the SDK's home overlay, a set of windows added straight to the WindowManager
 * rather than shown as an activity. Creating a page only starts an async fetch of main data. The
 * first successful response chooses the layout from orientation and a response flag, adds the
 * container window and wires its views; later responses only refresh the user fields and the
 * message dot. Sub-pages are pushed as extra windows into ViewData with the same layout params,
 * and remove pops the newest one or, when none are left, closes the page and reports false to
 * hamePageMessage. The window manager, params, container and current instance are static, so the
 * static helpers act on whichever page getInstance made last.
 */
package com.valnonor.sdk.sideview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ssy185.app.sdk.GMTBOX;
import com.ssy185.sdk.common.base.inerface.GmtFeature;
import com.ssy185.sdk.common.base.inerface.GmtInitListener;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.dialog.TipsDialog;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the shared click listener for the menu entries that init registers with
 * setOnClickListener(this); onClick tells them apart by comparing view ids.
 */
public class WindowHomePage implements OnClickListener {
    /**
     * Replaced on every getInstance call and set to null when the page is closed; the static
     * helpers dereference it without a check, so they need a live, shown page.
     */
    public static WindowHomePage instance;
    /**
     * Stack of sub-page windows shown above the home window, newest last; remove pops from the
     * end, and both teardown methods remove every entry before removing the container.
     */
    private List<LinearLayout> ViewData = new ArrayList<>();
    /**
     * Static and shared with addView, so sub-pages get the same type, size and centred gravity as
     * the home window; both fields stay null until initWindow runs on the first successful fetch.
     */
    private static WindowManager mWindowManager = null;
    private static WindowManager.LayoutParams wmParams = null;
    private static HamePageMessage hamePageMessage;
    private Context mContext;
    private LayoutInflater inflater;
    private static LinearLayout containerView;
    private Handler handler = new Handler();
    private Animation an_in;
    private Animation an_out;
    /**
     * Ensures only the first successful fetch builds and adds the window; refreshes started from
     * ptb_refer reuse the existing views.
     */
    private boolean isfrist = true;

    //玩家信息
    private TextView user_name;
    private TextView user_djq;
    private TextView user_ptb;
    private ImageView user_icon;
    private ImageView quick_open_close;
    private TextView speed_text;
    private TextView gone_float;
    /**
     * Static, so GMTBOX is set up at most once per process, even across new WindowHomePage
     * instances; it is cleared on the first speed click.
     */
    private static boolean initGMT = true;

    private LinearLayout sum_lin;
    private TextView switch_text;
    private TextView page_setting;
    private View red_setting;
    private TextView activity_text;
    private View red_activity;
    private TextView gift_text;
    private View red_gift;
    private TextView coupon_text;
    private View red_coupon;
    private TextView message_text;
    private View red_message;
    private TextView kefu_text;
    private View red_kefu;
    private TextView task_text;
    private TextView fanli_text;
    private TextView charge_ptb;
    private TextView month_text;
    private ImageView ptb_refer;

    private MainfragmentResult datas;

    private SharedPreferences sharedPreferences;


    /**
     * Only stores the arguments and starts the fetch; no window exists until that fetch succeeds,
     * so a failed fetch shows nothing. The static listener is overwritten by each new page.
     */
    WindowHomePage(Context context, HamePageMessage hamePageMessage) {
        WindowHomePage.hamePageMessage = hamePageMessage;
        this.mContext = context;
        getMainDatas();
    }

    /**
     * 初始化信息
     */
    public static WindowHomePage getInstance(Context context, HamePageMessage hamePageMessage) {
        // Always builds a fresh page; the previous instance is dropped here without removing any
        // of its windows.
        if (instance != null) {
            instance = null;
        }
        instance = new WindowHomePage(context, hamePageMessage);
        return instance;
    }

    /**
     * Removes every sub-page and then the home window without calling hamePageMessage; the
     * float-closing path uses it.
     */
    public static void GoneView() {
        for (int i = 0; i < instance.ViewData.size(); i++) {
            mWindowManager.removeView(instance.ViewData.get(i));
        }
        mWindowManager.removeView(containerView);
        instance = null;
    }

    /**
     * Same teardown as GoneView, but it reports sendMessage(false) before clearing instance; back,
     * close, remove on an empty stack and showSpeed use this path.
     */
    public static void GoneViewshowFloat() {
        for (int i = 0; i < instance.ViewData.size(); i++) {
            mWindowManager.removeView(instance.ViewData.get(i));
        }
        mWindowManager.removeView(containerView);
        hamePageMessage.sendMessage(false);
        instance = null;
    }

    /**
     * 初始化布局
     */
    private void initWindow(String gone) {
        // gone is the pure-version value from the response: "0" picks the plain layout, any other
        // value picks the "_c" variant.
        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        wmParams.format = PixelFormat.RGBA_8888;
        // Touches outside the window's bounds pass to the windows behind it instead of being
        // consumed by this overlay.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.gravity = Gravity.CENTER;
        final float scale = mContext.getResources().getDisplayMetrics().density;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (ValnonorSDKAppService.appislan) {
            // Sizes are dp converted to pixels; at density 2.0 the landscape window is 1000 x 560
            // px and the portrait one (320 x 400 dp) is 640 x 800 px.
            wmParams.width = (int) (500 * scale);
            wmParams.height = (int) (280 * scale);
            containerView = (LinearLayout) inflater.inflate(
                    MResource.getIdByName(mContext, "layout", gone.equals("0") ? "home_page" : "home_page_l_c"),
                    null);
        } else {
            wmParams.width = (int) (320 * scale);
            wmParams.height = (int) (400 * scale);
            containerView = (LinearLayout) inflater.inflate(
                    MResource.getIdByName(mContext, "layout", gone.equals("0") ? "home_page_p" : "home_page_p_c"),
                    null);
        }
        mWindowManager.addView(containerView, wmParams);
    }

    private void initview() {

        // Must run after initWindow, since every lookup goes through containerView, and after
        // datas is set, which it reads at once.
        speed_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "speed_text"));
        // The speed entry is hidden when the server sends no feature list or an empty one.
        speed_text.setVisibility(datas.getC().getGinfo().getSpped() == null || datas.getC().getGinfo().getSpped().size() == 0 ? View.GONE : View.VISIBLE);
        speed_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datas == null) {
                    return;
                }
                // The first click sets up GMTBOX with the game activity and opens the box one
                // second later; the init callbacks are empty, so the delay is the only wait for
                // setup.
                if (initGMT) {
                    // Only this page's view is disabled; because initGMT is static, a later page's
                    // speed_text stays clickable and goes straight to showSpeed.
                    speed_text.setClickable(false);
                    initGMT = false;
                    GMTBOX.enableLog();
                    GMTBOX.init(ValnonorSDKManager.getInstance(null, null).activity, "YOUR_GMT_APP_ID", "YOUR_GMT_APP_KEY", new GmtInitListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFail(int errorCode) {
                        }
                    });
                    // Bound to the main looper so showSpeed, which touches windows, runs on the UI
                    // thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSpeed();
                        }
                    }, 1000);
                } else {
                    showSpeed();
                }
            }
        });

        gone_float = containerView.findViewById(MResource.getIdByName(mContext, "id", "gone_float"));
        red_activity = containerView.findViewById(MResource.getIdByName(mContext, "id", "red_activity"));
        red_setting = containerView.findViewById(MResource.getIdByName(mContext, "id", "red_setting"));
        red_message = containerView.findViewById(MResource.getIdByName(mContext, "id", "red_message"));
        red_gift = containerView.findViewById(MResource.getIdByName(mContext, "id", "red_gift"));
        red_coupon = containerView.findViewById(MResource.getIdByName(mContext, "id", "red_coupon"));
        red_kefu = containerView.findViewById(MResource.getIdByName(mContext, "id", "red_kefu"));

        // Each red dot shows by default until the matching menu click in onClick stores false
        // under the same key.
        sharedPreferences = mContext.getSharedPreferences("user_setting", Activity.MODE_PRIVATE);
        red_kefu.setVisibility(sharedPreferences.getBoolean("red_kefu", true) ? View.VISIBLE : View.GONE);
        red_activity.setVisibility(sharedPreferences.getBoolean("red_activity", true) ? View.VISIBLE : View.GONE);
        red_setting.setVisibility(sharedPreferences.getBoolean("red_setting", true) ? View.VISIBLE : View.GONE);
        red_gift.setVisibility(sharedPreferences.getBoolean("red_gift", true) ? View.VISIBLE : View.GONE);
        red_coupon.setVisibility(sharedPreferences.getBoolean("red_coupon", true) ? View.VISIBLE : View.GONE);

        init();
    }

    private void showSpeed() {
        // The maximum speed-up comes from the server's jia_ratio value.
        GMTBOX.setMaxAccelerationSpeed(datas.getC().getGinfo().getJia_ratio());
        // Each server feature name maps to a GmtFeature at the same index; an unknown name leaves
        // its slot null, so ["speed", "foo"] gives [SPEED, null].
        GmtFeature[] ableFeatures = new GmtFeature[datas.getC().getGinfo().getSpped().size()];    // 指定需要开启的辅助功能
        for (int i = 0; i < datas.getC().getGinfo().getSpped().size(); i++) {
            switch (datas.getC().getGinfo().getSpped().get(i)) {
                case "speed":
                    ableFeatures[i] = GmtFeature.SPEED;
                    break;
                case "screen":
                    ableFeatures[i] = GmtFeature.SCREEN_RECORD;
                    break;
                case "pip":
                    ableFeatures[i] = GmtFeature.PIP;
                    break;
                case "click":
                    ableFeatures[i] = GmtFeature.SIMULATE_CLICK;
                    break;
                case "remote":
                    ableFeatures[i] = GmtFeature.SIMULATE_CLICK_REMOTE_PLAN;
                    break;
                default:
                    break;
            }
        }
        GMTBOX.openBox(ableFeatures);
        // Opening the box also closes every home window and tells hamePageMessage with false,
        // unless this page was closed while the box was being set up.
        if (instance == this) {
            GoneViewshowFloat();
        }
    }

    /**
     * Shows the message dot only when the server's latest id is above the id stored on the last
     * message click; with 12 stored, 15 shows it and 12 hides it. If nothing is stored the
     * threshold is 0.
     */
    private void redshow() {
        red_message.setVisibility(datas.getC().getOther().getLast_new_id() <= sharedPreferences.getInt("red_message1", 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * 初始加载各种布局
     */
    public void init() {
        // Back and close both run the reporting teardown, so the listener hears false either way.
        containerView.findViewById(MResource.getIdByName(mContext, "id", "back"))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoneViewshowFloat();
                    }
                });
        containerView.findViewById(MResource.getIdByName(mContext, "id", "close"))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoneViewshowFloat();
                    }
                });
        user_name = containerView.findViewById(MResource.getIdByName(mContext, "id", "user_name"));
        user_djq = containerView.findViewById(MResource.getIdByName(mContext, "id", "user_djq"));
        user_ptb = containerView.findViewById(MResource.getIdByName(mContext, "id", "user_ptb"));
        user_icon = containerView.findViewById(MResource.getIdByName(mContext, "id", "user_icon"));

        quick_open_close = containerView.findViewById(MResource.getIdByName(mContext, "id", "quick_open_close"));
        // The icon mirrors the current quick-login state so the toggle below starts from what is
        // shown.
        if (ValnonorSDKAppService.isQuickLogin) {
            quick_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_safe_open"));
        } else {
            quick_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_safe_close"));
        }

        gone_float.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm dialog of type 0; on sure it turns the float off for the app, closes it
                // and removes all windows without reporting to hamePageMessage.
                TipsDialog dialog = new TipsDialog(mContext, new TipsLinener() {
                    @Override
                    public void sure() {
                        ValnonorSDKAppService.isopenfloat = false;
                        FloatViewImpl.CloseFloat();
                        GoneView();
                    }
                }, 0);
                dialog.show();
                // Cleared after show so the dialog can take focus and work with the input method.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
        });

        quick_open_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the quick-login flag, updates the icon and persists the new value under
                // "isquicklogin"; commit writes it synchronously.
                SharedPreferences.Editor editor = mContext.getSharedPreferences("user_setting", Activity.MODE_PRIVATE).edit();
                if (ValnonorSDKAppService.isQuickLogin) {
                    ValnonorSDKAppService.isQuickLogin = false;
                    quick_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_safe_close"));
                } else {
                    ValnonorSDKAppService.isQuickLogin = true;
                    quick_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_safe_open"));
                }
                editor.putBoolean("isquicklogin", ValnonorSDKAppService.isQuickLogin);
                editor.commit();
            }
        });

        switch_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "switch_text"));
        switch_text.setOnClickListener(this);

        ptb_refer = containerView.findViewById(MResource.getIdByName(mContext, "id", "ptb_refer"));
        ptb_refer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two full turns about the icon's centre over 1.5 s, slowing down; 720 degrees
                // ends at the starting angle, so fill-after leaves it looking unrotated.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 720,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

                rotateAnimation.setDuration(1500);
                rotateAnimation.setRepeatCount(0);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setInterpolator(new DecelerateInterpolator());

                ptb_refer.setAnimation(rotateAnimation);
                ptb_refer.startAnimation(rotateAnimation);
                // Since isfrist is already false, this fetch only refreshes the balances, name,
                // avatar and message dot.
                getMainDatas();
            }
        });

        //设置
        page_setting = containerView.findViewById(MResource.getIdByName(mContext, "id", "page_setting"));
        page_setting.setOnClickListener(this);

        //活动
        activity_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "activity_text"));
        activity_text.setOnClickListener(this);

        //礼包
        gift_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "gift_text"));
        gift_text.setOnClickListener(this);

        //卡券
        coupon_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "coupon_text"));
        coupon_text.setOnClickListener(this);

        //消息
        message_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "message_text"));
        message_text.setOnClickListener(this);

        //客服
        kefu_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "kefu_text"));
        kefu_text.setOnClickListener(this);

        //任务
        task_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "task_text"));
        task_text.setOnClickListener(this);


        //充币
        charge_ptb = containerView.findViewById(MResource.getIdByName(mContext, "id", "charge_ptb"));
        charge_ptb.setOnClickListener(this);


        //返利
        fanli_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "fanli_text"));
        fanli_text.setOnClickListener(this);
    }

    /**
     * Pushes a sub-page window above the home window using the shared params; it needs initWindow
     * to have run and a live instance.
     */
    public static void addView(LinearLayout linearLayout) {
        instance.ViewData.add(linearLayout);
        mWindowManager.addView(linearLayout, wmParams);
    }

    /**
     * Back navigation: with no sub-pages it closes the page and reports false; otherwise it drops
     * only the newest, so with [setting, gift] the gift window goes and setting stays.
     */
    public static void remove() {
        if (instance.ViewData.size() == 0) {
            GoneViewshowFloat();
        } else {
            mWindowManager.removeView(instance.ViewData.get(instance.ViewData.size() - 1));
            instance.ViewData.remove(instance.ViewData.size() - 1);
        }
    }

    /**
     * 获取主页面数据
     */
    public void getMainDatas() {
        // The network call runs off the main thread; an exception becomes null, and null or a
        // status other than "1" leaves datas and the views as they were.
        new AsyncTask<Void, Void, MainfragmentResult>() {
            @Override
            protected MainfragmentResult doInBackground(Void... params) {
                try {
                    return GetDataImpl.getInstance(mContext).GetMainDatas();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(MainfragmentResult respon) {
                super.onPostExecute(respon);
                // onPostExecute runs on the UI thread, so building windows and setting texts here
                // is allowed.
                if (mContext != null) {
                    if (respon != null && respon.getA().equals("1")) {
                        datas = respon;
                        if (isfrist) {
                            initWindow(respon.getC().getGinfo().getPure_version_android());
                            initview();
                            isfrist = false;
                        }
                        // The dot is re-checked on every refresh, so a higher message id arriving
                        // later brings it back.
                        redshow();

                        user_name.setText("用户名: " + ValnonorSDKAppService.userinfo.username);
                        user_ptb.setText("平台币: " + datas.getC().getUinfo().getMoney());
                        user_djq.setText("星    币: " + datas.getC().getUinfo().getStarcoin());

                        // The avatar loads only when a non-empty URL is sent; otherwise the
                        // current image is kept.
                        if (datas.getC().getUinfo().getAvatar() != null && !datas.getC().getUinfo().getAvatar().equals("")) {
                            Util.loadImage(datas.getC().getUinfo().getAvatar(), user_icon, 1);
                        }

                    }
                }
            }
        }.execute();

    }

    /**
     * Branches compare view ids; datas is read without checks because these listeners exist only
     * after a successful fetch set it.
     */
    @Override
    public void onClick(View v) {
        // Switch account: fires the logout callback once and nulls it so it cannot fire again,
        // then marks the user logged out and hides the float.
        if (switch_text.getId() == v.getId()) {
            if (FloatViewImpl.logoutlistener != null) {
                LogoutcallBack callBack = new LogoutcallBack();
                callBack.username = ValnonorSDKAppService.userinfo.username;
                FloatViewImpl.logoutlistener.logoutSuccess(callBack);
                FloatViewImpl.logoutlistener = null;
                Logger.msg("已回调退出登录");
            } else {
                Logger.msg("logoutlistener为空");
            }

            ValnonorSDKAppService.isLogin = false;
            FloatViewImpl.hidFloat();
            ValnonorSDKAppService.isCloseQuick = true;
        }
        //设置
        if (page_setting.getId() == v.getId()) {
            // Opening a sub-page clears its red dot both in preferences and on screen, so it stays
            // hidden on later pages.
            addView(WindowSetting.getInstance(mContext, datas.getC().getUinfo()));

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("red_setting", false);
            editor.commit();

            red_setting.setVisibility(View.GONE);
        }
        //活动
        if (activity_text.getId() == v.getId()) {
            addView(WindowActivity.getInstance(mContext, datas.getC().getNews()));

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("red_activity", false);
            editor.commit();
            red_activity.setVisibility(View.GONE);
        }
        if (gift_text.getId() == v.getId()) {
            addView(WindowGift.getInstance(mContext));

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("red_gift", false);
            editor.commit();
            red_gift.setVisibility(View.GONE);
        }
        if (coupon_text.getId() == v.getId()) {
            addView(WindowCoupon.getInstance(mContext));

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("red_coupon", false);
            editor.commit();
            red_coupon.setVisibility(View.GONE);
        }
        if (message_text.getId() == v.getId()) {
            addView(WindowMessage.getInstance(mContext));
            // Stores the latest id that redshow compares against, so the dot stays hidden until a
            // higher id arrives.
            sharedPreferences.edit().putInt("red_message1", datas.getC().getOther().getLast_new_id()).commit();
            red_message.setVisibility(View.GONE);
        }
        if (kefu_text.getId() == v.getId()) {

            addView(WindowKefu.getInstance(mContext, datas.getC().getGinfo().getGamename()));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("red_kefu", false);
            editor.commit();
            red_kefu.setVisibility(View.GONE);
        }
        if (task_text.getId() == v.getId()) {
            // A gold-centre URL opens in an external viewer through ACTION_VIEW; with an empty
            // one, a type-1 dialog instead sends a bundle with issdk true and id "2" through
            // Util.sendmessage on confirm.
            if (!datas.getC().getOther().getUrl_gold_center().equals("")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(datas.getC().getOther().getUrl_gold_center());
                intent.setData(uri);
                mContext.startActivity(intent);
            } else {
                TipsDialog dialog = new TipsDialog(mContext, new TipsLinener() {
                    @Override
                    public void sure() {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("issdk", true);
                        bundle.putString("id", "2");
                        Util.sendmessage(mContext, bundle);
                    }
                }, 1);

                dialog.show();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
        }
        if (charge_ptb.getId() == v.getId()) {
            // The charge page gets a no-op listener, so its closing reports nothing back to this
            // page.
            addView(WindowChargePtb.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isFinish) {

                }
            }));
        }
        if (fanli_text.getId() == v.getId()) {
            addView(WindowRabate.getInstance(mContext));
        }
    }

    /**
     * Callback for TipsDialog: sure runs when the user confirms.
     */
    public interface TipsLinener {
        void sure();
    }

    //拼接url
    public String url(String url) {
        String time = Long.toString(System.currentTimeMillis());
        // Drops the last three digits of the millisecond time, so 1234567890123 becomes 1234567890
        // seconds.
        time = time.substring(0, time.length() - 3);
        String sign = Md5Util.md5("username=" + ValnonorSDKAppService.userinfo.username + "&appkey=" + "YOUR_APP_KEY" + "&logintime=" + time);
        return url + "?gameid=" + ValnonorSDKAppService.gameid + "&username=" + ValnonorSDKAppService.userinfo.username + "&logintime=" + time + "&sign=" + sign;
    }
}
