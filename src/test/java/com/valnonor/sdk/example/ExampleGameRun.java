package com.valnonor.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the example game as a player would: the privacy dialog accepted by a tap, the SDK ready, the
 * login, the float button, and the home page after a tap on it. Prints each step.
 * README: mvn -B test -Dtest=ExampleGameRun [-Dexample.password=wrong]
 */
public class ExampleGameRun extends SdkTest {
    @Test
    public void runsTheGame() throws Exception {
        Robolectric.buildActivity(ExampleGame.class).setup().get();
        View privacy = dialogView();
        ExampleGame.step("privacy dialog shown: " + (privacy != null && find(privacy, "detailes") != null));
        tap(privacy, "close");
        waitFor(() -> ExampleGame.steps.size() >= 3);
        if (ExampleGame.steps.contains("login refused")) {
            ExampleGame.step("refusal: " + ShadowToast.getTextOfLatestToast());
            assertTrue(!ExampleGame.password.equals("123456"));
            return;
        }
        View floatButton = floatButton();
        ExampleGame.step("float button shown: " + (floatButton.getVisibility() == View.VISIBLE));
        floatButton.performClick();
        waitFor(() -> window("user_name") != null);
        View home = window("user_name");
        for (String name : new String[]{"user_name", "user_ptb", "user_djq"}) {
            ExampleGame.step("home page: " + ((TextView) find(home, name)).getText());
        }
        assertEquals("平台币: 500", ((TextView) find(home, "user_ptb")).getText().toString());
    }
}
