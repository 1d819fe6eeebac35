/*
 * Shows an express tracking page in a WebView. onCreate reads a URL from the launching intent's
 * extras; if the URL starts with "http", it sets up the WebView, its clients and a back-key
 * handler, then loads the URL. The WebViewClient shows the progress bar while each page loads and,
 * after each load, runs injected script that hides several page elements. The title is reset to a
 * fixed text on page-finished and title events, so page titles never show. onDestroy hides the
 * WebView and destroys it after a delay.
 */
package com.dorbelor.pm.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;

/**
 * 快递里程跟踪显示页面
 */
public class ExpressInquiryResultActivity extends BaseActivity {

	//快递跟踪内容显示
	private WebView webView;
	private TextView resultView;
	private TextView titleView;
	private ProgressBar progressBar;
	private Button backButton;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_inquriy_result);
		resultView = (TextView) findViewById(R.id.QR_code_result);
		titleView = (TextView) findViewById(R.id.qrcode_topbar_title);
		backButton = (Button) findViewById(R.id.qrcode_leftButton);
        progressBar = (ProgressBar) findViewById(R.id.qrcode_progress);


		// With no extras there is no URL, so the activity closes itself at once. finish does not
		// stop onCreate from returning normally.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
		} else {
			String scanResult = bundle
					.getString("Express_Inquiry_Result_Http_Url");
			com.lidroid.xutils.util.LogUtils.e("scanResult" + scanResult);

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExpressInquiryResultActivity.this.finish();
					ExpressInquiryResultActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});

			// Only URLs starting with "http" are loaded, which also covers https. Otherwise the
			// layout's views stay as inflated and webView remains null, which onDestroy checks
			// for.
			if (scanResult.startsWith("http")) {
				titleView.setText("快递查询");
				resultView.setVisibility(View.GONE);
				//快递跟踪内容显示
				webView = (WebView) findViewById(R.id.QR_code_webview);
				webView.getSettings().setJavaScriptEnabled(true);// 启用JS脚本
				webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);  //显示放大缩小 controler
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

				// Returning true after loading the URL in this view keeps link navigation inside
				// this WebView instead of handing it to another app.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);// 使用当前WebView处理跳转
						return true;
					}

					// 这里监听网页的改变，而做出相应的提示
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        com.lidroid.xutils.util.LogUtils.d("chromeView : " + url );
                        super.onPageStarted(view, url, favicon);

                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        com.lidroid.xutils.util.LogUtils.d("chromeView : " + url + ", view.getTitle :"+ view.getTitle());
                        super.onPageFinished(view, url);
                        progressBar.setVisibility(View.INVISIBLE);
						titleView.setText("快递查询");
						
						// Each snippet takes one element by class name and sets its display to
						// none. The first uses index 1 and the rest use index 0. All five are
						// joined into one javascript: URL and run on the current page. Because
						// this runs on every finished page, redirects and later navigation get the
						// same hiding.
						StringBuffer buffer1 = new StringBuffer("  var dom=document.getElementsByClassName(\"smart-return-btn\")[1]; dom.style.display=\"none\";");
						StringBuffer buffer2 = new StringBuffer("  var dom2 = document.getElementsByClassName(\"adsbygoogle\")[0];dom2.style.display=\"none\";");
						StringBuffer buffer3 = new StringBuffer("  var dom3 = document.getElementsByClassName(\"result-footer\")[0];dom3.style.display=\"none\";");
						StringBuffer buffer4 = new StringBuffer("  var dom4 = document.getElementsByClassName(\"btn-close ui-btn ui-btn-up-c ui-shadow ui-btn-corner-all\")[0];dom4.style.display=\"none\";");
						StringBuffer buffer5 = new StringBuffer("  var dom5 = document.getElementsByClassName(\"smart-opera-btn\")[0];dom5.style.display=\"none\";");						
						
						webView.loadUrl("javascript: "+ buffer1+buffer2+buffer3+buffer4+buffer5);
                    }
				});
				
				// These overrides mostly log. onReceivedTitle resets the title so the page's own
				// title never replaces it.
				webView.setWebChromeClient(new WebChromeClient(){
				    @Override
                    public void onReceivedTitle(WebView view, String title) {
				        super.onReceivedTitle(view, title);
				        com.lidroid.xutils.util.LogUtils.d("chromeView : " + title);
				        titleView.setText("快递查询");
                    }
				    @Override
                    public void onReceivedIcon(WebView view, Bitmap icon) {
                        super.onReceivedIcon(view, icon);
                    }
				    
				    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        com.lidroid.xutils.util.LogUtils.d("chromeView : " + newProgress);
                        super.onProgressChanged(view, newProgress);
                    }
				});
				
				// 解决返回键盘不能进行网页历史记录回溯
				webView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Only key-down is handled, so the matching key-up does not trigger a
						// second goBack. When there is no history, returning false lets the
						// activity handle back and close.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if ((keyCode == KeyEvent.KEYCODE_BACK)
									&& webView.canGoBack()) { 
										webView.goBack(); // goBack()表示返回webView的上一页面
										return true;
									}
						}
						return false;
					}
				});

				webView.loadUrl(scanResult);
			}

		}
	}

    @Override
    protected void onDestroy() {
        if(webView != null){
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            // Destruction is delayed by the zoom controls timeout so visible zoom controls can
            // hide before the WebView is destroyed. The Handler is created during onDestroy, which
            // runs on the main thread, so the delayed destroy also runs there.
            long ziconsize = ViewConfiguration.getZoomControlsTimeout();
            new Handler().postDelayed(new Runnable() { // 在主线程销毁 WebView
                @Override
                public void run() {
                    webView.destroy();
                }
            }, ziconsize);
        }
        
        super.onDestroy();
    }
	
	
}
