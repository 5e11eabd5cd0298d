/*
 * Confirms a course purchase. initData reads the course id, total and currency from the intent.
 * initViews shows the total, first converting it with a fetched USD/CNY rate when the course
 * currency differs from the current user's currency. The confirm button checks name and phone,
 * calls buyCourse and opens PaymentActivity for a result with the order details. A result code of
 * 1002 from payment closes this screen.
 */
package cc.selsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.datacenter.model.CourseBuyResult;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.ToolsUtils;
import cc.selsanix.utils.UserUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import rx.Subscription;

public class BuyCourseConfirmActivity extends BaseActivity {

    private TextView totalView;
    private double total;
    private EditText nameInput;
    private EditText phoneInput;
    private String courseId;
    /**
     * Filled from the "USDCNY" object of the exchange-rate response: lowRate from "low_pic" and
     * highRate from "high_pic". They stay 0 until that response arrives.
     */
    private double lowRate;
    private double highRate;
    /**
     * The default is replaced by the "currency" extra in initData. initViews calls
     * equalsIgnoreCase on it, so the extra must be present.
     */
    private String currency = "CNY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_course_confirm);
    }

    @Override
    public void onClick(View src) {
        switch (src.getId()) {
            case R.id.confirm:
                MobclickAgentEvent.onEvent(this,"course_input_order");
                String name = nameInput.getText().toString();
                String phone = phoneInput.getText().toString();
                // Both fields are checked without trimming. The name is checked first, and each
                // empty field shows its own toast.
                if (StringUtil.isEmpty(name)) {
                    showToast(
                            getResources().getString(R.string.error_name_msg));
                } else if (StringUtil.isEmpty(phone)) {
                    showToast(
                            getResources().getString(R.string.error_phone_msg));
                } else {
                   Subscription subscription = NetworkManager.getInstance().buyCourse(name,phone,courseId,showLoadingAction,dismissLoadingAction).subscribe(new HttpResponseSubscriber<CourseBuyResult>() {
                        @Override
                        public void onSuccess(CourseBuyResult courseBuyResult) {
                            handleBuyResult(courseBuyResult);
                        }

                        public void handleBuyResult(CourseBuyResult buyResult){
                            Intent intent=new Intent(BuyCourseConfirmActivity.this,PaymentActivity.class);
                            // Hands the server's order figures to payment. The seller id is turned
                            // into a String by concatenation.
                            intent.putExtra("cost", buyResult.getDiff_amount());
                            intent.putExtra("order_amount", buyResult.getOrder_amount());
                            intent.putExtra("name", buyResult.getFull_name());
                            intent.putExtra("order_sn", buyResult.getOrder_sn());
                            intent.putExtra("sell_user_id", "" + buyResult.getSeller_user_id());
                            intent.setAction("buy_course");
                            // Request code 1 is passed, but onActivityResult looks only at the
                            // result code.
                            startActivityForResult(intent, 1);
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            // Errors with no message show nothing.
                            if(e!=null&&!StringUtil.isEmpty(e.getMessage())){
                                showMessageDialog(getString(R.string.tip), e.getMessage(), null);
                            }
                        }
                    });
                    subscriptions.add(subscription);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            // Only 1002 closes this screen. Every other result code leaves it open.
            case 1002:
                this.finish();
                break;
        }
    }

    @Override
    public void initData() {
        courseId = this.getIntent().getStringExtra("course_id");
        // The extra key is "toal" as spelled here. A missing value throws NullPointerException and
        // a non-numeric one throws NumberFormatException.
        total = Double.parseDouble(this.getIntent().getStringExtra("toal"));
        currency = this.getIntent().getStringExtra("currency");
    }

    @Override
    public void initViews() {
        this.findViewById(R.id.confirm).setOnClickListener(this);
        this.nameInput = (EditText) this.findViewById(R.id.name);
        this.phoneInput = (EditText) this.findViewById(R.id.phone_number);

        totalView = (TextView) this.findViewById(R.id.tv_total);

        // A matching currency shows the total directly with its own symbol. Any difference
        // triggers a rate fetch, and the text stays empty until that fetch ends.
        if (!currency.equalsIgnoreCase(app.getCurrentUser().getCurrency())) {
            loadExchangeRate();
        } else {
            String total_text = UserUtil.getCurrencySymbol(currency);
            totalView.setText(total_text + total);
        }

    }

    private void loadExchangeRate() {
         Subscription subscription = NetworkManager.getInstance().exchangeTate(showLoadingAction,dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>() {
             @Override
             public void onSuccess(JsonElement jsonElement) {
                 // Expects the response to be an object holding "USDCNY" with numeric "low_pic"
                 // and "high_pic". A different shape throws inside onSuccess.
                 JsonObject rateObj = jsonElement.getAsJsonObject().get("USDCNY").getAsJsonObject();
                 lowRate = rateObj.get("low_pic").getAsDouble();
                 highRate = rateObj.get("high_pic").getAsDouble();
                 showConvertedTotal();
             }

             @Override
             public void onFailure(ApiException e) {
                 // On failure it falls back to the unconverted total with the course currency's
                 // symbol.
                 totalView.setText(UserUtil.getCurrencySymbol(currency) + total);
                 if(e!=null&&!StringUtil.isEmpty(e.getMessage())){
                     showMessageDialog(getString(R.string.tip), e.getMessage(), null);
                 }
             }
         });
        subscriptions.add(subscription);
    }

    private void showConvertedTotal() {
        // USD totals are multiplied by highRate and CNY totals are divided by lowRate through
        // ToolsUtils.divide with 2 as its last argument. Both are shown with the user's currency
        // symbol. For example, a USD total of 10 with highRate 6.9 passes 69 to formatAmount. Any
        // other course currency leaves the text unset.
        if ("USD".equalsIgnoreCase(currency)) {
            totalView.setText(UserUtil.getCurrencySymbol(SelsaNixApp.instance.getCurrentUser().getCurrency())
                    + ToolsUtils.formatAmount((total * highRate)));
        } else if ("CNY".equalsIgnoreCase(currency)) {
            totalView.setText(UserUtil.getCurrencySymbol(SelsaNixApp.instance.getCurrentUser().getCurrency())
                    + ToolsUtils.divide(total, lowRate, 2));
        }
    }
}
