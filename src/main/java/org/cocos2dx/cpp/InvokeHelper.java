/*
 * Bridges native game code and Android: the native methods declared here report login, payment,
 * download, keyboard and invite results back to native code, and the static Java methods are what
 * native code calls to start those operations. Every Java entry point goes through the shared
 * static instance, so it must hold the running AppActivity before calls arrive; some methods check
 * it for null and others use it directly. UI work is posted to instance.handler or run with
 * runOnUiThread, and network work runs on an AsyncTask or a plain thread. Flags stored through
 * PreferencesUtils stop one-time reports from being sent again.
 */
package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.AdX.tag.AdXConnect;
import com.google.android.gcm.GCMRegistrar;
import com.igg.sdk.invite.InviteManager;

import java.net.URLEncoder;
import java.util.Locale;

import org.cocos2dx.appUnit.activityUtils.AdxUtil;
import org.cocos2dx.appUnit.activityUtils.FacebookLoginUtil;
import org.cocos2dx.appUnit.activityUtils.GoogleLoginUtil;
import org.cocos2dx.appUnit.activityUtils.GuestLoginUtil;
import org.cocos2dx.appUnit.activityUtils.ImageDownloader;
import org.cocos2dx.appUnit.activityUtils.KeyBoardUtil;
import org.cocos2dx.appUnit.activityUtils.MemoryStatus;
import org.cocos2dx.appUnit.activityUtils.NetTool;
import org.cocos2dx.appUnit.activityUtils.PreferencesUtils;
import org.cocos2dx.appUnit.activityUtils.TapjoyHelper;
import org.cocos2dx.appUnit.activityUtils.UrlUtil;
import org.cocos2dx.appUnit.activityUtils.WebviewDialog;
import org.cocos2dx.appUnit.v3.Pay_V3_Util;
import org.json.JSONObject;

/**
 * 所有c++调用java的接口都这个类中
 */
public class InvokeHelper {

	/**
	 * Shared activity used by every method here for context, handler, system services and the
	 * helper singletons.
	 */
	public static AppActivity instance;

    /**
     * Native callbacks: their bodies live in the loaded native library, and Java code passes
     * results back to the game through them.
     */
    public static native void invokeKeyBoardRespone(String string);

    public static native void invokeGoogleLoginFailed();

    public static native void invokeFacebookLoginSuccess(String iggId, String openId, String nickName);

    public static native void invokeFacebookLoginFailed();

    public static native void invokeGuestLoginSuccess(String iggId, String password);

    public static native void invokeGuestLoginFailed();

    public static native void invokeGoogleLoginSuccess(String iggId, String openId, String nickName);
    
    public static native void invokeGoogleLoginSuccessByAccount(String iggId, String openId, String nickName);
    
    public static native void invokeGoogleBindingSuccess(String iggId, String openId, String nickName);
    public static native void invokeGoogleBindingFailed();
    
    public static native void initJVM();
    
    public static native void invokeGooglePayResult(String data, int state); 
    
    public static native void invokeDonwloadImgOver(String path, String url, String tag, boolean isLoadOK);

    public static native String invokeGetIggId();
    

    public static native void inviteFacebookResult(int resultCode);
    
    public static native void invokeUsername(String username);
    
    /**
     * Hands the load to the ImageDownloader singleton; an exception thrown while starting it is
     * logged and swallowed, so the native caller never sees a Java exception.
     */
    public static void downLoadImg(String url, String path, String tag){
    	Log.i("czj", "leader down start");
    	try {
			ImageDownloader.Instance().loadImage(url, path, tag);
		} catch (Exception e) {
			Log.e("czj", "leader down start =====catch error");
		}
    
    }


	/**
	 * Stores the id in AppActivity.GameId, which reportAdxChannel later puts in its report URL,
	 * and rebuilds Pay_V3_Util.IGG_PAY_URL with the id as its gameid parameter; calling it again
	 * replaces both values.
	 */
	public static void setGameId(String gameId) {
		AppActivity.GameId = gameId;
		Log.i("czj", "game id ======"+gameId);
		Pay_V3_Util.IGG_PAY_URL ="http://pay.example/android/callback.php?gameid="+gameId;
		Log.i("czj", Pay_V3_Util.IGG_PAY_URL);
	}

