/*
 * Robolectric tests for the user-centre fragments that a game hosts in its own container, and for
 * the SDK's small views and dialogs. Fragments are put in place with host(), and their lists are
 * read through their adapters. Scrolls and pulls are simulated by calling the listeners that
 * AbsListView and SwipeRefreshLayout keep in private fields, read by reflection. failOnce and hold
 * on the fake server's paths create lost, late and stale pages, and afterGuard waits out the
 * lists' two-second paging guard between pages. The game field is set by each test's login before
 * host() or clip() is used.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.example.ExampleGame;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.ActivityItemView;
import com.valnonor.sdk.ui.DjqRecordFragment;
import com.valnonor.sdk.ui.Gift1fragment;
import com.valnonor.sdk.ui.Gift2Fragment;
import com.valnonor.sdk.ui.Gift3Fragment;
import com.valnonor.sdk.ui.GiftDIalog;
import com.valnonor.sdk.ui.GiftFragment;
import com.valnonor.sdk.ui.MessageFragment;
import com.valnonor.sdk.ui.PermissionDialog;
import com.valnonor.sdk.ui.ServerFragment;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.view.OrderDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The user-centre pages a game hosts in its own screen, and the SDK's small views. */
public class FragmentsTest extends SdkTest {
    /**
     * Request paths, used to fail or hold one list's requests without touching the others.
     */
    private static final String GIFTS = "/sdkapicoupon/Gift/lists";
    private static final String MY_GIFTS = "/sdkapicoupon/Gift/mylists";
    private static final String VOUCHERS = "/sdkapicoupon/Coupon/lists";
    private static final String SERVERS = "/sdkapicoupon/Server/lists";
    private ExampleGame game;

    /** The fragment in the game's container, as showWelfare() puts its page there. */
    private View host(Fragment f) {
        // commitNow runs the replace at once, so the fragment's view exists on return. Each call
        // replaces the fragment hosted before it.
        game.getSupportFragmentManager().beginTransaction().replace(ExampleGame.CONTAINER_ID, f).commitNow();
        return f.getView();
    }

    private static ListView list(View root, String name, int rows) throws Exception {
        ListView lv = find(root, name);
        // Waits on the adapter's count, which follows the loaded data. The ListView's own
        // getCount, checked elsewhere, shows whether the list itself has been told of a change.
        waitFor(() -> lv.getAdapter().getCount() == rows);
        return lv;
    }

    /** A fresh row of the list's adapter: the view the list shows at that position. */
    private static View row(ListView lv, int i) {
        // Passing no convertView builds a new view for any position, visible or not, and no layout
        // is needed. A view built earlier changes only if the adapter's own code updates it.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View root, String name) {
        return ((TextView) find(root, name)).getText().toString();
    }

    private String clip() {
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static Object field(Class<?> type, Object o, String name) throws Exception {
        // getDeclaredField looks only at the given class, so type must be the class that declares
        // the field, not a subclass.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The player scrolls the list to its last row and lets go. */
    private static void scrollToEnd(ListView lv) throws Exception {
        // The scroll listener is private to AbsListView. Reporting first 0 and visible n of n
        // marks the last row as reached; the idle after the stop lets any posted work run.
        AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) field(AbsListView.class, lv, "mOnScrollListener");
        int n = lv.getAdapter().getCount();
        l.onScroll(lv, 0, n, n);
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player pulls the list down. */
    private static void pull(View root) throws Exception {
        // Calls the refresh listener directly, with no gesture or spinner; the reload is awaited
        // by the caller.
        SwipeRefreshLayout s = find(root, "swipeRefreshLayout");
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, s, "mListener")).onRefresh();
    }

