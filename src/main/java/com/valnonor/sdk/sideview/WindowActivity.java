/*
 * Builds the activity page of the floating window: a list of NewsBean items, with the title and
 * date shown in each row. Tapping a row passes a WindowWeb page built from that item's title and
 * URL to WindowHomePage.addView. Back and close delegate to WindowHomePage.remove and
 * WindowHomePage.GoneViewshowFloat. Every getInstance call returns a freshly inflated view bound
 * to the given list.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.domain.MainfragmentResult.CBean.NewsBean;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class WindowActivity implements View.OnClickListener {


    private static WindowActivity windowActivity;

    private LayoutInflater inflater;
    /**
     * Static so getInstance can return the view the constructor just inflated; each new instance
     * replaces it.
     */
    private static LinearLayout containerView;
    private TextView close;
    private Context mContext;
    private ListView activity_list;
    private List<NewsBean> datas = new ArrayList<>();
    private ListAdapter adapter;
    private ImageView back;



    /**
     * Both branches build a new instance, so each call returns a new view bound to the given list.
     */
    public static LinearLayout getInstance(Context context, List<NewsBean> datas) {

        if (containerView == null) {
            windowActivity = new WindowActivity(context, datas);

        } else {
            windowActivity = null;
            containerView = null;
            windowActivity = new WindowActivity(context, datas);
        }

        return containerView;
    }

    WindowActivity(Context context, List<NewsBean> datas) {
        mContext = context;
        // A null list becomes an empty one, so the adapter reports a count of 0 instead of
        // failing.
        this.datas = datas == null ? new ArrayList<NewsBean>() : datas;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_activity"), null);
        close = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = (ImageView) containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);

        init();
    }

    private void init() {
        activity_list = (ListView) containerView.findViewById(MResource.getIdByName(mContext, "id", "activity_list"));
        adapter = new ListAdapter();
        activity_list.setAdapter(adapter);
        activity_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes straight into datas, the same list the adapter
                // reads.
                WindowHomePage.addView(WindowWeb.getInstance(mContext, datas.get(position).getPost_title(),
                        datas.get(position).getOpenurl()));
            }
        });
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


    /**
     * Reads the outer datas list directly, so it shows whatever that list holds when the ListView
     * asks.
     */
    class ListAdapter extends BaseAdapter{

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
            // The position doubles as the item id.
            return position;
        }

        /**
         * Inflates a new row for every position and fills its title and date from the item at that
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View inflate = ViewGroup.inflate(mContext, MResource.getIdByName(mContext, "layout", "activity_item"), null);
            ((TextView)(inflate.findViewById(MResource.getIdByName(mContext, "id", "title")))).setText(datas.get(position).getPost_title());
            ((TextView)(inflate.findViewById(MResource.getIdByName(mContext, "id", "time")))).setText(datas.get(position).getPost_date());
            return inflate;
        }
    }
}
