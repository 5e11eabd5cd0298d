/*
 * Runs a two-step exchange in a reused dialog layout. The first confirm sends the typed code to
 * verifyCode and, on success, stores the returned order, locks the field and shows the order. The
 * next confirm sends that order's number to confirmCode and closes on success. The state field
 * order decides which step a confirm click takes, and setBaseActivity must be called first because
 * both requests use its loading actions.
 */
package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.OrderCourse;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.ToolsUtils;
import cc.selsanix.utils.UserUtil;

import com.google.gson.JsonElement;

/**
 * The seller enters the consume code a buyer got: the code is checked and its order shown, and a
 * second confirm marks that course order as consumed.
 */
public class InputCodeDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Supplies the loading show and dismiss actions and the toast; neither request can be sent
     * until it is set.
     */
    private BaseActivity baseActivity;
    private TextView contentView;
    private EditText input;
    /**
     * Null until a verify succeeds. It then switches the confirm button from verifying to
     * consuming.
     */
    private OrderCourse order;

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the forget_dialog layout; onViewCreated swaps its title and hint for code entry.
        return inflater.inflate(R.layout.forget_dialog, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.text_title)).setText(R.string.v_code);
        contentView = (TextView) view.findViewById(R.id.text_content);
        input = (EditText) view.findViewById(R.id.input);
        input.setHint(R.string.hint_code);
        view.findViewById(R.id.text_confirm).setOnClickListener(this);
        view.findViewById(R.id.text_cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than confirm (the cancel button) just closes the dialog.
        if (v.getId() != R.id.text_confirm) {
            dismiss();
        } else if (order == null) {
            verify();
        } else {
            confirm();
        }
    }

    private void verify() {
        // When StringUtil reports the field empty, an error is shown on it and no request is sent.
        if (StringUtil.isEmpty(input)) {
            input.setError(getString(R.string.error_code_msg));
            return;
        }
        // The code is trimmed, so stray spaces around a typed or pasted code are not sent.
        NetworkManager.getInstance().verifyCode(input.getText().toString().trim(),
                baseActivity.showLoadingAction, baseActivity.dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<OrderCourse>() {
                    @Override
                    public void onSuccess(OrderCourse data) {
                        // Only success sets order, so after a failure the next confirm click
                        // verifies again.
                        order = data;
                        // Locking the field keeps the shown order matched to the code that
                        // produced it.
                        input.setEnabled(false);
                        // Up to three lines: the course title when a course is attached, the
                        // amount with its currency symbol, and the order number.
                        contentView.setText((data.getCourse() != null ? data.getCourse().getTitle() + "\n" : "")
                                + UserUtil.getCurrencySymbol(data.getCurrency_passive())
                                + ToolsUtils.formatAmount(data.getAmount_passive()) + "\n" + data.getOrder_sn());
                    }
                });
    }

    private void confirm() {
        // Uses the order number from the verified order, not the text field, which is locked by
        // now.
        NetworkManager.getInstance().confirmCode(order.getOrder_sn(),
                baseActivity.showLoadingAction, baseActivity.dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        baseActivity.showToast(baseActivity.getString(R.string.consume_success));
                        dismissAllowingStateLoss();
                    }
                });
    }
}