    /** Adds a gift to the server's game, claimed by player1 when code is set. */
    private void addGift(String id, int charge, String freeCode, String code) {
        // id doubles as the name. A null freeCode gives an empty codes array and a null code an
        // empty claimed map: addGift("m1", 0, null, "MY-1") stores
        // {"id":"m1","name":"m1","charge":0,"codes":[],"claimed":{"player1":"MY-1"}}.
        server.game("1001").getAsJsonArray("gifts").add(JsonParser.parseString("{\"id\":\"" + id + "\",\"name\":\"" + id
                + "\",\"charge\":" + charge + ",\"codes\":[" + (freeCode == null ? "" : "\"" + freeCode + "\"") + "],\"claimed\":{"
                + (code == null ? "" : "\"player1\":\"" + code + "\"") + "}}"));
    }

    /** Lets the lists' two-second paging guard pass, and the answers that came meanwhile arrive. */
    private static void afterGuard() throws Exception {
        // Sleeps 2100 ms of real time, 100 ms past the guard, then idles the main looper so that
        // answers posted during the wait are delivered.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialog() {
        // Decor view of the newest dialog Robolectric has seen, whether or not it is still
        // showing.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void welfareTabs() throws Exception {
        game = loggedInGame();
        game.showWelfare();
        // Gives the welfare fragment and its pager 100 ms of looper time to attach their child
        // pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Fragment welfare = game.getSupportFragmentManager().findFragmentById(ExampleGame.CONTAINER_ID);
        View root = welfare.getView();
        List<Fragment> pages = welfare.getChildFragmentManager().getFragments();
        assertEquals(3, pages.size());
        ListView gifts = list(pages.get(0).getView(), "gift1_list", 3);
        assertEquals("新手礼包", text(row(gifts, 0), "gift_name"));
        tap(row(gifts, 0), "button");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GiftDIalog);
        assertEquals("使用说明:NEW-0002", text(dialog(), "dialog_text"));

        // the charge gifts: 456 charged, enough for 100 and not for 1000
        tap(root, "djq_text");
        assertEquals(1, ((ViewPager) find(root, "wel_viewpager")).getCurrentItem());
        assertEquals(View.VISIBLE, find(root, "view2").getVisibility());
        // The player has charged 456, so the 1000 gift only toasts while the 100 gift gives its
        // code.
        ListView charge = list(pages.get(1).getView(), "list", 2);
        assertEquals("累积充值满1000可领取", text(row(charge, 1), "gift_moeny"));
        tap(row(charge, 1), "button");
        waitFor(() -> "累计充值满1000元可领取".equals(ShadowToast.getTextOfLatestToast()));
        tap(row(charge, 0), "button");
        waitFor(() -> text(dialog(), "dialog_text").equals("使用说明:PAY100-01"));

        // my gifts over two pages: leaving the tab and coming back starts again from page 1
        for (int i = 1; i <= 3; i++) {
            addGift("m" + i, 0, null, "MY-" + i);
        }
        tap(root, "gifttop3");
        ListView mine = list(pages.get(2).getView(), "list", 4);
        assertEquals("PAY100-01", text(row(mine, 1), "gift_code"));
        tap(row(mine, 1), "button");
        assertEquals("PAY100-01", clip());
        assertEquals("复制成功,请尽快使用", ShadowToast.getTextOfLatestToast());
        // a page lost on the way is asked for again; coming back, the list is told at once that
        // its rows are gone
        failOnce(MY_GIFTS);
        scrollToEnd(mine);
        afterGuard();
        scrollToEnd(mine);
        list(pages.get(2).getView(), "list", 5);
        tap(root, "djq_text");
        // The reload is held so the check can show that the ListView is emptied on returning to
        // the tab, before page 1 comes back.
        CountDownLatch reload = hold(MY_GIFTS);
        tap(root, "gifttop3");
        assertEquals(0, mine.getCount());
        reload.countDown();
        list(pages.get(2).getView(), "list", 4);
        assertEquals("NEW-0002", text(row(mine, 0), "gift_code"));
        afterGuard();
        scrollToEnd(mine);
        list(pages.get(2).getView(), "list", 5);
        assertEquals("MY-3", text(row(mine, 4), "gift_code"));

