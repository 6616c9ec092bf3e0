// Stand-in for the in-app billing helper's SkuDetails.
package com.mellevel.quiz.billing;

public class SkuDetails {
	String price;

	public String getPrice() {
		return price;
	}
}
