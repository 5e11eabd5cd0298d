package cc.selsanix.utils;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

import cc.selsanix.R;
import cc.selsanix.datacenter.model.User;

import com.bumptech.glide.Glide;

/**
 * How a user's data is shown: currency sign, constellation, country flag. The auth icon is
 * UserAuthIconUtil's.
 */
public class UserUtil {
    private static final int[] CONSTELLATIONS = {R.string.constellation_1, R.string.constellation_2,
            R.string.constellation_3, R.string.constellation_4, R.string.constellation_5, R.string.constellation_6,
            R.string.constellation_7, R.string.constellation_8, R.string.constellation_9, R.string.constellation_10,
            R.string.constellation_11, R.string.constellation_12};

    /**
     * "$" for USD, "¥" for CNY, else the code itself ("" for none).
     */
    public static String getCurrencySymbol(String currency) {
        if ("USD".equalsIgnoreCase(currency)) return "$";
        if ("CNY".equalsIgnoreCase(currency)) return "¥";
        return currency == null ? "" : currency;
    }

    /**
     * The name of the user's constellation (1 to 12), "" when none is set.
     */
    public static String getConstellationName(Context context, User user) {
        int c = user.getConstellation();
        return c >= 1 && c <= 12 ? context.getString(CONSTELLATIONS[c - 1]) : "";
    }

    /**
     * True while the user has no avatar of their own (none, or the server's default picture).
     */
    public static boolean isDefaultAvatar(User user) {
        String avatar = user.getAvatar_original();
        return avatar == null || avatar.trim().isEmpty() || avatar.contains("default");
    }

    /**
     * True for a stored user that is no account (no user id): then the start screen opens nothing.
     */
    public static boolean shouldSkipLaunch(User user) {
        return StringUtil.isEmpty(user.getUser_id());
    }

    /**
     * Shows the flag of the user's country (assets/pic/<code>.png); hides the view when the user
     * has no country.
     */
    public static void setCountryIcon(Context context, User user, ImageView view) {
        if (user == null || StringUtil.isEmpty(user.getCountry())) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        Glide.with(context).load(Uri.parse("file:///android_asset/pic/" + user.getCountry().toLowerCase(Locale.ROOT) + ".png"))
                .dontAnimate().into(view);
    }
}
