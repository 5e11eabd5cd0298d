/*
 * Shows a wheel of twelve constellation names and reports the chosen one as a number from 1 to 12
 * when submit is tapped. The names are read from string resources in onCreateView, which runs
 * before onViewCreated builds the wheel adapter from them. The wheel starts on the first name, and
 * a change listener keeps the constellation field equal to the wheel position plus one. Both
 * buttons close the dialog while it is showing and resumed.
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
import cc.selsanix.utils.StringUtil;

public class SelectConstellationDialog extends DialogFragment implements View.OnClickListener {
    private SelectConstellationListener selectConstellationListener;
    private WheelView timeWheel;
    /**
     * 1-based constellation number; 0 until onViewCreated sets it to 1 for the initial wheel
     * position.
     */
    private int constellation =0;
    /**
     * Optional text for the submit button; only read in onViewCreated, so it must be set before
     * the view is created.
     */
    private String submit;
    /**
     * Fixed at 12 entries to match the item count given to the wheel adapter.
     */
    private String[] names = new String[12];


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    public void setSelectConstellationListener(
            SelectConstellationListener selectConstellationListener) {
        this.selectConstellationListener = selectConstellationListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.select_practice_time, container);
        // getString needs the fragment attached, which holds here; the array must be filled before
        // onViewCreated builds the adapter.
        names[0] = getString(R.string.constellation_1);
        names[1] = getString(R.string.constellation_2);
        names[2] = getString(R.string.constellation_3);
        names[3] = getString(R.string.constellation_4);
        names[4] = getString(R.string.constellation_5);
        names[5] = getString(R.string.constellation_6);
        names[6] = getString(R.string.constellation_7);
        names[7] = getString(R.string.constellation_8);
        names[8] = getString(R.string.constellation_9);
        names[9] = getString(R.string.constellation_10);
        names[10] = getString(R.string.constellation_11);
        names[11] = getString(R.string.constellation_12);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.cancel).setOnClickListener(this);
        TextView labelName = ((TextView)view.findViewById(R.id.label_name));
        TextView submitView = ((TextView)view.findViewById(R.id.submit));
        view.findViewById(R.id.submit).setOnClickListener(this);
        if (!StringUtil.isEmpty(submit)) {
            submitView.setText(submit);
        }
        // The layout is shared with the price picker, so the title is set here.
        labelName.setText(getString(R.string.constellation));
        timeWheel = (WheelView) view.findViewById(R.id.time);
        // Not cyclic: the wheel stops at the first and last names instead of wrapping.
        timeWheel.setCyclic(false);
        // Matches setCurrentItem(0) below, so submitting without scrolling reports 1.
        constellation = 1;
        // Item count 12 equals names.length.
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(names, 12);
        timeWheel.setAdapter(adapter);
        timeWheel.setCurrentItem(0);
        timeWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Wheel positions run 0 to 11; for example position 4 reports 5.
                constellation = newValue+1;
            }
        });
    }

    public void setSubmit(String submit) {
        this.submit = submit;
    }

    @Override
    public void onClick(View v) {
        // Only submit reports a value; the cancel button falls through to the dismiss below
        // without calling the listener.
        switch (v.getId()) {
            case R.id.submit:
                if (selectConstellationListener != null) {
                    selectConstellationListener.onSelectConstellation(constellation);
                }
                break;
        }
        // Closes only while the dialog is visible and the fragment resumed; otherwise the click
        // leaves it as it is.
        if (null != getDialog() && getDialog().isShowing()
                && this.isResumed()) {
            this.dismiss();
        }
    }

    /**
     * Gets the 1-based number, 1 for the first name and 12 for the last.
     */
    public interface SelectConstellationListener {
        void onSelectConstellation(int constellation);
    }

}
