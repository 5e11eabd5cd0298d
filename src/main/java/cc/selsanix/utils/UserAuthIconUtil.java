/*
 * Sets the badge image on an ImageView for a user and does nothing when the user or the view is
 * null. A positive auth identity selects a mipmap resource; otherwise Glide loads a country flag
 * PNG from the assets pic folder, using "cn" when the user has no country.
 */
package cc.selsanix.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import java.util.Locale;

import cc.selsanix.R;
import cc.selsanix.datacenter.model.User;

import com.bumptech.glide.Glide;

/**
 * 显示用户认证图标
 */
public class UserAuthIconUtil {
    public static void showAuthIcon(Context context, User user, ImageView authIcon) {
        if (authIcon != null && user != null) {


            if(user.getAuth_identity()>0){
                //如果有认证身份信息，显示认证身份
                switch (user.getAuth_identity()) {
                    case 1:
                        authIcon.setImageResource(R.mipmap.vip_club);
                        break;
                    case 2:
                        authIcon.setImageResource(R.mipmap.vip_daren);
                        break;
                    case 3:
                        authIcon.setImageResource(R.mipmap.vip_person);
                        break;
                    case 4:
                        authIcon.setImageResource(R.mipmap.vip_club);
                        break;
                    default:
                        break;
                }
            }else{

                //如果有国家信息，显示国家图标
                if (!StringUtil.isEmpty(user.getCountry())) {
                    // Lowercasing with Locale.ROOT keeps the asset name independent of the device
                    // locale, so "US" maps to pic/us.png.
                    Uri uri = Uri.parse("file:///android_asset/pic/" + user.getCountry().toLowerCase(Locale.ROOT) + ".png");
                    // dontAnimate makes Glide show the flag without a transition animation.
                    Glide.with(context)
                            .load(uri)
                            .dontAnimate()
                            .into(authIcon);
                }
                else {
                    Uri uri = Uri.parse("file:///android_asset/pic/" + "cn" + ".png");
                    Glide.with(context)
                            .load(uri)
                            .dontAnimate()
                            .into(authIcon);
                }

            }

        }
    }
}
