/*
 * Shows a web page whose address comes from the "URL" extra of the starting intent, loading it
 * into the WebView with JavaScript and plugins enabled. The top-back view finishes the activity.
 * defaultFinish removes the WebView's child views after the base class finishes.
 */
package com.cloud.grow.activity;

import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.grow.R;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.LL;

/**
 * 网页速达
 *
 */

public class WebViewActivity extends BaseHandlerActivity{
	@ViewInject(click = "click", id = R.id.webview)
	private WebView webView;
	@ViewInject(click = "click", id = R.id.ib_webview_topBack)
	private TextView back;
	private String url = "";
	

	@Override
	protected int getLayoutID() {
		return R.layout.activity_webview;
	}

	@Override
	protected void setupViews() {
		
	}

	@Override
	protected void initialized() {
		// getExtras returns null for an intent with no extras, so starters must always put "URL".
		url=getIntent().getExtras().getString("URL");
		LL.i("传过来的url--"+url);
		showWebView();
	}

	@Override
	protected void bindingData() {
		
	}
	private void showWebView() {
		
		/*开始设置webview*/
		WebSettings setting = webView.getSettings();
		// The settings are applied before loadUrl so that the first page already gets JavaScript.
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setJavaScriptEnabled(true);//设置webview支持javascript脚本

		webView.loadUrl(url);
		
	}
    
	public void click(View v){
		switch(v.getId()){
		case R.id.ib_webview_topBack:
			this.finish();
			break;
		}
	}
	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			
			break;
		}
	}
	@Override
	public void defaultFinish() {
		super.defaultFinish();
		webView.removeAllViews();
	}

}
