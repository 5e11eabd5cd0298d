/*
 * Full-screen dialog with a wheel for choosing a practice duration in 30-minute steps, and a
 * submit button that hands the choice, in minutes, to a SelectPracticeTimeListener.
 * onViewCreated() builds ten labels and a change listener that keeps practiceTime in step with the
 * wheel. onClick() reports the value on submit, and a click on either submit or cancel then
 * dismisses the dialog.
 */
package cc.selsanix.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;
import cc.selsanix.component.datepickwheel.OnWheelChangedListener;
import cc.selsanix.component.datepickwheel.WheelView;
import cc.selsanix.component.datepickwheel.adapters.ArrayWheelAdapter;

public class SelectPracticeTimeDialog extends DialogFragment implements View.OnClickListener {
    private WheelView timeWheel;
    /**
     * Minutes; 30 matches wheel item 0, which is shown before any change.
     */
    long practiceTime = 30;
    private SelectPracticeTimeListener selectPracticeTimeListener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (selectPracticeTimeListener != null)
                    selectPracticeTimeListener.OnSelectTime(practiceTime);
                break;
        }
        // This check is reached for cancel too, so both buttons close the dialog.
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
        String minute = getString(R.string.minute);
        String hour = getString(R.string.hour);
        String[] items = new String[10];
        int min = 30;
        for (int i = 0; i < 10; i++) {
            String text = "";
            int h = min / 60;
            // The hour and minute parts are joined with nothing between them: 90 gives h = 1 and m
            // = 30, so both parts appear back to back, while 120 gives h = 2 and m = 0, so only
            // the hour part appears.
            int m = min % 60;
            if (h > 0)
                text += h + " " + hour;
            if (m > 0)
                text += m + " " + minute;
            items[i] = text;
            min += 30;
        }
        timeWheel.setAdapter(new ArrayWheelAdapter<>(items, items.length));
        timeWheel.setCurrentItem(0);
        timeWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Maps the wheel index to minutes: item 3 gives (3 + 1) * 30 = 120, matching the
                // label built for i = 3.
                SelectPracticeTimeDialog.this.practiceTime = (newValue + 1) * 30;
            }
        });
    }

    public void setSelectPracticeTimeListener(SelectPracticeTimeListener selectPracticeTimeListener) {
        this.selectPracticeTimeListener = selectPracticeTimeListener;
    }

    public interface SelectPracticeTimeListener {
        void OnSelectTime(long time);
    }
}
