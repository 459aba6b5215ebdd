/*
 * Callback that receives a purchase and the integer code from the server's verification of it.
 */
package org.cocos2dx.appUnit.v3;

import com.android.vending.billing.util.Purchase;

/**
 * 服务器验证订单后的回调
 */
public interface VerifyFinishedListener {
	void onVerifyFinished(Purchase purchase, int code);
}
