/*
 * Shows evaluation reason labels as a checklist in a ListView and tracks the checked labels in
 * select. Each getView inflates a fresh row and pre-checks it when its label is in select. While
 * clickable is true, it also attaches a listener that toggles the box and adds the label to select
 * or removes it. setSelect preloads checked labels, and getSelect returns the live list itself.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.selsanix.R;
import cc.selsanix.component.CheckBox;
import cc.selsanix.datacenter.model.Label;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class EvalReasonAdapter extends BaseAdapter {
    private static final String TAG = "EvalReasonAdapter";
    private List<Label> data;
    private Context context;
    private List<Label> select = new ArrayList<>();
    private LayoutInflater inflater;
    private boolean clickable = true;

    public EvalReasonAdapter(Context context, List<Label> list) {
        this.data = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Label getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent) {

        try {
            // A new row is inflated on every call and convertView is ignored, so no checkbox state
            // carries over between rows.
            convertView = inflater.inflate(R.layout.reason_item, null);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkboxView);
            Label label = data.get(position);
            // contains compares labels with Label's equals method.
            if(select.contains(label)){
                checkBox.setCheck(true);
            }
            checkBox.setLabel(label.getReason());
            checkBox.setValue(label.getId());

            // setClickable(false) affects only rows built after the call, because rows already
            // created keep their listeners.
            if(clickable){
                checkBox.setOnClickListener(new CheckBoxOnClick(label, checkBox));
            }

            convertView.setTag(checkBox);
            return convertView;
        }catch (Exception e){
            Timber.e(e, TAG);
        }
        return convertView;
    }

    public List<Label> getSelect(){
        return select;
    }

    public void setSelect(List<Label> select) {
        // Appends to the current selection instead of replacing it. A label passed twice appears
        // twice, and one remove drops only one copy.
        this.select.addAll(select);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    class CheckBoxOnClick implements View.OnClickListener{
        private Label label;
        private CheckBox checkBox;
        public CheckBoxOnClick(Label label, CheckBox checkBox){
            this.label = label;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            // The new state is the inverse of the box's current state, and select is updated
            // before the box is redrawn.
            boolean ischeck = !checkBox.isCheck();
            if (ischeck) {
                select.add(label);
            }else{
                select.remove(label);
            }
            checkBox.setCheck(ischeck);
        }
    }
}
