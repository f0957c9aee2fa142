/*
 * AlertDialog that shows one text under a heading chosen by isRebate. The layout and views are
 * found through MResource.getIdByName by type and name, and the sure button closes the dialog.
 */
package com.valnonor.sdk.domain;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * Shows a text in full. isRebate picks the heading: true for a rebate's remark (WindowRabate),
 * false for a message's content (WindowMessage).
 */
public class TextDialog extends AlertDialog {
    private Context context;
    private String text;
    private boolean isRebate;

    public TextDialog(Context context, String text, boolean isRebate) {
        super(context);
        this.context = context;
        this.text = text;
        this.isRebate = isRebate;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // setContentView must run before the findViewById calls below, or they would find no views
        // and the setText calls would fail.
        setContentView(MResource.getIdByName(context, "layout", "valnonor_text_dialog"));
        TextView title = findViewById(MResource.getIdByName(context, "id", "text_title"));
        title.setText(isRebate ? "返利说明" : "消息详情");
        TextView content = findViewById(MResource.getIdByName(context, "id", "text_content"));
        content.setText(text);
        // Only this button dismisses the dialog from code; no other listener is set.
        findViewById(MResource.getIdByName(context, "id", "text_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
