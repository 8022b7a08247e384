/*
 * Shows a dialog holding a WebView that loads a start URL and checks every page start against a
 * target URL. onCreate builds a loading spinner and the root layout, then setUpWebView clears
 * cookies, loads the page and adds the WebView to that layout. When a page start matches the
 * target, the dialog closes and the listener receives that URL through onComplete. Cancelling the
 * dialog reports onCancel instead.
 */
package com.brivotor.lib.sns;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class A5WebViewDialog extends Dialog {
	private Context mContext;
	private String mTargetUrl;
	private String url;
	private RelativeLayout webViewContainer;
	private WebView mWebView = null;
	private ProgressDialog mSpinner;
	private RelativeLayout mContent;
	A5WebViewListener listener = null;
	

	public A5WebViewDialog(Context context, String url, String targetUrl, A5WebViewListener l)
	{
		super(context);
		this.url = url;
		mContext = context;
		mTargetUrl = targetUrl;
		this.listener = l;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() 
	{
		webViewContainer = new RelativeLayout(getContext());

		// Taking focus on each touch keeps the WebView focused when the user taps inside it, such
		// as on a form field.
		mWebView = new WebView(getContext()){
			@Override
            public boolean onTouchEvent(MotionEvent event) {
                requestFocus();
                return super.onTouchEvent(event);
            }
		};

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.setWebViewClient(new A5WeiboWebViewClient());
		// Cookies are wiped before the first load, so the page starts with no stored session.
		synCookies(mContext, url);
		mWebView.loadUrl(url);
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		mWebView.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams childParams=new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// mContent must already exist here; onCreate creates it before calling this method.
		mContent.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		float density = getContext().getResources().getDisplayMetrics().density;
		webViewContainer.setBackgroundResource(0);
	    webViewContainer.addView(mWebView, childParams);
		webViewContainer.setGravity(Gravity.CENTER);

		mContent.addView(webViewContainer, parentParams);
	}
	
	/**
	 * Clears every cookie in the shared CookieManager, both session and persistent and for all
	 * sites, not only the given url, then syncs the change.
	 */
	public static void synCookies(Context context, String url) {
	    CookieSyncManager.createInstance(context);  
	    CookieManager cookieManager = CookieManager.getInstance();  
	    cookieManager.setAcceptCookie(true);  
	    cookieManager.removeSessionCookie(); 
	    cookieManager.removeAllCookie();
	    
	    CookieSyncManager.getInstance().sync(); 
	}
	
	class A5WeiboWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mSpinner.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			String lowerCaseUrl = url.replaceAll("http[s\\:\\/\\/]+", "");
			String lowerCaseTargetUrl = mTargetUrl.replaceFirst(
					"http[s\\:\\/\\/]+", "");
			if (lowerCaseUrl.startsWith(lowerCaseTargetUrl)) {
				mSpinner.dismiss();
				// dismiss does not go through cancel, so a match reports only onComplete and never
				// onCancel.
				dismiss();
				view.stopLoading();
				if (listener != null) {
					listener.onComplete(url);
				}
				
				Log.e("WebView", url);
				return;
			}
			super.onPageStarted(view, url, favicon);
			// Shown on every other page start and hidden in onPageFinished.
			mSpinner.show();
			
		}
	}
	
	/**
	 * Reports onCancel when the user cancels the dialog, for example with the back key, but not
	 * when it closes on a target match.
	 */
	@Override
	public void cancel() {
		super.cancel();
		if (listener != null) {
			listener.onCancel();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Back presses are swallowed while the spinner shows, so it cannot be closed during
		// loading.
		mSpinner = new ProgressDialog(getContext()) {
			
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					
					return true;
				}

				return super.dispatchKeyEvent(event);
			}
			
		};
		
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL,
				0);
		mContent = new RelativeLayout(getContext());
		// Lets the window resize when the soft keyboard opens, keeping page inputs visible.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The spinner and mContent are created above first, because the WebView client and
		// setUpWebView both use them.
		setUpWebView();
		setContentView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
}
