/*
 * Plain data holder for one item with four int values (image id, name, description title and
 * description), each exposed through a getter and setter that store any int as given, without
 * checks.
 */
package com.selvilix.activity.adapter.entity;

public class SceneryCruiseItem {
	/**
	 * All four fields stay 0 until their setters are called.
	 */
	private int itemImgId;
	private int nameOfItem;
	private int titleOfDescribe;
	private int itemDescribe;
	

	public int getItemImgId() {
		return itemImgId;
	}

	public void setItemImgId(int itemImgId) {
		this.itemImgId = itemImgId;
	}

	public int getNameOfItem() {
		return nameOfItem;
	}

	public void setNameOfItem(int nameOfItem) {
		this.nameOfItem = nameOfItem;
	}

	public int getTitleOfDescribe() {
		return titleOfDescribe;
	}

	public void setTitleOfDescribe(int titleOfDescribe) {
		this.titleOfDescribe = titleOfDescribe;
	}

	public int getItemDescribe() {
		return itemDescribe;
	}

	public void setItemDescribe(int itemDescribe) {
		this.itemDescribe = itemDescribe;
	}
}
