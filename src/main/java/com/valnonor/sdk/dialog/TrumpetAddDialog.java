/*
 * Collects a nickname and passes it straight to sendMessage without any network request, then
 * dismisses. A clear icon is shown only while the field has text. The confirm button rejects blank
 * input with a toast, and cancel only dismisses.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.sideview.WindowTrumpet;
import com.valnonor.sdk.util.MResource;

public class TrumpetAddDialog extends AlertDialog {

    private EditText et_nick;
    private TextView btn_in;
    private ImageView edit_close;
    private WindowTrumpet.sendMessage sendMessage;

    public TrumpetAddDialog(Context context, WindowTrumpet.sendMessage sendMessage) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.sendMessage = sendMessage;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "trumpet_add_dialog"));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Adds 30 px of left and right padding to the window's root view; lp is read and set back
        // unchanged.
        getWindow().getDecorView().setPadding(30, 0, 30, 0);
        getWindow().setAttributes(lp);
        edit_close = findViewById(MResource.getIdByName(getContext(), "id", "edit_close"));
        // et_nick is looked up after this line, but it is read only on click, once onCreate has
        // assigned it.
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
                // Shows the clear icon while there is any text, including spaces only; empty text
                // hides it.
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
                // Whitespace-only input is rejected, yet accepted input reaches send untrimmed, so
                // " ab " arrives with its spaces; send runs before dismiss.
                if(et_nick.getText().toString().trim().equals("")){
                    Toast.makeText(getContext(),"请输入昵称",Toast.LENGTH_SHORT).show();
                }else {
                    sendMessage.send(et_nick.getText().toString());
                    dismiss();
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

}
