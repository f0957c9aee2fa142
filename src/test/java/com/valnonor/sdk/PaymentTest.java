/*
 * Tests of in-game payment through PaymentTest's helpers. game.pay starts ChargeActivity, and
 * payWithoutScreen starts ZeroPayActivity. Robolectric only records those intents, so each test
 * builds the activity from the game's next started intent. Outcomes are read from
 * ExampleGame.steps, toasts, the PlatformServer user's balances and the count of stored orders.
 * The field screen always points at the newest payment screen, and the order of steps matters
 * because each payment changes the balances that later steps assert.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnonor.sdk.dialog.WaitConfirmationDialog;
import com.valnonor.sdk.example.ExampleGame;
import com.valnonor.sdk.ui.ChargeActivity;
import com.valnonor.sdk.ui.JZWebPayActivity;
import com.valnonor.sdk.ui.ZeroPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

/** The game's payments: the payment screen, screenless payment and the wait for arrival. */
public class PaymentTest extends SdkTest {
    /**
     * Set at the start of each test; the helpers below start their payments from it.
     */
    private ExampleGame game;
    /**
     * Overwritten by every payScreen call, so earlier screens must be kept in locals.
     */
    private Activity screen;

    /** game.pay(money) and the payment screen it starts, once its channels are listed. */
    private View payScreen(double money) throws Exception {
        game.pay(money, "钻石");
        screen = Robolectric.buildActivity(ChargeActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        View root = screen.getWindow().getDecorView();
        waitFor(() -> ((ListView) find(root, "lv_pay")).getAdapter() != null);
        return root;
    }

    /** A fresh row of the list's adapter: the view the list shows at that position. */
    private static View row(View root, String list, int i) {
        ListView lv = find(root, list);
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * Channel index is used as both position and id; 0 is 平台币, and the later tests use 1 (star
     * coins), 2 (Alipay) and 3 (H5).
     */
    private static void choose(View root, int channel) {
        ListView lv = find(root, "lv_pay");
        lv.performItemClick(row(root, "lv_pay", channel), channel, channel);
    }

    private static String text(View root, String name) {
        return ((TextView) find(root, name)).getText().toString();
    }

    /**
     * Throws if steps is empty; callers read it only after a payment has reported.
     */
    private static String last() {
        return ExampleGame.steps.get(ExampleGame.steps.size() - 1);
    }

    private void heard(String step) throws Exception {
        waitFor(() -> ExampleGame.steps.contains(step));
    }

    /**
     * Counts the keys of the "orders" object in the server's data.
     */
    private int orders() {
        return server.data().getAsJsonObject("orders").size();
    }

    @Test
    public void paymentScreen() throws Exception {
        game = loggedInGame();
        // no channels without the server: the screen closes and says why
        failOnce("/sdkapicoupon/PayBillionv5/getPayWay");
        game.pay(60, "钻石");
        screen = Robolectric.buildActivity(ChargeActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        heard("payment error: -4 网络异常!");
        assertTrue(screen.isFinishing());

        View pay = payScreen(60);
        View ptb = row(pay, "lv_pay", 0);
        assertEquals("平台币", text(ptb, "tv_paymethod"));
        assertEquals("余额:500", text(ptb, "tv_balance"));
        // 60 shows as 54元, and the errors below ask for 540 coins, ten per yuan.
        assertEquals("54元", text(pay, "values"));
        // a coupon the server could not check is dropped: the full 540 coins are asked
        failOnce("/sdkapicoupon/Commonpayv5/pre_pay");
        tap(pay, "tv_deduction");
        waitFor(() -> ((ListView) find(dialogView(), "deduction_list")).getAdapter().getCount() == 1);
        tap(row(dialogView(), "deduction_list", 0), "sumbit");
        // Waiting is needed because nothing visible changes while pre_pay fails.
        settle();
        tap(pay, "btn_pay");
        heard("payment error: -2 余额不足，需要540，当前余额500");
        // the coupon c1 (5 off from 30) brings 540 coins down to 490 of the 500
        tap(pay, "tv_deduction");
        waitFor(() -> ((ListView) find(dialogView(), "deduction_list")).getAdapter().getCount() == 1);
        tap(row(dialogView(), "deduction_list", 0), "sumbit");
        // A 5-yuan coupon makes 54元 into 49元, that is 490 coins. Against 500, that leaves the 10
        // asserted below.
        waitFor(() -> text(pay, "values").equals("49元"));
        assertEquals("满30元减5抵扣券", text(pay, "tv_deduction"));
        tap(pay, "btn_pay");
        heard("paid: 60.0 支付成功!");
        assertTrue(screen.isFinishing());
        JsonObject user = server.user("player1");
        assertEquals(10, user.get("money").getAsInt());
        assertTrue(user.getAsJsonArray("coupons").get(0).getAsJsonObject().get("used").getAsBoolean());

        // now short of coins: refused; star coins then pay on the same screen; then closed
        View again = payScreen(60);
        tap(again, "btn_pay");
        heard("payment error: -2 余额不足，需要540，当前余额10");
        assertEquals("余额不足，需要540，当前余额10", ShadowToast.getTextOfLatestToast());
        choose(again, 1);
        assertTrue(find(again, "btn_pay").isClickable());
        // a lost answer, or an empty one, leaves the button for another try
        ExampleGame.steps.clear();
        // After a lost connection the game hears -4. A literal "null" body instead gives only the
        // fullwidth toast; in both cases the button stays clickable.
        failOnce("/sdkapicoupon/Commonpayv6/pay");
        tap(again, "btn_pay");
        heard("payment error: -4 网络异常!");
        assertTrue(find(again, "btn_pay").isClickable());
        once("/sdkapicoupon/Commonpayv6/pay", req -> "null");
        ShadowToast.reset();
        tap(again, "btn_pay");
        waitFor(() -> "网络异常！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(find(again, "btn_pay").isClickable());
        ExampleGame.steps.clear();
        tap(again, "btn_pay");
        heard("paid: 60.0 支付成功!");
        assertEquals(60, server.user("player1").get("starcoin").getAsInt());
        again = payScreen(60);
        // Closing the screen reports cancel code -10 as the game's last step.
        tap(again, "clear");
        assertEquals("payment error: -10 取消支付", last());

        // Alipay: the stand-in answers unpaid
        View ali = payScreen(6);
        choose(ali, 2);
        tap(ali, "btn_pay");
        heard("payment error: -3 支付失败");
        // Even a refused Alipay payment leaves one order on the server.
        assertEquals(1, orders());

        // H5: the pay page, left unpaid, then the order check
        ExampleGame.steps.clear();
        View h5 = payScreen(6);
        choose(h5, 3);
        tap(h5, "btn_pay");
        // Keeps this H5 screen, because payScreen reassigns screen before the activity result is
        // delivered.
        Activity charge = screen;
        waitFor(() -> shadowOf(charge).peekNextStartedActivity() != null);
        Intent page = shadowOf(charge).getNextStartedActivity();
        Activity web = Robolectric.buildActivity(JZWebPayActivity.class, page).setup().get();
        WebView wv = find(web.getWindow().getDecorView(), "wv_content");
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("http://pay.example/sdkapicoupon/h5pay?orderid="));
        tap(web.getWindow().getDecorView(), "close");
        // Returns the web page's result code to the charge screen, as the system would on closing.
        // That triggers the order check, which fails and finishes the screen.
        shadowOf(charge).receiveResult(page, shadowOf(web).getResultCode(), null);
        heard("payment error: -3 支付失败");
        assertEquals(2, orders());
        assertTrue(charge.isFinishing());
        // an empty order check answer is a failure too
        ExampleGame.steps.clear();
        once("/sdkapicoupon/PayBillionv5/checkorder", req -> "null");
        View empty = payScreen(6);
        choose(empty, 3);
        tap(empty, "btn_pay");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Delivers result code 300 directly, without a web page. The check then gets the "null"
        // body and still reports -3.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 300, null);
        heard("payment error: -3 支付失败");
    }

    /** payWithoutScreen(id, money) and its ZeroPayActivity, started. */
    private ZeroPayActivity zeroPay(int id, double money) {
        // Like payScreen, this starts the activity from the intent the game recorded.
        game.payWithoutScreen(id, money, "钻石");
        return Robolectric.buildActivity(ZeroPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void screenlessPayment() throws Exception {
        game = loggedInGame();
        zeroPay(1, 6);
        // 6 yuan cost 60 coins, so the 500 drop to 440.
        heard("paid: 60.0 平台币充值成功");
        assertEquals(440, server.user("player1").get("money").getAsInt());
        ZeroPayActivity shortOf = zeroPay(1, 100);
        // 100 yuan need 1000 coins against 440, so this fails with -34, a toast, and the activity
        // finishing.
        heard("payment error: -34 余额不足，需要1000，当前余额440");
        assertEquals("余额不足，需要1000，当前余额440", ShadowToast.getTextOfLatestToast());
        assertTrue(shortOf.isFinishing());
        zeroPay(2, 6);
        heard("paid: 6.0 代金券充值成功");
        assertEquals(114, server.user("player1").get("starcoin").getAsInt());
        // id 3 leaves its order unpaid: the game hears code 0 and the toast reads 订单未支付.
        zeroPay(3, 6);
        heard("payment error: 0 支付失败");
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        assertEquals(1, orders());
    }

    @Test
    public void screenlessRoundingAndChannelById() throws Exception {
        game = loggedInGame();
        // each listed id starts its one channel (an unpaid order of its pay type); any other id none
        String[][] cases = {{"36", "zfb"}, {"22", "wx"}, {"16", "wx"}};
        for (String[] c : cases) {
            ExampleGame.steps.clear();
            zeroPay(Integer.parseInt(c[0]), 6);
            heard("payment error: 0 支付失败");
            JsonObject all = server.data().getAsJsonObject("orders");
            // Gson's JsonObject keeps insertion order, so the last key iterated is the order added
            // most recently.
            String newest = null;
            for (String k : all.keySet()) {
                newest = k;
            }
            assertEquals(c[0], c[1], all.getAsJsonObject(newest).get("paytype").getAsString());
            assertTrue(newest, newest.matches("\\d{17}")); // the order number: the time in ms and 4 random digits
        }
        assertEquals(3, orders());
        ExampleGame.steps.clear();
        // id 99 is not a listed channel. With money 33.33 and discount 0.3, whose product is
        // 9.999, charge_money is expected to read 10.0.
        Intent intent = new Intent(game, ZeroPayActivity.class).putExtra("id", 99).putExtra("money", 33.33).putExtra("discount", 0.3);
        // also where the decimal separator is a comma
        Locale locale = Locale.getDefault();
        // Under a German locale the decimal separator is a comma. The locale is restored in
        // finally so later tests keep their default.
        Locale.setDefault(Locale.GERMANY);
        ZeroPayActivity none;
        try {
            none = Robolectric.buildActivity(ZeroPayActivity.class, intent).setup().get();
        } finally {
            Locale.setDefault(locale);
        }
        // After a second on the looper, no step was reported and no order was added, so id 99
        // started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ExampleGame.steps.isEmpty());
        assertEquals(3, orders());
        // charge_money is private, so it is read through reflection.
        Field f = ZeroPayActivity.class.getDeclaredField("charge_money");
        f.setAccessible(true);
        assertEquals(10.0, f.getDouble(none), 0);
    }

    @Test
    public void waitingForArrival() throws Exception {
        game = loggedInGame();
        WaitConfirmationDialog dialog = new WaitConfirmationDialog(game);
        dialog.show();
        View cancel = find(dialog.getWindow().getDecorView(), "wait_cancle_text");
        View arrived = find(dialog.getWindow().getDecorView(), "wait_daozhang_text");
        // The cancel text must still be hidden at 1900 ms and shown after 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.GONE, cancel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // a result other than 1 keeps it waiting
        ValnonorSDKAppService.PayResult = 2;
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, arrived.getVisibility());
        ValnonorSDKAppService.PayResult = 1;
        waitFor(() -> arrived.getVisibility() == View.VISIBLE);
        // Tapping cancel dismisses the dialog and clears PaySure, which was set to true here.
        ValnonorSDKAppService.PaySure = true;
        tap(cancel, "wait_cancle_text");
        assertFalse(dialog.isShowing());
        assertFalse(ValnonorSDKAppService.PaySure);
    }
}
