/*
 * Holds one subscription's fields, among them its coin value, product id and a downloaded value,
 * together with the Quizzes it contains. Each field is public and also has a getter and setter; no
 * values are checked or derived.
 */
package com.quiz.bean;

import java.util.ArrayList;

public class Subscription {
	public String instructions;
	/**
	 * Both date fields are kept as strings; nothing here parses or formats them.
	 */
	public String dateRecently;
	public int completedQuiz;
	public String imageUrl;
	public String datetime;
	/**
	 * Its accessors are named getID and setID.
	 */
	public int id;
	public int coin_value;
	public int downloaded;
	public String android_product_id;
	public String desc;
	public String subscription_id;
	public String title;
	public String type;
	/**
	 * Null until setQuiz; the setter stores the caller's list and the getter returns that same
	 * list, so both sides share it.
	 */
	public ArrayList<Quizzes> quiz;
	
	public String getInstructions() {
		return instructions;
	}
	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}
	public String getDateRecently() {
		return dateRecently;
	}
	public void setDateRecently(String dateRecently) {
		this.dateRecently = dateRecently;
	}
	public int getCompletedQuiz() {
		return completedQuiz;
	}
	public void setCompletedQuiz(int completedQuiz) {
		this.completedQuiz = completedQuiz;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public int getID() {
		return this.id;
	}
	public void setID(int setID) {
		this.id = setID;
	}
	public int getCoin_value() {
		return this.coin_value;
	}
	public void setCoin_value(int coin_value) {
		this.coin_value = coin_value;
	}
	public int getDownloaded() {
		return this.downloaded;
	}
	
	public String getAndroid_product_id() {
		return android_product_id;
	}

	public void setAndroid_product_id(String android_product_id) {
		this.android_product_id = android_product_id;
	}

	public String getDesc() {
		return this.desc;
	}
	public void setDesc(String setDesc) {
		this.desc = setDesc;
	}

	public String getSubscription_id() {
		return this.subscription_id;
	}
	public void setSubscription_id(String setSubscription_id) {
		this.subscription_id = setSubscription_id;
	}

	public String getTitle() {
		return this.title;
	}
	public void setTitle(String setTitle) {
		this.title = setTitle;
	}
	public String getType() {
		return this.type;
	}
	public void setType(String setType) {
		this.type = setType;
	}
	public void setDownloaded(int setDownloaded) {
		this.downloaded = setDownloaded;
	}
	public ArrayList<Quizzes> getQuiz() {
		return quiz;
	}
	public void setQuiz(ArrayList<Quizzes> items) {
		this.quiz = items;
	}
}
