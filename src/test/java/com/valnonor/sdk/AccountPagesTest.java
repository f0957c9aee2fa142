/*
 * Drives the account pages through Robolectric as a player would. Each test logs in through
 * ExampleGame, opens a page via the float button and settings page, types into fields and taps
 * buttons. It then checks the toasts, the page's views and the records kept by the stub
 * PlatformServer. Lists and requests finish off the main thread, so assertions go through waitFor
 * instead of checking at once. expectToast clears each toast it sees, so successive messages are
 * matched one by one. ExampleGame's credentials are static, so they are put back after every test.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.example.ExampleGame;
import com.valnonor.sdk.stub.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The settings pages and the forgotten-password form, tapped as a player would. */
public class AccountPagesTest extends SdkTest {

    /**
     * loginAs overwrites ExampleGame's static name and password. Restoring them keeps the next
     * test's loggedInGame on player1, with the password taken from the example.password property
     * or "123456".
     */
    @After
    public void restoreGameUser() {
        ExampleGame.username = "player1";
        ExampleGame.password = System.getProperty("example.password", "123456");
    }

    @Test
    public void subAccountsAreListedAddedAndRenamed() throws Exception {
        loggedInGame();
        tap(settings(), "trumpet_re");
        View page = window("trumpet_list");
        // The sub-account list is fetched in the background, so reading the rows straight away
        // would find an empty adapter.
        waitFor(() -> rows(page, "trumpet_list", "trumpet_name").size() == 2);
        assertEquals("[小号1, 小号2]", rows(page, "trumpet_list", "trumpet_name").toString());
        // The rows helper reports trumpet_now as a visibility code: 0 is View.VISIBLE and 8 is
        // View.GONE. Only the first sub-account shows that marker.
        assertEquals("[0, 8]", rows(page, "trumpet_list", "trumpet_now").toString());

        // Which add button exists depends on the appislan flag, so the test taps the one this
        // layout has.
        tap(page, ValnonorSDKAppService.appislan ? "add_trumpet1" : "add_trumpet2");
        View add = dialogView();
        // An empty nickname is refused with a toast before anything is stored, and the dialog
        // stays open for the real name.
        tap(add, "btn_in");
        expectToast("请输入昵称");
        type(add, "et_nick", "打金号");
        tap(add, "btn_in");
        expectToast("添加成功");
        assertEquals("[小号1, 小号2, 打金号]", rows(page, "trumpet_list", "trumpet_name").toString());
        // The server names the third sub-account player1_3, so its stored record must carry the
        // new nickname.
        assertEquals("打金号", PlatformServer.str(trumpet("player1_3"), "nickname"));

        rowView(page, "trumpet_list", 0).findViewById(id("change_nickname")).performClick();
        View rename = dialogView();
        type(rename, "et_nick", "主号");
        // The latch from hold keeps the list refetch pending until it is counted down. This lets
        // the emptied list be seen in between.
        CountDownLatch refetch = hold("/sdkapicoupon/Trumpet/lists");
        tap(rename, "btn_in");
        expectToast("修改成功");
        // the list is told at once that its rows are gone until the new list comes
        assertEquals(0, ((ListView) find(page, "trumpet_list")).getCount());
        refetch.countDown();
        // After the refetch is released, the renamed sub-account keeps its first place.
        waitFor(() -> rows(page, "trumpet_list", "trumpet_name").toString().equals("[主号, 小号2, 打金号]"));
        assertEquals("主号", PlatformServer.str(trumpet("player1_1"), "nickname"));
    }

    @Test
    public void passwordChangeChecksThenLogsInWithTheNewOne() throws Exception {
        loggedInGame();
        tap(settings(), "password_re");
        View page = window("old_password");
        type(page, "old_password", "123456");
        type(page, "new_password", "654321");
        type(page, "new_password2", "654320");
        // The mismatched confirmation must be caught first. Then the wrong old password is
        // refused, and neither attempt may change the stored password.
        tap(page, "sumbit");
        expectToast("两次新密码输入不一致");
        type(page, "old_password", "111111");
        type(page, "new_password2", "654321");
        tap(page, "sumbit");
        expectToast("原密码错误");
        assertEquals("123456", PlatformServer.str(server.user("player1"), "password"));

        type(page, "old_password", "123456");
        tap(page, "sumbit");
        expectToast("修改成功");
        assertNull(window("old_password"));
        // The login helper returns the SDK login callback's result. Here the new password is
        // accepted and the old one refused.
        assertEquals(Boolean.TRUE, login("player1", "654321"));
        assertEquals(Boolean.FALSE, login("player1", "123456"));
    }

