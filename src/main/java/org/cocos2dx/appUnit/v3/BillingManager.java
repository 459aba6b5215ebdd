/*
 * Runs in-app purchases through IabHelper and has a server confirm each one before the item is
 * consumed. init creates the helper; when setup succeeds it marks billing as supported and queries
 * inventory, and each owned product in mProductIds goes to verify. purchase starts the purchase
 * flow. onIabPurchaseFinished receives the outcome through handleActivityResult and sends a
 * successful purchase to verify. verify posts the signed data on a new thread, and a reply code of
 * 0, 1 or 2 reports success on the UI thread and then consumes the item. The single instance
 * shares mHelper, mActivity and mPurchaseCallBack across these steps, and onDestroy disposes the
 * helper.
 */
package org.cocos2dx.appUnit.v3;

import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.appUnit.activityUtils.NetTool;
import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

public class BillingManager implements IabHelper.OnIabSetupFinishedListener,
		IabHelper.OnIabPurchaseFinishedListener, IabHelper.QueryInventoryFinishedListener,
		IabHelper.OnConsumeFinishedListener, VerifyFinishedListener {
	// 购买类
	private static BillingManager instance;

	private BillingManager() {
	}

	public static BillingManager getInstance() {
		if (instance == null) {
			instance = new BillingManager();
		}
		return instance;
	}

	private IabHelper mHelper;// 支付服务类
	/**
	 * Set only by a successful setup and cleared by onDestroy. purchase refuses to start while it
	 * is false.
	 */
	private boolean isBillingSupport = false;// 支付服务状态

	private AppActivity mActivity;// 当前activity

	/** 需要查询的商品 */
	private ArrayList<String> mProductIds;// 查询商品列表
	public void init(AppActivity activity, String[] productIds) {
		mActivity = activity;
		
		mHelper = new IabHelper(activity,Pay_V3_Util.BASE_64_KEY);
		
		try {
			// The product ids are stored before startSetup because the setup callback queries
			// them. If storing throws, for example on a null array, the catch also skips
			// startSetup, so no setup callback arrives.
			setProductIds(productIds);// 增加查询项
			mHelper.startSetup(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 商品列表
	 */
	public void setProductIds(String[] productIds) {
		// Each call replaces the list rather than adding to it.
		mProductIds = new ArrayList<String>();
		for (int i = 0; i < productIds.length; i++) {
			mProductIds.add(productIds[i]);
		}
	}

	/*
	 * 当前设备是否支持购买
	 */
	public boolean getIsSupportPurchase() {
		return isBillingSupport;
	}

	/**
	 * google在线支付，初始化的回调
	 */
	@Override
	public void onIabSetupFinished(IabResult result) {
		if (!result.isSuccess()) {
			// Oh, oh. Looks like something went wrong with setting up
			// In-App Billing.
			Log.i(Pay_V3_Util.TAG, "Problem setting up in-app billing: "+ result);
		} else {
			// Billing服务是否存在。。
			if (mHelper != null) {
				// Have we been disposed of in the meantime? If so, quit.
				isBillingSupport = true;// 说明Billing是可以支持的
				Log.i(Pay_V3_Util.TAG, "Setup successful. Querying inventory."); // 设置检测商品
				queryInventory();
			}
		}
	}

	private void queryInventory() {
		try {
			// A query that is skipped because the helper is busy is not retried.
			if (!mHelper.isAsyncInProgress()) {// 需要检测Helper是否正在异步处理其他函数
				if (mActivity != null) {
					mHelper.setContext(mActivity);// 为了Helper里面在处理完，重新启动时使用
				}
				// Passing true asks for product details as well as the owned purchases.
				mHelper.queryInventoryAsync(true, mProductIds, this);// 调用异步网络请求（listener为一返回时调用链接）
			}
		} catch (Exception e) {
			Log.i(Pay_V3_Util.TAG, "queryInventory Error: " + e.getMessage());
			// 警告，请勿使用递归发送请求，因为一旦前次请求有问题，就会导致不断调用
		}
	}
	
	/**
	 * 检测商品后的回调
	 */
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		// Have we been disposed of in the meantime? If so, quit.
		Log.i(Pay_V3_Util.TAG, "Query inventory finished.");
		// 检测服务是否存在，及商品是否存在
		if (mHelper == null || result.isFailure()) {
			return;
		}
		Log.i(Pay_V3_Util.TAG, "Query inventory was successful.");
		// A product that is still owned was bought but never consumed, for example because
		// verification never returned an accepted code, so it is sent to the server again.
		for (String productId : mProductIds) {
			Purchase gasPurchase = inventory.getPurchase(productId);
			// 有未消耗的商品，交给服务器验证
			if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
				Log.i(Pay_V3_Util.TAG, "We have gas. Consuming it.");
				verify(gasPurchase);
			}
		}
		Log.i(Pay_V3_Util.TAG, "Initial inventory query finished; enabling main UI.");
	}

	/**
	 * Does the network post off the calling thread. The listener is called on this background
	 * thread, which is why onVerifyFinished hops to the UI thread.
	 */
	class VerifyThread extends Thread {
		Purchase purchase;// 购买对象
		private VerifyFinishedListener listener;// 回调监听

		public VerifyThread(Purchase purchase, VerifyFinishedListener listener) {
			this.listener = listener;
			this.purchase = purchase;
		}

		public void run() {
			super.run();
			// The form carries the signed order JSON, its signature and the user id that
			// Pay_V3_Util stored in purchase.
			Map<String, String> paramlist = new HashMap<String, String>();
			paramlist.put("signed_data", purchase.getOriginalJson()); // 订单的详细信息的Json			
			paramlist.put("signature", purchase.getSignature());// 签证信息
			String iggId = Pay_V3_Util.getIGGID();// 用户id
			Log.i(Pay_V3_Util.TAG, "purchase verify igg id: " + iggId);
			paramlist.put("u_id", iggId);// 用户id
			String result = NetTool.httpPost(Pay_V3_Util.IGG_PAY_URL, paramlist);// 服务器地址
			// On a null or empty reply nothing is reported and the item stays unconsumed, so a
			// later inventory query picks it up again.
			if (result != null && result.length() > 0) {
				Log.i(Pay_V3_Util.TAG, "Server Verify: " + result);
				if (result != null && 0 < result.length()) {
					try {
						JSONObject json = new JSONObject(result);
						// getInt throws if "code" is missing or not a number; the catch then skips
						// the listener.
						int code = json.getInt("code");
						// 回调监听
						if (listener != null) {
							listener.onVerifyFinished(purchase, code);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Log.i(Pay_V3_Util.TAG, "verify response is null");
				}
			}
		}
	}

	/**
	 * 购买商品
	 */
	public void purchase(AppActivity activity, String item,
			PurchaseCallBack caller) {

		// Billing is unsupported when setup failed or onDestroy ran.
		if (!isBillingSupport || mHelper == null) {
			if (caller != null) {
				caller.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_UNSUPPORT_BLILING);
			}
		} else {
			// The caller is stored before the checks so that later asynchronous results, such as
			// failures and verification, reach it.
			mPurchaseCallBack = caller;
			if (mHelper.isAsyncInProgress() && caller != null) {//异步程序是否在进行
				caller.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_TRYAGAIN_LATER);
			} else {
				if (mHelper != null && activity != null) {
					mHelper.setContext(activity);// 为了异步组件可以被空闲时可以再唤回线程
					mActivity = activity;
					try {
						// RC_REQUEST tags the flow so handleActivityResult can match the result.
						// The developer payload is an empty string.
						mHelper.launchPurchaseFlow(activity, item, RC_REQUEST,this, "");
					} catch (Exception e) {
						if (caller != null) {
							 caller.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_TRYAGAIN_LATER);
									return;
						}
					}
				}
				// RESULT_OK only means the flow was started. The real outcome arrives later
				// through onIabPurchaseFinished and onVerifyFinished.
				if (caller != null) {
					caller.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_OK);
				}
			}
		}

	}

	PurchaseCallBack mPurchaseCallBack;

	/**
	 * The host activity must pass its onActivityResult calls to handleActivityResult so that this
	 * code is recognised.
	 */
	static final int RC_REQUEST = 10001;

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		Log.i(Pay_V3_Util.TAG, "Purchase finished: " + result + ", purchase: "+ purchase);
		// if we were disposed of in the meantime, quit.
		if (mHelper == null) {
			return;
		}
		if (result.isFailure()) {
			Log.i(Pay_V3_Util.TAG, "Error purchasing: " + result);
			switch (result.getResponse()) {
			// The item is still owned from an earlier purchase that was not consumed. Querying
			// again finds it and sends it to verify.
			case IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
				if (mPurchaseCallBack != null) {
					mPurchaseCallBack.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_TRYAGAIN_LATER);
				}
				queryInventory();
				break;
			case IabHelper.IABHELPER_UNKNOWN_ERROR: {
				if (mPurchaseCallBack != null) {
					mPurchaseCallBack.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_UNKNOW_ERROR);
				}
			}
				break;
			// Other failures, such as the user cancelling, report nothing to the caller.
			default:
				break;
			}
			return;
		}
		// verifyDeveloperPayload returns true for every purchase, so every successful purchase
		// reaches verify.
		if (!verifyDeveloperPayload(purchase)) {// 没有验证通过
			Log.i(Pay_V3_Util.TAG, "Error purchasing. Authenticity verification failed.");
			return;
		}

		Log.i(Pay_V3_Util.TAG, "Purchase successful.");
		/**
		 * 服务器采用自动验证的方式
		 */
		verify(purchase);// 向服务器传递验证信息
		return;

	}

	/**
	 * 启动线程向服务器验证订单
	 */
	private void verify(Purchase purchase) {
		Log.i(Pay_V3_Util.TAG, "signedData: " + purchase.getOriginalJson());
		Log.i(Pay_V3_Util.TAG, "signature: %s" + purchase.getSignature());
		VerifyThread thread = new VerifyThread(purchase, this);
		thread.start();
	}

	/**
	 * 收到服务器返回的信息
	 */
	@Override
	public void onVerifyFinished(final Purchase purchase, final int code) {
		// Only codes 0, 1 and 2 count as accepted. Any other code does nothing and leaves the
		// purchase unconsumed.
		if (code == 0 || code == 1 || code == 2) {
			// If mActivity is null, for example after onDestroy, the result is dropped.
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						try {
							if (mPurchaseCallBack != null) {
								mPurchaseCallBack.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_HTTP_VERIFY_SUCCESS);
							}
						}catch(Exception e) {
							e.printStackTrace();
						}
						consume(purchase);// 通知消耗
						// From here until purchase or init sets it again, replies find mActivity
						// null and are dropped.
						mActivity = null;// 可以去除activity的引用
					}
				});
			}
		}

	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		return true; //跳过验证，由服务器验证
	}

	/**
	 * 消耗掉商品
	 * 
	 * @param gasPurchase
	 */
	private void consume(Purchase gasPurchase) {
		try {
			// 用来标记是否有异步请求存在,如果存在则不能请求。警告：正常情况时，才能对异步线程发送请求
			if (mHelper != null && gasPurchase != null&& !mHelper.isAsyncInProgress()) {
				mHelper.consumeAsync(gasPurchase, this);
			}
		} catch (Exception e) {
			Log.i(Pay_V3_Util.TAG, "consume Error: " + e.getMessage());
		}
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		Log.i(Pay_V3_Util.TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
		if (mHelper != null) {
			// Neither outcome is reported to the caller, because success was already reported
			// after verification.
			if (result.isSuccess()) {
				
			} else {
				// handle error

				Log.i(Pay_V3_Util.TAG, "Error while consuming: " + result);

			}
			Log.i(Pay_V3_Util.TAG, "End consumption flow.");
		}
	}

	/**
	 * google 支付接口
	 */
	public  boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(Pay_V3_Util.TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Pass on the activity result to the helper for handling
		if (mHelper == null) {
			return false;
		}else {
			// The helper returns true when it recognised the request code and handled the result.
			return mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onDestroy() {
		if (mHelper != null) {
            try
            {
                // dispose may throw; it is caught so that the reset below still runs.
                mHelper.dispose();
            }catch (Exception e){
                e.printStackTrace();
            }
			// With mHelper null, pending helper callbacks return early through their null checks.
			mHelper = null;
		}
		
		isBillingSupport = false;
        mActivity = null;
	}
	
	public interface PurchaseCallBack {

		/**
		 * RESULT_HTTP_VERIFY_SUCCESS arrives on the UI thread through runOnUiThread. Other results
		 * arrive on whatever thread called purchase or delivered the IabHelper callback.
		 */
		void onPurchaseBack(PurchaseResult result);

		public enum PurchaseResult {
			RESULT_OK, RESULT_UNSUPPORT_BLILING, RESULT_TRYAGAIN_LATER,RESULT_UNKNOW_ERROR,RESULT_HTTP_VERIFY_SUCCESS
		}
	}

}
