/*
 * Shows a frameless dialog with a WebView that loads either a URL or an HTML string. getInstance
 * keeps one dialog for each AppActivity. Callers pick the content with setUrl or setData and then
 * call show, which loads whichever of the two was set last. hide loads a blank page. The dialog's
 * size comes from setContentSize, which is posted to the activity's handler and scales a 640 by
 * 960 design size to the real screen.
 */
package org.cocos2dx.appUnit.activityUtils;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igg.android.godsrush_en.R;

import org.cocos2dx.cpp.AppActivity;

/**
 * 用来显示网页或HTML内容的单例对话框
 */
public class WebviewDialog extends Dialog
{
	
	 /**
	  * Only one dialog is kept. getInstance makes a new one when it is given another AppActivity,
	  * such as one created again, so the dialog never stays on a destroyed activity's window.
	  */
	 private static WebviewDialog instance = null;
	 
	 private RelativeLayout mLayout;
	 private WebView mWebView;
	 AppActivity mContext;
	 private TextView titleTextView;
	 public enum webType{
		 WEB_OEPN_URL,
		 WEB_LOAD_DATA,
	 };
	 /**
	  * Records whether setUrl or setData ran last. show switches on it, so one of the two must be
	  * called before the first show.
	  */
	 private webType state;
	 private String  mUrl;
	 private String  mData;
	 private WebviewDialog(AppActivity context)
	 {
		 super(context, R.style.dialog_no_frame);
		 mContext = context;
		 init();
	 }
	
	 public static WebviewDialog getInstance(AppActivity context)
	 {
		 if(instance == null || instance.mContext != context)
		 {
			 instance = new WebviewDialog(context);
		 }
		
		return instance;
	 }
	 
	 private void init() {
		 
		 // Window features must be requested before setContentView adds content, or Android
		 // throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.dialog_web);
		 mWebView =(WebView)this.findViewById(R.id.web);
		 // Color 0 is fully transparent, so the WebView draws no background of its own.
		 mWebView.setBackgroundColor(0);
		 mLayout = (RelativeLayout)this.findViewById(R.id.layout_webview);
		 titleTextView = (TextView)this.findViewById(R.id.titleText);
		 MyWebViewClient webviewClient = new MyWebViewClient();
		 mWebView.setWebViewClient(webviewClient);
		 View view = findViewById(R.id.btn_close);
		 view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				hide();	
			}
		 });
		 // The size is given in 640 by 960 design units; setContentSize turns it into screen
		 // pixels.
		 setContentSize(600,680);
	 }	 
	 
	 public void setUrl(String url) {
		 mUrl = url;
		 state = webType.WEB_OEPN_URL;
	 }
	 
	 public void setData(String data) {
		 mData = data;
		 state = webType.WEB_LOAD_DATA;
	 }
	 
	 @Override
	 public void hide() {
		 super.hide();
		 // Swapping in about:blank after hiding stops the current page from staying loaded, and
		 // the next show loads its content from scratch.
		 mWebView.loadUrl("about:blank");
	 }
	 
	 public void setTitleValue(String strTitle){
		 titleTextView.setText(strTitle);
	 }
	 
	 @Override
	 public void show() {
		 super.show();
		 
		 switch (state) {
		 case WEB_OEPN_URL:
			 mWebView.loadUrl(mUrl);
			 break;
		 case WEB_LOAD_DATA:
			 // The base URL and history URL are null, and the string is read as UTF-8 HTML.
			 mWebView.loadDataWithBaseURL(null, mData, "text/html", "UTF-8", null);
			 break;
		 }
	 }
	 
	 	public void setContentSize(final int width,final int height){
			 // The layout change runs later, on the thread that mContext.handler belongs to, not
			 // inside the caller.
			 mContext.handler.post(new Runnable() {
				
				@Override
				public void run() {
					WindowManager m=mContext.getWindowManager();
					DisplayMetrics d=new DisplayMetrics();
					m.getDefaultDisplay().getMetrics(d);			
					//按照 640*960 的设计尺寸换算成屏幕像素
					 float w = (d.widthPixels /640.0f )*width;
					 float h = (d.heightPixels /960.0f) *height;
					 
					 Log.i("webview", "scene size pixels====="+"w="+d.widthPixels+"  h="+d.heightPixels);
					 
					 Log.i("webview", "scene size ====="+"w="+w+"  h="+h);
					 FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)w,(int)h);
					 
					 mLayout.setLayoutParams(layoutParams);
				}
			});
		}
		
		private class MyWebViewClient extends WebViewClient {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // Loading the link here and returning true keeps every navigation inside this
	            // WebView instead of handing it to another app.
	            view.loadUrl(url);
	            return true;
	        }
	
		}

}
