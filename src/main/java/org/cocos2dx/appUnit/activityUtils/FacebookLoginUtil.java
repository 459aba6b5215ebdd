/*
 * Logs the player in with Facebook and then trades the Facebook user id and access token for a
 * game account id and key from a remote guest-login endpoint, reporting the result through
 * InvokeHelper. requestFacebookLogin runs on the activity's handler and goes straight to
 * retrieveIggData when the restored session is still valid; otherwise it opens the Facebook
 * authorize dialog first. retrieveIggData asks the Graph API for "me", then does the blocking
 * endpoint call on a new thread, and posts success or failure back through the handler. The token
 * and expiry saved in preferences after a successful profile read are what the constructor
 * restores next time. The dialog flow only finishes if the activity forwards its activity results
 * to authorizeCallback.
 */
package org.cocos2dx.appUnit.activityUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.InvokeHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginUtil {
	private static FacebookLoginUtil instance;
	
	private String applicationId = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Permissions requested by the authorize dialog when no valid session exists.
	 */
	private String[] permissions = { "offline_access", "publish_stream", "photo_upload" };
	private AppActivity mActivity;
	private Facebook facebook;
	private AsyncFacebookRunner asyncRunner;
	
	/**
	 * Placeholders are filled in order with the Facebook user id, the Facebook access token and
	 * the platform name passed as "Facebook".
	 */
	private static String IGG_URL = "http://cgi.vendor.example:9000/public/3rd_guest_login_by_key?platform_id=%1$s&platform_key=%2$s&s_type=%3$s";
	
	private FacebookLoginUtil(AppActivity activity){
		mActivity = activity;
		facebook = new Facebook(applicationId);
		String access_token = PreferencesUtils.getString(mActivity, "fb_access_token");
		long expires = PreferencesUtils.getLong(mActivity, "fb_access_expires");
		// An empty saved token or a zero expiry is not applied, so the SDK keeps its own defaults
		// for that value.
		if (!TextUtils.isEmpty(access_token)) {
			facebook.setAccessToken(access_token);
		}
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}
		asyncRunner = new AsyncFacebookRunner(facebook);
	}
	
	/**
	 * Only the activity from the first call is kept; later arguments are ignored.
	 */
	public static FacebookLoginUtil getInstance(AppActivity activity) {
		if (instance == null) {
			instance = new FacebookLoginUtil(activity);
		}
		return instance;
	}
	
	public void requestFacebookLogin(){
		mActivity.handler.post(new Runnable() {
			@Override
			public void run() {
				// A restored, still-valid session skips the dialog and goes straight to the
				// profile lookup.
				if (facebook.isSessionValid()) {
					retrieveIggData();
				}else{
					// Each listener outcome other than onComplete reports failure, posted through
					// the handler.
					facebook.authorize(mActivity,
							permissions, new Facebook.DialogListener() {
								@Override
								public void onComplete(Bundle values) {
									System.out.println("onComplete");
									retrieveIggData();
								}
								
								@Override
								public void onFacebookError(FacebookError e) {
									System.out.println("onFacebookError");
									
									mActivity.handler.post(new Runnable() {
										@Override
										public void run() {
											onFacebookLoginFailed();
										}
									});
								}
								
								@Override
								public void onError(DialogError e) {
									System.out.println("onError");
									
									mActivity.handler.post(new Runnable() {
										@Override
										public void run() {
											onFacebookLoginFailed();
										}
									});
								}
								
								@Override
								public void onCancel() {
									System.out.println("onCancel");
									
									mActivity.handler.post(new Runnable() {
										@Override
										public void run() {
											onFacebookLoginFailed();
										}
									});
								}
					});
				}
			}
		});
		
	}
	
	private void retrieveIggData(){
		// The "me" request runs asynchronously; onComplete then starts its own thread because the
		// endpoint call below blocks.
		asyncRunner.request("me", new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onComplete(final String response, Object state) {
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							JSONObject json = Util.parseJson(response);
							final String fbId = json.getString("id");
							
							final String tmpName = json.getString("first_name");
							// An empty first_name falls back to the full name; a missing field
							// throws JSONException and ends in the failure path.
							final String name = (tmpName.length() > 0 ? tmpName : json.getString("name"));
							
							final String session = facebook.getAccessToken();
							
							// The session is saved only after the profile parsed, so the next
							// login can reuse it without the dialog.
							PreferencesUtils.putString(mActivity, "fb_access_token", session);
							PreferencesUtils.putLong(mActivity, "fb_access_expires", facebook.getAccessExpires());
							
							// For example, id "123" and token "abc" give
							// ...platform_id=123&platform_key=abc&s_type=Facebook.
							String iggResult = NetTool.getHtml(String.format(IGG_URL, fbId, session, "Facebook"), "utf-8");
							// Throwing sends a missing response into the catch blocks below, which
							// report failure.
							if(iggResult == null){
								throw new Exception("no response");
							}

							// Drops anything after the last '}', so "{...}\n" parses as "{...}";
							// with no '}' at all the substring is empty and parsing fails into the
							// failure path.
							JSONObject iggJson = Util.parseJson(iggResult.substring(0, iggResult.lastIndexOf("}") + 1));
							JSONObject result = iggJson.getJSONObject("result");
							final String iggId = result.getString("iggid");
							final String iggToken = result.getString("access_key");
							mActivity.handler.post(new Runnable() {
								@Override
								public void run() {
									onFacebookLoginSuccess(iggId, fbId, name, iggToken);
								}
							});
							// Returning here keeps the failure post below from also running after
							// a success.
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (FacebookError e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached only after one of the catches above, so every parse or network
						// error reports failure once.
						mActivity.handler.post(new Runnable() {
							@Override
							public void run() {
								onFacebookLoginFailed();
							}
						});
					}
					
				};
				thread.start();
			}
			
			@Override
			public void onIOException(IOException e, Object state) {
				System.out.println("Facebook nIOException");
				mActivity.handler.post(new Runnable() {
					@Override
					public void run() {
						onFacebookLoginFailed();
					}
				});
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
				System.out.println("onIOException");
				mActivity.handler.post(new Runnable() {
					@Override
					public void run() {
						onFacebookLoginFailed();
					}
				});
			}
			
			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
				System.out.println("onIOException");
				mActivity.handler.post(new Runnable() {
					@Override
					public void run() {
						onFacebookLoginFailed();
					}
				});
			}
			
			@Override
			public void onFacebookError(FacebookError e, Object state) {
				System.out.println("onIOException");
				mActivity.handler.post(new Runnable() {
					@Override
					public void run() {
						onFacebookLoginFailed();
					}
				});
			}
		});
	}
	
	private void onFacebookLoginFailed(){
		InvokeHelper.invokeFacebookLoginFailed();
	}
	
	/**
	 * The display name is sent in its own call after the account data.
	 */
	private void onFacebookLoginSuccess(String iggId, String fbId, String name, String token){
		InvokeHelper.invokeFacebookLoginSuccess(iggId,fbId,token);
		InvokeHelper.invokeUsername(name);
	}
	
	/**
	 * Hands the activity result to the SDK so the authorize dialog's listener is called.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data){
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	
}
