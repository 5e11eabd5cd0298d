/*
 * Holds a contact for a sorted list. The constructor derives a sort key from the real name with
 * PinYinUtil, using "#" when the name is empty, and builds an avatar URI inside the app's assets.
 * compareTo orders contacts by that key.
 */
package cc.selsanix.im.model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.PinYinUtil;

public class UIContact implements Comparable{

	private User user;
	private int id;
	private String nickname;
	private String realName;
	private String sort_key;
	private String remark;
	private Uri avatarUri;

	@Override
	public int compareTo(Object object) {
		// The cast means that comparing with anything other than a UIContact throws a
		// ClassCastException.
		return compareSortKey((UIContact) object);
	}

	public int getId() {
		return id;
	}

	public String getDisplayName() {
		return nickname;
	}

	public User getUser(){
		return user;
	}

	public String getSortKey() {
		return sort_key;
	}

	public UIContact(int id, String nickname, String realName, String remark,
					 String avatarName, User user) {
		this.id = id;
		this.nickname = nickname;
		this.realName = realName;
		if (TextUtils.isEmpty(realName)) {
			// Contacts with no real name all get "#" as their key.
			sort_key = "#";
		} else{
			sort_key = PinYinUtil.toPinyin(realName);
		}
		this.remark = remark;
		if (!TextUtils.isEmpty(avatarName)) {
			avatarUri = Uri.parse("file:///android_asset/pic/" + avatarName.toLowerCase(Locale.ROOT) + ".png");
		}
		this.user = user;

	}

	public int compareSortKey(UIContact other) {
		// A null contact, or one with an empty key, is treated as equal and yields 0.
		if(other == null ||(TextUtils.isEmpty(other.sort_key))){
			return 0;
		}

		return sort_key.compareTo(other.sort_key);
	}

}
