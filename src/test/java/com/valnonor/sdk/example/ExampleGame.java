package com.valnonor.sdk.example;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.RoleData;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.sideview.WindowForgetPassword;
import com.valnonor.sdk.ui.ChargeActivity;
import com.valnonor.sdk.ui.WelfareFragment;
import com.valnonor.sdk.ui.ZeroPayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: the host's part of the SDK and no more. It starts the SDK, logs in once the SDK
 * is ready, hears "switch account" and hands over its role after each login, and offers the entry
 * points a game calls.
 */
public class ExampleGame extends FragmentActivity {
    public static final int CONTAINER_ID = 0x7f0f0001;
    public static String username = "player1";
    public static String password = System.getProperty("example.password", "123456");
    /** What the game heard from the SDK, in order. */
    public static final List<String> steps = new ArrayList<>();

    static void step(String text) {
        steps.add(text);
        System.out.println("[example] " + text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
        ValnonorSDKManager.getInstance(this, new OnInstanceLinstener() {
            @Override
            public void onSuccess() {
                step("SDK ready");
                login();
            }
        });
    }

    /** Also the game's own login screen, after "switch account". */
    public void login() {
        ValnonorSDKManager.getInstance(null, null).login(username, password, new HamePageMessage() {
            @Override
            public void sendMessage(boolean ok) {
                step(ok ? "login ok: " + ValnonorSDKAppService.userinfo.username : "login refused");
                if (ok) {
                    // The SDK clears the listener after one call: set it after each login.
                    FloatViewImpl.logoutlistener = new OnLogoutListener() {
                        @Override
                        public void logoutSuccess(LogoutcallBack callBack) {
                            step("logout: " + callBack.username);
                        }
                    };
                    RoleData role = new RoleData();
                    role.gid = ValnonorSDKAppService.gameid;
                    role.username = ValnonorSDKAppService.userinfo.username;
                    role.trname = ValnonorSDKAppService.userinfo.trumpetusername;
                    role.roleid = "r100";
                    role.roleName = "勇者";
                    role.serverid = "s1";
                    role.servername = "一区";
                    role.roleLevel = "10";
                    ValnonorSDKManager.getInstance(null, null).setRoleDates(role);
                }
            }
        });
    }

    public final OnPaymentListener paymentListener = new OnPaymentListener() {
        @Override
        public void paymentSuccess(PaymentCallbackInfo info) {
            step("paid: " + info.money + " " + info.msg);
        }

        @Override
        public void paymentError(PaymentErrorMsg msg) {
            step("payment error: " + msg.code + " " + msg.msg);
        }
    };

    /** The payment screen: the player picks the channel. */
    public void pay(double money, String productname) {
        ChargeActivity.paymentListener = paymentListener;
        startActivity(payIntent(new Intent(this, ChargeActivity.class), money, productname));
    }

    /** Screenless payment through channel id (1 platform coins, 2 vouchers, 3 Alipay, ...). */
    public void payWithoutScreen(int id, double money, String productname) {
        ChargeActivity.paymentListener = paymentListener;
        Intent intent = payIntent(new Intent(this, ZeroPayActivity.class), money, productname);
        intent.putExtra("id", id);
        intent.putExtra("flb", 0);
        intent.putExtra("paymoney", money);
        intent.putExtra("cid", "");
        intent.putExtra("sb", "0");
        startActivity(intent);
    }

    private Intent payIntent(Intent intent, double money, String productname) {
        intent.putExtra("money", money);
        intent.putExtra("discount", 1.0);
        intent.putExtra("roleid", "r100");
        intent.putExtra("serverid", "s1");
        intent.putExtra("productname", productname);
        intent.putExtra("productdesc", productname);
        intent.putExtra("fcallbackurl", "http://game.example/notify");
        intent.putExtra("attach", "order-of-the-game");
        intent.putExtra("sign", "");
        return intent;
    }

    /** From the game's own login screen. */
    public void forgetPassword() {
        WindowForgetPassword.getInstance(this);
    }

    /** A user-centre page inside the game's own screen. */
    public void showWelfare() {
        getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, new WelfareFragment()).commitNow();
    }
}
