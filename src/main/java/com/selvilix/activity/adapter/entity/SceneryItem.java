/*
 * Holds four int fields, nameOfItem, itemImgId, titleOfDescribe and itemDescribe, behind plain
 * getters and setters. Each starts at 0 until set and any int is accepted, so a 0 cannot be told
 * apart from an unset value.
 */
package com.selvilix.activity.adapter.entity;

public class SceneryItem {
    private int nameOfItem;
    private int itemImgId;
    private int titleOfDescribe;
    private int itemDescribe;

    public int getItemDescribe() {
        return itemDescribe;
    }

    public int getItemImgId() {
        return itemImgId;
    }

    public int getNameOfItem() {
        return nameOfItem;
    }

    public int getTitleOfDescribe() {
        return titleOfDescribe;
    }

    public void setItemDescribe(int itemDescribe) {
        this.itemDescribe = itemDescribe;
    }

    public void setItemImgId(int itemImgId) {
        this.itemImgId = itemImgId;
    }

    public void setNameOfItem(int nameOfItem) {
        this.nameOfItem = nameOfItem;
    }

    public void setTitleOfDescribe(int titleOfDescribe) {
        this.titleOfDescribe = titleOfDescribe;
    }

}
