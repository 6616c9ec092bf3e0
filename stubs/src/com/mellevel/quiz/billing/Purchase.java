// Stand-in for the in-app billing helper's Purchase.
package com.mellevel.quiz.billing;

import java.util.UUID;

public class Purchase {
	private final String sku;
	/**
	 * Order id and token are made up at creation, not read from Play Store purchase data.
	 */
	private final String orderId = "GPA." + UUID.randomUUID();
	private final String token = UUID.randomUUID().toString();
	private final long purchaseTime = System.currentTimeMillis();
	String developerPayload = "";

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
