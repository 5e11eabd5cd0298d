/*
 * Dialog that reuses the practice-time layout to let the user pick a price from the prices array,
 * and hands the chosen value to a SelectPriceListener on submit. onViewCreated() relabels the
 * layout, builds one "$" label per price and keeps price in step with the wheel. Submit and cancel
 * both dismiss the dialog afterwards.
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
import cc.selsanix.component.datepickwheel.OnWheelChangedListener;
import cc.selsanix.component.datepickwheel.WheelView;
import cc.selsanix.component.datepickwheel.adapters.ArrayWheelAdapter;

public class SelectSparringPriceDialog extends DialogFragment implements View.OnClickListener {
    private WheelView timeWheel;
    float price = 0;
    /**
     * Default list, which setPrices() replaces. The labels are built from it in onViewCreated(),
     * and the change listener reads it on every wheel move.
     */
    float[] prices = new float[]{0, 6, 6.5f, 7, 7.5f, 8, 8.5f, 9, 9.5f, 10, 15};
    private SelectPriceListener selectPriceListener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (selectPriceListener != null)
                    selectPriceListener.OnSelectPrice(price);
                break;
        }
        if (getDialog() != null && getDialog().isShowing() && isResumed())
            dismiss();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_practice_time, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.submit).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        this.timeWheel = (WheelView) view.findViewById(R.id.time);
        ((TextView) view.findViewById(R.id.label_name)).setText(getString(R.string.sparring_price));
        // Non-cyclic, so the wheel stops at the first and last prices instead of wrapping around.
        timeWheel.setCyclic(false);
        String[] items = new String[prices.length];
        for (int i = 0; i < items.length; i++)
            items[i] = "$" + prices[i];
        timeWheel.setAdapter(new ArrayWheelAdapter<>(items, prices.length));
        timeWheel.setCurrentItem(0);
        // Matches price to the preselected item 0; with an empty array, price keeps its initial 0.
        if (prices.length > 0)
            price = prices[0];
        timeWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The wheel index maps straight into the array: index 2 gives 6.5.
                SelectSparringPriceDialog.this.price = prices[newValue];
            }
        });
    }

    public void setPrices(float[] prices) {
        this.prices = prices;
    }

    public void setSelectPriceListener(SelectPriceListener selectPriceListener) {
        this.selectPriceListener = selectPriceListener;
    }

    public interface SelectPriceListener {
        void OnSelectPrice(float price);
    }
}