	/**
	 * Unlike the login requests below, this has no null check on instance.
	 */
	public static void showKeyBoard() {
		Log.i("czj", "show key board");
		KeyBoardUtil.getInstance(instance).showKeyBoard();
	}

	/**
	 * Each login request does nothing while instance is null; the login flow itself runs in the
	 * util singleton.
	 */
	public static void RequestGuestLogin() {
		if (instance != null) {
			GuestLoginUtil.getInstance(instance).requestGuestLogin();
			System.out.println("haha request guest login");
		}
	}

	public static void RequestFacebookLogin() {
		if (instance != null) {
			FacebookLoginUtil.getInstance(instance).requestFacebookLogin();
			System.out.println("haha request facebook login");
		}
	}

	public static void RequestGoogleLogin() {
		if (instance != null) {
			GoogleLoginUtil.getInstance(instance).requestGoogleByType(GoogleLoginUtil.GoogleType.LOGIN);
			System.out.println("ha ha request google login");
		}
	}
	
	public static void RequestGoogleBinding() {
		if (instance != null) {
			GoogleLoginUtil.getInstance(instance).requestGoogleByType(GoogleLoginUtil.GoogleType.BINDING);
			Log.i("zq", "request google binding");
		}
	}
	
	public static void requestGoogleBindingByAccount(String account, String iggToken) {
		if (instance != null) {
			Log.i("zq", "=======bind account=====request google binding");
			GoogleLoginUtil.getInstance(instance).requestIggIdBindToGoogle(account,iggToken);
			Log.i("zq", "request google binding");
		}
	}
	
	/**
	 * The email is set on the singleton before the ACCOUNTLOGIN request, so that request uses this
	 * account.
	 */
	public static void requestGoogleLoginByAccount(String account) {
		if (instance != null) {
			GoogleLoginUtil.getInstance(instance).setEmail(account);
			GoogleLoginUtil.getInstance(instance).requestGoogleByType(GoogleLoginUtil.GoogleType.ACCOUNTLOGIN);
			System.out.println("ha ha request google login");
		}
	}


	/**
	 * The numeric id is passed to purchase as its decimal string, e.g. 12345 becomes "12345".
	 */
	public static void BuyProduct(String productId, long iggId) {
		if (instance != null) {
			Pay_V3_Util.getInstance(instance).purchase(productId, iggId + "");
		}
	}
	/**
	 * Sets the id on the payment singleton before querying, so the query runs with this user's id.
	 */
	public static void queryUnpurchaseProducts(String [] strProductIds, long iggId) {
		Pay_V3_Util.getInstance(instance).setIGGID("" + iggId);
		Pay_V3_Util.getInstance(instance).queryPurchaseProducts(strProductIds);
	}

	/**
	 * Type 0 passes url to openUrl, 1 passes type, title and url to showURL, and 2 ignores url and
	 * title and opens the store details page for this app's package name; any other type does
	 * nothing.
	 */
	public static void LoadURL(int type, String title, String url) {
		if (instance != null) {
	        if (type == 0) {

				UrlUtil.getInstance(instance).openUrl(url);
	        }
	        else if (type == 1) {

				UrlUtil.getInstance(instance).showURL(type, title, url);
	        }
			else if (type == 2) {
				UrlUtil.getInstance(instance).openUrl("http://play.google.com/store/apps/details?id=" + AppActivity.getContext().getPackageName());
			}
		}
	}

	/**
	 * Posted through instance.handler, so the web view is closed on the handler's thread rather
	 * than on the native caller's thread.
	 */
	public static void closeWebView() {
		if (instance != null) {
			instance.handler.post(new Runnable() {
				@Override
				public void run() {
					UrlUtil.getInstance(instance).closeWebView();
				}
			});
		}
	}

