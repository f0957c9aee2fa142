/*
 * Builds a side-panel view that holds a WebView, shows a given title, and loads a given URL,
 * optionally with a Referer header. Each getInstance overload rebuilds the view on every call,
 * overwriting the static containerView and instance. init enables JavaScript and DOM storage and
 * records any file-chooser callbacks. It also installs a WebViewClient that keeps http and https
 * inside the WebView, sends other schemes to an external activity, and closes the panel. The panel
 * also closes whenever the current URL contains "queryordertz.asp". Back and close act on
 * WindowHomePage when logged in and on WindowForgetPassword otherwise.
 */
package com.valnonor.sdk.sideview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.MResource;

import java.util.HashMap;
import java.util.Map;

public class WindowWeb implements View.OnClickListener{
    private LayoutInflater inflater;
    private static LinearLayout containerView;
    private Context mContext;
    private WebView wv_content;
    private String url,titledata;
    private TextView close;
    private ImageView back;
    private TextView title;
    /**
     * Read only when iswxpay is true. A value of 3 selects the first Referer, and any other value
     * selects the second.
     */
    private int type = 0;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private boolean iswxpay;
    private static WindowWeb windowWeb;

    /**
     * Loads without extra headers, leaving type at 0.
     */
    public static LinearLayout getInstance(Context context,String title,String url){
        if (containerView == null) {
            windowWeb = new WindowWeb(context,title,url,false);
        } else {
            windowWeb = null;
            containerView = null;
            windowWeb = new WindowWeb(context,title,url,false);
        }
        return containerView;
    }

    /**
     * Constructs with header mode on and the given type.
     */
    public static LinearLayout getInstance(Context context,String title,String url,boolean iswxpay,int type){
        if (containerView == null) {
            windowWeb = new WindowWeb(context,title,url,true,type);
        } else {
            windowWeb = null;
            containerView = null;
            windowWeb = new WindowWeb(context,title,url,true,type);
        }
        return containerView;
    }

    WindowWeb(Context context,String titledata,String url,boolean iswxpay) {
        this.mContext = context;
        this.titledata = titledata;
        this.url = url;
        this.iswxpay = iswxpay;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(mContext, "layout", "window_web"), null);
        close = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = (ImageView) containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
    }

    /**
     * Same as the four-argument constructor, but it also sets type. All fields must be assigned
     * before init, because init reads url, iswxpay and type.
     */
    WindowWeb(Context context,String titledata,String url,boolean iswxpay,int type) {
        this.mContext = context;
        this.titledata = titledata;
        this.url = url;
        this.type = type;
        this.iswxpay = iswxpay;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(mContext, "layout", "window_web"), null);
        close = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        back = (ImageView) containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
    }

    private void init() {
        wv_content = (WebView) containerView.findViewById(MResource.getIdByName(mContext, "id", "wv_content"));
        title = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "title"));
        title.setText(titledata);
        WebSettings webSettings = wv_content.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        wv_content.setWebChromeClient(new WebChromeClient(){
            // The openFileChooser variants carry no @Override, because older WebView versions look
            // them up by name. Each variant only stores the callback.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this client has taken over the
                // file-chooser request.
                uploadMessageAboveL = filePathCallback;
                return true;
            }
        });
        wv_content.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Checked again in onPageFinished, so the panel closes when a URL containing
                // "queryordertz.asp" either starts or finishes loading.
                if (wv_content.getUrl().contains("queryordertz.asp")){
                    back.performClick();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https URLs itself.
                if (url.startsWith("http:") || url.startsWith("https:") ) {
                    return false;
                }
                // Otherwise allow the OS to handle it
                if (url.startsWith("tel:")) {
                    try{
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (url.startsWith("mqq:")){
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                if (url.startsWith("mqqapi:")){
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW ,Uri.parse(url));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                // Every other scheme, including tel, mqq and mqqapi, ends up here and is opened
                // with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is required when mContext is not an
                // Activity. If no app handles the URL, a fixed toast is shown.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext,"请先安装微信!",Toast.LENGTH_SHORT).show();
                }
                // The panel closes whether or not the launch worked, and returning true stops the
                // WebView from loading the URL.
                back.performClick();
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // Wrapped in try/catch, so any exception from the check is only printed.
                    if (wv_content.getUrl().contains("queryordertz.asp")){
                        back.performClick();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Only this branch sends extra headers, and type picks which Referer value is used.
        if (iswxpay){
            Map<String, String> extraHeaders = new HashMap<>();
            if (type==3) {
                extraHeaders.put("Referer", "http://referer-one.example");
            }else{
                extraHeaders.put("Referer", "http://referer-two.example");
            }
            wv_content.loadUrl(url, extraHeaders);
        }else{
            wv_content.loadUrl(url);
        }

    }

    @Override
    public void onClick(View view) {
        if (back.getId() == view.getId()) {
            // isLogin decides which host the panel is dismissed from: WindowHomePage when logged
            // in, and WindowForgetPassword before login.
            if (ValnonorSDKAppService.isLogin) {
                WindowHomePage.remove();
            }else{
                WindowForgetPassword.remove();
            }
        }
        if (close.getId() == view.getId()) {
            if (ValnonorSDKAppService.isLogin) {
                WindowHomePage.GoneViewshowFloat();
            }else{
                WindowForgetPassword.GoneView();
            }
        }
    }
}
