/*
 * Shows a paged list of gifts with name, number of takers and excerpt, and a button to claim each
 * one. getgift fetches page pagecode and appends it to datas, which the adapter reads. A bottom
 * scroll loads the next page, at most once every two seconds and never while a load is running. A
 * successful claim resets paging, clears the list, raises generation so older loads are dropped,
 * reloads from page 1 and shows the returned text in a GiftDIalog.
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
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class Gift1fragment extends Fragment {
    private List<GiftResult.ListsBean> datas = new ArrayList<>();
    private ListView listView;
    private ListAdapter listAdapter;
    private View view;
    private int pagecode = 1;
    /**
     * True from the start of getgift until its current-generation result is handled; while true,
     * scrolling does not start another page load.
     */
    private boolean isloading = false;
    /**
     * timestart begins at 0, so the first bottom scroll always passes the two-second check.
     */
    private long timeend = 0, timestart = 0;
    private boolean isOver=false;
    /**
     * Raised each time the list starts again from page 1. A load started before that drops its
     * result, since its list has been cleared.
     */
    private int generation = 0;

    public Gift1fragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment; the parameters are not used.
     *
     * @return A new instance of fragment Gift1fragment.
     */
    public static Gift1fragment newInstance(String param1, String param2) {
        Gift1fragment fragment = new Gift1fragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_gift1"), container, false);
        initview();

        // Initial load of page 1, started once the list and adapter exist.
        getgift();
        return view;
    }


    public void initview() {
        listView = (ListView) view.findViewById(MResource.getIdByName(getActivity(), "id", "gift1_list"));
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        listAdapter.setclickbutton(new Clickbutton() {
            @Override
            public void down(View view, int position) {

                // Claims by the item's id, read from datas at click time.
                getReceive(datas.get(position).getId());
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                timeend = System.currentTimeMillis();
                // Milliseconds since the last load was triggered; for example, an idle at 11,500
                // after a load at 10,000 gives 1,500, so nothing happens and isLastRow stays true
                // for a later idle.
                double time = timeend - timestart;

                // load the next page at most once every 2 seconds
                if (isLastRow && i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && time > 2000 && !isloading) {
                    if (!isOver) {
                        pagecode++;
                        getgift();
                    }else {
                        Toast.makeText(getActivity(),"沒有更多数据",Toast.LENGTH_LONG).show();
                    }
                    isLastRow = false;
                    // The clock restarts even when only the no-more toast is shown, so that toast
                    // is throttled too.
                    timestart = timeend;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });

    }


    public void getReceive(final String id) {
        new AsyncTask<Void, Void, GiftReceiveResult>() {
            @Override
            protected GiftReceiveResult doInBackground(Void... voids) {
                try {
                    return GetDataImpl.getInstance(getActivity()).GetGiftReceive(id);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }


            }

            @Override
            protected void onPostExecute(GiftReceiveResult giftReceiveResult) {
                super.onPostExecute(giftReceiveResult);
                if (giftReceiveResult == null) {
                    Toast.makeText(getActivity(), "领取失败,稍后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only "1" counts as success; the reload from page 1 refreshes the list after the
                // claim, and the dialog shows the text from getC.
                if (giftReceiveResult.getA().equals("1")) {
                    pagecode = 1;
                    isOver = false;
                    datas.clear();
                    generation++;
                    listAdapter.notifyDataSetChanged();
                    getgift();
                    GiftDIalog giftDIalog = new GiftDIalog(getActivity());
                    giftDIalog.settext(giftReceiveResult.getC());
                    giftDIalog.show();
                } else {
                    // On any other value the message from getB is shown and the list is left
                    // unchanged.
                    Toast.makeText(getActivity(), giftReceiveResult.getB().toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    public void getgift() {
        // Set before the task starts, so a scroll during the request cannot start a second load.
        isloading = true;
        final int loadGeneration = generation;
        new AsyncTask<Void, Void, GiftResult>() {

            @Override
            protected GiftResult doInBackground(Void... voids) {
                try {

                    return GetDataImpl.getInstance(getActivity()).GetGiftDatas(pagecode + "", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GiftResult giftResult) {
                // A replaced load leaves isloading to the load that replaced it.
                if (loadGeneration != generation) {
                    return;
                }
                // A failed page is asked for again at the next scroll.
                if (giftResult == null && pagecode > 1) {
                    // For example, a failed page 3 leaves pagecode at 2, and the next allowed
                    // scroll asks for 3 again; page 1 is never stepped below.
                    pagecode--;
                }
                if (giftResult != null) {
                    datas.addAll(giftResult.getLists());
                    listAdapter.notifyDataSetChanged();
                    // The end is reached when the current page equals the total, such as page 5 of
                    // 5; later bottom scrolls then only show the toast.
                    if (giftResult.getNow_page() == giftResult.getTotal_page()) {
                        isOver = true;
                    }
                }
                // Cleared for both success and failure, so loading can resume after an error.
                isloading = false;
            }
        }.execute();
    }


    /**
     * Callback the adapter uses to pass a button tap and its row position to the fragment.
     */
    private interface Clickbutton {
        public void down(View view, int posion);
    }

    /**
     * Rows are read straight from datas; each getView call inflates a new row instead of reusing
     * the view passed in.
     */
    class ListAdapter extends BaseAdapter {
        public void setclickbutton(Clickbutton clickbutton) {
            this.clickbutton = clickbutton;
        }

        private Clickbutton clickbutton;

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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View itemView = View.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "gift1_item"), null);
            TextView gift_name = (TextView) itemView.findViewById(MResource.getIdByName(getActivity(), "id", "gift_name"));
            TextView gift_number = (TextView) itemView.findViewById(MResource.getIdByName(getActivity(), "id", "gift_number"));
            TextView gift_content = (TextView) itemView.findViewById(MResource.getIdByName(getActivity(), "id", "gift_content"));
            TextView button = (TextView) itemView.findViewById(MResource.getIdByName(getActivity(), "id", "button"));
            gift_name.setText(datas.get(i).getName());
            gift_number.setText("已有" + datas.get(i).getPart_num() + "人领取礼包");
            gift_content.setText(datas.get(i).getExcerpt());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row position is captured when the row is built, so the tap reports that
                    // row's index into datas.
                    clickbutton.down(view, i);
                }
            });

            return itemView;
        }
    }


}
