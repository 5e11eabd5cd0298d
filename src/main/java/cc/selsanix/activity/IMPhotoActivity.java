/*
 * Shows a chat photo in the RongIM PhotoFragment that the layout supplies, handing it the "photo"
 * and "thumbnail" Uri extras; PhotoLoadCallback records the downloaded file or shows a network
 * toast on failure.
 */
package cc.selsanix.activity;

import android.net.Uri;
import android.os.Bundle;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;

import io.rong.imkit.tools.PhotoFragment;

public class IMPhotoActivity extends BaseActivity {
	PhotoFragment photoFragment;
	Uri photoUri;
	Uri thumbnailUri;
	
	protected void initFragment() {
		// Takes the first fragment in the manager and casts it, so it must be the PhotoFragment
		// inflated by setContentView; this has to run after the layout is set.
		photoFragment = (PhotoFragment) getSupportFragmentManager().getFragments().get(0);
	}
	
	protected void loadPhoto() {
		Uri photo = getIntent().getParcelableExtra("photo");
		Uri thumbnail = getIntent().getParcelableExtra("thumbnail");
		photoUri = photo;
		if (photoUri != null) {
			photoFragment.initPhoto(photo, thumbnail, new PhotoLoadCallback(this));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.de_ac_photo);
		initFragment();
		loadPhoto();
	}


	/**
	 * Tells a failed photo load; a loaded photo is shown by the fragment itself.
	 */
	static class PhotoLoadCallback implements PhotoFragment.PhotoDownloadListener {
		private final IMPhotoActivity activity;

		PhotoLoadCallback(IMPhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDownloaded(Uri file) {
			activity.photoUri = file;
		}

		@Override
		public void onDownloadError() {
			activity.showToast(activity.getString(R.string.network_fail));
		}
	}
}
