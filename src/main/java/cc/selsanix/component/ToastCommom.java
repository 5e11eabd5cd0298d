package cc.selsanix.component;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Short notices such as "name + 5" when the intimacy with a user grows.
 */
public class ToastCommom {
    private static final ToastCommom instance = new ToastCommom();

    public static ToastCommom createToastConfig() {
        return instance;
    }

    /**
     * Shows title followed by text as a short toast; root is not used by this plain toast.
     */
    public void ToastShow(Context context, ViewGroup root, String title, String text) {
        Toast.makeText(context, title + text, Toast.LENGTH_SHORT).show();
    }
}
