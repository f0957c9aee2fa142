/*
 * Shows a paged list of gift packs fetched in the background, each row with a claim button.
 * onCreateView builds the list and loads page 1. Stopping a scroll on the last row, more than two
 * seconds after the previous trigger, asks for the next page until a response reports the last
 * page. A successful claim empties the list, reloads from page 1 and opens a dialog with the
 * returned text. The list callbacks and onPostExecute share datas, pagecode, isOver and
 * generation, and the background step reads pagecode when it runs.
 */
package com.valnonor.sdk.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valnonor.sdk.domain.GiftReceiveResult;
import com.valnonor.sdk.domain.PayGiftResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Gift2Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Gift2Fragment extends Fragment {

    private ListView listView;
    private View view;
    private ListAdapter adapter;
    /**
     * Backs the adapter directly, and pages are appended in arrival order.
     */
    private List<PayGiftResult.ListsBean> datas = new ArrayList<>();
    /**
     * Number of the page most recently requested. It is raised before each next-page load and
     * lowered again if that load returns null.
     */
    private int pagecode = 1;
    /**
     * Set once a response's current page equals its total page. After that, scrolling to the end
     * shows a toast instead of loading.
     */
    private boolean isOver = false;
    /**
     * Raised each time the list starts again from page 1. A load started before that drops its
     * result, since its list has been cleared.
     */
    private int generation = 0;
    /**
     * Millisecond timestamps for the scroll throttle. Since timestart starts at 0, the first
     * trigger always passes the two-second check.
     */
    private long timeend = 0;
    private long timestart = 0;

    public Gift2Fragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment; the parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Gift2Fragment.
     */
    public static Gift2Fragment newInstance(String param1, String param2) {
        Gift2Fragment fragment = new Gift2Fragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_gift2"), container, false);
        // initview must run first, because the load's result goes into the adapter it creates.
        initview();
        getgift();
        return view;
    }

    /**
     * Wires the row button to a claim for that row's ID and adds the scroll listener that drives
     * paging.
     */
    public void initview() {
        listView = (ListView) view.findViewById(MResource.getIdByName(getActivity(), "id", "list"));
        adapter = new ListAdapter();
        adapter.setclickbutton(new Clickbutton() {
            @Override
            public void down(View view, int position) {
                // Position indexes datas, the same list the adapter shows, so it names the tapped
                // row's gift.
                getReceive(datas.get(position).getID());
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll when the last row is visible, and cleared only after a trigger
            // fires.
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                timeend = System.currentTimeMillis();
                double time = timeend - timestart;
                // Example: a trigger at 10000 ms stores timestart = 10000, so an idle state at
                // 11500 ms (1500 ms later) is ignored. isLastRow then stays true for a later idle
                // state.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && time > 2000) {
                    if (!isOver) {
                        // Raised before the call so the background step requests the new page.
                        pagecode++;
                        getgift();
                    } else {
                        Toast.makeText(getActivity(), "沒有更多数据", Toast.LENGTH_LONG).show();
                    }
                    isLastRow = false;
                    // The clock restarts only when the block runs, so ignored idle states don't
                    // postpone the next trigger.
                    timestart = timeend;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 5, 6 visible, total 11 gives 5 + 6 = 11, so the last row
                // is on screen. The total > 0 check keeps an empty list from counting.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });
    }

    /**
     * Sends the claim in the background and handles the reply on the main thread.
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
                // Code "1" means the claim went through. The list is cleared and refetched from
                // page 1, and C supplies the dialog text. Any other code shows B, and a null
                // result (the request threw) says the claim failed.
                if (result != null && result.getA().equals("1")) {
                    pagecode=1;
                    isOver = false;
                    datas.clear();
                    // A page load still in flight captured the old value, so it discards its rows
                    // instead of adding them to the cleared list.
                    generation++;
                    // Empties the visible list at once, before page 1 arrives.
                    adapter.notifyDataSetChanged();
                    getgift();
                    // The dialog opens right away and does not wait for the reload started above.
                    GiftDIalog dialog = new GiftDIalog(getActivity());
                    dialog.settext(result.getC());
                    dialog.show();
                } else if (result != null) {
                    Toast.makeText(getActivity(), result.getB().toString(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "领取失败,稍后再试", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    public void getgift() {
        // Example: a load captures 0, then a claim raises generation to 1 before it returns. Since
        // 0 != 1, its page is dropped.
        final int loadGeneration = generation;
        new AsyncTask<Void, Void, PayGiftResult>() {
            @Override
            protected PayGiftResult doInBackground(Void... params) {
                try {
                    // Any exception is logged and becomes a null result, which onPostExecute
                    // adds nothing for.
                    return GetDataImpl.getInstance(getActivity()).GetPayGiftDtas(pagecode + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(PayGiftResult result) {
                if (loadGeneration != generation) {
                    return;
                }
                // A failed page is asked for again at the next scroll.
                if (result == null && pagecode > 1) {
                    pagecode--;
                }
                if (result != null) {
                    datas.addAll(result.getLists());
                    adapter.notifyDataSetChanged();
                    // Example: now_page 3 with total_page 3 sets isOver, and later end-of-list
                    // scrolls only show the toast.
                    if (result.getNow_page() == result.getTotal_page()) {
                        isOver = true;
                    }
                }
            }
        }.execute();
    }

    /**
     * Reads datas live, so any change to datas must be followed by notifyDataSetChanged.
     */
    class ListAdapter extends BaseAdapter {
        private Clickbutton clickbutton;

        public void setclickbutton(Clickbutton clickbutton) {
            this.clickbutton = clickbutton;
        }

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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh gift2_item row and fills name, excerpt, charge threshold
            // and claim count from datas at this position.
            View view = View.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "gift2_item"), null);
            TextView gift_name = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "gift_name"));
            TextView gift_number = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "gift_number"));
            TextView gift_content = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "gift_content"));
            TextView button = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "button"));
            TextView gift_moeny = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "gift_moeny"));
            gift_content.setText(datas.get(position).getExcerpt());
            gift_moeny.setText("累积充值满" + datas.get(position).getCharge() + "可领取");
            gift_name.setText(datas.get(position).getName());
            gift_number.setText("已有" + datas.get(position).getPart_num() + "人领取礼包");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback comes from initview. The position is captured when the row is
                    // built.
                    clickbutton.down(v, position);
                }
            });
            return view;
        }
    }

    /**
     * Passes a row-button tap and its position from the adapter to the fragment.
     */
    private interface Clickbutton {

        void down(View view, int position);
    }

}
