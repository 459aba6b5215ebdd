/*
 * Checks the in-app purchase flow against a store whose owned purchases live in a static map on
 * IabHelper, and a test server that records verification requests. A query sends each owned item
 * to the callback endpoint; when verification passes, it shows the paid toast and consumes the
 * item. Buying reports unsupported billing before any query and handles an item that is already
 * owned.
 */
package org.cocos2dx.cpp;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PurchaseTest extends JobTest {
	private static final String PAID = "Purchase completed. The gems will be charged into your account in minutes.";
	/**
	 * The static OWNED map, read by reflection. Tests put purchases in it and check that consumed
	 * ones are removed.
	 */
	private Map<String, Purchase> owned;

	/** The store stand-in's owned purchases: only a test places one, as a store that was paid would. */
	@Before
	@SuppressWarnings("unchecked")
	public void emptyStore() throws Exception {
		Field field = IabHelper.class.getDeclaredField("OWNED");
		field.setAccessible(true);
		owned = (Map<String, Purchase>) field.get(null);
		// Cleared before each test so that a purchase left by one test does not appear in the
		// next.
		owned.clear();
	}

	private void own(String sku, String signature) throws Exception {
		// The purchase JSON carries orderId order-<sku> and productId <sku>; for example,
		// own("gem", "sig") gives orderId order-gem.
		owned.put(sku, new Purchase("{\"orderId\":\"order-" + sku + "\",\"productId\":\"" + sku + "\"}", signature));
	}

	@Test
	public void queryVerifiesAndConsumesOwnedPurchases() throws Exception {
		// With nothing owned, the query makes no verification request.
		InvokeHelper.queryUnpurchaseProducts(new String[] { "gem" }, 5);
		assertEquals(0, requests("/android/callback.php").size());

		own("gem", "sig");
		InvokeHelper.queryUnpurchaseProducts(new String[] { "gem" }, 5);
		assertEquals(1, requests("/android/callback.php").size());
		// The user id 5 passed to the query reaches the verification request as u_id.
		assertTrue(requests("/android/callback.php").get(0).contains("u_id=5"));
		assertTrue(ShadowToast.showedToast(PAID));
		// The verified purchase is consumed, so the map is empty afterwards.
		assertTrue(owned.isEmpty());
	}

	@Test
	public void refusedPurchaseStaysOwned() throws Exception {
		// This purchase is still sent for verification, but it is neither announced as paid nor
		// consumed.
		own("gold", "");
		InvokeHelper.queryUnpurchaseProducts(new String[] { "gold" }, 5);
		assertEquals(1, requests("/android/callback.php").size());
		assertFalse(ShadowToast.showedToast(PAID));
		assertTrue(owned.containsKey("gold"));
	}

	@Test
	public void buyNeedsBillingAndRetriesOwnedItems() throws Exception {
		// Buying before any query shows the unsupported toast.
		InvokeHelper.BuyProduct("gem", 5);
		ShadowInvokeHelper.settle();
		assertEquals("Purchase completed. unsupport.", ShadowToast.getTextOfLatestToast());

		// After a query, buying an item that is not owned shows no toast, so the count stays at
		// one.
		InvokeHelper.queryUnpurchaseProducts(new String[] { "gem" }, 5);
		ShadowInvokeHelper.settle();
		InvokeHelper.BuyProduct("gem", 5);
		ShadowInvokeHelper.settle();
		assertEquals(1, ShadowToast.shownToastCount());

		// Buying an owned item shows the retry toast first. The item is then verified, the paid
		// toast comes last and the item is consumed.
		own("gem", "sig");
		InvokeHelper.BuyProduct("gem", 5);
		ShadowInvokeHelper.settle();
		assertTrue(ShadowToast.showedToast("Purchasing. try again later."));
		assertEquals(PAID, ShadowToast.getTextOfLatestToast());
		assertTrue(owned.isEmpty());
	}
}