        // shown by the pager before its view is built: page 1 once
        Gift3Fragment shown = new Gift3Fragment();
        shown.setUserVisibleHint(true);
        ListView first = list(host(shown), "list", 4);
        settle();
        assertEquals(4, first.getAdapter().getCount());
    }

    /** The code the server gave player1 for the game's gift at that index, null for none. */
    private String claimed(int gift) {
        // JsonObject.get gives null when player1 has no entry, so an unclaimed gift yields null.
        com.google.gson.JsonElement code = server.game("1001").getAsJsonArray("gifts").get(gift).getAsJsonObject()
                .getAsJsonObject("claimed").get("player1");
        return code == null ? null : code.getAsString();
    }

    @Test
    public void giftList() throws Exception {
        game = loggedInGame();
        // Two free gifts bring the list to five: four on page 1, one on page 2.
        addGift("g6", 0, "WEEK-01", null);
        addGift("g7", 0, "MONTH-01", null);
        View page = host(new GiftFragment());
        ListView gifts = list(page, "gift_list", 4);
        // The first gift's remaining share is shown as 75%.
        assertEquals("剩余75%", text(row(gifts, 0), "item_gift_surplus"));
        // none left: the button says so and asks nothing
        View gone = row(gifts, 2);
        assertEquals("已抢完", text(gone, "item_gift_fuzhi"));
        tap(gone, "item_gift_fuzhi");
        // a claim that gets no answer says so
        failOnce("/sdkapicoupon/Gift/receive");
        tap(row(gifts, 0), "item_gift_fuzhi");
        waitFor(() -> "领取失败,稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        tap(row(gifts, 0), "item_gift_fuzhi");
        waitFor(() -> gifts.getAdapter().getCount() == 4 && find(row(gifts, 0), "item_gift_number") != null);
        View claimed = row(gifts, 0);
        assertEquals("NEW-0002", text(claimed, "item_gift_number"));
        assertEquals("NEW-0002", claimed(0));
        // The sold-out gift's tap left no claim for player1.
        assertNull(claimed(2));
        tap(claimed, "item_gift_fuzhi");
        assertEquals("NEW-0002", clip());
        assertEquals("复制成功，请尽早使用", ShadowToast.getTextOfLatestToast());
        assertEquals("使用说明:进入游戏-设置-兑换码输入使用", text(dialog(), "dialog_text"));

        // a claim on page 2 reloads page 1 (the list told at once), and paging reaches its code row
        // again; a page lost on the way is asked for again
        failOnce(GIFTS);
        scrollToEnd(gifts);
        afterGuard();
        scrollToEnd(gifts);
        list(page, "gift_list", 5);
        // The reload of page 1 that follows a claim on row 4 is held, so the emptied list can be
        // checked before it returns.
        CountDownLatch reload = hold(GIFTS);
        tap(row(gifts, 4), "item_gift_fuzhi");
        waitFor(() -> gifts.getAdapter().getCount() == 0);
        assertEquals(0, gifts.getCount());
        reload.countDown();
        list(page, "gift_list", 4);
        afterGuard();
        scrollToEnd(gifts);
        waitFor(() -> gifts.getAdapter().getCount() == 5 && find(row(gifts, 4), "item_gift_number") != null);
        // Row 4 is g7, whose free code MONTH-01 is now shown as the player's claimed code.
        assertEquals("MONTH-01", text(row(gifts, 4), "item_gift_number"));
    }

    @Test
    public void vouchers() throws Exception {
        game = loggedInGame();
        View page = host(new DjqRecordFragment());
        ListView djq = list(page, "djq_list", 4);
        View c1 = row(djq, 0);
        assertEquals("适用范围:《Demo手游》可用", text(c1, "need_game"));
        assertEquals("已领取", text(c1, "sumbit"));
        // The already claimed c1 is answered with a toast, and its label does not change.
        tap(c1, "sumbit");
        waitFor(() -> "已领取过该代金券".equals(ShadowToast.getTextOfLatestToast()));
        View c2 = row(djq, 1);
        assertEquals("领取", text(c2, "sumbit"));
        tap(c2, "sumbit");
        waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // The view built before the claim and a freshly built row both read 已领取, and the player
        // now holds two coupons on the server.
        assertEquals("已领取", text(c2, "sumbit"));
        assertEquals("已领取", text(row(djq, 1), "sumbit"));
        assertEquals(2, server.user("player1").getAsJsonArray("coupons").size());
        // After a pull the four rows come back, with c2 still claimed.
        pull(page);
        waitFor(() -> djq.getAdapter().getCount() == 4 && text(row(djq, 1), "sumbit").equals("已领取"));
    }

    @Test
    public void serverOpenings() throws Exception {
        game = loggedInGame();
        View page = host(new ServerFragment());
        ListView servers = list(page, "sever_list", 4);
        assertEquals("双线1服", text(row(servers, 0), "item_server_number"));
        assertEquals("04-01", text(row(servers, 0), "item_time_day"));
        scrollToEnd(servers);
        // Six servers plus a trailing end-marker row make 7. The marker hides its line and divider
        // views.
        waitFor(() -> servers.getAdapter().getCount() == 7);
        assertEquals("双线6服", text(row(servers, 5), "item_server_number"));
        View marker = row(servers, 6);
        assertEquals(View.GONE, find(marker, "item_server_li1").getVisibility());
        assertEquals(View.GONE, find(marker, "item_server_xian").getVisibility());
        scrollToEnd(servers);
        assertEquals("沒有更多数据", ShadowToast.getTextOfLatestToast());
        // The other tab reloads from its own first page, which starts at 双线7服.
        tap(page, "soon_text");
        waitFor(() -> servers.getAdapter().getCount() == 4);
        assertEquals("双线7服", text(row(servers, 0), "item_server_number"));
    }

    @Test
    public void smallViews() throws Exception {
        game = loggedInGame();
        View message = host(new MessageFragment());
        // With no messages the fragment's first child reads 暂无消息.
        assertEquals("暂无消息", ((TextView) ((ViewGroup) message).getChildAt(0)).getText().toString());

        // a news row opens its page
        List<MainfragmentResult.CBean.NewsBean> news = GetDataImpl.getInstance(game).GetMainDatas().getC().getNews();
        List<View> rows = new ActivityItemView(game, news).getViews();
        assertEquals("五一充值返利", text(rows.get(1), "content"));
        rows.get(1).performClick();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(FloatWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://sdk.gameportal.example/appview/news/2", opened.getStringExtra("url"));
        assertEquals("活动", opened.getStringExtra("title"));

        PermissionDialog permission = new PermissionDialog(game);
        // The dialog has no view until show() builds it.
        assertNull(permission.getView());
        permission.show();
        assertEquals("权限申请", ((TextView) ((ViewGroup) permission.getView()).getChildAt(0)).getText().toString());

        // the loading dialog animates while shown
        DialogUtil.showDialog(game, "正在充值中...");
        Dialog load = ShadowDialog.getLatestDialog();
        AnimationDrawable anim = (AnimationDrawable) find(load.getWindow().getDecorView(), "image").getBackground();
        // The animation is checked only after the looper has run the work posted by show.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(anim.isRunning());
        DialogUtil.dismissDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(load.isShowing());
        assertFalse(anim.isRunning());

        // the order dialog closes only by its two answers
        List<String> answers = new ArrayList<>();
        // Each callback records its name, so the list shows which answers were given and in what
        // order.
        OrderDialog order = new OrderDialog(game, new OrderDialog.OnClick() {
            @Override
            public void onSuccess() {
                answers.add("success");
            }

            @Override
            public void onFail() {
                answers.add("fail");
            }
        });
        order.show();
        // Back is ignored, so the dialog stays open until tv_fail calls onFail once and dismisses
        // it.
        order.onBackPressed();
        assertTrue(order.isShowing());
        tap(order.getWindow().getDecorView(), "tv_fail");
        assertEquals("[fail]", answers.toString());
        assertFalse(order.isShowing());

        GiftDIalog gift = new GiftDIalog(game);
        // settext's text is shown after the 使用说明: prefix.
        gift.settext("输入兑换码");
        gift.show();
        assertEquals("使用说明:输入兑换码", text(dialog(), "dialog_text"));
        tap(dialog(), "dialog_sure");
        assertFalse(gift.isShowing());
    }

    @Test
    public void listEndsAndRefresh() throws Exception {
        game = loggedInGame();
        // the vouchers: paging stops at the last page; a pull starts over and pages again
        View djqPage = host(new DjqRecordFragment());
        ListView djq = list(djqPage, "djq_list", 4);
        // a page lost on the way is asked for again
        failOnce(VOUCHERS);
        scrollToEnd(djq);
        settle();
        scrollToEnd(djq);
        waitFor(() -> djq.getAdapter().getCount() == 6);
        scrollToEnd(djq);
        assertEquals("沒有更多数据", ShadowToast.getTextOfLatestToast());
        pull(djqPage);
        list(djqPage, "djq_list", 4);
        // a page that comes after a pull is dropped
        CountDownLatch page2 = hold(VOUCHERS);
        scrollToEnd(djq);
        pull(djqPage);
        page2.countDown();
        list(djqPage, "djq_list", 4);
        settle();
        assertEquals(4, djq.getAdapter().getCount());
        scrollToEnd(djq);
        waitFor(() -> djq.getAdapter().getCount() == 6);
        assertEquals("c6", ((DealResult.ListsBean) djq.getAdapter().getItem(5)).getCid());

        // the server list: one end marker, always last, gone with a pull
        View serverPage = host(new ServerFragment());
        ListView servers = list(serverPage, "sever_list", 4);
        // the other tab is tapped while the next page is coming: that page is dropped
        CountDownLatch serverPage2 = hold(SERVERS);
        scrollToEnd(servers);
        tap(serverPage, "soon_text");
        assertEquals(0, servers.getCount());
        serverPage2.countDown();
        waitFor(() -> servers.getAdapter().getCount() == 4 && text(row(servers, 0), "item_server_number").equals("双线7服"));
        settle();
        assertEquals(4, servers.getAdapter().getCount());
        // a page lost on the way is asked for again
        failOnce(SERVERS);
        scrollToEnd(servers);
        settle();
        scrollToEnd(servers);
        waitFor(() -> servers.getAdapter().getCount() == 6);
        pull(serverPage);
        waitFor(() -> servers.getAdapter().getCount() == 4);
        // After a pull the four rows have no marker, since row 3 shows its line; the next page
        // ends with the marker at row 5.
        assertEquals(View.VISIBLE, find(row(servers, 3), "item_server_li1").getVisibility());
        scrollToEnd(servers);
        waitFor(() -> servers.getAdapter().getCount() == 6);
        assertEquals("双线11服", text(row(servers, 4), "item_server_number"));
        assertEquals(View.GONE, find(row(servers, 5), "item_server_li1").getVisibility());

        // the welfare gifts, five of each kind: a claim on page 2 reloads page 1 (the list told at
        // once), and paging reaches page 2 again
        addGift("g6", 0, "WEEK-01", null);
        addGift("g7", 0, "MONTH-01", null);
        for (int i = 1; i <= 3; i++) {
            addGift("p" + i, 100, "PAY-" + i, null);
        }
        String[] lists = {"gift1_list", "list"};
        String[] paths = {GIFTS, "/sdkapicoupon/Gift/paylists"};
        Fragment[] pages = {new Gift1fragment(), new Gift2Fragment()};
        for (int i = 0; i < 2; i++) {
            View page = host(pages[i]);
            ListView gifts = list(page, lists[i], 4);
            scrollToEnd(gifts);
            list(page, lists[i], 5);
            CountDownLatch reload = hold(paths[i]);
            // A claim on row 4 opens the gift dialog and empties the list while the reload is
            // held.
            tap(row(gifts, 4), "button");
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof GiftDIalog && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, gifts.getCount());
            reload.countDown();
            list(page, lists[i], 4);
            afterGuard();
            scrollToEnd(gifts);
            list(page, lists[i], 5);
            // Dismissed so that the next pass's wait needs its own showing gift dialog rather than
            // this one.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }
}
