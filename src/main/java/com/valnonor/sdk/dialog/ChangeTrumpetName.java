/*
 * Collects a new nickname for the account given as xiaohao and submits it through
 * GetDataImpl.ChangeNick on a background thread. onCreate wires three views: a clear icon shown
 * only while the field has text, a confirm button that rejects blank input, and a cancel button.
 * The nickname is passed to sendMessage, with a success toast and dismiss, only when the result is
 * non-null and its getA() equals "1". Any other result leaves the dialog open with no message.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.sideview.WindowTrumpet;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

public class ChangeTrumpetName extends AlertDialog {

    private EditText et_nick;
    private TextView btn_in;
    private ImageView edit_close;
    private WindowTrumpet.sendMessage sendMessage;
    /**
     * Passed unchanged to ChangeNick as the second argument, next to the nickname.
     */
    private String xiaohao;
    public ChangeTrumpetName(Context context, WindowTrumpet.sendMessage sendMessage,String xiaohao) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.sendMessage = sendMessage;
        this.xiaohao = xiaohao;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "trumpet_name_dialog"));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Adds 30 px of left and right padding to the window's root view; lp is read and written
        // back unchanged.
        getWindow().getDecorView().setPadding(30, 0, 30, 0);
        getWindow().setAttributes(lp);
        edit_close = findViewById(MResource.getIdByName(getContext(), "id", "edit_close"));
        // The listener reads et_nick only on click, and onCreate has assigned it by then, even
        // though it is looked up below this line.
        edit_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_nick.setText("");
            }
        });
        et_nick = findViewById(MResource.getIdByName(getContext(), "id", "et_nick"));
        et_nick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear icon in step with the field: emptying it, by typing or by the
                // icon itself, hides the icon again.
                if(et_nick.getText().toString().length()>0){
                    edit_close.setVisibility(View.VISIBLE);
                }else {
                    edit_close.setVisibility(View.GONE);
                }
            }
        });
        btn_in = findViewById(MResource.getIdByName(getContext(), "id", "btn_in"));
        btn_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank check uses the trimmed text, but sumbit sends the untrimmed text, so "
                // ab " is accepted and sent with its spaces, while "   " only shows the toast.
                if(et_nick.getText().toString().trim().equals("")){
                    Toast.makeText(getContext(),"请输入昵称",Toast.LENGTH_SHORT).show();
                }else {
                    sumbit();
                }
            }
        });
        findViewById(MResource.getIdByName(getContext(), "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * et_nick is read once when the request starts, so sendMessage receives the nickname that was
     * sent, even if the field is edited while the request runs.
     */
    private void sumbit() {
        final String nickname = et_nick.getText().toString();
        new AsyncTask<Void,Void,ABCResult>(){

            @Override
            protected ABCResult doInBackground(Void... voids) {
                // Runs on the AsyncTask worker thread, so the request does not block the UI
                // thread; onPostExecute then runs back on the UI thread.
                return GetDataImpl.getInstance(getContext()).ChangeNick(nickname,xiaohao);
            }

            @Override
            protected void onPostExecute(ABCResult abcResult) {
                super.onPostExecute(abcResult);
                // A null result or any code other than "1" falls through silently, leaving the
                // dialog open for another try.
                if(abcResult!=null){
                    if(abcResult.getA().equals("1")){
                        sendMessage.send(nickname);
                        Toast.makeText(getContext(),"修改成功",Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }
            }
        }.execute();
    }
}
