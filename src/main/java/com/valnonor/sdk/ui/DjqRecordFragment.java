/*
 * Shows a paged list of items, each with a money value, a minimum pay amount, a game name and a
 * time, and lets the user claim an item from its row. getdealdata fetches page pagecode off the
 * main thread and appends it to datas, which listAdapter reads directly. Stopping a scroll at the
 * bottom raises pagecode and loads the next page until isOver is set. Pull-to-refresh clears
 * datas, resets the paging state and raises generation so a load still in flight is dropped. A
 * claim goes through sumbit, which updates the item and its button in place.
 */
package com.valnonor.sdk.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DjqRecordFragment extends Fragment {

    private View fragmentview;
    /**
     * The list is filled only through the adapter bound in init, so rows always mirror datas.
     */
    private ListView djq_list;
    private int pagecode = 1;
    private boolean isOver = false;
    /**
     * Raised by each refresh. A load started before the latest refresh drops its result, since its
     * list has been cleared.
     */
    private int generation = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<DealResult.ListsBean> datas = new ArrayList<>();
    private listAdapter adapter;
    private listAdapter recordAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentview = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_djq_record"), container, false);
        init();
        return fragmentview;
    }

    public void init() {
        djq_list = (ListView) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "djq_list"));
        // A fresh list is made each time the view is created; the adapter reads the field on every
        // call, so it sees the new list.
        datas = new ArrayList<>();

        swipeRefreshLayout=(SwipeRefreshLayout) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "swipeRefreshLayout"));
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        //设置下拉刷新的按钮的颜色

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing, resetting the page and raising generation must all happen before
                // getdealdata, so the new load asks for page 1 and snapshots the new generation.
                datas.clear();
                isOver=false;
                pagecode = 1;
                generation++;
                adapter.notifyDataSetChanged();
                getdealdata();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // The first load starts before the adapter exists, but onPostExecute runs on the main
        // thread after init returns, so adapter is already set when the result is appended.
        getdealdata();
        adapter = new listAdapter();
        djq_list.setAdapter(adapter);
        this.adapter.setDjqLiner(new djqLiner() {
            @Override
            public void onclick(int position, TextView view) {
                // The row position indexes into datas at click time, and the tapped button is
                // handed on so sumbit can grey out that exact view.
                sumbit(datas.get(position).getCid()+"",view,datas.get(position));
            }
        });
        djq_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll when the last row is visible and cleared only after
            // onScrollStateChanged acts on it, so one bottom reach triggers at most one load.
            boolean isLastRow = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page loads only once scrolling stops at the bottom.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isOver) {
                        pagecode++;
                        getdealdata();
                    } else {
                        Toast.makeText(getActivity(), "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    isLastRow = false;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only its top edge is read, to tell whether the list is scrolled fully to the
                // top.
                View firstChild = view.getChildAt(firstVisibleItem);
                // The last row is visible when the visible window ends at the item count; for
                // example 10 + 5 == 15 with 15 items.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
                // Pull-to-refresh is enabled only at the very top, so a downward drag in mid-list
                // scrolls the list instead of starting a refresh.
                if (firstVisibleItem == 0 &&
                        (firstChild == null || firstChild.getTop() == 0)) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });


    }

    /**
     * Claims the item with this cid. On success it marks the item claimed and greys out the tapped
     * button in place, without reloading the list.
     */
    private void sumbit(final String cid, final TextView view, final DealResult.ListsBean item) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return GetDataImpl.getInstance(getActivity()).receiveDjq(cid);

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                try {
                    // An empty response is taken as a failed claim and shows the failure toast
                    // without parsing.
                    if(s.equals("")){
                        Toast.makeText(getActivity(), "领取失败,稍后再试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject object = new JSONObject(s);
                    // Only a value of 1 under "a" marks success; "b" holds the message shown in
                    // both cases.
                    if(object.getInt("a")==1){
                        // The status is stored on the item so that getView, which rebuilds rows,
                        // keeps showing the claimed state after scrolling.
                        item.setGetstatus(1);
                        view.setText("已领取");
                        view.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#999999")));
                    }
                    Toast.makeText(getActivity(), object.getString("b"), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "领取失败,稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    /**
     * Loads page pagecode and appends it. A null result, which comes from an exception in the
     * request, changes nothing but the page, which is asked for again at the next scroll.
     */
    public void getdealdata() {
        // Snapshot of generation taken before the request, compared with the current value when
        // the result arrives.
        final int loadGeneration = generation;
        new AsyncTask<Void, Void, DealResult>() {
            @Override
            protected DealResult doInBackground(Void... voids) {
                try {
                    return GetDataImpl.getInstance(getActivity()).getdealdata(pagecode + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

            }

            @Override
            protected void onPostExecute(DealResult dealResult) {
                super.onPostExecute(dealResult);
                if (loadGeneration != generation) {
                    return;
                }
                if (dealResult == null) {
                    // The page number steps back but never below 1; for example, if page 3 fails,
                    // pagecode becomes 2 and the next scroll asks for 3 again.
                    if (pagecode > 1) {
                        pagecode--;
                    }
                    return;
                }
                // A null or empty page adds nothing and leaves the adapter untouched.
                if (dealResult.getLists() != null && dealResult.getLists().size() != 0) {
                    datas.addAll(dealResult.getLists());
                    adapter.notifyDataSetChanged();
                }
                // The end is reached when the current page equals the total; for example, page 4
                // of 4 sets isOver and further bottom scrolls only show the toast.
                if (dealResult.getNow_page()==dealResult.getTotal_page()) {
                    isOver = true;
                }

            }
        }.execute();
    }


    /**
     * Rows come straight from datas. getView inflates a new row each time and does not reuse the
     * view passed in, so every row's state is set again from its item.
     */
    class listAdapter extends BaseAdapter {
        public void setDjqLiner(djqLiner djqLiner) {
            this.djqLiner = djqLiner;
        }

        private djqLiner djqLiner;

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
        public View getView(final int position, View view, ViewGroup viewGroup) {
             view = ViewGroup.inflate(getContext(),
                    MResource.getIdByName(getActivity(), "layout", "item_djq_record"), null);
            TextView value = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "value"));
            value.setText(datas.get(position).getCoupon_money() + "");
            TextView need_number = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "need_number"));
            need_number.setText("满" + datas.get(position).getPay_money() + "元可用");
            TextView need_game = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "need_game"));
            need_game.setText("适用范围:《" + datas.get(position).getGamename() + "》可用");
            TextView time = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "time"));
            time.setText(datas.get(position).getTime());
            final TextView sumbit = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "sumbit"));
            sumbit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    djqLiner.onclick(position,sumbit);
                }
            });
            // Because rows are freshly inflated, only claimed items need restyling; unclaimed rows
            // keep the layout's default look.
            if(datas.get(position).getGetstatus()==1){
                sumbit.setText("已领取");
                sumbit.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#999999")));
            }
            return view;
        }

    }

    /**
     * Callback through which the adapter hands a button tap, with its position and button, to the
     * fragment.
     */
    public interface djqLiner{
        void onclick(int position,TextView view);
    }
}
