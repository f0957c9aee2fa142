/*
 * Lists the user's received gift codes page by page, and each row's button copies its code to the
 * clipboard. Page 1 loads in onCreateView. After that, stopping a scroll on the last row, more
 * than two seconds after the previous trigger, loads the next page until the current page equals
 * the total page. Becoming visible again after the view exists empties the list and reloads from
 * page 1. A generation counter makes loads started before a reset drop their results.
 */
package com.valnonor.sdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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

import com.valnonor.sdk.domain.MyGiftResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class Gift3Fragment extends Fragment {

    private ListView list;
    private View view;
    private ListAdapter adapter;
    /**
     * Backs the adapter directly, and pages are appended in arrival order.
     */
    private List<MyGiftResult.CBean.ListsBean> datas = new ArrayList<>();
    /**
     * Millisecond timestamps for the scroll throttle. Since timestart starts at 0, the first
     * trigger always passes.
     */
    private long timeend = 0;
    private long timestart = 0;
    private boolean isOver = false;
    /**
     * Page most recently requested. It is raised before a next-page load and lowered if that load
     * returns null.
     */
    private int pagecode = 1;
    /**
     * Raised each time the list starts again from page 1. A load started before that drops its
     * result, since its list has been cleared.
     */
    private int generation = 0;

    public Gift3Fragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_gift3"), container, false);
        // initView must come first, because the load's result goes into the adapter it creates.
        initView();
        getgift();
        return view;
    }

    public void initView() {
        list = (ListView) view.findViewById(MResource.getIdByName(getActivity(), "id", "list"));
        adapter = new ListAdapter();
        adapter.setclickbutton(new Clickbutton() {
            @Override
            public void down(View view, int position) {
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the same card_info text the row shows in gift_code, as plain text
                // labelled "simple text".
                cmb.setPrimaryClip(ClipData.newPlainText("simple text", datas.get(position).getCard_info()));
                Toast.makeText(getActivity(), "复制成功,请尽快使用", Toast.LENGTH_LONG).show();
            }
        });
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                timeend = System.currentTimeMillis();
                double time = timeend - timestart;
                // Example: a trigger at 20000 ms means an idle state at 21000 ms is ignored, and
                // isLastRow stays set for a later one.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && time > 2000) {
                    if (!isOver) {
                        // Raised before the call so the background step requests the new page.
                        pagecode++;
                        getgift();
                    } else {
                        Toast.makeText(getActivity(), "沒有更多数据", Toast.LENGTH_LONG).show();
                    }
                    isLastRow = false;
                    timestart = timeend;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 2, 8 visible, total 10 is the end. An empty list never
                // counts.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });

    }

    public void getgift() {
        // Captured so a reset in setUserVisibleHint, which raises generation, makes this load's
        // result be ignored.
        final int loadGeneration = generation;
        new AsyncTask<Void, Void, MyGiftResult>() {
            @Override
            protected MyGiftResult doInBackground(Void... params) {
                try {
                    // Any exception is logged and becomes a null result, which onPostExecute
                    // adds nothing for.
                    return GetDataImpl.getInstance(getActivity()).GetMyGiftDtas(pagecode + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(MyGiftResult result) {
                if (loadGeneration != generation) {
                    return;
                }
                // A failed page is asked for again at the next scroll.
                if (result == null && pagecode > 1) {
                    pagecode--;
                }
                if (result != null) {
                    // A result with no C or an empty list adds nothing and leaves isOver
                    // unchanged. pagecode is not lowered either, because the result is not null.
                    if (result.getC() != null && result.getC().getLists().size() > 0) {
                        datas.addAll(result.getC().getLists());
                        adapter.notifyDataSetChanged();
                        // Compared with equals, so the two page values match by content.
                        if (result.getC().getNow_page().equals(result.getC().getTotal_page())) {
                            isOver = true;
                        }

                    }

                }
            }
        }.execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, the list is emptied and refilled from page 1.
        // Before its view is built, onCreateView loads page 1 instead.
        if (isVisibleToUser && getView() != null) {
            datas.clear();
            adapter.notifyDataSetChanged();
            pagecode = 1;
            isOver = false;
            // A load still in flight from before the reset will now drop its page instead of
            // adding it to the cleared list.
            generation++;
            getgift();
        }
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

            // Each call inflates a fresh gift3_item row and fills name, excerpt and code from
            // datas at this position.
            View view = View.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "gift3_item"), null);
            TextView name = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "gift_name"));
            TextView code = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "gift_code"));
            TextView content = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "gift_content"));
            TextView button = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "button"));
            name.setText(datas.get(position).getName());
            content.setText(datas.get(position).getExcerpt());
            code.setText(datas.get(position).getCard_info());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback comes from initView and copies this row's code.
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
