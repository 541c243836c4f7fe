/*
 * Plain mutable holder for one shop item with getter and setter pairs; fields start at 0, false
 * and null until set, and the price is kept as text rather than a number.
 */
package com.selvilix.activity.adapter.entity;

/**
 * 商城商品：图片资源id、是否热卖、价格、名称
 */
public class CommodityItem {
	private int imgId;
	private boolean show;
	private String price;
	private String name;

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
