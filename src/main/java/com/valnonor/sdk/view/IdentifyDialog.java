/*
 * Shows a form with name and ID-number fields and reports the typed text to a listener set with
 * setClicklistener. The layout, the style, the views and the button identity check are all
 * resolved by resource name through MResource. Shared flags in ValnonorSDKAppService shape the
 * dialog: RealNameDialogType 1 hides the cancel button, and appislan picks the width. Confirm
 * sends both fields to doBind and cancel calls doCancel. The close_game view clears the stored
 * username and dismisses without telling the listener.
 */
package com.valnonor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.MResource;

public class IdentifyDialog extends AlertDialog {
    /**
     * Must be set before either button is clicked, since ClickListener calls it without a null
     * check.
     */
    private ClickListenerInterface clickListenerInterface;
    private EditText et_name;
    private EditText et_identify;
    private Button btn_cancel;
    private Button btn_in;
    private int type = 1;
    private Context context;
    private TextView close_game;

    public interface ClickListenerInterface {
        public void doBind(String name, String idcard);

        public void doCancel();
    }

    public IdentifyDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "MyDialog"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "valnonor_indentify"), null);
        setContentView(view);
        // Removes the decor view's default padding so the layout fills the window width set below.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        et_name = (EditText) view.findViewById(MResource.getIdByName(context, "id", "et_username"));
        close_game = (TextView) view.findViewById(MResource.getIdByName(context, "id", "close_game"));
        close_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared username before closing; the listener is not told.
                ValnonorSDKAppService.userinfo.username = "";
                IdentifyDialog.this.dismiss();
            }
        });
        et_identify = (EditText) view.findViewById(MResource.getIdByName(context, "id", "et_identify"));

        btn_cancel = (Button) view.findViewById(MResource.getIdByName(context, "id", "btn_cancel"));
        btn_cancel.setOnClickListener(new ClickListener());
        // When this flag is 1 the cancel button is gone, leaving confirm and close_game as the
        // ways out.
        if (ValnonorSDKAppService.RealNameDialogType == 1) {
            btn_cancel.setVisibility(View.GONE);

        }
        btn_in = (Button) view.findViewById(MResource.getIdByName(context, "id", "btn_in"));
        btn_in.setOnClickListener(new ClickListener());
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        float density = getContext().getResources().getDisplayMetrics().density;
        if (ValnonorSDKAppService.appislan) {
            // Width in dp scaled to pixels: at density 2.0 this is 1200 px, and 640 px in the else
            // branch.
            lp.width = (int) (600 * density);

            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lp.width = (int) (320 * density);

            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        window.setAttributes(lp);

    }

    /**
     * Has effect only after onCreate has run, since et_name is null until then.
     */
    public void showKeyboard() {
        //显示软键盘
        if (et_name != null) {
            //设置可获得焦点
            et_name.setFocusable(true);
            et_name.setFocusableInTouchMode(true);
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_name, 0);
        }
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Ids are compared with values looked up by name on each click, and the field text is
            // passed as typed, without trimming.
            if (id == MResource.getIdByName(context, "id", "btn_in")) {
                clickListenerInterface.doBind(et_name.getText().toString(), et_identify.getText().toString());
            }
            if (id == MResource.getIdByName(context, "id", "btn_cancel")) {
                clickListenerInterface.doCancel();
            }
        }
    }
}
