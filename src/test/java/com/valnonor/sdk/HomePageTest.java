/*
 * Robolectric tests of the home page window that opens from the float button, each starting from
 * the example game logged in as player1. The tests open the page with openHome, tap views found by
 * resource name and check window contents, view visibility, the SDK's static flags and stored
 * preferences. Between steps they edit PlatformServer's user and game JSON, so the page's next
 * request sees the new values. openHome needs a float button, so every test logs in first.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ssy185.app.sdk.GMTBOX;
import com.ssy185.sdk.common.base.inerface.GmtFeature;
import com.valnonor.sdk.example.ExampleGame;
import com.valnonor.sdk.sideview.WindowHomePage;
import com.valnonor.sdk.ui.FloatGoneDialog;
import com.valnonor.sdk.util.MResource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home page behind the float button and its entries. */
public class HomePageTest extends SdkTest {

    /**
     * Clicks the float button and polls until some window holds a user_name view, then returns
     * that window's root. If no float button exists, floatButton() returns null and the click
     * throws.
     */
    private static View openHome() throws Exception {
        floatButton().performClick();
        waitFor(() -> window("user_name") != null);
        return window("user_name");
    }

    /**
     * Throws a ClassCastException if the named view is not a TextView, and a NullPointerException
     * if the name is missing from root.
     */
    private static String text(View root, String name) {
        return ((TextView) find(root, name)).getText().toString();
    }

    @Test
    public void homePageShowsTheAccountRefreshesAndClearsBadges() throws Exception {
        loggedInGame();
        View home = openHome();
        // While the home page is shown, the float button stays attached but hidden.
        assertEquals(View.GONE, floatButton().getVisibility());
        assertEquals("用户名: player1", text(home, "user_name"));
        assertEquals("星    币: 120", text(home, "user_djq"));
        assertEquals(View.VISIBLE, find(home, "red_setting").getVisibility());

        // The page does not refresh by itself: it rereads money from the server only after
        // ptb_refer is tapped. The request runs off the main thread, so waitFor polls until the
        // text reads 730.
        server.user("player1").addProperty("money", 730);
        tap(home, "ptb_refer");
        waitFor(() -> text(home, "user_ptb").equals("平台币: 730"));

        tap(home, "page_setting");
        // Opening settings clears red_setting.
        assertEquals(View.GONE, find(home, "red_setting").getVisibility());
        tap(home, "close");
        // Closing removes the home window from the WindowManager, so window("user_name") finds
        // nothing, and the float button shows again.
        assertNull(window("user_name"));
        assertEquals(View.VISIBLE, floatButton().getVisibility());

        View again = openHome();
        // The cleared badge stays cleared on a fresh home page, while red_gift, never opened,
        // still shows. Badges are therefore cleared one entry at a time.
        assertEquals(View.GONE, find(again, "red_setting").getVisibility());
        assertEquals(View.VISIBLE, find(again, "red_gift").getVisibility());
    }

    @Test
    public void quickLoginToggleIsStoredAndReadAtTheNextStart() throws Exception {
        ExampleGame game = loggedInGame();
        View home = openHome();
        ImageView icon = find(home, "quick_open_close");
        // The resource id of the "open" drawable, compared below with the id the icon's drawable
        // was created from.
        int open = MResource.getIdByName(game, "drawable", "valnonor_safe_open");
        // resetSdk zeroes every public boolean of ValnonorSDKAppService, so this starts out false.
        assertFalse(ValnonorSDKAppService.isQuickLogin);
        icon.performClick();
        assertEquals(open, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(game.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("isquicklogin", false));

        // After the reset the static is false again. So the true seen after the new start can only
        // come from the isquicklogin preference read during setup.
        resetSdk();
        Robolectric.buildActivity(ExampleGame.class).setup();
        assertTrue(ValnonorSDKAppService.isQuickLogin);
    }

    @Test
    public void switchAccountTellsTheGameAndHidesTheFloat() throws Exception {
        ExampleGame game = loggedInGame();
        View home = openHome();
        tap(home, "switch_text");
        // The game's logout callback gets the user name, and the login flag drops.
        assertTrue(ExampleGame.steps.contains("logout: player1"));
        assertFalse(ValnonorSDKAppService.isLogin);
        assertEquals(View.GONE, floatButton().getVisibility());
        // Closing the home page leaves the float hidden while nobody is logged in.
        tap(home, "close");
        assertEquals(View.GONE, floatButton().getVisibility());

        // The next login's switch is heard too.
        game.login();
        // Two "login ok" steps show that the second login has completed.
        waitFor(() -> ExampleGame.steps.stream().filter("login ok: player1"::equals).count() == 2);
        tap(openHome(), "switch_text");
        // A second "logout" step shows that the logout listener is still wired after the re-login.
        assertEquals(2, ExampleGame.steps.stream().filter("logout: player1"::equals).count());
    }

    @Test
    public void hidingTheFloatAsksFirstThenClosesFloatAndHomePage() throws Exception {
        loggedInGame();
        View home = openHome();
        // The first tap is cancelled: the home window and the float button both stay.
        tap(home, "gone_float");
        tap(dialogView(), "cancle");
        assertNotNull(window("user_name"));
        assertNotNull(floatButton());

        tap(home, "gone_float");
        tap(dialogView(), "sure");
        // Confirming dismisses the dialog, removes the home window and the float button, and
        // clears isopenfloat.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(window("user_name"));
        assertNull(floatButton());
        assertFalse(ValnonorSDKAppService.isopenfloat);

        // A long press offers the same for good: 取消 keeps the float; 隐藏 with the toggle on
        // closes it, and the next start and login show none.
        resetSdk();
        Robolectric.buildActivity(ExampleGame.class).setup();
        waitFor(() -> ExampleGame.steps.contains("login ok: player1"));
        // The long press must open a FloatGoneDialog rather than the confirm dialog used by
        // gone_float.
        floatButton().performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FloatGoneDialog);
        tap(dialogView(), "float_dialog_cancel");
        assertNotNull(floatButton());
        floatButton().performLongClick();
        // image_gone is tapped before float_dialog_hide so that the choice is kept across the next
        // reset and start.
        tap(dialogView(), "image_gone");
        tap(dialogView(), "float_dialog_hide");
        assertNull(floatButton());
        resetSdk();
        Robolectric.buildActivity(ExampleGame.class).setup();
        waitFor(() -> ExampleGame.steps.contains("login ok: player1"));
        assertNull(floatButton());
    }

