package com.tencent;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the Tencent IM SDK class TIMImageElem, which is not served: an image file (path);
 * its thumbnail, large and original images are that same file.
 */
public class TIMImageElem extends TIMElem {
    private String path;
    String uuid = newUuid();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ArrayList<TIMImage> getImageList() {
        ArrayList<TIMImage> images = new ArrayList<TIMImage>();
        for (TIMImageType type : TIMImageType.values()) {
            images.add(new TIMImage(type, uuid, path));
        }
        return images;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }

    @Override
    void write(JSONObject json, boolean forRelay) throws Exception {
        writeMedia(json, forRelay, path, uuid);
    }
}
