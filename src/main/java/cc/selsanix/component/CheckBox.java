package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A labelled check mark that keeps a value. It does not change by itself on a tap: its owner
 * sets the state (setCheck).
 */
public class CheckBox extends TextView {
    private boolean check;
    private int value;

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCheck(false);
    }

    public void setCheck(boolean check) {
        this.check = check;
        setCompoundDrawablesWithIntrinsicBounds(check ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background, 0, 0, 0);
    }

    public boolean isCheck() {
        return check;
    }

    public void setLabel(String label) {
        setText(label);
    }

    public void setValue(int value) {
        this.value = value;
    }
}
