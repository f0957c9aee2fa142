/*
 * Shows a paged list of gift entries fetched in the background and lets the user claim or copy
 * each one. Pull-to-refresh and a successful claim both clear the list and reload it from page 1.
 * Scrolling to the last row, stopping, and waiting more than two seconds since the previous scroll
 * load fetches the next page. The fields datas, pagecode, isOver and generation are shared between
 * the listeners and the load callbacks. The generation counter makes any load started before the
 * last reset discard its result.
 */
package com.valnonor.sdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnonor.sdk.domain.GiftReceiveResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends Fragment {
    private View fragmentview;
    private ListView gift_list;
    private GiftAdapter adapter;
    /**
     * The adapter reads this list directly, so each change to it is followed by
     * notifyDataSetChanged to keep the ListView from reading past a shrunk list.
     */
    private List<GiftResult.ListsBean> datas = new ArrayList<>();
    /**
     * Set when a loaded page reports now_page equal to total_page, and cleared on each reset.
     * While true, reaching the end shows a toast instead of loading.
     */
    private boolean isOver = false;
    /**
     * One-based number of the last page requested. It is raised before a scroll load and lowered
     * again if that load returns null.
     */
    private int pagecode = 1;
    /**
     * Raised each time the list starts again from page 1. A load started before that drops its
     * result, since its list has been cleared.
     */
    private int generation = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Time in milliseconds of the last scroll-triggered load. It starts at 0, so the first trigger
     * always passes the 2000 ms check.
     */
    private double timestart = 0;
    private double timeend = 0;

    public GiftFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragmentview = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_gift"),
                container, false);
        // init must run before getgift, because the load callback uses the adapter that init
        // creates.
        init();
        getgift();
        return fragmentview;
    }

    public void init() {
        gift_list = (ListView) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "gift_list"));
        //下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "swipeRefreshLayout"));
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            public void onRefresh(){
                // The reset order matters: clear the list, reset paging, bump generation so an
                // in-flight load is dropped, notify the adapter, then load page 1.
                datas.clear();
                isOver = false;
                pagecode = 1;
                generation++;
                adapter.notifyDataSetChanged();
                getgift();
                // The spinner is hidden right away, not when the new page arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The refresh listener above refers to this adapter, but only when it fires, so creating
        // the adapter after registering the listener works.
        adapter = new GiftAdapter();
        adapter.setOnItemFuZhiListener(new onItemFuZhiListener() {
            @Override
            public void onFuzhiClick(int position) {
                // Rows with getstatus "1" show a code, so tapping copies that code and shows the
                // entry's instructions in a dialog.
                if (datas.get(position).getGetstatus().equals("1")) {
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("simple text", datas.get(position).getCode()));
                    Toast.makeText(getActivity(), "复制成功，请尽早使用", Toast.LENGTH_LONG).show();
                    GiftDIalog dialog = new GiftDIalog(getActivity());
                    dialog.settext(datas.get(position).getInstructions());
                    dialog.show();
                } else {
                    // Rows whose percentage is "0" are drawn as exhausted by the adapter, and
                    // tapping them does nothing.
                    if (!datas.get(position).getPercentage().equals("0")) {
                        getReceive(datas.get(position).getId());
                    }
                }
            }
        });

        gift_list.setAdapter(adapter);
        gift_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Latched true once the last item becomes visible, and cleared only after an idle
            // trigger is handled.
            boolean isLastRow = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example, with the first visible item at 10, 5 items visible and 15 in total,
                // 10 + 5 equals 15, so the end of the list is showing.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount > 0) {
                    isLastRow = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                timeend = System.currentTimeMillis();
                double time = timeend - timestart;
                // If the stop comes 2000 ms or less after the last trigger, the whole block is
                // skipped and isLastRow stays true. For example, a trigger at 10000 followed by an
                // idle at 11500 gives 1500 and is ignored, but a later idle at 12500 loads the
                // next page.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && time > 2000) {
                    if (!isOver) {
                        pagecode++;
                        getgift();
                    } else {
                        Toast.makeText(getActivity(), "沒有更多数据", Toast.LENGTH_LONG).show();
                    }
                    isLastRow = false;
                    // timestart moves only when a trigger is handled, so ignored stops do not
                    // restart the two-second window.
                    timestart = timeend;
                }
            }
        });

    }


    /**
     * Fetches page pagecode and appends it. A failed request yields null and leaves the list and
     * isOver unchanged; its page is asked for again at the next scroll. isOver is set only when
     * now_page exactly equals total_page.
     */
    public void getgift() {
        // Captures the generation when the load starts, so the callback can tell whether a reset
        // happened meanwhile.
        final int loadGeneration = generation;
        new AsyncTask<Void, Void, GiftResult>() {
            @Override
            protected GiftResult doInBackground(Void... params) {
                try {
                    // The page number is sent as a decimal string. Any exception turns into a null
                    // result below.
                    return GetDataImpl.getInstance(getActivity()).GetGiftDatas(pagecode + "", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GiftResult result) {
                // A reset happened after this load started and the list was cleared, so adding
                // this page would mix it into the new list.
                if (loadGeneration != generation) {
                    return;
                }
                // Undoes the scroll increment. For example, if page 3 fails, pagecode goes back to
                // 2, and the next scroll asks for page 3 again. Page 1 is never lowered.
                if (result == null && pagecode > 1) {
                    pagecode--;
                }
                if (result != null) {
                    datas.addAll(result.getLists());
                    adapter.notifyDataSetChanged();
                    // This is exact equality, so a response whose now_page is past total_page
                    // never sets isOver.
                    if (result.getNow_page() == result.getTotal_page()) {
                        isOver = true;
                    }
                }
            }
        }.execute();
    }


    /**
     * Sends a claim request for the gift id. A result whose getA is "1" reloads the whole list
     * from page 1 so the row can show its new state. Any other result shows getB as a toast, and a
     * null result shows a failure toast.
     */
    public void getReceive(final String id) {
        new AsyncTask<Void, Void, GiftReceiveResult>() {
            @Override
            protected GiftReceiveResult doInBackground(Void... params) {
                try {
                    return GetDataImpl.getInstance(getActivity()).GetGiftReceive(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GiftReceiveResult result) {
                super.onPostExecute(result);
                if (result == null) {
                    Toast.makeText(getActivity(), "领取失败,稍后再试", Toast.LENGTH_LONG).show();
                    return;
                }
                if(result.getA().equals("1")){
                    pagecode=1;
                    isOver = false;
                    datas.clear();
                    // Makes any page load still running drop its result, because the list it was
                    // loading into has just been cleared.
                    generation++;
                    adapter.notifyDataSetChanged();
                    getgift();
                }else {
                    Toast.makeText(getActivity(),result.getB().toString(),Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }


    /**
     * Builds each row straight from datas. convertView is ignored, so every call inflates a new
     * row.
     */
    class GiftAdapter extends BaseAdapter {
        private onItemFuZhiListener mOnItemFuZhiListener;

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;

            // Status "1" uses the layout that shows the code. Any other status uses the layout
            // with the claimed count, the remaining percentage and a progress bar.
            if (datas.get(position).getGetstatus().equals("1")) {
                view = View.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "valnonor_item_gift"), null);
                TextView item_gift_title = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_title"));
                item_gift_title.setText(datas.get(position).getExcerpt());
                TextView item_gift_number = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_number"));
                item_gift_number.setText(datas.get(position).getCode());
                TextView item_gift_name = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_name"));
                item_gift_name.setText(datas.get(position).getName());
            } else {
                view = View.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "valnonor_item_gift1"), null);
                TextView item_gift_title = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_title"));
                item_gift_title.setText(datas.get(position).getExcerpt());
                TextView item_gift_name = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_name"));
                item_gift_name.setText(datas.get(position).getName());
                TextView item_gift_received = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_received"));
                item_gift_received.setText("已有" + datas.get(position).getPart_num() + "人领取");
                TextView item_gift_surplus = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_surplus"));
                // Percentage must be a decimal integer string, because parseInt throws on anything
                // else.
                int jindu = Integer.parseInt(datas.get(position).getPercentage());
                item_gift_surplus.setText("剩余" + datas.get(position).getPercentage() + "%");
                ProgressBar valnonor_progressbar = (ProgressBar) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_jindu"));
                // Sets the progress to the percentage multiplied by 100; for example, 45 gives
                // 4500.
                valnonor_progressbar.setProgress((jindu * 10000) / 100);
                // Exhausted rows get their button relabelled and greyed out. The tap handler also
                // ignores them.
                if (datas.get(position).getPercentage().equals("0")) {
                    TextView item_gift_fuzhi = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_fuzhi"));
                    item_gift_fuzhi.setText("已抢完");
                    item_gift_fuzhi.setTextColor(Color.parseColor("#9a9a9a"));
                    item_gift_fuzhi.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_fuzhi_huise"));
                }
            }

            // Both layouts must contain item_gift_fuzhi, since it is looked up again here for
            // either kind of row.
            TextView item_gift_fuzhi = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_fuzhi"));
            // The click reports the position captured when this row was built, so it indexes datas
            // as it was at that time.
            item_gift_fuzhi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //onItemFuZhiListener为接口
                    mOnItemFuZhiListener.onFuzhiClick(position);

                }
            });
            return view;
        }

        public void setOnItemFuZhiListener(onItemFuZhiListener mOnItemFuZhiListener) {
            this.mOnItemFuZhiListener = mOnItemFuZhiListener;
        }
    }

    /**
     * Callback for a tap on a row's button, given the row's index in datas.
     */
    public interface onItemFuZhiListener {
        void onFuzhiClick(int position);

    }
}
