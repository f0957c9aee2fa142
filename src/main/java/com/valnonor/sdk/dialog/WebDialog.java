/*
 * Full-screen dialog with a WebView for the pay page. onCreate loads h5 with an optional Referer
 * header and lets http and https links load inside the view. Any other link goes to the
 * WebDialogMessage, and then the dialog closes. The close and back views both just dismiss it.
 */
package com.valnonor.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

import java.util.HashMap;
import java.util.Map;

/**
 * The web pay page in the cloud runtime: loads h5 with refer as Referer. A non-http link the page
 * hands over (the pay app's) goes to sendmessage and the dialog closes.
 */
public class WebDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String h5, refer;
    private WebDialogMessage message;

    public WebDialog(Context context, String h5, String refer, WebDialogMessage message) {
        super(context);
        this.context = context;
        this.h5 = h5;
        this.refer = refer;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(context, "layout", "window_web"));
        // Set after setContentView so the window fills the screen instead of wrapping the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(MResource.getIdByName(context, "id", "close")).setOnClickListener(this);
        findViewById(MResource.getIdByName(context, "id", "back")).setOnClickListener(this);
        TextView title = findViewById(MResource.getIdByName(context, "id", "title"));
        title.setText("支付");
        WebView wv_content = findViewById(MResource.getIdByName(context, "id", "wv_content"));
        wv_content.getSettings().setJavaScriptEnabled(true);
        // DOM storage is off by default in a WebView, so pages that use localStorage need it
        // turned on here.
        wv_content.getSettings().setDomStorageEnabled(true);
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the http or https link itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // Any other scheme, for example a pay app's link, goes to the caller, and then the
                // dialog closes. Returning true stops the WebView from trying to load it.
                message.sendmessage(url);
                dismiss();
                return true;
            }
        });
        Map<String, String> extraHeaders = new HashMap<>();
        // When refer is null, h5 loads with an empty header map.
        if (refer != null) {
            extraHeaders.put("Referer", refer);
        }
        wv_content.loadUrl(h5, extraHeaders);
    }

    @Override
    public void onClick(View v) {
        // Back and close share this handler, so either one only dismisses.
        dismiss();
    }

    public interface WebDialogMessage {
        void sendmessage(String context);
    }
}
