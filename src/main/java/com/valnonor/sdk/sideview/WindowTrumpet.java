/*
 * Builds a side-panel view that lists the current user's trumpet accounts and lets the user add or
 * rename one. getInstance inflates a new layout on every call, overwrites the static containerView
 * and instance, and returns that view for the caller to show. The constructor wires close and
 * back, then init sets up the adapter and starts the first fetch. getdata and addTrumpet each post
 * a JSON body of user, game, agent and app ids from a background task, and on result code "1" they
 * update the shared datas list that the adapter reads. The add and rename dialogs report back
 * through the sendMessage callback.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.ChangeTrumpetName;
import com.valnonor.sdk.dialog.TrumpetAddDialog;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.TrumpetResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowTrumpet implements View.OnClickListener {
    private LayoutInflater inflater;
    /**
     * Holds the most recently built view. Every construction overwrites it, and getInstance
     * returns it.
     */
    private static LinearLayout containerView;
    private ListView trumpet_list;
    private TextView add_trumpet1, add_trumpet2;
    private TextView close;
    private ImageView back;
    private Context mContext;
    private ListAdapter adapter;
    private HamePageMessage hamePageMessage;
    private static WindowTrumpet windowTrumpet;
    /**
     * Backing list for ListAdapter. It is changed in onPostExecute and in dialog callbacks, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<TrumpetResult.DataBean> datas;
    private LinearLayout sum_lin;
    private Handler handler = new Handler();
    /**
     * Callback through which TrumpetAddDialog hands back the new name and ChangeTrumpetName hands
     * back a string for the edited row.
     */
    public interface sendMessage {
        public void send(String data);
    }

    /**
     * Both branches construct a new WindowTrumpet, and the else branch clears the old static
     * references first, so every call returns a freshly inflated view rather than a cached one.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowTrumpet = new WindowTrumpet(context, hamePageMessage);
        } else {
            windowTrumpet = null;
            containerView = null;
            windowTrumpet = new WindowTrumpet(context, hamePageMessage);
        }
        return containerView;
    }

    /**
     * containerView must be inflated before any findViewById call, and before init, which looks up
     * its views from it.
     */
    WindowTrumpet(Context context, HamePageMessage hamePageMessage) {
        this.mContext = context;
        this.hamePageMessage = hamePageMessage;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(mContext, "layout", "window_trumpet"), null);
        close = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = (ImageView) containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
    }

    private void init() {
        datas = new ArrayList<>();
        trumpet_list = (ListView) containerView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_list"));
        adapter = new ListAdapter();
        trumpet_list.setAdapter(adapter);
        add_trumpet1 = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "add_trumpet1"));
        add_trumpet2 = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "add_trumpet2"));
        add_trumpet1.setOnClickListener(this);
        add_trumpet2.setOnClickListener(this);
        // appislan decides which of the two add buttons is visible. Both open the same dialog in
        // onClick.
        if (ValnonorSDKAppService.appislan) {
            add_trumpet1.setVisibility(View.VISIBLE);
            add_trumpet2.setVisibility(View.GONE);
        } else {
            add_trumpet2.setVisibility(View.VISIBLE);
            add_trumpet1.setVisibility(View.GONE);
        }
        getdata();
    }

    /**
     * Appends results rather than replacing them, so a caller that refreshes must clear datas
     * first, as the rename callback does.
     */
    private void getdata() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject object = new JSONObject();
                try {
                    // Requires userinfo to be non-null. A JSONException is only printed, and
                    // whatever keys were already put are still sent.
                    object.put("z", ValnonorSDKAppService.userinfo.username);
                    object.put("c", ValnonorSDKAppService.gameid);
                    object.put("e", ValnonorSDKAppService.agentid);
                    object.put("f", ValnonorSDKAppService.appid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(mContext).gettrumpet(object.toString());
            }

            @Override
            protected void onPostExecute(ResultCode s) {
                super.onPostExecute(s);
                // A null result leaves the list and the screen unchanged.
                if (s == null) {
                    return;
                }
                // Assumes s.datas is non-null. A null code logs as "null" and is then skipped
                // below.
                Logger.msg("mDatas---------" + s.datas.getCode());
                if (s.datas.getCode() != null) {
                    // Only the code "1" counts as success. For example, "0" leaves the list as it
                    // was and shows no message.
                    if (s.datas.getCode().equals("1")) {
                        datas.addAll(s.mdatas);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();
    }

    /**
     * Sends the same body as getdata plus the new name under "x". On success, the returned list
     * replaces datas through clear then addAll, so the caller needs no separate clear.
     */
    public void addTrumpet(final String trumpetname) {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject object = new JSONObject();
                try {
                    object.put("z", ValnonorSDKAppService.userinfo.username);
                    object.put("c", ValnonorSDKAppService.gameid);
                    object.put("e", ValnonorSDKAppService.agentid);
                    object.put("f", ValnonorSDKAppService.appid);
                    object.put("x", trumpetname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(mContext).addtrumpet(object.toString());

            }

            @Override
            protected void onPostExecute(ResultCode s) {
                super.onPostExecute(s);
                // A null result or null code shows nothing. Any code other than "1" shows the
                // server's message.
                if (s != null && s.datas.getCode() != null) {
                    if (s.datas.getCode().equals("1")) {
                        Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
                        datas.clear();
                        datas.addAll(s.mdatas);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, s.datas.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Reads datas directly, and each item id is just its position.
     */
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused, but all three children, including the click listener, are
            // rebound on every call, so a row never keeps state from its previous position.
            if (view == null) {
                view = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "trumpet_item"), null);
            }
            TextView trumpet_name = (TextView) view.findViewById(MResource.getIdByName(mContext, "id", "trumpet_name"));
            TextView trumpet_now = (TextView) view.findViewById(MResource.getIdByName(mContext, "id", "trumpet_now"));
            TextView change_nickname = (TextView) view.findViewById(MResource.getIdByName(mContext, "id", "change_nickname"));
            trumpet_name.setText(datas.get(i).getNickname());
            // Marks the row whose username equals the user's current trumpetusername. getUsername
            // must be non-null.
            if (datas.get(i).getUsername().equals(ValnonorSDKAppService.userinfo.trumpetusername)) {
                trumpet_now.setVisibility(View.VISIBLE);
            } else {
                trumpet_now.setVisibility(View.GONE);
            }
            // The listener captures position i, and the dialog is seeded with that row's current
            // username.
            change_nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChangeTrumpetName dialog = new ChangeTrumpetName(mContext,new sendMessage() {
                        @Override
                        public void send(String data) {
                            datas.get(i).setUsername(data);
                            // getdata() appends, so the list is cleared, and the list told, before
                            // refetching.
                            datas.clear();
                            adapter.notifyDataSetChanged();
                            getdata();
                        }
                    },datas.get(i).getUsername());
                    // The dialog is shown before it is made non-cancelable. Clearing
                    // FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM after show lets its window take
                    // focus and use the soft keyboard for text input.
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
            });
            return view;
        }
    }

    @Override
    public void onClick(View view) {
        // The checks are independent ifs on view ids. back calls WindowHomePage.remove, and close
        // calls WindowHomePage.GoneViewshowFloat.
        if (back.getId() == view.getId()) {
            WindowHomePage.remove();
        }
        if (close.getId() == view.getId()) {
            WindowHomePage.GoneViewshowFloat();
        }
        // Both add buttons open the same non-cancelable dialog, and the entered name goes straight
        // to addTrumpet.
        if (add_trumpet1.getId() == view.getId()){
            TrumpetAddDialog dialog = new TrumpetAddDialog(mContext, new sendMessage() {
                @Override
                public void send(String data) {
                    addTrumpet(data);
                }
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        }
        if (add_trumpet2.getId() == view.getId()){
            TrumpetAddDialog dialog = new TrumpetAddDialog(mContext, new sendMessage() {
                @Override
                public void send(String data) {
                    addTrumpet(data);
                }
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }
}