    /**
     * Title and content are set on the WebviewDialog singleton before show, all inside one posted
     * runnable, so the dialog shows the new data.
     */
    public static void loadWebViewWithHtmlContent(int width,int height,final String title,final String content)
    {
    	Log.i("zq", "loadWebViewWithHtmlContent=== connected");
		 instance.handler.post(new Runnable() {
    	        @Override
    	        public void run() {
    	            WebviewDialog.getInstance(instance).setTitleValue(title);
    	            WebviewDialog.getInstance(instance).setData(content);
    	            WebviewDialog.getInstance(instance).show();
    	        }
    	    });
    }
    /**
     * Converts bytes to whole mebibytes by integer division, e.g. 1,610,612,736 bytes gives 1536;
     * if reading the size throws, 0 is returned.
     */
    public static int GetRemainSpace() {
    	int r = 0;
    	try{
    		long remain = MemoryStatus.getAvailableExternalMemorySize();
    		r = (int)(remain / 1024 / 1024);
    		System.out.println("remain: " + remain + " r: " + r);
    	} 
    	catch (Exception e) {
			System.out.println("remain get error");
    	}
		return r;
	}
	/**
	 * Runs once per install: after the first call sets ADX_Singup, later calls do nothing. The
	 * post carries the event with instance.getAuid() as its value.
	 */
	public static void PostAdxInfo(String event,String value){
		if (instance != null) {
			if(!PreferencesUtils.getBoolean(instance.getApplicationContext(), "ADX_Singup")){
				AdxUtil.getInstance(instance).postAdxInfo(event,instance.getAuid());
				PreferencesUtils.putBoolean(instance.getApplicationContext(), "ADX_Singup", true);
			}
		}
		
	}

	/**
	 * Returns only the language code of the default locale, e.g. "en", without any country part.
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * Uses the Caches root once instance is set, and otherwise a fixed relative fallback path.
	 */
	public static String getExternalWritePath() {
		if (instance != null) {
			return Caches.getInstance().getRoot();
		}
		
		return "sdcard/data";
	}
	
	@SuppressLint("NewApi")
	public static void copyToClipboard(String str) {
		instance.copyToClipboard(str);
	}
	
	/**
	 * True only when a Wi-Fi NetworkInfo exists and its state is CONNECTED; a connecting or
	 * missing Wi-Fi network gives false.
	 */
	public static boolean isWifiNet() {
		boolean ret = false;
		ConnectivityManager connectivity = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if (networkInfo != null
	            && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
	    	Log.i("czj", "wifi state === connected");
	    	ret = true;
	    }
	    else {
	    	Log.i("czj", "wifi state === not connected");
	    }

		return ret;		
	}
	
	/**
	 * On the handler thread, asks the activity to create the dialog and then centres its standard
	 * message TextView.
	 */
	public static void showFinishPopView(final String title, final String okBtn, final String cancelBtn) {
		if (instance != null) {
			instance.handler.post(new Runnable() {
				
				@Override
				public void run() {
					Dialog dlg = instance.onCreateDialog(title, okBtn, cancelBtn);
					TextView msg = (TextView)dlg.findViewById(android.R.id.message);
					msg.setGravity(Gravity.CENTER); 
				}
			});
		}
	}
	
	/**
	 * The parts are joined with no separators, e.g. "model:ABCsdk:19release:4.4".
	 */
	public static String getDeviceInfo() {
		String ret = "model:" + android.os.Build.MODEL + "sdk:" + android.os.Build.VERSION.SDK + "release:" + android.os.Build.VERSION.RELEASE;
		
		Log.i("czj", "device info  ===== " + ret);
		
		return ret;
		
	}
	
	/**
	 * Calls WifiManager only when the requested state differs from the current one.
	 */
	public static void setWifiEnabled(boolean status) {
		WifiManager wifiManager = (WifiManager) instance.getSystemService(Context.WIFI_SERVICE);
		
		if (status == true && wifiManager.isWifiEnabled() == false) {
			wifiManager.setWifiEnabled(true);
		}
		else if (status == false && wifiManager.isWifiEnabled() == true) {
			wifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * initGCM is posted to instance.handler rather than run on the native caller's thread.
	 */
	public static void registerPushToken() {
		Log.i("czj", "register push token");
		if (instance != null) {
			instance.handler.post(new Runnable() {
				@Override 
				public void run() {
					instance.initGCM();
				}
			});
			
		}
	}
	/**
	 * Always reports the AdX channel first. It then registers with the server again only when the
	 * stored iggId or the stored token differs from the current one. Both values are saved only
	 * after a successful registration, so a failed registration is retried on the next call.
	 */
	public static void sendPushTokenToTechnology(final String iggId) {
		reportAdxChannel(iggId);
		final String regId = GCMRegistrar.getRegistrationId(instance.getApplicationContext());
		boolean regIggMatch =PreferencesUtils.getString(instance.getApplicationContext() ,"GCM_PUSH_TOKEN_IGGID").equals(iggId);
		boolean regTokenMatch = PreferencesUtils.getString(instance.getApplicationContext(),"GCM_PUSH_TOKEN").equals(regId);
		if((regIggMatch &&regTokenMatch)==false){
			AsyncTask<Void, Void, Boolean> gcmRegister = new AsyncTask<Void, Void, Boolean>() 
			{
				@Override
				protected Boolean doInBackground(Void... params) {
					return ServerUtilities.registerOnServer(regId, iggId);
				}
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result) {
						PreferencesUtils.putString(instance.getApplicationContext(),"GCM_PUSH_TOKEN_IGGID", iggId);
						PreferencesUtils.putString(instance.getApplicationContext(),"GCM_PUSH_TOKEN", regId);
					}
				}
			};
			gcmRegister.execute();
		}

	}
	
