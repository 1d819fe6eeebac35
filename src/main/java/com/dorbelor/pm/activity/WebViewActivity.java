/*
 * Shows the page named by the intent's "url" extra in a WebView with zoom, wide viewport and
 * JavaScript turned on. When that page's host matches the host of ApiClient.otherUrl, page scripts
 * get a JavascriptBridge named "imec" that returns the signed-in user's id, session and profile as
 * JSON or opens the native share panel. Clicked links load in the same view, and the bridge is
 * removed once a link leads to another host. A progress bar shows until a page finishes loading.
 */
package com.dorbelor.pm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ShareHelper;
import com.dorbelor.pm.main.MCRPStudentApplication;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity{
	WebView webView;
	ProgressBar progressBar;
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");

		webView = (WebView) findViewById(R.id.webView1);
		progressBar = (ProgressBar)findViewById(R.id.loading);
	    webView.getSettings().setBuiltInZoomControls(true);
	    webView.getSettings().setUseWideViewPort(true);
	    webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setJavaScriptEnabled(true);
	    final String host = Uri.parse(ApiClient.otherUrl).getHost(); // 只有本校服务器的页面可用 imec
	    if (host != null && host.equals(Uri.parse(url).getHost())) webView.addJavascriptInterface(new JavascriptBridge(), "imec");
		webView.setWebChromeClient(new WebChromeClient());
		progressBar.setVisibility(View.VISIBLE);
		webView.loadUrl(url);
			    
	    webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView's own handling, so view.loadUrl keeps every
				// navigation inside this activity.
				if (host == null || !host.equals(Uri.parse(url).getHost())) view.removeJavascriptInterface("imec");
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The bar is made visible only before the first load, so later pages just hide it
				// again.
				progressBar.setVisibility(View.GONE);
			}
		});
	}
	
	
	public class JavascriptBridge { 
		
		@JavascriptInterface
		public String getOAuth() { 
		     // On any failure reading user data, the keys added so far are still returned, down to
		     // "{}".
		     JSONObject json = new JSONObject(); 
		     try { 
		    	 
			    	json.put("ownerid", MCRPStudentApplication.getInstance().getCurrentUserId());
			        json.put("session", MCRPStudentApplication.getInstance().getSessionKey());
			        json.put("name", MCRPStudentApplication.getInstance().getUserInfo().getName());
			        json.put("icon", MCRPStudentApplication.getInstance().getUserInfo().getIcon());
			        json.put("sex", MCRPStudentApplication.getInstance().getUserInfo().getSex());
		     }
		     catch (Exception e) { 
		         e.printStackTrace();
		     }

		     return json.toString();
		 }
		
		@JavascriptInterface
	 	public void share(String url,String title,String content,String imageUrl) {  
			
			// Page arguments pass unchanged to a panel bound to this activity.
			ShareHelper utils = new ShareHelper(WebViewActivity.this);
			utils.showSharePanel(url, title,content,imageUrl);

     }
	}
	 
}