    @Test
    public void phoneIsBoundWithItsCodeAndShownMasked() throws Exception {
        // player2 starts with no bound phone, so the page opened is the bind form rather than the
        // change flow.
        loginAs("player2", "abc123");
        View settings = settings();
        assertEquals("未绑定", text(settings, "bind_status"));
        tap(settings, "phone_re");
        View page = window("phone_et");
        assertEquals("当前用户名: player2", text(page, "username"));
        type(page, "phone_et", "13955556666");
        tap(page, "btn_get_identifycode");
        expectToast("获取验证码成功,请查看手机!");
        String code = smsCode("13955556666");
        // wrong keeps the code's first five characters and changes the sixth, giving a code
        // certain to differ.
        type(page, "yzm_et", wrong(code));
        tap(page, "sumbit");
        expectToast("验证码错误");
        assertEquals("", PlatformServer.str(server.user("player2"), "phone"));

        type(page, "yzm_et", code);
        tap(page, "sumbit");
        expectToast("绑定成功");
        assertNull(window("phone_et"));
        // The status masks the middle four digits: 13955556666 keeps "139" and "6666" around
        // "****".
        assertEquals("139****6666", text(settings, "bind_status"));
        assertEquals("修改手机", text(settings, "bind_text"));
        assertEquals("13955556666", PlatformServer.str(server.user("player2"), "phone"));
    }

    @Test
    public void boundPhoneIsChangedAfterTheOldPhonesCode() throws Exception {
        loggedInGame();
        View settings = settings();
        assertEquals("138****5678", text(settings, "bind_status"));
        tap(settings, "phone_re");
        View first = window("yzm_et");
        // Changing a bound phone takes two pages. The first checks a code sent to the old number
        // before the new number can be entered.
        tap(first, "sumbit");
        expectToast("请输入验证码");
        // a code request that gets no answer can be sent again
        failOnce("/sdkapicoupon/User/sendcode");
        tap(first, "btn_get_identifycode");
        settle();
        tap(first, "btn_get_identifycode");
        expectToast("获取验证码成功,请查看手机!");
        type(first, "yzm_et", smsCode("13812345678"));
        tap(first, "sumbit");
        expectToast("验证通过");

        View second = window("phone_et");
        type(second, "phone_et", "13700002222");
        tap(second, "btn_get_identifycode");
        expectToast("获取验证码成功,请查看手机!");
        type(second, "yzm_et", smsCode("13700002222"));
        tap(second, "sumbit");
        expectToast("修改成功");
        // Success closes both pages of the change flow, and the settings row shows the new number
        // masked.
        assertNull(window("phone_et"));
        assertNull(window("yzm_et"));
        assertEquals("137****2222", text(settings, "bind_status"));
        assertEquals("13700002222", PlatformServer.str(server.user("player1"), "phone"));
    }

    @Test
    public void realNameRefusesABadIdAndStoresThePolicy() throws Exception {
        loggedInGame();
        // isreal 0 makes the page show as unverified. The game's lmit value is the policy that
        // success should copy into the SDK.
        server.user("player1").addProperty("isreal", 0);
        server.game("1001").addProperty("lmit", "1.5");
        View settings = settings();
        assertEquals("未实名", text(settings, "bind_real"));
        tap(settings, "real_re");
        View page = window("number_et");
        type(page, "name_et", "张三");
        // This number differs from the accepted one only in its last digit, and the SDK refuses it
        // with a format toast without marking the user.
        type(page, "number_et", "110101199003071234");
        tap(page, "sumbit");
        expectToast("身份证号码格式错误");
        assertEquals(0, (int) PlatformServer.num(server.user("player1"), "isreal"));

        type(page, "number_et", "110101199003071233");
        tap(page, "sumbit");
        expectToast("认证成功");
        assertNull(window("number_et"));
        // On success the game's lmit lands in timeend and RealNameType becomes 1.
        assertEquals(1.5, ValnonorSDKAppService.timeend, 0);
        assertEquals(1, ValnonorSDKAppService.RealNameType);
        assertEquals(1, (int) PlatformServer.num(server.user("player1"), "isreal"));
    }

