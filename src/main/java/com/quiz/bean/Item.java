/*
 * Holds an id, a name and an image string; only the name can be read back through a getter.
 */
package com.quiz.bean;

public class Item {
	public int id;
	public String name;
	public String image;

	public void setID(int setID) {
		this.id = setID;
	}
	public String getName() {
		return this.name;
	}
	public void setName(String setName) {
		this.name = setName;
	}
	public void setImage(String setImage) {
		this.image = setImage;
	}
}