	/**
     * 获取手机上的所有google 邮箱账号（通过|拼写）
     * @return 所有google 邮箱账号（通过|拼写）
     */
    public static String getGoogleAccounts() {
    	// Joins the accounts with "|" and no trailing separator: ["a","b","c"] gives "a|b|c", one
    	// account gives just that account, and an empty array gives "".
    	String str = "";
    	String[] accounts = GoogleLoginUtil.getInstance(instance).getGoogleAccounts();
    	for (int i = 0;i < accounts.length; i++) {
    		str +=  accounts[i];
    		Log.i("czj", "device info  =qqq==get google account== " + str + " ===" + i + "=====" + accounts.length);
    		if (1 != accounts.length && i != accounts.length -1) {
    			
    			Log.i("czj", "device info  =qqq==get google account== " + str);
    			str += "|";
    		}
    	}
    	
    	return str;
    }
    
    /**
     * 生成上报adx 渠道信息的url
     * @param gameId
     * @param iggid
     * @param channel
     * @return 上报url
     */
    public static String getReportAdxChannelUrl(String gameId, String iggid, String channel) {
    	
    	// Values are inserted as given, so callers must encode them first; reportAdxChannel
    	// encodes the channel before calling this.
    	return String.format("http://collect.example/adlog.php?g_id=%s&userid=%s&channel=%s", gameId, iggid, channel);	  
    }
    /**
     * Initialises the Tapjoy helper on every call. While ADX_REPORT is unset, a background thread
     * sends the referral channel once. Only a response whose error_no is 0 sets the flag; any
     * other value, a missing key or an exception leaves it unset, so the next call reports again.
     */
    private static void reportAdxChannel(final String iggId) {
    	TapjoyHelper.getInstance().initTapjoyHelper(instance, iggId);
    	
    	if (!PreferencesUtils.getBoolean(instance.getApplicationContext(), "ADX_REPORT")) {
    		 new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						String channel = AdXConnect.getAdXReferral(instance.getApplicationContext(), 25);
						if (!TextUtils.isEmpty(channel)) {
							String encodedChannel = URLEncoder.encode(channel, "UTF-8");
							String url = getReportAdxChannelUrl(AppActivity.GameId, iggId, encodedChannel);
							String resp = NetTool.executeHttpGet(url);
							JSONObject obj = new JSONObject(resp);
							// Stays -1 when error_no is absent, so a response without it is not
							// treated as success.
							int id = -1;
							if (obj.has("error_no")) {
								id = obj.optInt("error_no");
							}
							if (id == 0) {
								PreferencesUtils.putBoolean(instance.getApplicationContext(), "ADX_REPORT", true);
							}
						}
						
				
					} 
					catch (Exception e) {
						e.printStackTrace();
					}					
				}
			}).start();	
    	}
	}
    
    /**
     * Runs on the UI thread and always passes Locale.ENGLISH, whatever getLanguage returns.
     */
    public static void inviteFriend(final String title, final String content) {
    	instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				InviteManager.invite(instance, Locale.ENGLISH, title, content);
			}
		});
    }
    public static void inviteFacebookFriend(final String title, final String content) {
    	 instance.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					InviteManager.inviteFacebook(instance, Locale.ENGLISH, title, content);				
				}
			});
    }

	/**
	 * The Tapjoy helper work runs on the UI thread and ends with makeOffer.
	 */
	public static void makeTapJoyOffer(final String iggId){
    	instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (TapjoyHelper.getInstance() == null) {
	    			TapjoyHelper.getInstance().initTapjoyHelper(instance, iggId);
	    		}
				TapjoyHelper.getInstance().makeOffer();
			}
		});
	}	
}
