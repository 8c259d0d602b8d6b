/*
 * Serializable record for one media store image: row id, file path, stored orientation, and a
 * selected flag the grid uses to redraw markers. toString prints every field for debug logs.
 */
package com.tormelia.common.choosephotos;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String id;
    public String thumbPath;
    public String imagePath;
    /**
     * The adapters unbox this into an int, so it must not be null there; AlbumHelper always sets
     * it from getInt.
     */
    public Integer orientation;
    public boolean selected = false;

    public String toString() {
    	return new StringBuilder()
    	.append("{")
    	.append("imageId:").append(id).append(",")
    	.append("imagePath:").append(imagePath).append(",")
    	.append("orientation:").append(orientation).append(",")
    	.append("isSelected:").append(selected).append(",")
    	.append("thumbPath:").append(thumbPath)
    	.append("}")
    	.toString();
    }
}
