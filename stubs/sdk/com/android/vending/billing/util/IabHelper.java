/*
 * Stand-in for the in-app billing helper (IabHelper of Google Play billing, a store not rebuilt here).
 * The store answers unpaid: setup succeeds, nothing is owned, a purchase flow ends cancelled by the
 * user, an owned sku answers ITEM_ALREADY_OWNED, and consume removes it. Only test code places an
 * owned purchase (see OWNED).
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	/** The store's owned, unconsumed purchases by sku. Nothing outside the tests adds to it. */
	static final Map<String, Purchase> OWNED = new LinkedHashMap<String, Purchase>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean asyncInProgress;

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void setContext(Context context) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public boolean isAsyncInProgress() {
		return asyncInProgress;
	}

	public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		asyncInProgress = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Inventory inventory = new Inventory();
				synchronized (OWNED) {
					inventory.purchases.putAll(OWNED);
				}
				asyncInProgress = false;
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		boolean owned;
		synchronized (OWNED) {
			owned = OWNED.containsKey(sku);
		}
		listener.onIabPurchaseFinished(owned
				? new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Unable to buy item")
				: new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		asyncInProgress = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (OWNED) {
					OWNED.remove(purchase.getSku());
				}
				asyncInProgress = false;
				listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
