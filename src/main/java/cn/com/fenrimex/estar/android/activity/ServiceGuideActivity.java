/*
 * Shows the service agreement in a WebView, with a progress dialog while a page loads. initWebView
 * must run before initOnClick because it is where nextBtn and backbtn are looked up. The page
 * address is the configured "httpUrl" with everything after its last slash replaced by zzck.html.
 * Both buttons just finish the activity, and onDestroy destroys the WebView.
 */
package cn.com.fenrimex.estar.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fenrimex.estar.android.BaseActivity;
import cn.com.fenrimex.estar.utils.LogUtil;
import cn.com.fenrimex.estar.utils.ResoursUtil;

import com.fenrimex.cmp.R;

public class ServiceGuideActivity extends BaseActivity{

	private WebView mWebView;
	private Button nextBtn;
	private TextView titileTv;
	private LinearLayout backbtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zzck_activity_serviceguide);
		initWebView();
		initOnClick();
	}

	private void initOnClick() {
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ServiceGuideActivity.this.finish();
			}
		});
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ServiceGuideActivity.this.finish();
			}
		});

		
	}

	private void initWebView() {
		titileTv= (TextView) findViewById(R.id.title);
		nextBtn = (Button) findViewById(R.id.next);
		titileTv.setText("服务协议");
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings();
		mWebView.setWebViewClient(new MWebClient());
		String httpUrl = ResoursUtil.getConfig("httpUrl");
		// If httpUrl has no "/", lastSlash is -1 and subSequence throws.
		int lastSlash=httpUrl.lastIndexOf("/");
		
		// 协议页面与接口地址位于同一目录下
		String guideUrl = ((String) httpUrl.subSequence(0, lastSlash)).concat("/zzck.html");
		LogUtil.i("服务协议链接",guideUrl);
		mWebView.loadUrl(guideUrl);
		// This lookup must stay ahead of initOnClick, which sets a listener on backbtn.
		backbtn = (LinearLayout) findViewById(R.id.back_layout);
	}
	
	/**
	 * Ties the progress dialog to page loads: the dialog opens when a load starts and closes when
	 * it finishes.
	 */
	public class MWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			startProgressDialog("正在加载页面中，请稍后...");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			stopProgressDialog();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying the WebView frees its resources once the screen goes away.
		if(mWebView!=null){
			mWebView.destroy();
		}
	}
}
