/*
 * Robolectric tests that open each content page of the SDK's home window from a logged-in example
 * game and check what it shows and does. A page is reached through open(), which logs in, clicks
 * the float button, waits for the home window and taps one entry; views are then found and tapped
 * by their id names. Results are checked in rendered text, toasts, dialogs, the clipboard, started
 * intents, log lines and the fake server's stored JSON. The game field is set by open() or by a
 * test's own login, so clipboard() and the intent checks work only after one of them has run.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valnonor.sdk.domain.RoleData;
import com.valnonor.sdk.example.ExampleGame;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** The home page's content pages, opened by taps from the float button. */
public class ContentPagesTest extends SdkTest {
    /**
     * Set by open() or by a test's own login; clipboard() and the started-activity check read it,
     * so it is null until one of them has run.
     */
    private ExampleGame game;

    /** Logs in, opens the home page and taps its entry; returns the new page's window. */
    private View open(String entry, String pageView) throws Exception {
        game = loggedInGame();
        floatButton().performClick();
        // The home window is recognised by its "user_name" view and may not exist right after the
        // click, so the tap waits for it.
        waitFor(() -> window("user_name") != null);
        tap(window("user_name"), entry);
        return window(pageView);
    }

    /**
     * Waits until the ListView reports exactly rows items, so a list that settles at a different
     * count never satisfies the wait.
     */
    private static ListView list(View page, String name, int rows) throws Exception {
        ListView list = find(page, name);
        waitFor(() -> list.getCount() == rows);
        return list;
    }

    private static String text(View root, String name) {
        return ((TextView) find(root, name)).getText().toString();
    }