    @Test
    public void gameBoxGetsTheServersFeaturesAndSpeed() throws Exception {
        loggedInGame();
        // Takes game 1001's "spped" array out and puts an empty one in its place, keeping the
        // original for later. With no features the speed entry is hidden.
        JsonArray features = server.game("1001").remove("spped").getAsJsonArray();
        server.game("1001").add("spped", new JsonArray());
        View home = openHome();
        assertEquals(View.GONE, find(home, "speed_text").getVisibility());
        tap(home, "close");

        server.game("1001").add("spped", features);
        // Cleared so that the array check below can only pass if the speed tap opened the box
        // again.
        GMTBOX.openedFeatures = null;
        home = openHome();
        assertEquals(View.VISIBLE, find(home, "speed_text").getVisibility());
        tap(home, "speed_text");
        // Advances the main looper clock by one second, the delay the box takes to set up before
        // openedFeatures and maxAccelerationSpeed are filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertArrayEquals(GmtFeature.values(), GMTBOX.openedFeatures);
        assertEquals(2.0f, GMTBOX.maxAccelerationSpeed, 0);
        assertNull(window("user_name"));
        assertEquals(View.VISIBLE, floatButton().getVisibility());

        // closed within the second the box takes to set up: the box still opens
        setStatic(WindowHomePage.class, "initGMT", true);
        GMTBOX.openedFeatures = null;
        home = openHome();
        tap(home, "speed_text");
        tap(home, "close");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertArrayEquals(GmtFeature.values(), GMTBOX.openedFeatures);
        assertEquals(View.VISIBLE, floatButton().getVisibility());
    }

    @Test
    public void taskCentreOpensTheServersUrlOrAsksForTheBox() throws Exception {
        ExampleGame game = loggedInGame();
        View home = openHome();
        tap(home, "task_text");
        // getNextStartedActivity consumes the intent. That is why, after url_gold_center is
        // emptied, a null here means the second tap started nothing.
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://sdk.gameportal.example/appview/task/index", view.getDataString());

        server.game("1001").addProperty("url_gold_center", "");
        tap(home, "close");
        home = openHome();
        tap(home, "task_text");
        assertNull(shadowOf(game).getNextStartedActivity());
        // With an empty URL, the page asks to start the package named in the dialog instead.
        // Robolectric has no such package installed, so confirming only shows the install toast.
        assertEquals("此操作需要启动com.valnonor.box", text(dialogView(), "content"));
        tap(dialogView(), "sure");
        assertEquals("请先安装com.valnonor.box!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowTheAccountAndEachRowOpensItsPage() throws Exception {
        // The ANDROID_ID is written into Robolectric's secure settings before login, and the
        // settings page is expected to show it unchanged in imei_text.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        loggedInGame();
        tap(openHome(), "page_setting");
        View settings = window("imei_text");
        // The bound phone is shown masked: three leading and four trailing digits with ****
        // between them.
        assertEquals("138****5678", text(settings, "bind_status"));
        assertEquals("修改手机", text(settings, "bind_text"));
        assertEquals("已实名", text(settings, "bind_real"));
        assertEquals("9774d56d682e549c", text(settings, "imei_text"));

        // A verified account's real-name row takes no taps.
        assertFalse(find(settings, "real_re").isClickable());
        // The window count before any row is tapped. Each row's back button must remove exactly
        // the page it added.
        int before = windows().size();
        String[][] rows = {{"trumpet_re", "trumpet_list"}, {"password_re", "old_password"},
                {"phone_re", "yzm_et"}, {"charge_re", "charge_list"}};
        // Each pair names a row and a view found only on that row's page. The newest window is
        // taken as that page.
        for (String[] row : rows) {
            tap(settings, row[0]);
            View page = windows().get(windows().size() - 1);
            assertNotNull(row[0], find(page, row[1]));
            tap(page, "back");
            assertEquals(before, windows().size());
        }
    }
}
