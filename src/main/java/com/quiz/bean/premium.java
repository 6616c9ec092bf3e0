/*
 * Describes one purchasable product: an int id and count, and a title, product id, description and
 * price kept as strings; id and title have setters only. The store rows in CoinStoreTest show the
 * count, description and price of two such products.
 */
package com.quiz.bean;

public class premium {
	public int id;
	public String title;
	public String product_id;
	public String desc;
	public String price;
	public int count;

	public void set_id(int set_id) {
		this.id = set_id;
	}
	public void set_title(String set_title) {
		this.title = set_title;
	}
	public String get_product_id() {
		return this.product_id;
	}
	public void set_product_id(String set_product_id) {
		this.product_id = set_product_id;
	}
	public String get_desc() {
		return this.desc;
	}
	public void set_desc(String set_desc) {
		this.desc = set_desc;
	}
	public String get_price() {
		return this.price;
	}
	public void set_price(String set_price) {
		this.price = set_price;
	}
	public int getCount() {
		return this.count;
	}
	public void setCount(int setCount) {
		this.count = setCount;
	}
}
