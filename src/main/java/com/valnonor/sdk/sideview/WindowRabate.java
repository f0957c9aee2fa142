/*
 * Shows the user's rebate records in a list with two tabs. rad1 sets Select to 0 and any other
 * checked button sets it to 1; Select is passed to fanliList and also decides how each row is
 * drawn. Switching tabs clears the list, refreshes the adapter and reloads, and the constructor
 * starts the first load with Select 0. Tapping any row on tab 0, or a rejected row (state -1) on
 * tab 1, opens a WindowRabateSumbit panel whose success callback clears and reloads the list the
 * same way. datas is the one list the adapter reads, and only getdata() fills it.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.RatabeListResult;
import com.valnonor.sdk.domain.TextDialog;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class WindowRabate implements View.OnClickListener{
    private LayoutInflater inflater;
    private static LinearLayout containerView;
    private static WindowRabate windowRabate;
    private TextView close;
    private ImageView back;
    private Context mContext;
    private ListAdapter adapter;
    private ListView rabate_list;
    /**
     * Shared by the adapter and the click handler; ListView positions index straight into it.
     */
    private List<RatabeListResult.CBean> datas = new ArrayList<>();
    private RadioGroup RadG;
    private RadioButton rad1,rad2;
    /**
     * 0 for the first tab and 1 for the second; read both when a load is started and when rows are
     * drawn.
     */
    private int Select =0;
    /** The latest list load; an older one's result is dropped, since its list has been cleared. */
    private AsyncTask<Void,Void,RatabeListResult> task;

    /**
     * init() runs before getdata() because the load hands its result to the adapter that init()
     * creates.
     */
    public WindowRabate(Context context){
        mContext=context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_rabate"), null);
        close = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = (ImageView) containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
        getdata();
    }

    /**
     * Both branches create a new instance, so each call inflates a new panel and starts a new
     * load.
     */
    public static LinearLayout getInstance(Context context){
        if(containerView == null){
            windowRabate = new WindowRabate(context);
        }else {
            windowRabate=null;
            containerView =null;
            windowRabate = new WindowRabate(context);
        }
        return containerView;
    }

    private void init(){
        rabate_list =(ListView) containerView.findViewById(MResource.getIdByName(mContext, "id", "rabate_list"));
        adapter = new ListAdapter();
        rabate_list.setAdapter(adapter);
        rabate_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // If the row has no date, time and money are copied into date and user_amount on
                // the stored item. Later reads of those fields, such as a redraw of a tab-0 row,
                // then see the copied values.
                if (datas.get(position).getDate() == null||datas.get(position).getDate().equals("")) {
                    datas.get(position).setDate(datas.get(position).getTime());
                    datas.get(position).setUser_amount(datas.get(position).getMoney());
                }
                // On tab 1 a row with state 0, 1 or 2 returns here and only state -1 goes on;
                // every tab-0 row goes on.
                if (Select !=0&&datas.get(position).getState()!=-1){

                    return;
                }
                WindowHomePage.addView(WindowRabateSumbit.getInstance(mContext, datas.get(position), new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean state) {
                        // Only true reloads; false leaves the list as it is.
                        if (state){
                            datas.clear();
                            adapter.notifyDataSetChanged();
                            getdata();
                        }
                    }
                }));
            }
        });

        RadG =(RadioGroup) containerView.findViewById(MResource.getIdByName(mContext, "id", "RadG"));
        rad1 =(RadioButton) containerView.findViewById(MResource.getIdByName(mContext, "id", "rad1"));
        rad2 =(RadioButton) containerView.findViewById(MResource.getIdByName(mContext, "id", "rad2"));
        RadG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both branches do the same clear-and-reload and differ only in Select. Select is
                // set before getdata() so the new request uses it.
                if (checkedId == rad1.getId()){
                    Select=0;
                    // Clearing first makes the old tab's rows vanish at once; since getdata()
                    // appends, they would otherwise mix with the new ones.
                    datas.clear();
                    adapter.notifyDataSetChanged();
                    getdata();
                }else {
                    Select=1;
                    datas.clear();
                    adapter.notifyDataSetChanged();
                    getdata();
                }
            }
        });

    }
    /**
     * A load that a later one has replaced changes nothing. Otherwise results are appended only
     * when getA() is "1", and the adapter is refreshed in every case, so a failed load after a
     * clear shows an empty list.
     */
    private void getdata(){
        // task is assigned before execute(), so the identity check in onPostExecute compares
        // against the newest load.
        task = new AsyncTask<Void, Void, RatabeListResult>() {
            @Override
            protected RatabeListResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).fanliList(Select);
            }

            @Override
            protected void onPostExecute(RatabeListResult result) {
                super.onPostExecute(result);
                if (task != this) {
                    return;
                }
                if (result!=null){
                    if (result.getA().equals("1")){
                        datas.addAll(result.getC());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        };
        task.execute();
    }

    @Override
    public void onClick(View v) {
        if(back.getId() == v.getId() ){
            WindowHomePage.remove();
        }
        if(close.getId()  == v.getId()){
            WindowHomePage.GoneViewshowFloat();
        }
    }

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
            // The row id is the position, not a record id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on each call and convertView is not reused, so the
            // per-tab visibility below always starts from the layout's defaults.
            View viwe =View.inflate(mContext, MResource.getIdByName(mContext, "layout", "window_rabate_item"), null);
            ImageView game_icon = viwe.findViewById(MResource.getIdByName(mContext, "id", "game_icon"));
            TextView game_name = viwe.findViewById(MResource.getIdByName(mContext, "id", "game_name"));
            TextView time = viwe.findViewById(MResource.getIdByName(mContext, "id", "time"));
            TextView money = viwe.findViewById(MResource.getIdByName(mContext, "id", "money"));
            TextView status = viwe.findViewById(MResource.getIdByName(mContext, "id", "status"));
            TextView exp = viwe.findViewById(MResource.getIdByName(mContext, "id", "exp"));
            TextView detail =viwe.findViewById(MResource.getIdByName(mContext, "id", "tv"));
            Util.loadImage(datas.get(position).getImage(), game_icon, 2);

            game_name.setText(datas.get(position).getGamename());
            time.setText(datas.get(position).getDate());
            money.setText(datas.get(position).getUser_amount()+"");
            // Tab 0 shows date and user_amount only, with the state, extra text and detail link
            // hidden.
            if(Select==0) {
                detail.setVisibility(View.GONE);
                exp.setVisibility(View.GONE);
                status.setVisibility(View.GONE);
            }else {
                // Tab 1 replaces date with uptime and user_amount with money.
                time.setText(datas.get(position).getUptime());
                money.setText(datas.get(position).getMoney()+"");
                // When extra text is present, detail opens a TextDialog with that text, which is
                // read again from datas at tap time.
                if (datas.get(position).getExt_pt()!=null){
                    exp.setText(datas.get(position).getExt_pt());
                    detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TextDialog dialog = new TextDialog(mContext, datas.get(position).getExt_pt(), true);
                            dialog.show();
                        }
                    });
                } else{
                    detail.setVisibility(View.GONE);
                    exp.setVisibility(View.GONE);
                }
                String statusText = "";
                // State values not listed here leave the status text empty.
                switch (datas.get(position).getState()){
                    case -1:
                        statusText="驳回";
                        break;
                    case 0:
                        statusText="待处理";
                        break;
                    case 1:
                        statusText="通过";
                        break;
                    case 2:
                        statusText="处理中";
                        break;
                }
                status.setText(statusText);
            }

            return viwe;
        }
    }
}
