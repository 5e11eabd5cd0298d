/*
 * Renders an image message in a chat row, on the right for the user's own messages and on the left
 * for others. createView inflates the layout and keeps both image views in fields, so bindView
 * must run on the same provider after createView. bindView shows the bitmap cached on the element
 * when there is one. Otherwise it looks for the thumbnail among the element's images and decodes
 * it from the cache directory if the file is there. If not, it shows a placeholder, downloads the
 * bytes, writes them to that file, caches the decoded bitmap on the element and posts a refresh
 * event so the row is bound again.
 */
package cc.selsanix.im.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;
import cc.selsanix.asynctask.FileTaskCallBack;
import cc.selsanix.utils.AndroidUtilities;
import cc.selsanix.utils.MessageManager;
import cc.selsanix.utils.Bimp;

import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.tencent.TIMImage;
import com.tencent.TIMImageType;
import com.tencent.TIMValueCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

@MessageElementProviderLayoutRule
public class ImageMessageElementProvider implements MessageElementProvider {

    private static final String TAG = ImageMessageElementProvider.class.getSimpleName();
    private PorterShapeImageView leftImageView;
    private PorterShapeImageView rightImageView;
    /**
     * Points at whichever of the two views bindView made visible for the current element; every
     * later step draws only into this view.
     */
    private PorterShapeImageView currentImageView;

    @Override
    public View createView(LayoutInflater layoutInflater, Context context, ViewGroup parent) {
        // Inflated with a null parent, so the root's layout attributes are not resolved against a
        // parent here.
        View view = layoutInflater.inflate(R.layout.image_message_item, null);
        leftImageView = (PorterShapeImageView) view.findViewById(R.id.image_message_image_left);
        rightImageView = (PorterShapeImageView) view.findViewById(R.id.image_message_image_right);
        return view;
    }

    @Override
    public void bindView(MessageElement element, ConversationDelegate delegate) {
        final ImageMessageElement imageElement = (ImageMessageElement) element;
        // A null result means nothing is cached on the element yet, which sends the bind down the
        // thumbnail path below.
        Bitmap bitmap = imageElement.getBitmap();

        // The other side's view is set to GONE so that a view bound earlier for the opposite
        // direction does not stay visible.
        if (element.isSelf()) {
            leftImageView.setVisibility(View.GONE);
            rightImageView.setVisibility(View.VISIBLE);
            currentImageView = rightImageView;
        } else {
            leftImageView.setVisibility(View.VISIBLE);
            rightImageView.setVisibility(View.GONE);
            currentImageView = leftImageView;
        }

        if (bitmap != null) {
            currentImageView.setImageBitmap(bitmap);
        } else {
            // An empty list gets the placeholder at once. Otherwise only the first entry of
            // thumbnail type is handled, because the loop breaks right after it.
            ArrayList<TIMImage> imageList = imageElement.getImageList();
            if (!imageList.isEmpty()) {
                for (TIMImage image : imageList) {
                    if (TIMImageType.Thumb.equals(image.getType())) {
                        // The cache file is the image's uuid plus ".jpg" in the app cache dir. For
                        // example, uuid "abc" gives "<cacheDir>/abc.jpg", so a thumbnail
                        // downloaded once is found here on later binds without another download.
                        final String filePath = new File(AndroidUtilities.getCacheDir().getAbsolutePath(), image.getUuid() + ".jpg").getAbsolutePath();
                        if (new File(filePath).exists()) {
                            Bitmap bitmap2 = Bimp.decodeBitmap(filePath);
                            // Storing the bitmap on the element makes later binds take the bitmap
                            // branch above. The SoftReference lets the memory be reclaimed under
                            // pressure.
                            imageElement.setBitmap(new SoftReference<>(bitmap2));
                            currentImageView.setImageBitmap(bitmap2);
                        } else {
                            // The placeholder stays until the download result triggers a refresh;
                            // onError does nothing, so a failed download leaves the placeholder in
                            // place.
                            currentImageView.setImageResource(R.drawable.im_default_pic);
                            image.getImage(new TIMValueCallBack<byte[]>() {
                                @Override
                                public void onError(int i, String s) {

                                }

                                @Override
                                public void onSuccess(byte[] bytes) {
                                    // The bytes go to the same path checked above. writeFile
                                    // reports its outcome as a Boolean object, which onPostExecute
                                    // and onCancelled unbox.
                                    AndroidUtilities.writeFile(filePath, bytes, new FileTaskCallBack() {
                                        @Override
                                        public void onCancelled(Object o) {
                                            Boolean b = (Boolean) o;
                                            handleCancel(b);

                                        }

                                        @Override
                                        public void onPostExecute(Object o) {
                                            Boolean b = (Boolean) o;
                                            handleResult(b);

                                        }

                                        @Override
                                        public void onPreExecute() {

                                        }

                                        // On success the file is decoded and cached on the
                                        // element, and a refresh event for this element is posted
                                        // on the default EventBus. The view is not touched here,
                                        // because by then currentImageView may show another
                                        // element.
                                        public void handleResult(Boolean b) {
                                            if (b) {
                                                imageElement.setBitmap(new SoftReference<>(Bimp.decodeBitmap(filePath)));
                                                EventBus.getDefault().post(new MessageManager.MessageElementContentNeedRefreshEvent(imageElement));
                                            }
                                        }

                                        @Override
                                        public void onProgressUpdate(int i) {

                                        }

                                        public void handleCancel(Boolean b) {

                                        }
                                    });
                                }
                            });
                        }
                        // Stops after the first thumbnail, so at most one decode or download
                        // starts per bind.
                        break;
                    }
                }

            } else {
                currentImageView.setImageResource(R.drawable.im_default_pic);
            }
        }
    }
}
