/*
 * Drives the example game through the SDK's start and login against the test server. The first
 * test covers privacy consent: nothing reaches the game until the consent dialog is closed, a link
 * in its text opens the agreement page, and a second start after resetSdk adds no dialog. The
 * second test logs in as player1 and checks that a wrong password is refused with a toast. It then
 * logs player3 in with the game's frz flag set, and the real-name dialog refuses one ID number
 * before accepting another, which is then stored on the server.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnonor.sdk.example.ExampleGame;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.stub.PlatformServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The SDK start with privacy consent, and login with the real-name dialog. */
public class StartAndLoginTest extends SdkTest {

    @Test
    public void startAsksForConsentOnceAndLinksOpenTheAgreement() throws Exception {
        ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        // Passing nulls reads back the instance the game created, which keeps the game as its
        // activity.
        assertSame(game, ValnonorSDKManager.getInstance(null, null).activity);
        View privacy = dialogView();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The game's onSuccess, and so its login, waits for the consent dialog to close.
        assertTrue(ExampleGame.steps.isEmpty());

        TextView detailes = find(privacy, "detailes");
        ((Spanned) detailes.getText()).getSpans(95, 95, ClickableSpan.class)[0].onClick(detailes);
        Intent link = shadowOf(game).getNextStartedActivity();
        assertEquals(FloatWebActivity.class.getName(), link.getComponent().getClassName());
        // Robolectric only records the started intent, so the page is built from it by hand.
        FloatWebActivity web = Robolectric.buildActivity(FloatWebActivity.class, link).setup().get();
        assertEquals("Demo手游隐私政策", ((TextView) web.findViewById(id("title"))).getText().toString());
        assertEquals("http://sdk.vendor.example/sdkapicoupon/agreement/yinsi",
                shadowOf((android.webkit.WebView) web.findViewById(id("wv_content"))).getLastLoadedUrl());

        tap(privacy, "close");
        // Closing the dialog stores isprivacy as false in user_setting; the second start below
        // depends on this.
        assertFalse(game.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("isprivacy", true));
        assertEquals("SDK ready", ExampleGame.steps.get(0));
        assertEquals("1001", ValnonorSDKAppService.gameid);
        // Login follows "SDK ready" on its own, through the game's onSuccess.
        waitFor(() -> ExampleGame.steps.contains("login ok: player1"));

        // The next start of the game: no dialog, the SDK is ready at once.
        resetSdk();
        Robolectric.buildActivity(ExampleGame.class).setup();
        // Shown dialogs are counted over the whole test, so one means the second start added no
        // dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("SDK ready", ExampleGame.steps.get(0));
    }

    @Test
    public void loginRefusesAWrongPasswordAndAsksPlayer3ForRealName() throws Exception {
        loggedInGame();
        assertTrue(ValnonorSDKAppService.isLogin);
        assertEquals("player1_1", ValnonorSDKAppService.userinfo.trumpetusername);
        assertEquals("400-000-1234", ValnonorSDKAppService.service_tel);
        assertEquals(View.VISIBLE, floatButton().getVisibility());
        // Still only the consent dialog: player1 is not asked for a real name.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        final List<Boolean> heard = new ArrayList<>();
        ValnonorSDKManager sdk = ValnonorSDKManager.getInstance(null, null);
        // A refused login reaches the callback as false, together with a toast.
        sdk.login("player1", "654321", ok -> heard.add(ok));
        waitFor(() -> heard.size() == 1);
        assertFalse(heard.get(0));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        server.game("1001").addProperty("frz", "1"); // the real-name dialog can't be dismissed
        sdk.login("player3", "888888", ok -> heard.add(ok));
        waitFor(() -> heard.size() == 2);
        // The login already counts as a success while the real-name dialog is still open.
        assertTrue(heard.get(1));
        assertEquals("player3", ValnonorSDKAppService.userinfo.username);
        View identify = dialogView();
        assertEquals(View.GONE, find(identify, "btn_cancel").getVisibility());
        ((EditText) find(identify, "et_username")).setText("张三");
        ((EditText) find(identify, "et_identify")).setText("110105194912310021");
        tap(identify, "btn_in");
        // waitFor rather than an assert, because the answer arrives off the main thread.
        waitFor(() -> "身份证号码格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, (int) PlatformServer.num(server.user("player3"), "isreal"));

        ((EditText) find(identify, "et_identify")).setText("11010519491231002X");
        tap(identify, "btn_in");
        waitFor(() -> "认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, (int) PlatformServer.num(server.user("player3"), "isreal"));
        assertEquals("张三", PlatformServer.str(server.user("player3"), "realname"));
        // The SDK takes the real-name state from the server's answer after success.
        assertEquals(1, ValnonorSDKAppService.RealNameType);
    }
}
