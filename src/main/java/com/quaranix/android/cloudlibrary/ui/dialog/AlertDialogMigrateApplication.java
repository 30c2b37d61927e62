/*
 * A layout that shows a web page in an embedded WebView; setWebsite turns on JavaScript and loads
 * the given URL.
 */
package com.quaranix.android.cloudlibrary.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalneto.android.kindle.R;

public class AlertDialogMigrateApplication extends RelativeLayout
{
	private WebView webView;
	
	public AlertDialogMigrateApplication(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setWebsite(String website)
	{
		getWebsiteWV().getSettings().setJavaScriptEnabled(true);
		getWebsiteWV().loadUrl(website);
	}
	
	/**
	 * The WebView is looked up by id on first use and cached, so this only works once the layout
	 * has been inflated. The plain WebViewClient makes links load inside the view itself.
	 */
	private WebView getWebsiteWV()
	{
		if(this.webView == null)
		{
			this.webView = (WebView)findViewById(R.id.webView1);
			this.webView.setWebViewClient(new WebViewClient());
		}
		
		return this.webView;
	}
}
