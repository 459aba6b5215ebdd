/*
 * Connects the game's pay calls to BillingManager and turns each purchase result into a short
 * toast. queryPurchaseProducts registers this object as the callback and starts billing setup.
 * purchase stores the user id, which VerifyThread reads through getIGGID, and then starts the
 * purchase. The static fields hold the billing settings: the public key given to IabHelper, the
 * verification server URL and the user id.
 */
package org.cocos2dx.appUnit.v3;

import android.widget.Toast;

import org.cocos2dx.cpp.AppActivity;

public class Pay_V3_Util implements BillingManager.PurchaseCallBack{

	public static final String TAG 	   = "pay_V3";
	
	/**
	 * Public key that IabHelper uses to check purchase signatures.
	 */
	public static final String BASE_64_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgEE9gX2TCsD/4xTqnh4MaPhSHO31O6l1lNyXPRBwn8pojXgTOtUMPHhSEZraSvhNxpUTiHHAIRHzzDOO4bMkFHidbo4cY200dYFLYkedcOqu/B6L1jIdRZo7UMj1hMRXblhXQhUFoWEgGO/+FtbVOQQ2napPSwGnmlLwSEqif3fj4B7e2oFno2qteDeD8tsXVJScccBkKQoN1rE3lVixDa7akhiLV0ZsD4WyIsaeR1cFdl0+OphM9mHSixWIi92uQOuOWmt2Y9SU/Cu0M/+qpswfsQ3H8Z1i5NYYPkxbeE2rUBxYmuZu/d+x5qIAaPR7TXwkE833C+sKeNytah7R2QIDAQAB";
	public static final String KEY_IGG_ID = "igg_id";

	public static final String KEY_PAY_ID  = "pay_id";
	public static final String KEY_SETUP_BILLLING_ID = "setup_billing_id";
	public static final int    REQUEST_PASSORT_PURCHASE = 2012;
	
	public static String[] productIds;//商品id
	public static String SKU = "";
	/**
	 * Empty until assigned. VerifyThread posts every verification to this address.
	 */
	public static String IGG_PAY_URL = "";//验证服务器地址
		
	
	private static Pay_V3_Util instance;
	boolean isPay = false;
	private AppActivity mActivity;
	/**
	 * Kept static so VerifyThread can read it without an instance. Each purchase call overwrites
	 * it.
	 */
	private static String IGGID = "";
	
	
	
	public static Pay_V3_Util getInstance(AppActivity activity){
		
		// The activity given on the first call is kept, and later arguments are ignored.
		if(instance == null )
		{
			instance = new Pay_V3_Util(activity);
		}
	    
		return instance;
	}

	 public Pay_V3_Util(AppActivity activity){
		this.mActivity = activity;
	 }

		
	 
	public void queryPurchaseProducts(String[] productIds){
		 // The callback is set before init so that success reports for owned items found by the
		 // setup query reach this object.
		 BillingManager.getInstance().mPurchaseCallBack = this;
		 BillingManager.getInstance().init(mActivity,productIds);
	 }

	
	public void purchase(final String skus,String iggId){
		
		// The id is stored before the purchase starts so that the verification thread sends it.
		setIGGID(iggId);
		
		BillingManager.getInstance().purchase(mActivity,skus, this);		
	}
	
	public  void showToast(final String str) {
		// Results can arrive off the UI thread, and a toast must be shown on it.
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{

				Toast.makeText(mActivity, str,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onPurchaseBack(PurchaseResult result) {
		switch (result) {
		// RESULT_OK only means the flow was started, so no toast is shown.
		case RESULT_OK: {
		}
			break;

		
		case RESULT_UNSUPPORT_BLILING: {
			showToast("Purchase completed. unsupport.");
		}
			break;
			
		case RESULT_TRYAGAIN_LATER: {
			showToast("Purchasing. try again later.");
		}
			break;
		case RESULT_UNKNOW_ERROR:{
			showToast("Purchase Error, try again later..");
		}
			break;
		case RESULT_HTTP_VERIFY_SUCCESS:{
			showToast("Purchase completed. The gems will be charged into your account in minutes.");
		}
			break;

		default:
			break;
		}
	}
	
	public static String getIGGID() {
		return IGGID;
	}
	public void setIGGID(String iGGID) {
		IGGID = iGGID;
	}

	
}
