/*
 * Shows a paged list of server entries for one of two tabs, chosen by tapping Already_text or
 * soon_text. Each tab switch and each pull-to-refresh clears the list, resets paging and loads
 * page 1 for the chosen tab. Stopping at the last row loads the next page until the last page has
 * arrived. When that happens, a sentinel entry with isOver set is added at the end and drawn as an
 * empty row. The generation counter makes any load started before the latest reset discard its
 * result.
 */
package com.valnonor.sdk.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnonor.sdk.domain.ServerResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class ServerFragment extends Fragment implements View.OnClickListener {


    private View fragmentview;
    private TextView Already_text;
    private TextView soon_text;
    private ListView sever_list;
    private Severadapter severadapter;
    /**
     * Created in initView. Once the last page has loaded, it also holds the trailing sentinel
     * entry.
     */
    private List<ServerResult.ListsBean> datas;
    private boolean isOver = false;
    /**
     * One-based number of the last page requested. It is raised before a scroll load and lowered
     * if that load returns null.
     */
    private int pagecode = 1;
    /**
     * Tab filter sent with each request: "1" for the Already_text tab, which is the default, and
     * "0" for the soon_text tab.
     */
    private String is_display = "1";
    /**
     * Raised by each tab switch and refresh. A load started before the latest one drops its result,
     * since its list has been cleared.
     */
    private int generation = 0;
    private SwipeRefreshLayout swipeRefreshLayout;

    public ServerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragmentview = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_server"),
                container, false);
        // initView must run first, because it creates datas and the adapter that initdato and its
        // callback use. The load finishes later, on the main thread, after the adapter has been
        // set.
        initView();
        initdato();
        sever_list.setAdapter(severadapter);
        return fragmentview;
    }


    /**
     * Fetches page pagecode for the current tab and appends it. A null result leaves the state
     * unchanged but for the page, which is asked for again at the next scroll. An empty page adds
     * nothing but still refreshes the list.
     */
    public void initdato() {
        final int loadGeneration = generation;
        new AsyncTask<Void, Void, ServerResult>() {
            @Override
            protected ServerResult doInBackground(Void... params) {

                try {
                    // The page number is sent as a decimal string along with the tab filter. Any
                    // exception becomes a null result.
                    return GetDataImpl.getInstance(getActivity()).getServertime(pagecode + "", is_display);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(ServerResult respon) {
                super.onPostExecute(respon);
                // A tab switch or refresh happened after this load started, so its page belongs to
                // a list that has since been cleared.
                if (loadGeneration != generation) {
                    return;
                }
                if (respon == null) {
                    // Undoes the scroll increment so the same page is asked for again. Page 1 is
                    // never lowered.
                    if (pagecode > 1) {
                        pagecode--;
                    }
                    return;
                }
                if (respon.getLists() != null && respon.getLists().size() != 0) {
                    datas.addAll(respon.getLists());
                }
                severadapter.notifyDataSetChanged();
                // Uses >=, so a now_page past total_page also ends paging. For example, now_page 3
                // with total_page 3 adds the sentinel. Because scroll loads stop once isOver is
                // set, only one sentinel is added until a reset clears the list.
                if (respon.getNow_page() >= respon.getTotal_page()) {
                    isOver = true;
                    // An entry with only isOver set, which the adapter draws as a row with its
                    // content hidden.
                    ServerResult.ListsBean bean = new ServerResult.ListsBean();
                    bean.isOver = true;
                    datas.add(bean);
                    severadapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    public void initView() {
        Already_text = (TextView) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "Already_text"));
        soon_text = (TextView) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "soon_text"));
        Already_text.setOnClickListener(this);
        soon_text.setOnClickListener(this);

        sever_list = (ListView) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "sever_list"));


        //下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "swipeRefreshLayout"));
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            public void onRefresh(){
                // Clears, resets paging and bumps generation so any running load is dropped,
                // notifies the adapter, then reloads page 1 for the current tab.
                datas.clear();
                isOver = false;
                pagecode = 1;
                generation++;
                severadapter.notifyDataSetChanged();
                initdato();
                // The spinner is hidden right away, not when the reload finishes.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Created after the refresh listener is registered. This works because the listener only
        // reads datas when it fires.
        datas = new ArrayList<>();
        severadapter = new Severadapter();

        sever_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isLastRow = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount > 0) {
                    isLastRow = true;
                }
            }


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // There is no time check here, so every idle stop with isLastRow set either loads
                // the next page or shows the end toast.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isOver) {
                        pagecode++;
                        initdato();
                    } else {
                        Toast.makeText(getActivity(), "沒有更多数据", Toast.LENGTH_LONG).show();
                    }
                    isLastRow = false;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Selecting a tab restyles both tabs, resets the list and paging the same way a refresh
        // does, sets the filter and loads page 1.
        if (v.getId() == Already_text.getId()) {
            Already_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "kf_press_bg"));
            soon_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "kf_normal_bg"));
            Already_text.setTextColor(Color.parseColor("#ffff802f"));
            soon_text.setTextColor(Color.parseColor("#ff99a6a0"));
            datas.clear();
            severadapter.notifyDataSetChanged();
            pagecode = 1;
            isOver = false;
            is_display = "1";
            // Makes a load still running for the previous tab discard its result.
            generation++;
            initdato();
        }
        if (v.getId() == soon_text.getId()) {
            Already_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "kf_normal_bg"));
            soon_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "kf_press_bg"));
            Already_text.setTextColor(Color.parseColor("#ff99a6a0"));
            soon_text.setTextColor(Color.parseColor("#ffff802f"));
            datas.clear();
            severadapter.notifyDataSetChanged();
            pagecode = 1;
            isOver = false;
            is_display = "0";
            generation++;
            initdato();
        }
    }

    /**
     * Builds each row straight from datas, inflating a new view on every call.
     */
    class Severadapter extends BaseAdapter {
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
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = View.inflate(getContext(), MResource.getIdByName(getActivity(), "layout", "valnonor_server_item"), null);
            TextView item_time_day = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_time_day"));
            TextView item_time_hour = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_time_hour"));
            TextView item_server_number = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_server_number"));
            TextView tvlint = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_server_xian"));
            LinearLayout lintview = (LinearLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_server_li1"));
            // The sentinel entry hides the row's line and details and returns an otherwise empty
            // row.
            if (datas.get(position).isOver) {
                tvlint.setVisibility(View.GONE);
                lintview.setVisibility(View.GONE);
                return view;
            }
            // Null fields leave the layout's default text in place.
            if (null != datas.get(position).getDay()) {
                item_time_day.setText(datas.get(position).getDay());
            }
            if (datas.get(position).getHour() != null) {
                item_time_hour.setText(datas.get(position).getHour());
            }
            if (datas.get(position).getServername() != null) {
                item_server_number.setText(datas.get(position).getServername());
            }
            return view;
        }
    }

}
