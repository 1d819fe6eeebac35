/*
 * Shows a web page in an in-app browser screen. The launching intent's extras supply the url and
 * an optional title, and the screen closes at once when no extras are present. The top-left button
 * and the back key both step back through the page history first. The button closes the screen
 * when there is no history left. A WebViewClient shows the progress bar while each page loads and
 * sets the header text when the page finishes.
 */
package com.dorbelor.pm.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.widget.AlwaysMarqueeTextView;
import cn.zenlatra.util.ActivityStackManager;

public class WebViewStandardActivity extends BaseActivity {

	private AlwaysMarqueeTextView titleView;

	private WebView webView;
	private ProgressBar progressBar;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_standard);
		Button leftButton = (Button) findViewById(R.id.btn_left);

		Bundle bundle = this.getIntent().getExtras();
		// Without extras there is no url to load, so the screen is finished and removed from the
		// activity stack instead of showing an empty page.
		if (bundle == null) {
			this.finish();
			ActivityStackManager.getInstance().removeActivity(this);
		} else {

			final String url = bundle.getString("url");
			final String title = bundle.getString("title");

			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						WebViewStandardActivity.this.finish();
						ActivityStackManager.getInstance().removeActivity(WebViewStandardActivity.this);
					}
				}
			});

			titleView = (AlwaysMarqueeTextView) findViewById(R.id.tv_title);
			progressBar = (ProgressBar) findViewById(R.id.progress);
			webView = (WebView) findViewById(R.id.webView);

			webView.loadUrl(url);

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDomStorageEnabled(true);

			webView.setWebViewClient(new WebViewClient() {

				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					progressBar.setVisibility(View.VISIBLE);
				}
				
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					progressBar.setVisibility(View.INVISIBLE);
					// A non-empty title from the extras always wins. When the "title" extra is
					// missing or empty, the loaded document's own title is shown instead.
					if (!TextUtils.isEmpty(title))
						titleView.setText(title);
					else
						titleView.setText(view.getTitle());
				}
			});

			webView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
						webView.goBack();
						return true;
					}

					// When there is no history, returning false leaves the key unhandled, so it
					// passes on to the screen's normal back handling.
					return false;
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
