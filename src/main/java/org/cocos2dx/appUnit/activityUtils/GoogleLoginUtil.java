/*
 * Gets a Google OAuth token for one of the device's Google accounts and uses it either to log in
 * to a game account or to bind one, through remote endpoints, reporting back through InvokeHelper.
 * requestGoogleByType stores the request type in curState, and every later success or failure call
 * uses it to choose which InvokeHelper method to call. LOGIN and BINDING choose the account on the
 * handler, automatically when there is one and by dialog when there are several; ACCOUNTLOGIN and
 * IGGID_BIND_GOOGLE use the Email already set. getToken fetches the token on a new thread and
 * calls useToken, which looks up the profile name and then calls the bind endpoint or the login
 * endpoint. If the token request needs user consent, an activity is started and
 * handleAuthorizeResult must receive its result to retry.
 */
package org.cocos2dx.appUnit.activityUtils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.facebook.android.Util;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.InvokeHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLoginUtil {
	private static GoogleLoginUtil instance;
	/**
	 * Account that getToken requests a token for; set by requestToken, the account dialog or
	 * setEmail.
	 */
	public static String Email = "";
	/**
	 * Static and replaced on every getInstance call, so all instances and static methods use the
	 * latest activity.
	 */
	private static AppActivity mActivity;
	/**
	 * Written from getToken's background thread with the last token fetched.
	 */
	private static String token = "";
	/**
	 * Game access key used by the bind request, set by requestIggIdBindToGoogle.
	 */
	private static String mIggToken="";
	/**
	 * Placeholders in order: Google token, guest id, timestamp key, encrypted data, game id.
	 */
	public static String IGG_GOOGLE_LOGIN_URL = 
			"http://cgi.vendor.example:9000/public/google_plus_login?m_google_plus_token=%1$s&m_guest=%2$s&m_key=%3$s&m_data=%4$s&m_game_id=%5$s&keep_time=2592000";
	/**
	 * Placeholders in order: game access key, Google token, game id.
	 */
	public static String IGG_GOOGLE_BIND_URL =
			"http://cgi.vendor.example:9000/public/GuestBind3rdByKey?access_key=%1$s&3rd_access_key=%2$s&s_type=GooglePlus&m_game_id=%3$s"; 
	/**
	 * Read by every success and failure callback, so a new request changes how a request still in
	 * progress reports its result.
	 */
	GoogleType curState;
	/**
	 * Request code passed to startActivityForResult when the token request needs user consent.
	 */
	public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	
	private GoogleLoginUtil(AppActivity activity) {
		mActivity = activity;
	}
	
	public static GoogleLoginUtil getInstance(AppActivity activity) {
		if (instance == null) {
			instance = new GoogleLoginUtil(activity);
		}
		// Unlike the constructor path, this refreshes the activity on every call, not only the
		// first.
		mActivity = activity;
		return instance;
	}
	
	/**
	 * Runs on getToken's background thread; getName makes a blocking HTTP call, and its result is
	 * used only on the login path.
	 */
	private void useToken(String token){
		Log.i("zq", "my token ==========");
		String userName = getName(token);
		Log.i("zq", "my name is : " + userName);
		Log.i("zq", "=======bind account==777===request google binding");
		if (curState == GoogleType.IGGID_BIND_GOOGLE) {
			Log.i("zq", "=======bind account==555===request google binding");
			onExecuteBindIggIdToGooglePlus(token,mIggToken);
		}else{
			Log.i("zq", "=======bind account==666===request google binding");
			onGetGoogleAccountFinishCallBack(token, userName);
		}
		
		}
	
	/**
	 * LOGIN and BINDING go through the handler because requestToken may show a dialog; the other
	 * two types fetch a token for the current Email at once, so the caller must set Email first.
	 */
	public void requestGoogleByType(GoogleType type){
		curState = type;
		switch (type) {
		case LOGIN:
		case BINDING:
			mActivity.handler.post(new Runnable(){
				@Override
				public void run() {
					requestToken();
				}
				
			});
			
			break;
		case ACCOUNTLOGIN:
		case IGGID_BIND_GOOGLE:
			getToken();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The key and account are stored before the request so useToken later takes the bind path with
	 * them.
	 */
	public void requestIggIdBindToGoogle(String strAccount,String iggToken){
		Log.i("zq", "=======bind account===222==request google binding");
		mIggToken = iggToken;
		setEmail(strAccount);
		requestGoogleByType(GoogleType.IGGID_BIND_GOOGLE);
		Log.i("zq", "=======bind account==3333===request google binding");
	}
	
	/**
	 * 获取手机所有的google账号列表
	 * @return 账号列表
	 */
	public static String[] getGoogleAccounts() {
		
		AccountManager accountManager = AccountManager.get(mActivity);
		Account[] account = accountManager
				.getAccountsByType("com.google");
		int size = account.length;
		String[] names = new String[size];
		for (int i = 0; i < size; i++) {
			names[i] = account[i].name;
		}
        return names;
    }
	
	/**
	 * Choosing an account stores it and fetches its token; cancelling reports failure for the
	 * current request type.
	 */
	private Dialog onCreateDialog() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Select a Google account");
        AccountManager accountManager = AccountManager.get(mActivity);
		final Account[] account = accountManager
				.getAccountsByType("com.google");
		int size = account.length;
		String[] names = new String[size];
		for (int i = 0; i < size; i++) {
			names[i] = account[i].name;
		}
        builder.setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            	// which indexes the same array the names were built from, so it maps back to the
            	// chosen account.
            	Email = account[which].name;
            	getToken();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                onGoogleFailedByType(curState);
            }
        });
        return builder.create();
    }

	public void setEmail(String account)
	{
		Email = account;
	}

	public void requestToken() {
		
		AccountManager accountManager = AccountManager.get(mActivity);
		Account[] account = accountManager
				.getAccountsByType("com.google");
		int size = account.length;
		String[] names = new String[size];
		for (int i = 0; i < size; i++) {
			names[i] = account[i].name;
		}
		
		Log.i("zq", "start token");
		// With one account it is used directly, with two or more the dialog opens, and with none
		// the request fails.
		if (size ==1 &&  names[0] != null) {
			Email = names[0];
			getToken();
		}else if (size >1 && names[0] != null){
			onCreateDialog().show();
		}else {
			onGoogleFailedByType(curState);
		}
	}
	
	
	
	/**
	 * The token is delivered through useToken; the returned value is whatever token held when the
	 * thread was started, "" before the first fetch.
	 */
	public String getToken() {
		
		new Thread(new Runnable() {
			
			public void run() {
				try {
					// With a null Email the thread ends without any success or failure call.
					if (Email != null) {
						token = GoogleAuthUtil.getToken(
								mActivity, Email,
								"oauth2:https://www.googleapis.com/auth/userinfo.profile");
						Log.i("zq", "token string ============");
						if (token != null) {
							useToken(token);
						}
					}
				} catch (GooglePlayServicesAvailabilityException playEx) {
					playEx.printStackTrace();
					onGoogleFailedByType(curState);
				} catch (UserRecoverableAuthException userAuthEx) {
					// Start the user recoverable action using the intent returned by
					// getIntent()
					mActivity.startActivityForResult(
							userAuthEx.getIntent(),
							REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
					userAuthEx.printStackTrace();
				} catch (IOException transientEx) {
					// network or server error
					transientEx.printStackTrace();
					onGoogleFailedByType(curState);
				} catch (GoogleAuthException authEx) {
					// Failure. The call is not expected to ever succeed so it should not
					// be retried.
					authEx.printStackTrace();
					onGoogleFailedByType(curState);
				}
			}
		}).start();
		return token;
    }
	
	/**
	 * Null data fails, RESULT_OK fetches the token again, RESULT_CANCELED fails, and any other
	 * result code does nothing.
	 */
	public void handleAuthorizeResult(int resultCode, Intent data)
	{
		if (data == null) {
			onGoogleFailedByType(curState);
		} else if (resultCode == mActivity.RESULT_OK) {
			// Receiving a result that follows a previous UserRecoverableAuthException.
			// Try to get a token again.
			Log.i("zq", "token succeed");
			getToken();
			Log.i("zq", "token ===================");
		} else if (resultCode == mActivity.RESULT_CANCELED) {
			// The user canceled the authentication dialog
			Log.i("zq", "token fail");
			onGoogleFailedByType(curState);
		}
	}
	
	
	/**
	 * Returns "" on any error; a 401 also invalidates the token in GoogleAuthUtil's cache.
	 */
	private String getName(String token) {
		String userName = "";
        try {
        	
            URL url = new URL(
							"https://www.googleapis.com/oauth2/v1/userinfo?access_token="
									+ token);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            
            int sc = con.getResponseCode();
            if (sc == 200) {
                InputStream is = con.getInputStream();
                userName = getFirstName(readResponse(is));
                is.close();
            } else if (sc == 401) {
                GoogleAuthUtil.invalidateToken(mActivity, token);
                Log.i("zq",
                        "Server auth error: " + readResponse(con.getErrorStream()));
            } else {
                Log.e("zq", "Server returned the following error code: " + sc, null);
            }
        } catch (MalformedURLException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return userName;
    }
	
	/**
	 * Returns the profile's "name" field; a missing field throws JSONException, which getName
	 * turns into "".
	 */
	private String getFirstName(String jsonResponse) throws JSONException {
        JSONObject profileInformation = new JSONObject(jsonResponse);
        return profileInformation.getString("name");
    }
	
	/**
     * Reads the response from the input stream and returns it as a string.
     */
    private static String readResponse(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[2048];
        int len = 0;
        // Reads 2048-byte chunks until read returns -1 and decodes UTF-8 only once at the end, so
        // a character split between chunks stays intact.
        while ((len = is.read(data, 0, data.length)) >= 0) {
            bos.write(data, 0, len);
        }
        return new String(bos.toByteArray(), "UTF-8");
    }
    
    /**
     * Blocking bind request, reached from useToken on getToken's thread. errCode 0 posts success
     * with "success" values, 10023 or 10024 report success with "binded" values directly on this
     * thread, and any other code fails.
     */
    public void onExecuteBindIggIdToGooglePlus(String gToken,String iggToken){
    	
	    	Log.i("zq", "=======bind account==888===request google binding");
        try {
            String tmpGameIdString = mActivity.GameId;
            
            String strUrl = String.format(IGG_GOOGLE_BIND_URL, iggToken, gToken,tmpGameIdString);
            Log.i("zq", "=======bind account==888===request google binding=====");
            String iggResult = NetTool.getHtml(strUrl, "utf-8");
            if(iggResult == null){
                onGoogleFailedByType(curState);
                return;
            }

            // Keeps text up to the last '}', as in the login path.
            JSONObject json = Util.parseJson(iggResult.substring(0, iggResult
                    .lastIndexOf("}") + 1));
            String errCodeStr = json.getString("errCode");
            Log.e("zq", "error code =====" + errCodeStr);
            // A non-numeric errCode throws NumberFormatException, which the catch below reports as
            // failure.
            int errCode = Integer.valueOf(errCodeStr);
            
            if(errCode == 0){
                // Throws JSONException, and so fails, when result has no "0" object.
                json.getJSONObject("result").getJSONObject("0");

                String suberrCodeStr = json.getString("errCode");
                String subCodeStr = json.getString("errCode");
                Log.i("zq",
                        "========google validate url======11222========google login success " + subCodeStr
                                + "====" + suberrCodeStr);
                mActivity.handler.post(new Runnable() {

                    public void run() {
                        Log.i("zq", "========google validate url=======11=======");
                        onGoogleSucceedByType(curState,"success",
                                "success","success");
                    }
                });
            }else if (errCode == 10023 || errCode == 10024) {
            	Log.i("zq",
                        "========google validate url======11222========google login success " + "10023 10024");
            	onGoogleSucceedByType(curState,"binded",
                        "binded","binded");
			}else{
                Log.i("zq",
                        "========google validate url======11222========google login failed ");
                onGoogleFailedByType(curState);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onGoogleFailedByType(curState);
        }
    }
    
	
	/**
	 * Login request run on getToken's thread; gEmail receives the profile name from useToken and
	 * is passed on as the name argument.
	 */
	public void onGetGoogleAccountFinishCallBack(String gToken,String gEmail){
		System.out.print("========google token==============");

        try {
            String tmpGameIdString = mActivity.GameId;
            
            String guestID = mActivity.getAuid();
            // The current time in milliseconds as a decimal string, sent as m_key and also used to
            // derive m_data.
            String key = String.valueOf(System.currentTimeMillis());
            String tmpData = NetTool.getEncryptionKey(guestID, key, tmpGameIdString);
            
            String strUrl = String.format(IGG_GOOGLE_LOGIN_URL, gToken,guestID,
                    key,tmpData,tmpGameIdString);
            
            System.out.print("========google validate url============== ");
            String iggResult = NetTool.getHtml(strUrl, "utf-8");
            if(iggResult == null){
                onGoogleFailedByType(curState);
                return;
            }

            JSONObject json = Util.parseJson(iggResult.substring(0, iggResult
                    .lastIndexOf("}") + 1));
            String errCodeStr = json.getString("errCode");
            Log.e("zq", "error code =====" + errCodeStr);
            int errCode = Integer.valueOf(errCodeStr);
            
            if(errCode == 0){
                JSONObject result = json.getJSONObject("result");
                // On success the account id and access key are read from result."0".
                final JSONObject subResult = result.getJSONObject("0");

                final String iggId = subResult.getString("iggid");
                final String iggToken = subResult.getString("access_key");

                mActivity.handler.post(new Runnable() {

                    public void run() {
                        Log.i("zq",
                                "========google validate url======11222========google login success ");
                                Log.i("zq", "========google validate url=======11=======");
                                
                        onGoogleSucceedByType(curState,iggId,
                                gEmail,iggToken);
                    }
                });
            }else{
                onGoogleFailedByType(curState);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onGoogleFailedByType(curState);
        }
	}
	
	/**
	 * BINDING and IGGID_BIND_GOOGLE share one success callback; ACCOUNTLOGIN sends "" instead of
	 * the name.
	 */
	public void onGoogleSucceedByType(GoogleType type,String iggid,String name,String token ){
		switch (type) {
		case LOGIN:
			System.out.print("========google validate url==============google login success ==="+name);
			InvokeHelper.invokeGoogleLoginSuccess(iggid, name, token);
			break;
		case BINDING:
		case IGGID_BIND_GOOGLE:
			Log.i("zq", "===========google binding success");
			InvokeHelper.invokeGoogleBindingSuccess(iggid, name, token);
			break;
		case ACCOUNTLOGIN:
			Log.i("zq", "==============google login by account success===" + iggid +
					"========" + name + "======");
				InvokeHelper.invokeGoogleLoginSuccessByAccount(iggid, "", token);	
			break;
		default:
			break;
		}
	}
	/**
	 * ACCOUNTLOGIN failures use the same callback as LOGIN.
	 */
	public void onGoogleFailedByType(GoogleType type){
		switch(type){
		case LOGIN:
			System.out.print("========google validate url==============google login failed ===");
			InvokeHelper.invokeGoogleLoginFailed();
			break;
		case BINDING:
		case IGGID_BIND_GOOGLE:
			Log.i("zq", "===========google binding failed");
			InvokeHelper.invokeGoogleBindingFailed();
			break;
		case ACCOUNTLOGIN:
				InvokeHelper.invokeGoogleLoginFailed();	
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Request kinds stored in curState; they choose how the account is picked and which
	 * InvokeHelper callbacks run.
	 */
	public enum GoogleType{
		LOGIN,
		BINDING,
		ACCOUNTLOGIN,
		IGGID_BIND_GOOGLE;
	}
	
	
	
}
