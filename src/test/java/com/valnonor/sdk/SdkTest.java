package com.valnonor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.valnonor.sdk.domain.DeviceMsg;
import com.valnonor.sdk.domain.UserInfo;
import com.valnonor.sdk.example.ExampleGame;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.stub.PlatformServer;
import com.valnonor.sdk.util.MResource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base of the SDK's tests: a fresh server replacement and a fresh SDK state for each test, the
 * example game as host, and taps on the real views found by name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected PlatformServer server;

    @Before
    public void startServer() throws Exception {
        resetSdk();
        server = PlatformServer.start(Integer.getInteger("test.proxy.port", 18089));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Statics outlive a test in Robolectric's class loader: start each test as a new process. */
    static void resetSdk() throws Exception {
        setStatic(ValnonorSDKManager.class, "instance", null);
        setStatic(FloatViewImpl.class, "floatView", null);
        FloatViewImpl.logoutlistener = null;
        for (Field f : ValnonorSDKAppService.class.getFields()) {
            Class<?> t = f.getType();
            Object zero = null;
            if (t == boolean.class) {
                zero = false;
            } else if (t == int.class) {
                zero = 0;
            } else if (t == double.class) {
                zero = 0.0;
            }
            f.set(null, zero);
        }
        ValnonorSDKAppService.userinfo = new UserInfo();
        ValnonorSDKAppService.dm = new DeviceMsg();
        ValnonorSDKAppService.isopenfloat = true;
        ExampleGame.steps.clear();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds (the SDK's requests run on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Lets a request that shows nothing finish. */
    protected static void settle() throws Exception {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's answer on that path (e.g. "/sdkapicoupon/Gift/lists"). */
    @SuppressWarnings("unchecked")
    private PlatformServer.Route route(String path) throws Exception {
        Field f = PlatformServer.class.getDeclaredField("routes");
        f.setAccessible(true);
        return ((Map<String, PlatformServer.Route>) f.get(server)).get(path);
    }

    /** The server answers the next request on that path with first, and later ones as before. */
    protected void once(String path, PlatformServer.Route first) throws Exception {
        PlatformServer.Route real = route(path);
        boolean[] used = {false};
        server.route(path, req -> {
            if (used[0]) {
                return real.handle(req);
            }
            used[0] = true;
            return first.handle(req);
        });
    }

    /** The next request on that path fails, as a lost connection reads to the SDK. */
    protected void failOnce(String path) throws Exception {
        once(path, req -> {
            throw new IllegalStateException("connection lost");
        });
    }

    /** The next request on that path stays in flight until the returned latch opens. */
    protected CountDownLatch hold(String path) throws Exception {
        PlatformServer.Route real = route(path);
        CountDownLatch open = new CountDownLatch(1);
        once(path, req -> {
            try {
                open.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return real.handle(req);
        });
        return open;
    }

    /** The example game, started and logged in as the data file's first user. */
    protected ExampleGame loggedInGame() throws Exception {
        ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "close");
        waitFor(() -> ExampleGame.steps.contains("login ok: player1"));
        return game;
    }

    protected static int id(String name) {
        return MResource.getIdByName(RuntimeEnvironment.getApplication(), "id", name);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, String name) {
        return (T) root.findViewById(id(name));
    }

    protected static void tap(View root, String name) {
        View v = find(root, name);
        if (v == null) {
            throw new AssertionError("no view " + name);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window views that the SDK added to the WindowManager (float button, panels), newest last. */
    protected static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(instance));
    }

    /** The newest window holding a view of that name. */
    protected static View window(String name) throws Exception {
        List<View> all = windows();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (find(all.get(i), name) != null) {
                return all.get(i);
            }
        }
        return null;
    }

    /** The float button: the small window that reads "菜单". */
    protected static View floatButton() throws Exception {
        for (View v : windows()) {
            if (v instanceof android.widget.TextView && "菜单".contentEquals(((android.widget.TextView) v).getText())) {
                return v;
            }
        }
        return null;
    }

    protected static View dialogView() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.getWindow().getDecorView();
    }
}
