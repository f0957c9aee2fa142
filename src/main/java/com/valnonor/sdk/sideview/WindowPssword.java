/*
 * Builds the change-password panel. It validates the old password and the two new entries on the
 * UI thread, then sends the old and new password in an AsyncTask and reports the result by toast.
 * Submit is made unclickable while a request runs and clickable again when it returns. On success
 * the panel closes through WindowHomePage.remove(), while back and close behave as in the other
 * side-view panels.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

public class WindowPssword implements View.OnClickListener{
    private Handler handler = new Handler();
    private LayoutInflater inflater;
    /**
     * Static view of the most recently built instance; the constructor sets it and getInstance
     * returns it.
     */
    private static LinearLayout containerView;
    private static WindowPssword windowPssword;
    private TextView close;
    private ImageView back;
    private Context mContext;
    private EditText old_password,new_password,new_password2;
    private TextView sumbit;

    WindowPssword(Context context){
        this.mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_password"), null);
        close = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = (ImageView) containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
    }

    /**
     * Both branches construct a new instance, so each call returns a freshly inflated, empty form.
     */
    public static LinearLayout getInstance(Context context){
        if(containerView == null){
            windowPssword = new WindowPssword(context);
        }else {
            windowPssword=null;
            containerView =null;
            windowPssword = new WindowPssword(context);
        }
        return containerView;
    }

    private void init(){
        old_password =(EditText)containerView.findViewById(MResource.getIdByName(mContext, "id", "old_password"));
        new_password =(EditText)containerView.findViewById(MResource.getIdByName(mContext, "id", "new_password"));
        new_password2 =(EditText)containerView.findViewById(MResource.getIdByName(mContext, "id", "new_password2"));
        sumbit =(TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit"));
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order and stop at the first failure, so only one toast
                // shows. The match test is an exact string comparison, so "abc" and "abc " count
                // as different.
                if(old_password.getText().toString().equals("")){
                    Toast.makeText(mContext,"请输入旧密码",Toast.LENGTH_SHORT).show();
                }else if(new_password.getText().toString().equals("")){
                    Toast.makeText(mContext,"请输入新密码",Toast.LENGTH_SHORT).show();
                }else if(new_password2.getText().toString().equals("")){
                    Toast.makeText(mContext,"请再次输入新密码",Toast.LENGTH_SHORT).show();
                }else if(!new_password.getText().toString().equals(new_password2.getText().toString())){
                    Toast.makeText(mContext,"两次新密码输入不一致",Toast.LENGTH_SHORT).show();
                }else {
                    // Disabled before the request, so a second tap cannot start another one while
                    // the first is running.
                    sumbit.setClickable(false);
                    sumbit();
                }

            }
        });
    }


    private void sumbit(){
        AsyncTask<Void,Void, ABCResult> task = new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                // Only new_password is sent; new_password2 serves just the match check above.
                return GetDataImpl.getInstance(mContext).changepassword(old_password.getText().toString(),new_password.getText().toString());
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                super.onPostExecute(result);
                // Re-enabled first, on every outcome, including a null result, which otherwise
                // shows no message.
                sumbit.setClickable(true);
                if (result!=null){
                    if (result.getA().equals("1")){
                        Toast.makeText(mContext,"修改成功",Toast.LENGTH_SHORT).show();
                        WindowHomePage.remove();
                    }else {
                        Toast.makeText(mContext,result.getB()!=null?result.getB():"获取结果失败",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        task.execute();
    }
    @Override
    public void onClick(View v) {
        // Back removes the panel and close calls WindowHomePage.GoneViewshowFloat(); ids are
        // compared, and both checks run on each click.
        if(back.getId() == v.getId() ){
            WindowHomePage.remove();
        }
        if(close.getId()  == v.getId()){
            WindowHomePage.GoneViewshowFloat();
        }
    }
}
