/*
 * Caches decoded bitmaps in a map of soft references, keyed by the local path when one is given
 * and by the URL otherwise. loadImage serves a live cached bitmap at once on the calling thread.
 * On a miss it clears the view and decodes on a new thread: the local file in full, else a
 * downscaled decode, else PicActivity.addPhotoBitmap. The result is cached and then delivered
 * through the handler. Reads of the map and putBitmap both synchronize on this instance, so the
 * loader threads and the caller share it in turn.
 */
package cc.selsanix.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 图片缓存
 * 异步处理图片操作
 */
public class BitmapCache extends Activity {
	/**
	 * A Handler built with no arguments posts to the looper of the thread that constructs this
	 * object. Results reach the view on that thread.
	 */
	public Handler handler = new Handler();
	public final String TAG = getClass().getSimpleName();
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure. A cleared
	 * reference is handled as a cache miss.
	 */
	private HashMap<String,SoftReference<Bitmap>> bitmapCache = new HashMap<String,SoftReference<Bitmap>>();

	public synchronized void putBitmap(String url,Bitmap bitmap){
		// A null bitmap or an empty key is silently not cached.
		if(!TextUtils.isEmpty(url)&&null!=bitmap){
			bitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
		}
	}

	public void loadImage(final ImageView imageView, final String localPath, final String url,final ImageCallback callback){
		if(TextUtils.isEmpty(localPath) && TextUtils.isEmpty(url)){
			return;
		}
		final String cacheKey;
		boolean isLocalPath = false;
		// When both are given, the local path wins as the key. A later call that has only the URL
		// then misses that entry.
		if(!TextUtils.isEmpty(localPath)){
			cacheKey=localPath;
			isLocalPath=true;
		}else if(!TextUtils.isEmpty(url)){
			cacheKey = url;
		} else {
			return;
		}
		SoftReference<Bitmap> ref;
		synchronized(this){
			ref = bitmapCache.get(cacheKey);
		}
		if(null!=ref){
    		Bitmap bitmap = ref.get();
    		if(null!=bitmap){
    			// On a hit the callback runs and the view is set as well. This differs from the
    			// async path, where the callback replaces setting the view.
    			if(null!=callback){
    				callback.imageLoad(imageView, bitmap,url);
    			}
    			imageView.setImageBitmap(bitmap);
    			return;
    		}
    	}
		// Clears the view while loading. Once loaded, the callback gets the bitmap, or without a
		// callback the view shows it.
		imageView.setImageBitmap(null);
		final boolean isLocalPathCopy=isLocalPath;
		//开启独立线程加载图片
		new Thread(){
			Bitmap decoded;
			@Override
			public void run() {
				try {
					if(isLocalPathCopy){
						decoded = BitmapFactory.decodeFile(localPath);
						if(null==decoded){
							// The fallback passes the URL string to decodeSampledFile, which opens
							// it as a file path.
							decoded=decodeSampledFile(url);
						}
					}else {
						decoded=decodeSampledFile(url);
					}
				} catch (Exception e) {}
				if(null==decoded){
					decoded=PicActivity.addPhotoBitmap;
				}
				// The placeholder is cached under the key too, so later loads of the same key
				// return it without trying to decode again.
				putBitmap(cacheKey,decoded);
				//加载完成回调
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(null!=callback){
							callback.imageLoad(imageView, decoded, url);
						}else{
							imageView.setImageBitmap(decoded);
						}
					}
				});
			}

		}.start();
	}

	/**
	 * Reads only the image bounds first, then picks the smallest shift that brings both sides to
	 * 256 or less and decodes with a sample size of two to that power. For example, 1000x600 needs
	 * shift 2 (250x150), so inSampleSize is 4.
	 */
	public Bitmap decodeSampledFile(String path) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(bis, null, options);
		bis.close();

		int sample = 0;
		int maxDimensionsMin = 256;
		while ((options.outWidth >> sample) > maxDimensionsMin || (options.outHeight >> sample) > maxDimensionsMin) {
			sample++;
		}
		// The first stream was used up by the bounds pass, so the file is opened again for the
		// real decode.
		bis = new BufferedInputStream(new FileInputStream(new File(path)));
		options.inSampleSize = (int) Math.pow(2D, sample);
		options.inJustDecodeBounds = false;
		Bitmap decodedBitmap = BitmapFactory.decodeStream(bis, null, options);
		bis.close();
		return decodedBitmap;
	}

	/**
	 * Callers get the ImageView, the bitmap and the URL as the only variadic parameter, even when
	 * the image came from the local path.
	 */
	public interface ImageCallback {
		/**
		 * parmas should be ImageView or url.
		 * @param params ImageView or String url.
		 */
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}
}
