/*
 * Pay page in a WebView with JavaScript and DOM storage enabled. Web links load in place, other
 * schemes are handed to the system, and every exit reports result 300 to the caller.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.MResource;

import java.util.HashMap;
import java.util.Map;

/**
 * The web pay page: loads the "url" extra with the "refer" extra as Referer and hands the pay
 * app's links to the system. Leaving it answers 300, so ChargeActivity checks the order.
 */
public class JZWebPayActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "window_web"));
        findViewById(MResource.getIdByName(this, "id", "close")).setOnClickListener(this);
        findViewById(MResource.getIdByName(this, "id", "back")).setOnClickListener(this);
        TextView title = findViewById(MResource.getIdByName(this, "id", "title"));
        title.setText("支付");
        WebView wv_content = findViewById(MResource.getIdByName(this, "id", "wv_content"));
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.getSettings().setDomStorageEnabled(true);
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for http and https lets the WebView load those pages itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // Any other scheme, such as a pay app's link, goes to whichever app handles it; if
                // no app does, the toast asks the player to install one.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(JZWebPayActivity.this, "请先安装支付应用!", Toast.LENGTH_SHORT).show();
                }
                // Returning true keeps the WebView from trying to load the scheme itself.
                return true;
            }
        });
        Map<String, String> extraHeaders = new HashMap<>();
        String refer = getIntent().getStringExtra("refer");
        // Without a refer extra, the page loads with an empty header map.
        if (refer != null) {
            extraHeaders.put("Referer", refer);
        }
        wv_content.loadUrl(getIntent().getStringExtra("url"), extraHeaders);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        // Setting the result inside finish covers every way out: the two buttons and the back key,
        // which finishes the activity by default.
        setResult(300);
        super.finish();
    }
}
