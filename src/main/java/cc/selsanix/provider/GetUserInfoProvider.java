/*
 * Maps a user id to the name and portrait shown by the IM kit. Three fixed ids get app-defined
 * names and image files from the cache directory. Any other id is looked up in the local data
 * manager, and its small avatar is taken from the image cache when that file exists, otherwise
 * from its remote address. It returns null for unknown users and when an exception is caught.
 */
package cc.selsanix.provider;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import cc.selsanix.R;
import cc.selsanix.app.AppState;
import cc.selsanix.datacenter.model.User;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;

public class GetUserInfoProvider implements RongIM.UserInfoProvider {
	private Context context;

	public GetUserInfoProvider(Context context) {
		this.context = context;
	}

	@Override
	public UserInfo getUserInfo(String userId) {
		UserInfo userinfo = null;
		Log.i("GetUserInfoProvider"," userId "+userId);
		try {
			if ("selsanix".equals(userId)) {
				Uri uri = Uri.fromFile(new File(AppState.cacheDir + "/logo.png"));
				userinfo = new UserInfo(userId, context.getString(R.string.app_name), uri);
			}else if("10000".equals(userId)){
				Uri uri = Uri.fromFile(new File(AppState.cacheDir + "/icon_sysim.png"));
				String name = RongContext.getInstance().getString(R.string.sys_message);
				userinfo = new UserInfo(userId, name, uri);
				Log.i("10000","name = "+name);
			}else if("KEFU1436434083882".equals(userId)){
				Uri uri = Uri.fromFile(new File(AppState.cacheDir + "/de_service.png"));
				userinfo = new UserInfo(userId, context.getString(R.string.customer_service), uri);
			}else{
				User user = AppState.dataManager.getUser(userId);
				// An id missing from local data leaves userinfo null.
				if (user != null) {
					String avatar = user.getAvatar_small();
					Uri uri = null;
					// A null avatar produces a UserInfo with a null portrait.
					if (avatar != null) {
						// Keeps the part after the last slash, e.g. ".../a/b/x.png" becomes
						// "x.png", which is then looked for under cacheDir/image.
						String imgName = avatar.substring(avatar.lastIndexOf("/") + 1, avatar.length());
						File file = new File(AppState.cacheDir.getPath() + "/image/" + imgName);
						if (file != null && file.exists()) {
							uri = Uri.fromFile(file);
						} else {
							// On a cache miss the avatar address itself is used as the portrait
							// URI.
							uri = Uri.parse(user.getAvatar_small());
						}
					}
					userinfo = new UserInfo(user.getUser_id(), user.getFull_name(), uri);
				}
			}
		} catch (Exception e) {
			Log.e("GetUserInfoProvider", "getUserInfo failed for userId " + userId, e);
		}
		return userinfo;
	}
}