    /**
     * A ListView holds child views only for visible positions, so the looper is idled for layout
     * first. An off-screen index is then scrolled in with setSelection and laid out again. The
     * child index is offset by the first visible position: with positions 3 to 7 visible, i = 5
     * gives getChildAt(2).
     */
    private static View row(ListView list, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static void clickRow(ListView list, int i) {
        // Position and id are both passed as i. The idle that follows runs whatever the click
        // posted to the main thread.
        list.performItemClick(row(list, i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player scrolls to the last row and lets go. */
    private static void scrollToEnd(ListView list) {
        // The listener is called directly with first visible 0 and visible count equal to the
        // total, which is the usual last-row condition, followed by the idle state that a released
        // scroll reports.
        AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
        l.onScroll(list, 0, list.getCount(), list.getCount());
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The charge page asks for its pay ways first; a payment needs them. */
    private static void payWaysLoaded(int times) throws Exception {
        // Counts every "Ptb/payway -> " line under the "valnonor" tag. Logs pile up within a test,
        // so times is a running total: the second opening of the charge page waits for 2.
        waitFor(() -> ShadowLog.getLogsForTag("valnonor").stream().filter(l -> l.msg.contains("Ptb/payway -> ")).count() == times);
        settle();
    }

    private String clipboard() {
        return game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private String loadedUrl() throws Exception {
        waitFor(() -> window("wv_content") != null);
        // The shadow reports the last URL handed to the WebView, not a page it has actually
        // rendered.
        return shadowOf((WebView) find(window("wv_content"), "wv_content")).getLastLoadedUrl();
    }

    /** The id of the server's newest order. */
    private String lastOrder() {
        // Gson's JsonObject keeps its keys in insertion order, so the last key seen is the order
        // added most recently. The result is null when there are no orders yet.
        String id = null;
        for (String key : server.data().getAsJsonObject("orders").keySet()) {
            id = key;
        }
        return id;
    }

    private String order(String id, String key) {
        // Read with getAsString, so numbers and booleans come back as text, such as "50" or
        // "false".
        return server.data().getAsJsonObject("orders").getAsJsonObject(id).get(key).getAsString();
    }

    @Test
    public void activitiesOpenTheirPage() throws Exception {
        // The list's first page has two activities; clicking the second opens its news page in the
        // web window.
        ListView list = list(open("activity_text", "activity_list"), "activity_list", 2);
        assertEquals("开服活动", text(row(list, 0), "title"));
        assertEquals("2024-04-28", text(row(list, 1), "time"));
        clickRow(list, 1);
        assertEquals("http://sdk.gameportal.example/appview/news/2", loadedUrl());
        assertEquals("五一充值返利", text(window("wv_content"), "title"));
    }

    @Test
    public void giftClaimShowsTheCodeAndStays() throws Exception {
        ListView list = list(open("gift_text", "gift_list"), "gift_list", 3);
        assertEquals("已有1人领取", text(row(list, 0), "item_gift_received"));
        // The sold-out gift's button does nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        assertEquals("已抢完", text(row(list, 2), "item_gift_fuzhi"));
        tap(row(list, 2), "item_gift_fuzhi");
        settle();
        assertSame(before, ShadowDialog.getLatestDialog());
        // The sold-out gift's claimed map still has no player1 entry, so the tap reached nothing
        // on the server.
        assertFalse(server.game("1001").getAsJsonArray("gifts").get(2).getAsJsonObject()
                .getAsJsonObject("claimed").has("player1"));

        tap(row(list, 0), "item_gift_fuzhi");
        // The claim is done once three things hold: a new dialog is up, the list still has three
        // rows, and row 0 has been rebuilt with the code view.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && list.getCount() == 3
                && find(row(list, 0), "item_gift_number") != null);
        assertEquals("使用说明:NEW-0002", text(dialogView(), "dialog_text"));
        assertEquals("NEW-0002", text(row(list, 0), "item_gift_number"));
        assertEquals("NEW-0002", server.game("1001").getAsJsonArray("gifts").get(0).getAsJsonObject()
                .getAsJsonObject("claimed").get("player1").getAsString());
        // A tap on an already claimed row copies its code and shows the usage text instead of
        // claiming again.
        tap(row(list, 0), "item_gift_fuzhi");
        assertEquals("NEW-0002", clipboard());
        assertEquals("使用说明:进入游戏-设置-兑换码输入使用", text(dialogView(), "dialog_text"));
    }

    @Test
    public void couponsPageAndClaim() throws Exception {
        // The first page has four coupons; scrolling to the end loads a second page, bringing the
        // list to six.
        ListView list = list(open("coupon_text", "coupon_list"), "coupon_list", 4);
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 6);
        // c1 is already claimed: its button reads 已领取 and a tap sends nothing.
        assertEquals("已领取", text(row(list, 0), "sumbit"));
        // An unchanged toast count after the tap shows that the claimed coupon's button gave no
        // answer at all.
        int toasts = ShadowToast.shownToastCount();
        tap(row(list, 0), "sumbit");
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        assertEquals("10", text(row(list, 1), "coupon_number"));
        tap(row(list, 1), "sumbit");
        waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已领取", text(row(list, 1), "sumbit"));
        // The claim appends c2 as the last entry of the player's coupon array on the server.
        JsonArray coupons = server.user("player1").getAsJsonArray("coupons");
        assertEquals("c2", coupons.get(coupons.size() - 1).getAsJsonObject().get("cid").getAsString());
    }

    @Test
    public void messagesPageOpenAndBadge() throws Exception {
        // Logs in by hand rather than through open(), because the home window itself is needed
        // again for the badge checks.
        game = loggedInGame();
        floatButton().performClick();
        waitFor(() -> window("user_name") != null);
        View home = window("user_name");
        assertEquals(View.VISIBLE, find(home, "red_message").getVisibility());
        tap(home, "message_text");
        // The badge hides as soon as the entry is tapped, before any list has loaded.
        assertEquals(View.GONE, find(home, "red_message").getVisibility());

        // Four messages on the first page, six after the next page arrives.
        ListView list = list(window("message_list"), "message_list", 4);
        assertEquals("维护公告", text(row(list, 0), "title"));
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 6);
        clickRow(list, 2);
        assertEquals("消息详情", text(dialogView(), "text_title"));
        assertEquals("五一期间单日充值可申请返利。", text(dialogView(), "text_content"));

        // A newer message on the server brings the badge back on refresh.
        JsonObject m = new JsonObject();
        m.addProperty("id", 8);
        m.addProperty("title", "新消息");
        server.game("1001").getAsJsonArray("messages").add(m);
        // The ptb_refer tap refreshes the home window, and the message with id 8, added to the
        // server, shows the badge again.
        tap(home, "ptb_refer");
        waitFor(() -> find(home, "red_message").getVisibility() == View.VISIBLE);
    }

    @Test
    public void customerService() throws Exception {
        // The customer-service page is found by its role_copy view.
        View page = open("kefu_text", "role_copy");
        assertEquals("客服QQ:800012345", text(page, "qq_text"));
        assertEquals("投诉电话:400-000-1234", text(page, "tel_text"));
        assertEquals(View.VISIBLE, find(page, "lin_qq").getVisibility());
        // The WeChat line is hidden, yet a tap on its text still copies the WeChat id.
        assertEquals(View.GONE, find(page, "lin_wx").getVisibility());

        tap(page, "wx_text");
        assertEquals("demo_kefu", clipboard());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        tap(page, "qq_text");
        // The Robolectric device has no QQ app, so the QQ tap ends in a toast.
        assertEquals("未安装手机qq", ShadowToast.getTextOfLatestToast());
        tap(page, "tel_text");
        Intent dial = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-1234", dial.getDataString());

        tap(page, "jump_promble");
        assertEquals("http://sdk.gameportal.example/appview/server/index?username=player1", loadedUrl());
        // Each web page is closed with its back view before the next entry is tapped.
        tap(window("wv_content"), "back");
        tap(page, "fankui");
        assertTrue(loadedUrl().startsWith("http://sdk.gameportal.example/appview/server/feedback?gameid="));
        tap(window("wv_content"), "back");

        // Without the game's role there is nothing to copy.
        RoleData role = ValnonorSDKAppService.roledata;
        // The static role data is cleared to reach the failure toast, then put back because the
        // next tap copies from it.
        ValnonorSDKAppService.roledata = null;
        tap(page, "role_copy");
        assertEquals("获取信息失败,请从游戏中获取", ShadowToast.getTextOfLatestToast());
        ValnonorSDKAppService.roledata = role;
        tap(page, "role_copy");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // The clipboard text is passed as the failure message, so a mismatch prints what was
        // copied.
        assertTrue(clipboard(), clipboard().contains("游戏id:1001\n区服id:s1\n区服名:一区\n角色id:r100\n角色名:勇者\n角色等级:10\n账号:player1\n小号:player1_1"));
    }

    @Test
    public void buyPlatformCoins() throws Exception {
        // The charge page is found by its amount field, edit_ptb.
        View page = open("charge_ptb", "edit_ptb");
        payWaysLoaded(1);
        ((EditText) find(page, "edit_ptb")).setText("0");
        tap(page, "sumbit");
        waitFor(() -> "请输入充值金额".equals(ShadowToast.getTextOfLatestToast()));

        // Lets one second of main-looper time pass before a preset is chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) find(page, "grid")).getChildAt(2).performClick();
        tap(page, "sumbit");
        String url = loadedUrl();
        String wx = lastOrder();
        assertEquals("http://pay.example/sdkapicoupon/h5pay?orderid=" + wx, url);
        assertEquals("50", order(wx, "money"));
        assertEquals("wx", order(wx, "paytype"));
        // After an order is sent, the charge window is gone.
        assertNull(window("edit_ptb"));

        // Alipay hands the order to PayTask, which leaves it unpaid.
        tap(window("charge_ptb"), "charge_ptb");
        page = window("edit_ptb");
        payWaysLoaded(2);
        tap(page, "lin_zfb");
        tap(page, "sumbit");
        waitFor(() -> !ShadowLog.getLogsForTag("PayTask").isEmpty());
        String zfb = lastOrder();
        assertEquals("zfb", order(zfb, "paytype"));
        // No preset or typed amount is chosen here, so the order carries 10.
        assertEquals("10", order(zfb, "money"));
        assertEquals("false", order(zfb, "paid"));
        // The PayTask log line holds the order string, and its out_trade_no is the order id the
        // server stored.
        assertTrue(ShadowLog.getLogsForTag("PayTask").get(0).msg.contains("out_trade_no=" + zfb));
        assertNull(window("edit_ptb"));
    }

    @Test
    public void rebateApplication() throws Exception {
        // Two charge dates can be applied for; clicking one opens the form window, found by its
        // server_name field, with that date and amount filled in.
        ListView list = list(open("fanli_text", "rabate_list"), "rabate_list", 2);
        assertEquals("2024-05-03", text(row(list, 0), "time"));
        assertEquals("328", text(row(list, 0), "money"));
        clickRow(list, 0);
        View form = window("server_name");
        assertEquals("2024-05-03", text(form, "charge_time"));
        assertEquals("328", text(form, "charge_money"));
        // The form checks the server name before the role name, one toast at a time.
        tap(form, "sumbit");
        assertEquals("请填写区服名", ShadowToast.getTextOfLatestToast());
        ((EditText) find(form, "server_name")).setText("一区");
        tap(form, "sumbit");
        assertEquals("请填写角色名", ShadowToast.getTextOfLatestToast());
        ((EditText) find(form, "role_name")).setText("勇者");
        tap(form, "sumbit");
        // A successful submission closes the form and drops the applied date from the eligible
        // list, leaving 1 row.
        waitFor(() -> "提交成功,请等待审核".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() == 1);
        assertNull(window("server_name"));
        JsonObject applied = server.user("player1").getAsJsonArray("fanli_apply").get(0).getAsJsonObject();
        assertEquals("2024-05-03", applied.get("date").getAsString());
        assertEquals("勇者", applied.get("rolename").getAsString());

        // The rad2 tab lists applications; the new one is pending (待处理).
        tap(window("rabate_list"), "rad2");
        waitFor(() -> list.getCount() == 1 && "待处理".equals(text(row(list, 0), "status")));
        assertEquals("328", text(row(list, 0), "money"));

        // an answer for the tab left before it came is dropped
        CountDownLatch held = hold("/sdkapicoupon/Rebate/lists");
        tap(window("rabate_list"), "rad1");
        tap(window("rabate_list"), "rad2");
        held.countDown();
        waitFor(() -> list.getCount() == 1 && "待处理".equals(text(row(list, 0), "status")));
        settle();
        assertEquals(1, list.getCount());

        // A rejected application's date is eligible again, and the application opens the form
        // again to be resubmitted.
        applied.addProperty("state", -1);
        tap(window("rabate_list"), "rad1");
        waitFor(() -> list.getCount() == 2);
        tap(window("rabate_list"), "rad2");
        waitFor(() -> list.getCount() == 1 && "驳回".equals(text(row(list, 0), "status")));
        clickRow(list, 0);
        form = window("server_name");
        assertEquals("2024-05-03", text(form, "charge_time"));
        ((EditText) find(form, "server_name")).setText("一区");
        ((EditText) find(form, "role_name")).setText("勇者");
        tap(form, "sumbit");
        waitFor(() -> "提交成功,请等待审核".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() == 2);
        // A resubmission adds a second application, listed first, above the rejected one.
        assertEquals("待处理", text(row(list, 0), "status"));
        assertEquals("驳回", text(row(list, 1), "status"));
    }

    // --- rules ---

    /** WindowMessage stops paging once nowpage reaches allnum: a one-page list says there is no more. */
    @Test
    public void messageLastPageFlag() throws Exception {
        // Trims the server's messages to three so that they fit on a single page.
        JsonArray messages = server.game("1001").getAsJsonArray("messages");
        while (messages.size() > 3) {
            messages.remove(3);
        }
        ListView list = list(open("message_text", "message_list"), "message_list", 3);
        scrollToEnd(list);
        assertEquals("沒有更多数据", ShadowToast.getTextOfLatestToast());
    }

    /** A typed amount takes slot 6 (no preset highlighted) and is sent divided by ten; clearing it goes back to slot 0. */
    @Test
    public void typedChargeAmount() throws Exception {
        // The page is found by edit_ptb; pay ways must be loaded before the submit tap.
        View page = open("charge_ptb", "edit_ptb");
        payWaysLoaded(1);
        EditText edit = find(page, "edit_ptb");
        TextView first = (TextView) ((ViewGroup) find(page, "grid")).getChildAt(0);
        edit.setText("25");
        // A typed amount turns the first preset's text to #2598ff, and clearing the field turns it
        // back to white.
        assertEquals(Color.parseColor("#2598ff"), first.getCurrentTextColor());
        edit.setText("");
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        edit.setText("25");
        tap(page, "sumbit");
        // Called only to wait until the order exists and its web page has been loaded.
        loadedUrl();
        // 25 typed is stored as 25 / 10 = 2.5, while the subject keeps the typed 25.
        assertEquals("2.5", order(lastOrder(), "money"));
        assertEquals("平台币:25", order(lastOrder(), "subject"));
    }

    /** WindowCoupon colours exactly the digits of pay_money red, whatever their count. */
    @Test
    public void couponRedSpan() throws Exception {
        ListView list = list(open("coupon_text", "coupon_list"), "coupon_list", 4);
        for (int i : new int[]{0, 2}) {
            Spanned need = (Spanned) ((TextView) find(row(list, i), "coupon_need")).getText();
            // Rows 0 and 2 hold coupons needing 30 and 128.
            String pay = i == 0 ? "30" : "128";
            assertEquals("充值满" + pay + "元可用", need.toString());
            ForegroundColorSpan[] spans = need.getSpans(0, need.length(), ForegroundColorSpan.class);
            assertEquals(1, spans.length);
            assertEquals(0xffff0000, spans[0].getForegroundColor());
            // The span starts after the three characters 充值满 and covers only the digits: 3 to 5
            // for "30", 3 to 6 for "128".
            assertEquals(3, need.getSpanStart(spans[0]));
            assertEquals(3 + pay.length(), need.getSpanEnd(spans[0]));
        }
    }
}
