/*
 * Mutable holder for one image resource id, 0 until set.
 */
package com.selvilix.activity.adapter.entity;

/**
 * 图片资源id
 */
public class ImgResourceId {
	private int imageId;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
}
