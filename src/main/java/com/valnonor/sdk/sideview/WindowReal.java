/*
 * Shows a real-name verification form with a name field and an id-number field. Submit packs the
 * username, the two entries and the game id into a JSON string and sends it through
 * GetDataImpl.identify on an AsyncTask. When the server returns code 1, the returned real-name
 * flags and time limit are copied into static fields of ValnonorSDKAppService, the caller is
 * notified, and the view is removed. Any other code shows the server's data text as a toast. The
 * view is built and returned through the same static getInstance pattern used by the other side
 * windows.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class WindowReal implements View.OnClickListener {
    private ImageView back;
    /**
     * Static and replaced by each constructor call, so it holds only the latest inflated
     * verification view.
     */
    private static LinearLayout containerView = null;
    private LayoutInflater inflater;
    private Context mContext;
    private TextView close;
    private HamePageMessage hamePageMessage;
    private static WindowReal windowReal;

    //获取一个实例
    public static LinearLayout getInstance(Context mContext,HamePageMessage hamePageMessage) {
        // Either branch constructs a new window, so each call returns a freshly inflated,
        // parentless layout.
        if (containerView == null) {
            windowReal = new WindowReal(mContext,hamePageMessage);
        } else {
            windowReal = null;
            containerView = null;
            windowReal = new WindowReal(mContext,hamePageMessage);
        }
        return containerView;
    }

    /**
     * Package-private, so code outside the package obtains the view through getInstance.
     */
    WindowReal(Context mContext, HamePageMessage hamePageMessage) {
        this.mContext = mContext;
        this.hamePageMessage = hamePageMessage;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int resID = MResource.getIdByName(mContext, "layout", "window_real");
        containerView = (LinearLayout) inflater.inflate(resID, null);
        close = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = (ImageView) containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
    }

    private EditText name_et, number_et;

    private void init() {
        name_et = (EditText) containerView.findViewById(MResource.getIdByName(mContext, "id", "name_et"));
        number_et = (EditText) containerView.findViewById(MResource.getIdByName(mContext, "id", "number_et"));
        // No client-side check runs here; empty fields are sent as empty strings, and the server's
        // reply decides the outcome.
        containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sumbit();
            }
        });
    }

    private void sumbit() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // Payload keys are short: i is the username, r the entered name, id the entered
                // number, and g the game id.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("i", ValnonorSDKAppService.userinfo.username);
                    jsonObject.put("r", name_et.getText().toString());
                    jsonObject.put("id", number_et.getText().toString());
                    jsonObject.put("g", ValnonorSDKAppService.gameid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(mContext).identify(jsonObject.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Code 1 is the only success path; every other code falls through to the toast
                // showing resultCode.data.
                if (resultCode.code == 1) {
                    // Copies the server's nrz, frz and lmit values into
                    // ValnonorSDKAppService.RealNameType, RealNameDialogType and timeend.
                    ValnonorSDKAppService.RealNameType = Integer.valueOf(resultCode.nrz);
                    ValnonorSDKAppService.RealNameDialogType = Integer.valueOf(resultCode.frz);
                    ValnonorSDKAppService.timeend = Double.valueOf(resultCode.lmit);  //时间限制

                    // Order on success: notify the caller, remove this view from WindowHomePage,
                    // then show the confirmation toast.
                    hamePageMessage.sendMessage(true);
                    WindowHomePage.remove();
                    Toast.makeText(mContext, "认证成功", Toast.LENGTH_SHORT).show();
                } else {
                    // String concatenation makes a null data field display as "null" instead of
                    // throwing inside makeText.
                    Toast.makeText(mContext, resultCode.data + "", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        if (back.getId() == view.getId()) {
            WindowHomePage.remove();
        }
        if (close.getId() == view.getId()) {
            WindowHomePage.GoneViewshowFloat();
        }
    }
}
