package com.valnonor.sdk.util;

import android.content.Context;

import com.valnonor.sdk.view.LoadDialog;

/**
 * Shows and dismisses the SDK's loading dialog. LoadDialog has no text view, so msg is not shown.
 */
public class DialogUtil {
    private static LoadDialog loadDialog;

    public static void showDialog(Context context, String msg) {
        dismissDialog();
        loadDialog = new LoadDialog(context);
        loadDialog.show();
    }

    public static void dismissDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        loadDialog = null;
    }
}
