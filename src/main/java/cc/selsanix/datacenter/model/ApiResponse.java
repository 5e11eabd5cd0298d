package cc.selsanix.datacenter.model;

import android.content.Context;
import android.widget.Toast;

/**
 * A raw server answer: code 0 is success, any other code comes with a message for the user.
 */
public class ApiResponse extends BaseMode {
    private int code;
    private String message;

    // fastjson fills the fields through these.
    public void setCode(int code) { this.code = code; }

    public void setMessage(String message) { this.message = message; }

    /**
     * Shows the message when the answer is a failure.
     */
    public boolean isSuccessResponseWithPrompt(Context context) {
        if (code != 0 && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        return code == 0;
    }
}
