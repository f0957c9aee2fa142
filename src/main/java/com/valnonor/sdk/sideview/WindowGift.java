/*
 * Builds the gift list view for the home page and pages through the server's gift list.
 * getInstance runs the constructor, which inflates the layout, wires the buttons and starts
 * loading page 1, then returns the static view. Scrolling to the bottom asks for the next page,
 * with at most one request every two seconds, until the server reports its last page. Each row's
 * button copies the code of a gift already claimed, or claims the gift; a successful claim clears
 * the list and loads it again from page 1.
 */
package com.valnonor.sdk.sideview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.GiftReceiveResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.ui.GiftDIalog;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包列表: the home page's gift panel. A claimed gift's button copies its code; another claims it.
 */
public class WindowGift implements View.OnClickListener {
    private Context mContext;
    /**
     * Static, so each getInstance call overwrites it and returns the view just built.
     */
    private static LinearLayout containerView;
    private TextView close;
    private ImageView back;
    private LayoutInflater inflater;
    private ListView gift_list;
    private ListAdapter adapter;
    private List<GiftResult.ListsBean> datas = new ArrayList<>();

    public static LinearLayout getInstance(Context mContext) {
        // The new object is not kept in a field; it stays reachable only through the listeners set
        // on its views.
        new WindowGift(mContext);
        return containerView;
    }

    WindowGift(Context context) {
        this.mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_gift"), null);
        close = containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
    }

    /**
     * pagecode is the page number the next request asks for; isOver becomes true once the last
     * page has arrived.
     */
    private int pagecode = 1;
    private boolean isOver = false;
    private void init() {
        gift_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "gift_list"));
        adapter = new ListAdapter();
        gift_list.setAdapter(adapter);
        gift_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // timestart begins at 0, so the first trigger always passes the two-second check.
            // After a load at t=10,000 ms, an idle stop at the last row at 11,500 ms is ignored,
            // because 1,500 is not above 2,000. isLastRow stays true, so the next idle stop after
            // 12,000 ms loads the next page.
            long timestart, timeend;
            boolean isLastRow = false;

            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                timeend = System.currentTimeMillis();
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && timeend - timestart > 2000) {
                    if (!isOver) {
                        // The page number moves ahead before the request is sent.
                        pagecode++;
                        getgiftdata();
                    } else {
                        Toast.makeText(mContext, "沒有更多数据", Toast.LENGTH_LONG).show();
                    }
                    // The flag is reset, so another load needs the last row to be reached again by
                    // scrolling.
                    isLastRow = false;
                    timestart = timeend;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The sum equals the total when the last item is on screen; the check against zero
                // keeps an empty list from counting as being at the end.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });
        // Loads page 1 right away, because pagecode starts at 1.
        getgiftdata();
    }

    @Override
    public void onClick(View view) {
        if (back.getId() == view.getId()) {
            WindowHomePage.remove();
        }
        if (close.getId() == view.getId()) {
            WindowHomePage.GoneViewshowFloat();
        }
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final GiftResult.ListsBean bean = datas.get(i);
            // A getstatus of "1" marks a gift this user has already claimed, and such a gift uses
            // the layout that shows its code.
            boolean received = bean.getGetstatus().equals("1");
            // Each row is inflated anew and never reused, so no row carries views or state from
            // another gift.
            view = ViewGroup.inflate(mContext, MResource.getIdByName(mContext, "layout", received ? "valnonor_item_gift" : "valnonor_item_gift1"), null);
            TextView title = view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_title"));
            title.setText(bean.getExcerpt());
            TextView name = view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_name"));
            name.setText(bean.getName());
            // The button exists in both layouts; its click handler below reads the gift's status
            // again when it is pressed.
            TextView fuzhi = view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_fuzhi"));
            if (received) {
                TextView number = view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_number"));
                number.setText(bean.getCode());
            } else {
                TextView receivedText = view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_received"));
                receivedText.setText("已有" + bean.getPart_num() + "人领取");
                TextView surplus = view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_surplus"));
                surplus.setText("剩余" + bean.getPercentage() + "%");
                ProgressBar jindu = view.findViewById(MResource.getIdByName(mContext, "id", "item_gift_jindu"));
                jindu.setProgress(Integer.parseInt(bean.getPercentage()) * 100);
                // A remaining share of "0" turns the button grey with 已抢完; pressing it then does
                // nothing.
                if (bean.getPercentage().equals("0")) {
                    fuzhi.setText("已抢完");
                    fuzhi.setTextColor(Color.parseColor("#9a9a9a"));
                    fuzhi.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "round_fuzhi_huise"));
                }
            }
            fuzhi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A claimed gift copies its code to the clipboard and shows its instructions.
                    // An unclaimed gift is claimed only while some are left.
                    if (bean.getGetstatus().equals("1")) {
                        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("simple text", bean.getCode()));
                        Toast.makeText(mContext, "复制成功，请尽早使用", Toast.LENGTH_LONG).show();
                        GiftDIalog dialog = new GiftDIalog(mContext);
                        dialog.settext(bean.getInstructions());
                        dialog.show();
                    } else if (!bean.getPercentage().equals("0")) {
                        receive(bean.getId());
                    }
                }
            });
            return view;
        }
    }

    public void getgiftdata() {
        new AsyncTask<Void, Void, GiftResult>() {
            @Override
            protected GiftResult doInBackground(Void... voids) {
                try {
                    // pagecode is read on the background thread when the task runs, and the type
                    // is always 1 here.
                    return GetDataImpl.getInstance(mContext).GetGiftDatas(pagecode + "", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GiftResult result) {
                // On a failed request the rows, the page number and the end flag all stay as they
                // were.
                if (result == null) {
                    return;
                }
                // A page with no gifts adds nothing but can still mark the end below.
                if (result.getLists() != null && result.getLists().size() != 0) {
                    datas.addAll(result.getLists());
                    adapter.notifyDataSetChanged();
                }
                // With a total of 3 pages, loading page 3 sets isOver, and the next trigger at the
                // bottom only shows the toast.
                if (result.getNow_page() == result.getTotal_page()) {
                    isOver = true;
                }
            }
        }.execute();
    }

    private void receive(final String id) {
        new AsyncTask<Void, Void, GiftReceiveResult>() {
            @Override
            protected GiftReceiveResult doInBackground(Void... voids) {
                try {
                    return GetDataImpl.getInstance(mContext).GetGiftReceive(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GiftReceiveResult result) {
                if (result == null) {
                    Toast.makeText(mContext, "领取失败,稍后再试", Toast.LENGTH_LONG).show();
                    return;
                }
                // A claim reloads from page 1 so the row shows its code, which the dialog shows too.
                if (result.getA().equals("1")) {
                    // The page number and end flag return to their start values, and the old rows
                    // are cleared at once, so rows from before the claim do not stay next to the
                    // reloaded ones.
                    pagecode = 1;
                    isOver = false;
                    datas.clear();
                    adapter.notifyDataSetChanged();
                    getgiftdata();
                    GiftDIalog dialog = new GiftDIalog(mContext);
                    dialog.settext(result.getC());
                    dialog.show();
                } else {
                    // On any answer other than "1", the server's message b is shown to the player.
                    Toast.makeText(mContext, result.getB() + "", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
