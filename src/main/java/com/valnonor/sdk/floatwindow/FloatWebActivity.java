/*
 * Hosts the page named in the intent extras in a WebView with JavaScript and DOM storage enabled.
 * Both header buttons share one click handler, and that handler ends the activity.
 */
package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * Shows the "url" extra in a WebView under the "title" extra; back and close finish it.
 */
public class FloatWebActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "window_web"));
        findViewById(MResource.getIdByName(this, "id", "close")).setOnClickListener(this);
        findViewById(MResource.getIdByName(this, "id", "back")).setOnClickListener(this);
        TextView title = findViewById(MResource.getIdByName(this, "id", "title"));
        title.setText(getIntent().getStringExtra("title"));
        WebView wv_content = findViewById(MResource.getIdByName(this, "id", "wv_content"));
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient makes link clicks load inside this WebView instead of going to
        // another app.
        wv_content.setWebViewClient(new WebViewClient());
        wv_content.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        // Close and back both finish the activity; back does not step through the page's own
        // history.
        finish();
    }
}
