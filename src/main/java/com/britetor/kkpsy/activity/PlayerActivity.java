/*
 * Plays a video by loading its web playback page. The id from the launching intent is placed into
 * a fixed address pattern, the title bar shows a fixed label, and the WebView is destroyed when
 * the screen goes away. loadDataAndFillView relies on vid and webView having been set by the
 * earlier hooks.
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
 * 视频播放：extra "vid" 为文章内容里的优酷视频 id，在网页中打开该视频的播放页
 */
public class PlayerActivity extends BaseActivity {
    private ImageView backImageView;
    private TextView titleTextView;
    private WebView webView;
    private String vid;

    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setTitelBar(R.layout.titlebar_back_common);
        setContent(R.layout.activity_player);
        backImageView = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_back_common_back);
        titleTextView = (TextView) getTitleBar().findViewById(R.id.text_titlebar_back_common_title);
        webView = (WebView) getContentView().findViewById(R.id.webview_act_player);
    }

    @Override
    public void initData() {
        vid = getIntent().getStringExtra("vid");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // A plain WebChromeClient, unlike the one in CommonWebActivity, leaves the title bar
        // alone, which is why the title is set by hand below.
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void loadDataAndFillView() {
        // The id is put between the fixed prefix and the .html suffix exactly as given, with no
        // encoding or check.
        titleTextView.setText("视频");
        // 与文章内容中视频链接的格式相同
        webView.loadUrl("http://v.youku.com/v_show/id_" + vid + ".html");
    }

    @Override
    public void initListener() {
        backImageView.setOnClickListener(backClick);
    }

    @Override
    protected void onDestroy() {
        // 销毁网页，关闭页面后视频不再继续播放
        webView.destroy();
        super.onDestroy();
    }
}
