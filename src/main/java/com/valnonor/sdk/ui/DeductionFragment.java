/*
 * A dialog that loads and lists coupons. setDeduction must be called before the dialog is shown:
 * onCreateView starts the load using money and paytype, and every choice goes to the listener.
 * Rows come only from one background request. Choosing a row, or the 不使用 button, passes that
 * coupon or null to the listener and then closes the dialog.
 */
package com.valnonor.sdk.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.valnonor.sdk.domain.DeductionInfoResult;
import com.valnonor.sdk.domain.SetOnSelectDeduction;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's claimed coupons usable for this money and pay type. Picking one, or "不使用",
 * hands the choice to the listener and closes.
 */
public class DeductionFragment extends DialogFragment {
    private SetOnSelectDeduction listener;
    /**
     * Sent as text: 30.0 becomes "30.0", and a null money becomes "null".
     */
    private Double money;
    private String cid, paytype;
    private Context mContext;
    private ListAdapter adapter;
    private List<DeductionInfoResult.DataBean> datas = new ArrayList<>();

    public void setDeduction(SetOnSelectDeduction listener, Double money, String cid, String paytype) {
        this.listener = listener;
        this.money = money;
        this.cid = cid;
        this.paytype = paytype;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are built with the hosting activity as their context.
        mContext = getActivity();
        View view = inflater.inflate(MResource.getIdByName(mContext, "layout", "valnonor_deduction"), container, false);
        ListView deduction_list = view.findViewById(MResource.getIdByName(mContext, "id", "deduction_list"));
        adapter = new ListAdapter();
        deduction_list.setAdapter(adapter);
        view.findViewById(MResource.getIdByName(mContext, "id", "no_deduction")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null tells the listener that no coupon is used.
                select(null);
            }
        });
        getdata();
        return view;
    }

    /**
     * The listener is told before the dialog closes; if setDeduction never ran, the listener is
     * null here.
     */
    private void select(DeductionInfoResult.DataBean bean) {
        listener.getDeduction(bean);
        dismiss();
    }

    private void getdata() {
        // Captured in a final local so the background task can use it.
        final Context context = mContext;
        new AsyncTask<Void, Void, DeductionInfoResult>() {
            @Override
            protected DeductionInfoResult doInBackground(Void... voids) {
                // There is no try block here; GetDataImpl already returns null on a network or
                // parse failure.
                return GetDataImpl.getInstance(context).getDeductionList(money + "", paytype);
            }

            @Override
            protected void onPostExecute(DeductionInfoResult result) {
                // On failure the list stays empty, and 不使用 still works.
                if (result != null && result.getData() != null) {
                    datas.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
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

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Each row is inflated anew, so no marking carries over between coupons.
            view = ViewGroup.inflate(mContext, MResource.getIdByName(mContext, "layout", "item_djq_record"), null);
            DeductionInfoResult.DataBean bean = datas.get(i);
            TextView value = view.findViewById(MResource.getIdByName(mContext, "id", "value"));
            value.setText(bean.getCoupon_money() + "");
            TextView need_number = view.findViewById(MResource.getIdByName(mContext, "id", "need_number"));
            need_number.setText("满" + bean.getPay_money() + "元可用");
            TextView need_game = view.findViewById(MResource.getIdByName(mContext, "id", "need_game"));
            // The game line is always hidden in this list.
            need_game.setVisibility(View.GONE);
            TextView time = view.findViewById(MResource.getIdByName(mContext, "id", "time"));
            time.setText(bean.getTime());
            TextView sumbit = view.findViewById(MResource.getIdByName(mContext, "id", "sumbit"));
            // The coupon already chosen on the pay page is marked.
            sumbit.setText(bean.getCid().equals(cid) ? "已选择" : "使用");
            // A null cid marks no row, because equals(null) is false; choosing the row that is
            // already marked still hands it back.
            sumbit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(datas.get(i));
                }
            });
            return view;
        }
    }
}
