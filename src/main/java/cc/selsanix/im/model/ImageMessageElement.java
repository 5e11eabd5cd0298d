/*
 * Message element for an image. Its image list comes from the underlying Tencent image element,
 * and a decoded thumbnail can be cached on it through setBitmap.
 */
package cc.selsanix.im.model;

import android.graphics.Bitmap;

import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * An image message. The decoded thumbnail is kept softly so memory pressure may drop it.
 */
public class ImageMessageElement extends MessageElement {
    private SoftReference<Bitmap> bitmap;

    public ImageMessageElement(MessageElementType type, TIMMessage message) {
        super(type, message);
    }

    public Bitmap getBitmap() {
        return bitmap == null ? null : bitmap.get();
    }

    public void setBitmap(SoftReference<Bitmap> bitmap) {
        this.bitmap = bitmap;
    }

    public ArrayList<TIMImage> getImageList() {
        // Casts getElem, so the element must wrap a TIMImageElem or this throws
        // ClassCastException.
        return ((TIMImageElem) getElem()).getImageList();
    }
}
