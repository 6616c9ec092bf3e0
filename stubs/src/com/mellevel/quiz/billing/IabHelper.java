// Stand-in for the in-app billing helper that talks to the Play Store: answers unpaid unless a test records a paid purchase.
package com.mellevel.quiz.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public static void recordPaidPurchase(String sku) {
		owned.put(sku, new Purchase(sku));
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	/**
	 * Answers on the calling thread, unlike the helper, which uses a background one, and fills no
	 * SKU details.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(owned));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(true, null, listener);
	}

	/**
	 * Shows no Play Store screen: a SKU that was not recorded fails at once with response 1.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		Purchase purchase = owned.get(sku);
		if (purchase == null) {
			listener.onIabPurchaseFinished(new IabResult(1, "Purchase not paid: " + sku), null);
			return;
		}
		purchase.developerPayload = extraData;
		listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (owned.get(purchase.getSku()) == purchase) {
			owned.remove(purchase.getSku());
			listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned: " + purchase.getSku()));
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
