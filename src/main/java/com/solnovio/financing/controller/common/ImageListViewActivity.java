/*
 * Shows images stacked vertically in a zoomable WebView. The intent's "images" extra, a JSON array
 * of URLs, is parsed into a list. Each URL becomes a full-width img tag substituted into an HTML
 * template. The page is then loaded while the WebView's load progress is mirrored on the
 * surrounding progress view.
 */
package com.solnovio.financing.controller.common;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.common.WebViewWithProgress;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ImageListViewActivity extends BaseActivity{
	
	private List<String> imageUrls;
	
	public final static String INTENT_IMAGES_URLS = "images";
	private TitleDefault  titleDefault;
	
	/**
	 * Page template; {{content}} is replaced once in onCreate, and the viewport lets the user zoom
	 * up to three times.
	 */
	private  String html = "<html>\n" +
            "<head>\n"+
            "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=0, maximum-scale=3, user-scalable=yes\" />\n" +
            "</head>\n" +
            "<body style=\"margin:0; padding:0; background-color:#43444e\">\n" +
            "{{content}}\n"+
            "</body>\n"+
            "</html>";

	private WebViewWithProgress webViewWithProgress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final String strImage = getIntent().getStringExtra(INTENT_IMAGES_URLS);
        if (strImage != null && strImage.length() > 0 ) {
            imageUrls = GSONUtil.getGsonInstence().fromJson(strImage, new TypeToken<List<String>>() {}.getType());
        }
        // A missing or empty extra, or JSON that parses to null, leaves an empty list, so the page
        // loads with no images.
        if (imageUrls == null) {
        	imageUrls = new ArrayList<String>();
        }
        
        setContentView(R.layout.image_list_view_activity);
        titleDefault = (TitleDefault)findViewById(R.id.title);
        titleDefault.setTitle("商业计划");
        
        webViewWithProgress = (WebViewWithProgress)findViewById(R.id.webViewWithProgress);
        final WebView webChapterDescription = webViewWithProgress.webView;
        WebSettings settings = webChapterDescription.getSettings();
        //设置是否可以缩放.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // 设置布局方式达到自适应
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置是否可以横向拖动自适应调整页面
        settings.setUseWideViewPort(true);
        
        settings.setLoadWithOverviewMode(true);
        webChapterDescription.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            	webViewWithProgress.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        StringBuilder sb = new StringBuilder();
        for ( String url : imageUrls) {
            // For two URLs the body becomes two consecutive img tags, each scaled to the page
            // width.
            sb.append("<img  src=\"" + url + "\" style=\"width: 100%\">");
        }
        html = html.replace("{{content}}", sb.toString());
        // The HTML is passed in as data rather than fetched; with a null base URL the image
        // sources are loaded exactly as given.
        webChapterDescription.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		
	}

}
