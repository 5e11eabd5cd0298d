/*
 * Mutable image record holding an id, thumbnail and full paths, and a selection flag.
 */
package cc.selsanix.datacenter.model;

import java.io.Serializable;

/**
 * 封装图片信息
 */
public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    /**
     * Starts unselected.
     */
    public boolean isSelected = false;
}
