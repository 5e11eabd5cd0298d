/*
 * Asks for a withdrawal amount in a full-screen dialog built from the shared forget_dialog layout,
 * hiding the text field and showing the amount field. As the user types, the amount is kept to two
 * decimals, a lone "." becomes "0." and a leading zero before another digit is cut. Title and
 * content come from setters and are read in onViewCreated, so they must be set before the dialog
 * is shown. Confirm passes the parsed amount to AlertDialogInputListener only when it is above
 * zero; with no listener set, confirm and cancel do nothing.
 */
package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.utils.StringUtil;

public class WithdrawalsAmountDialog extends DialogFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private EditText input;
    private EditText inputAmount;
    private String title;

    /**
     * Message text for the content view, not an Android Context.
     */
    private String context;
    /**
     * Needed only to load the error string when confirm is pressed with an invalid amount.
     */
    private BaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forget_dialog, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        titleView = (TextView) view.findViewById(R.id.text_title);
        titleView.setOnClickListener(this);
        contentView = (TextView) view.findViewById(R.id.text_content);
        input = (EditText) view.findViewById(R.id.input);
        inputAmount = (EditText) view.findViewById(R.id.inputAmount);

        input.setVisibility(View.GONE);
        inputAmount.setVisibility(View.VISIBLE);
        inputAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // keep at most two decimal places
                if (s.toString().contains(".")) {
                    // Counts digits after the first dot: "12.345" has 6 - 1 - 2 = 3, so it is cut
                    // to "12.34" and the cursor moved to the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        // setText re-enters this callback with the trimmed text, which already
                        // satisfies every rule, so no further change happens.
                        inputAmount.setText(s);
                        inputAmount.setSelection(s.length());
                    }
                }
                // Only true when the text is exactly one dot; it becomes "0." with the cursor
                // after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    inputAmount.setText(s);
                    inputAmount.setSelection(2);
                }

                // no leading zeros before other digits
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // "05" is cut back to "0" and this pass stops; "0.5" is kept because a dot
                    // follows the zero.
                    if (!s.toString().substring(1, 2).equals(".")) {

                        inputAmount.setText(s.subSequence(0, 1));
                        inputAmount.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (!StringUtil.isEmpty(context)) {
            contentView.setText(context);
        }
        if (!StringUtil.isEmpty(title)) {
            titleView.setText(title);

        }

        view.findViewById(R.id.text_confirm).setOnClickListener(this);
        view.findViewById(R.id.text_cancle).setOnClickListener(this);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (alertDialogInputListener != null) {
            switch (v.getId()) {
                case R.id.text_confirm:
                    // An amount of 0 or below shows the error on the field and keeps the dialog
                    // open.
                    if (StringUtil.isEmpty(inputAmount)
                            || Float.parseFloat(inputAmount.getText().toString()) <= 0) {
                        inputAmount.setError(activity.getString(R.string.withdrawals_tip));
                    } else {
                        alertDialogInputListener
                                .confirm(Float.parseFloat(inputAmount.getText().toString()));
                        // Only dismisses when showing and resumed, so a click after pause does not
                        // try to dismiss.
                        if (getDialog() != null && getDialog().isShowing()
                                && isResumed()) {
                            dismiss();
                        }
                    }
                    break;
                case R.id.text_cancle:
                    alertDialogInputListener.cancle();
                    if (getDialog() != null && getDialog().isShowing()
                            && isResumed()) {
                        dismiss();
                    }
                    break;
            }
        }
    }

    public interface AlertDialogInputListener {

        void cancle();

        void confirm(float amount);

    }

    private AlertDialogInputListener alertDialogInputListener;

    public void setAlertDialogInputListener(
            AlertDialogInputListener alertDialogInputListener) {
        this.alertDialogInputListener = alertDialogInputListener;
    }
}
