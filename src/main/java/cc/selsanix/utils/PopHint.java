package cc.selsanix.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short hints shown as a toast at the bottom of the screen.
 */
public class PopHint {
    public static void showShortBottom(Context context, String text) {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, toast.getYOffset());
        toast.show();
    }
}
