/*
 * Pairs a display name with two int icon values and a ShareEnumParam id; the two constructors
 * differ only in whether the checked icon is given, and every field stays mutable through a
 * setter.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 分享平台或其他条目对应model
 *
 */
public class ShareItem {

    /**条目名称*/
    private String itemName;
    /**item 图标*/
    private int normalItemIcon;
    /**选中状态 图标*/
    private int checkedItemIcon;
    /**itemId 标识*/
    private ShareEnumParam itemId;

    /**
     * Sets all four fields; the order of assignments does not matter since none depends on
     * another.
     */
    public ShareItem(String itemName, int normalItemIcon,int checkedItemIcon, ShareEnumParam itemId) {
        this.itemName = itemName;
        this.normalItemIcon = normalItemIcon;
        this.itemId = itemId;
        this.checkedItemIcon=checkedItemIcon;
    }

    /**
     * Leaves checkedItemIcon at its default 0, so getCheckedItemIcon returns 0 unless
     * setCheckedItemIcon is called later.
     */
    public ShareItem(String itemName, int normalItemIcon, ShareEnumParam itemId) {
        this.itemName = itemName;
        this.normalItemIcon = normalItemIcon;
        this.itemId = itemId;
    }

    public int getNormalItemIcon() {
        return normalItemIcon;
    }

    public void setNormalItemIcon(int normalItemIcon) {
        this.normalItemIcon = normalItemIcon;
    }

    public int getCheckedItemIcon() {
        return checkedItemIcon;
    }

    public void setCheckedItemIcon(int checkedItemIcon) {
        this.checkedItemIcon = checkedItemIcon;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public ShareEnumParam getItemId() {
        return itemId;
    }

    public void setItemId(ShareEnumParam itemId) {
        this.itemId = itemId;
    }
}