    @Test
    public void chargeRecordsListTheNewestPaymentsFirst() throws Exception {
        loggedInGame();
        tap(settings(), "charge_re");
        View page = window("charge_list");
        waitFor(() -> rows(page, "charge_list", "money").size() == 3);
        // Both the money and time columns run newest first, and the type column shows the server's
        // raw value.
        assertEquals("[328, 30, 98]", rows(page, "charge_list", "money").toString());
        assertEquals("[2024-05-03 09:00:00, 2024-05-01 20:30:00, 2024-05-01 10:12:00]",
                rows(page, "charge_list", "time").toString());
        assertEquals("ptb", rows(page, "charge_list", "type").get(0));
    }

    /** Paging: the next page is appended at the bottom, reloads wait 2 s, and the last page says so. */
    @Test
    public void chargeRecordsPageUntilTheLastPage() throws Exception {
        loggedInGame();
        for (int i = 1; i <= 3; i++) {
            // Three newer records with amounts 1 to 3 are added, making six in all. The first load
            // shows four of them, newest first.
            server.addChargeRecord(server.user("player1"), "1001", "ptb", i);
        }
        tap(settings(), "charge_re");
        View page = window("charge_list");
        waitFor(() -> rows(page, "charge_list", "money").size() == 4);
        assertEquals("[3, 2, 1, 328]", rows(page, "charge_list", "money").toString());

        // Reaching the end appends the next page below the rows already shown, rather than
        // replacing them.
        scrollToBottom(page);
        waitFor(() -> rows(page, "charge_list", "money").size() == 6);
        assertEquals("[3, 2, 1, 328, 30, 98]", rows(page, "charge_list", "money").toString());
        ShadowToast.reset();
        // A second end-of-list report inside two seconds is ignored, so no toast appears and no
        // request is made.
        scrollToBottom(page);
        assertNull(ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the listener's guard reads the wall clock
        scrollToBottom(page);
        // After the guard has passed, the next request finds nothing more. It shows the end toast
        // and leaves the six rows as they are.
        expectToast("沒有更多数据");
        assertEquals(6, rows(page, "charge_list", "money").size());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        ExampleGame game = loggedInGame();
        // opened twice, one back closes it
        game.forgetPassword();
        // Because a single back leaves no form, the second call did not stack a second form.
        game.forgetPassword();
        tap(window("et_phone"), "back");
        assertNull(window("et_phone"));
        game.forgetPassword();
        View form = window("et_phone");
        // The form checks phone, then code, then password, each with its own toast, before it
        // sends anything.
        tap(form, "sumbit");
        expectToast("请输入手机号");
        type(form, "et_phone", "13812345678");
        tap(form, "sumbit");
        expectToast("请输入验证码");
        tap(form, "btn_get_identifycode");
        expectToast("获取验证码成功,请查看手机!");
        type(form, "yzm", smsCode("13812345678"));
        tap(form, "sumbit");
        expectToast("请输入密码");
        type(form, "new_password", "pw7788");
        tap(form, "sumbit");
        expectToast("密码重置成功");
        assertNull(window("et_phone"));
        assertEquals(Boolean.TRUE, login("player1", "pw7788"));

        // back before the answer: the form is gone, and the reset still holds
        game.forgetPassword();
        View again = window("et_phone");
        type(again, "et_phone", "13812345678");
        tap(again, "btn_get_identifycode");
        expectToast("获取验证码成功,请查看手机!");
        type(again, "yzm", smsCode("13812345678"));
        type(again, "new_password", "pw9900");
        // The submit is clicked directly rather than through tap, so back is tapped before the
        // reset's answer arrives. The toast and the new password must still follow.
        find(again, "sumbit").performClick();
        tap(again, "back");
        expectToast("密码重置成功");
        assertNull(window("et_phone"));
        assertEquals(Boolean.TRUE, login("player1", "pw9900"));
    }

    // --- helpers ---

    private void loginAs(String name, String password) throws Exception {
        ExampleGame.username = name;
        ExampleGame.password = password;
        // Building the activity starts the login with the static credentials. The first dialog is
        // closed, and the recorded login step confirms success.
        Robolectric.buildActivity(ExampleGame.class).setup();
        tap(dialogView(), "close");
        waitFor(() -> ExampleGame.steps.contains("login ok: " + name));
    }

    /** Float button, home page, settings row: the settings page. */
    private static View settings() throws Exception {
        // The home page appears asynchronously, so its settings entry is tapped only once
        // user_name exists.
        floatButton().performClick();
        waitFor(() -> window("user_name") != null);
        tap(window("user_name"), "page_setting");
        return window("trumpet_re");
    }

    private static Boolean login(String name, String password) throws Exception {
        // A one-element array lets the lambda store the callback's answer. null means no answer
        // yet.
        Boolean[] ok = new Boolean[1];
        ValnonorSDKManager.getInstance(null, null).login(name, password, b -> ok[0] = b);
        waitFor(() -> ok[0] != null);
        return ok[0];
    }

    private static void type(View root, String name, String text) {
        ((EditText) find(root, name)).setText(text);
    }

    private static String text(View root, String name) {
        return ((TextView) find(root, name)).getText().toString();
    }

    /** Waits for the toast, then forgets it so that the next one is told apart. */
    private static void expectToast(String text) throws Exception {
        try {
            // waitFor fails with an AssertionError on timeout, and it is rethrown naming the toast
            // actually shown.
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("expected toast " + text + " but was " + ShadowToast.getTextOfLatestToast());
        }
        // Clearing the toast means a later call for the same text cannot be satisfied by this one.
        ShadowToast.reset();
    }

    @SuppressWarnings("unchecked")
    private String smsCode(String phone) throws Exception {
        // The server's private smsCodes map, read by reflection, holds the code last sent to each
        // phone.
        Field f = PlatformServer.class.getDeclaredField("smsCodes");
        f.setAccessible(true);
        return ((Map<String, String>) f.get(server)).get(phone);
    }

    private static String wrong(String code) {
        // For example, "123450" becomes "123451" and "123456" becomes "123450". Codes shorter than
        // six characters would throw.
        return code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');
    }

    private com.google.gson.JsonObject trumpet(String username) {
        // Only player1's trumpets are searched, and null comes back when no username matches.
        for (com.google.gson.JsonElement e : server.user("player1").getAsJsonArray("trumpets")) {
            if (username.equals(PlatformServer.str(e.getAsJsonObject(), "username"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static View rowView(View page, String list, int i) {
        ListView lv = find(page, list);
        // Rows are built through the adapter with no recycled view, so rows never laid out on
        // screen can still be read.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Each row's text of the named view, or its visibility when it is not a TextView with text. */
    private static List<String> rows(View page, String list, String name) {
        ListView lv = find(page, list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = rowView(page, list, i).findViewById(id(name));
            // Names ending in _now are read as their visibility code, and all others as their
            // TextView text.
            out.add(name.endsWith("_now") ? String.valueOf(v.getVisibility()) : ((TextView) v).getText().toString());
        }
        return out;
    }

    /** What a fling to the list's end reports to its scroll listener. */
    private static void scrollToBottom(View page) throws Exception {
        ListView lv = find(page, "charge_list");
        // The page's scroll listener sits in AbsListView's private field, so it is fetched by
        // reflection and called directly.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(lv);
        int n = lv.getAdapter().getCount();
        // With the first item at 0 and visible equal to total, the last item counts as shown. Then
        // the idle state is reported, and the main looper runs what the listener posted.
        l.onScroll(lv, 0, n, n);
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
