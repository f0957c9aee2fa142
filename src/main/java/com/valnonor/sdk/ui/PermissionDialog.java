/*
 * A themed AlertDialog whose content is the layout valnonor_dialog_permission. The layout and the
 * style are both looked up by name through MResource.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valnonor.sdk.util.MResource;

public class PermissionDialog extends AlertDialog {
    private View view;
    private Context context;

    public PermissionDialog(Context context) {
        super(context, MResource.getIdByName(context,"style","MyDialog"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "valnonor_dialog_permission"), null);
        setContentView(view);

    }

    /**
     * Returns null until onCreate has run, which first happens when the dialog is created or
     * shown.
     */
    public View getView(){
        return view;
    }
}
