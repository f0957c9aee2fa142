/*
 * Shows the user's charge history as a list that loads page by page. Construction inflates the
 * layout, attaches the adapter and scroll listener, and fetches page 1. Each page fetched off the
 * UI thread is appended to datas, which ListAdapter reads directly. The scroll listener asks for
 * the next page once the user rests on the last row, and stops asking after the server's last
 * page.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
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

import com.valnonor.sdk.domain.ChargeRecordResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

class WindowChargeRecord implements View.OnClickListener {
    private Context mContext;
    /**
     * Static so getInstance can replace the previous panel; each call builds a fresh one with
     * pagecode reset to 1.
     */
    private static LinearLayout containerView;
    private static WindowChargeRecord windowChargeRecord;
    private TextView close;
    private ImageView back;
    private LayoutInflater inflater;
    private ListView charge_list;
    private ListAdapter adapter;
    private List<ChargeRecordResult.DataDTO.ListsDTO> datas = new ArrayList<>();
    /**
     * Page number to request next, starting at 1; the scroll listener raises it before each fetch.
     */
    private int pagecode = 1;
    /**
     * Set once the loaded page reaches total_page; after that, scrolling to the end only shows a
     * toast.
     */
    private boolean isOver = false;
    private LinearLayout sum_lin;

    WindowChargeRecord(Context mContext) {
        this.mContext = mContext;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_charge_record"), null);
        close = containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
    }
    public  static LinearLayout getInstance(Context context){
        if (containerView == null) {
            windowChargeRecord = new WindowChargeRecord(context);
        } else {
            windowChargeRecord = null;
            containerView = null;
            windowChargeRecord = new WindowChargeRecord(context);
        }
        return containerView;
    }

    private void getdata() {
        AsyncTask<Void, Void, ChargeRecordResult> task = new AsyncTask<Void, Void, ChargeRecordResult>() {
            @Override
            protected ChargeRecordResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).ChargeRecord("" + pagecode);
            }

            @Override
            protected void onPostExecute(ChargeRecordResult chargeRecordResult) {
                // A failed next page is asked for again at the next scroll.
                if ((chargeRecordResult == null || chargeRecordResult.getCode() != 1) && pagecode > 1) {
                    pagecode--;
                }
                if (chargeRecordResult != null) {
                    if (chargeRecordResult.getCode() == 1) {
                        datas.addAll(chargeRecordResult.getData().getLists());
                        adapter.notifyDataSetChanged();
                        // For example, with total_page = 3, loading page 3 sets isOver, so no page
                        // 4 is requested.
                        if (pagecode >= chargeRecordResult.getData().getTotal_page()) {
                            isOver = true;
                        }
                    }
                }
            }
        };
        task.execute();
    }

    private void init() {
        charge_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "charge_list"));
        adapter = new ListAdapter();
        charge_list.setAdapter(adapter);
        charge_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // timestart starts at 0, so the first end-of-list idle always passes the 2000 ms gap
            // check.
            boolean isLastRow = false;
            long timestart, timeend;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                timeend = System.currentTimeMillis();
                double timer = timeend - timestart;

                // Loads only when the last row has been reached, scrolling has stopped, and more
                // than 2 s have passed since the previous load. An idle 1.5 s after a load is
                // ignored and isLastRow stays set, so a later idle can still trigger the load.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && timer > 2000) {
                    // load the next page
                    if (!isOver) {
                        pagecode++;
                        getdata();
                    } else {
                        Toast.makeText(mContext, "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    timestart = timeend;
                    isLastRow = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Marks that the final row is on screen; the empty list is excluded so that no
                // load starts before page 1 arrives.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });
        getdata();
    }

    @Override
    public void onClick(View v) {
        if (back.getId() == v.getId()) {
            WindowHomePage.remove();
        }
        if (close.getId() == v.getId()) {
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

        /**
         * Reuses the row view when one is passed in, but looks up the three labels on every call
         * and fills them from datas at position i.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null)
                view = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "window_charge_record_item"), null);
            TextView time = view.findViewById(MResource.getIdByName(mContext, "id", "time"));
            TextView type = view.findViewById(MResource.getIdByName(mContext, "id", "type"));
            TextView money = view.findViewById(MResource.getIdByName(mContext, "id", "money"));
            time.setText(datas.get(i).getTime());
            type.setText(datas.get(i).getPaytype());
            money.setText(datas.get(i).getMoney());
            return view;
        }
    }
}
