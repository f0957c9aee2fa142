/*
 * Asks the user to confirm an action that needs to start ValnonorSDKAppService.BOXNAME. Confirming
 * calls tipsLinener.sure() and closes the dialog; cancel only closes it.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.sideview.WindowHomePage;
import com.valnonor.sdk.util.MResource;

/**
 *  1 全局显示
 *  2 部分显示
 */
public class TipsDialog extends AlertDialog {
    private WindowHomePage.TipsLinener tipsLinener;
    private TextView sure,cancle,content;
    private int type;

    public TipsDialog(Context context, WindowHomePage.TipsLinener tipsLinener,int type) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.tipsLinener = tipsLinener;
        this.type = type;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any type other than 1, not only 2, selects the tips_dialog_float layout.
        setContentView(MResource.getIdByName(getContext(), "layout", type==1?"tips_dialog":"tips_dialog_float"));
        // Clips drawing inside lin to its outline, so children do not draw past the shape its
        // background gives it.
        findViewById(MResource.getIdByName(getContext(), "id", "lin")).setClipToOutline(true);
        initview();
    }

    private void initview() {
        cancle = findViewById(MResource.getIdByName(getContext(), "id", "cancle"));
        sure = findViewById(MResource.getIdByName(getContext(), "id", "sure"));
        content = findViewById(MResource.getIdByName(getContext(), "id", "content"));

        content.setText("此操作需要启动"+ ValnonorSDKAppService.BOXNAME);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it fires while the dialog is still showing.
                tipsLinener.sure();
                dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
