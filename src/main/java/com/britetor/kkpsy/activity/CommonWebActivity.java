/*
 * Shows one web page whose address comes from the launching intent, and keeps the title bar in
 * step with the page's own title. The back arrow uses the base class's backClick listener.
 * loadDataAndFillView relies on the WebView found in initViewFromXML and the url read in initData,
 * so both must have run before it.
 */
package com.britetor.kkpsy.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.liu.mframe.base.BaseActivity;

/**
 * 通用网页：显示 extra "url" 指向的页面
 */
public class CommonWebActivity extends BaseActivity {
    private ImageView backImageView;
    private TextView titleTextView;
    private WebView webView;
    private String url;

    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setTitelBar(R.layout.titlebar_back_common);
        setContent(R.layout.activity_common_web);
        backImageView = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_back_common_back);
        titleTextView = (TextView) getTitleBar().findViewById(R.id.text_titlebar_back_common_title);
        webView = (WebView) getContentView().findViewById(R.id.webview_act_common_web);
    }

    @Override
    public void initData() {
        url = getIntent().getStringExtra("url");
        // JavaScript is switched on for every page this screen shows, including links followed
        // inside it.
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        // Each time the page reports its title, including after navigating to another page, the
        // title bar text is replaced with it.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleTextView.setText(title);
            }
        });
    }

    @Override
    public void loadDataAndFillView() {
        webView.loadUrl(url);
    }

    @Override
    public void initListener() {
        backImageView.setOnClickListener(backClick);
    }
}
