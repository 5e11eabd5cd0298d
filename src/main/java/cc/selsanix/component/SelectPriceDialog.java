/*
 * Shows a non-cyclic wheel of prices, each labelled with the current user's currency symbol, and
 * reports the chosen price as a float when submit is tapped. The price list defaults to a fixed
 * set and can be replaced with setPrices before the view is created; both the wheel labels and the
 * reported value are read from that same array by position. The price field starts at the first
 * entry and follows the wheel through a change listener. Both buttons close the dialog while it is
 * showing and resumed.
 */
package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.component.datepickwheel.OnWheelChangedListener;
import cc.selsanix.component.datepickwheel.WheelView;
import cc.selsanix.component.datepickwheel.adapters.ArrayWheelAdapter;
import cc.selsanix.utils.UserUtil;

public class SelectPriceDialog extends DialogFragment implements View.OnClickListener {
    private WheelView timeWheel;
    private SelectPriceListener selectPriceListener;
    /**
     * Price reported on submit; always equals prices at the wheel's current position once the view
     * is built.
     */
    private float price = 0;

    /**
     * Wheel positions index this array; labels and reported values both come from it.
     */
    private float[] prices = new float[]{0, 6, 6.5f, 7, 7.5f, 8, 8.5f, 9, 9.5f, 10, 15};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    public void setSelectPriceListener(
            SelectPriceListener selectPriceListener) {
        this.selectPriceListener = selectPriceListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.select_practice_time, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.submit).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        timeWheel = (WheelView) view.findViewById(R.id.time);
        TextView labelName = ((TextView)view.findViewById(R.id.label_name));
        labelName.setText(getString(R.string.price_label));
        timeWheel.setCyclic(false);
        // One label per price, so label index and price index stay aligned.
        String[] tmps = new String[prices.length];
        for (int i = 0; i < tmps.length; i++) {
            // Float concatenation gives one decimal place: with symbol S, 6 becomes "S6.0" and
            // 6.5f becomes "S6.5". The user's currency is read once per label.
            tmps[i] = UserUtil.getCurrencySymbol(SelsaNixApp.instance
                    .getUserInfo().getCurrency())
                    + prices[i];
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
                tmps, prices.length);
        timeWheel.setAdapter(adapter);
        timeWheel.setCurrentItem(0);
        // An empty array gives 0 rather than an index error.
        price = prices.length > 0 ? prices[0] : 0;
        timeWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Position 2 with the default array gives 6.5.
                price = (prices[newValue]);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only submit reports the price; cancel just falls through to the dismiss below.
        switch (v.getId()) {
            case R.id.submit:
                if (selectPriceListener != null) {
                    selectPriceListener.OnSelectPrice(price);
                }
                break;
        }
        if (null != getDialog() && getDialog().isShowing()
                && this.isResumed()) {
            this.dismiss();
        }
    }

    public interface SelectPriceListener {
        void OnSelectPrice(float time);
    }

    /**
     * Must be called before the view is created, because onViewCreated builds the labels and the
     * position lookup from this array.
     */
    public void setPrices(float[] prices) {
        this.prices = prices;
    }
}
