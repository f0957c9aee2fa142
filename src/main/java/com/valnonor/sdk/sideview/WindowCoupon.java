/*
 * Builds a coupon list panel as a LinearLayout for a host to place, loading coupons page by page
 * from GetDataImpl and letting the user claim each one. Construction inflates the layout, wires
 * the close and back controls and fetches the first page. A scroll listener asks for the next page
 * when the list comes to rest at its last row. Fetched items build up in datas, which ListAdapter
 * renders, and a claim updates the same item so its row stays marked. Close and back hand control
 * to WindowHomePage.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表
 */
public class WindowCoupon implements View.OnClickListener {
    private Context mContext;
    /**
     * Static, so each getInstance call replaces the previous instance along with its view.
     */
    private static WindowCoupon windowCoupon;
    private static LinearLayout containerView;
    private TextView close;
    private ImageView back;
    private LayoutInflater inflater;
    private ListView coupon_list;
    private ListAdapter adapter;
    /**
     * Holds every page fetched so far, in arrival order. The adapter reads it directly, so adding
     * to it must be followed by notifyDataSetChanged on the main thread.
     */
    private List<DealResult.ListsBean> datas = new ArrayList<>();

    /**
     * Both branches end by building a fresh instance, and its constructor stores its inflated
     * layout in containerView. That layout is what is returned, so callers get a new panel on
     * every call.
     */
    public static LinearLayout getInstance(Context mContext) {
        if (containerView == null) {
            windowCoupon = new WindowCoupon(mContext);
        } else {
            windowCoupon = null;
            containerView = null;
            windowCoupon = new WindowCoupon(mContext);
        }
        return containerView;
    }

    WindowCoupon(Context context) {
        this.mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the caller decides where the panel is attached.
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_coupon"), null);
        close = containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
    }

    /**
     * pagecode is the page the next fetch asks for, starting at 1. isOver becomes true once a
     * response reports that its current page equals the total, and from then on scrolling only
     * shows a toast.
     */
    private int pagecode = 1;
    private boolean isOver = false;
    private void init() {
        coupon_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "coupon_list"));
        adapter = new ListAdapter();
        coupon_list.setAdapter(adapter);
        coupon_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // timestart begins at 0, so the first idle stop at the last row always passes the 2000
            // ms check. After that, loads are at least 2 seconds apart.
            long timestart, timeend;
            boolean isLastRow = false;

            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                timeend = System.currentTimeMillis();
                double time = timeend - timestart;
                // A load needs both conditions: the last row was visible while scrolling, and the
                // list has come to rest.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (time > 2000) {
                        if (!isOver) {
                            // Advanced before fetching; getcoupondata steps it back if the request
                            // returns null.
                            pagecode++;
                            getcoupondata();
                        } else {
                            Toast.makeText(mContext, "沒有更多数据", Toast.LENGTH_LONG).show();
                        }
                        isLastRow = false;//不初始化会导致误加载数据
                        // Restarts the 2-second window only when a load or toast happened, so
                        // stops inside the window do not push the next load back.
                        timestart = timeend;
                    }
                }
            }


            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the final item is on screen, for example first 10, 5 visible, 15
                // total. An empty list never sets it, and once set it stays true until a load
                // resets it.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });
        // First page load, with pagecode still 1.
        getcoupondata();
    }


    @Override
    public void onClick(View view) {
        // Back and close are separate checks on the view id, and each only delegates to
        // WindowHomePage.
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call instead of reusing the passed view, so each
            // row's listener, label and tint start from the layout defaults.
            view = ViewGroup.inflate(mContext, MResource.getIdByName(mContext, "layout", "window_coupon_item"), null);
            TextView number = view.findViewById(MResource.getIdByName(mContext, "id", "coupon_number"));
            number.setText(datas.get(i).getCoupon_money() + "");
            TextView coupon_need = view.findViewById(MResource.getIdByName(mContext, "id", "coupon_need"));
            coupon_need.setText("充值满" + datas.get(i).getPay_money() + "元可用");


            SpannableString spannableString = new SpannableString(coupon_need.getText().toString());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
            // The red span starts at index 3, just after the three-character prefix, and runs for
            // the digits of the amount. For pay money 100 the text is 充值满100元可用, and characters 3
            // up to 6 (exclusive) are colored.
            spannableString.setSpan(foregroundColorSpan, 3, 3 + (datas.get(i).getPay_money() + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            coupon_need.setText(spannableString);

            TextView time = view.findViewById(MResource.getIdByName(mContext, "id", "time"));
            time.setText(datas.get(i).getTime());
            TextView sumbit = view.findViewById(MResource.getIdByName(mContext, "id", "sumbit"));
            sumbit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Util.Viewsetclickab(view);
                    // Getstatus 1 means the coupon is already claimed, so a tap on such a row does
                    // nothing more.
                    if (datas.get(i).getGetstatus() == 1) {
                        return;
                    }
                    sumbit(i, datas.get(i).getCid() + "", sumbit);
                }
            });
            // Only claimed rows are greyed and relabeled; other rows keep the layout's default
            // button.
            if (datas.get(i).getGetstatus() == 1) {
                sumbit.setText("已领取");
                sumbit.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#999999")));
            }
            return view;
        }


    }


    public void getcoupondata() {
        new AsyncTask<Void, Void, DealResult>() {
            @Override
            protected DealResult doInBackground(Void... voids) {
                // Reads pagecode when the task runs, so it asks for whatever page the scroll
                // listener last set.
                return GetDataImpl.getInstance(mContext).getdealdata(pagecode + "");
            }

            @Override
            protected void onPostExecute(DealResult result) {
                super.onPostExecute(result);
                // A failed request changes nothing, and its page is asked for again at the next
                // scroll.
                if (result == null) {
                    // Never drops below 1, so a failed first load retries page 1.
                    if (pagecode > 1) {
                        pagecode--;
                    }
                    return;
                }
                // A missing or empty list adds nothing, but the page check below still runs.
                if (result.getLists() != null && result.getLists().size() != 0) {
                    datas.addAll(result.getLists());
                    adapter.notifyDataSetChanged();
                }

                // Only exact equality ends paging; a response whose current page is past the total
                // does not set isOver.
                if (result.getNow_page() == result.getTotal_page()) {
                    isOver = true;
                }
            }
        }.execute();
    }

    private void sumbit(int i, String cid, TextView sumbit) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).receiveDjq(cid);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    // An empty response is reported as a failure without being parsed.
                    if(result.equals("")){
                        Toast.makeText(mContext, "领取失败,稍后再试", Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONObject data = new JSONObject(result);
                    // When a is 1, the item is marked claimed in datas, so a later getView also
                    // draws it grey, and the tapped button changes right away. The message in b is
                    // shown in either case.
                    if (data.getInt("a") == 1) {
                        datas.get(i).setGetstatus(1);
                        sumbit.setText("已领取");
                        sumbit.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#999999")));
                    }
                    Toast.makeText(mContext, data.getString("b"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "领取失败,稍后再试", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
