/*
 * Describes one album folder: its name, how many images it holds and the path in topImagePath.
 * Unlike the other beans it is not Serializable, so it cannot go into an Intent as a Serializable
 * extra.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 相册文件夹
 */
public class ImageBean {

    private String folderName;
    private int imageCounts;
    private String topImagePath;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getImageCounts() {
        return imageCounts;
    }

    public void setImageCounts(int imageCounts) {
        this.imageCounts = imageCounts;
    }

    public String getTopImagePath() {
        return topImagePath;
    }

    public void setTopImagePath(String topImagePath) {
        this.topImagePath = topImagePath;
    }
}
