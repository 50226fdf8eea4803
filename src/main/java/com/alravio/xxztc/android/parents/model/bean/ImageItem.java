/*
 * Mutable state for one album picture: its file path, whether it is selected, and an int position
 * set by the caller. All three have setters, so selection can be flipped in place.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 相册图片
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imagePath;
    private boolean selected;
    private int position;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
