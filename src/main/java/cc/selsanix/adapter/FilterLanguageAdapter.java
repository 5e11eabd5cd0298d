/*
 * Shows LanguageInfo entries as rows with a name and an on/off image, where a level above zero
 * means selected. Tapping a row's image flips that entry between level 5 and -1. It then keeps the
 * ids "all" and "other" exclusive from the rest: turning on "all" or "other" clears every other
 * entry, and turning on an ordinary language clears "all" and "other". The shared list is edited
 * in place, after which notifyDataSetChanged redraws every row and the activity's setCloseImage is
 * called.
 */
package cc.selsanix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.FilterLanguageActivity;
import cc.selsanix.datacenter.model.LanguageInfo;

import java.util.ArrayList;
import java.util.List;

public class FilterLanguageAdapter extends BaseAdapter {

    private List<LanguageInfo> data = new ArrayList<LanguageInfo>();

    private LayoutInflater inflater;

    private FilterLanguageActivity baseActivity;

    /**
     * 构造函数
     *
     * @param activity
     * @param selectedLanguage
     */
    public FilterLanguageAdapter(FilterLanguageActivity activity, List<LanguageInfo> selectedLanguage) {
        // The caller's list is kept by reference, so level changes made here are seen by the
        // activity holding the same list.
        data = selectedLanguage;
        baseActivity = activity;
        inflater = LayoutInflater.from(activity);
    }

    class ListItemView {
        public TextView fullName;
        public ImageView checkbox;
    }


    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public LanguageInfo getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {

        final LanguageInfo languageInfo = data.get(position);
        final ListItemView listItemView;

        // A recycled view is reused only if it carries the ListItemView tag set below; otherwise a
        // new row is inflated.
        if (view != null && view.getTag() != null) {
            listItemView = (ListItemView) view.getTag();
        } else {
            listItemView = new ListItemView();

            // Inflated with no parent, so the XML root's layout params are not applied.
            view = inflater.inflate(R.layout.filter_language_item, null);

            listItemView.fullName = (TextView) view.findViewById(R.id.full_name);
            listItemView.checkbox = (ImageView) view.findViewById(R.id.checkbox);

            view.setTag(listItemView);
        }

        listItemView.fullName.setText(languageInfo.getFull_name());
        // Any level above zero counts as selected, not only the 5 set by the click handler.
        if (languageInfo.getLevel() > 0) {
            listItemView.checkbox.setImageResource(R.mipmap.on);
        } else {
            listItemView.checkbox.setImageResource(R.mipmap.switch_);
        }

        // The listener is rebuilt on every getView so it refers to the entry now shown in this
        // possibly recycled row.
        listItemView.checkbox.setOnClickListener(new MyOnclick(languageInfo));

        return view;
    }


    class MyOnclick implements View.OnClickListener {
        private LanguageInfo languageInfo;

        public MyOnclick(LanguageInfo languageInfo) {
            this.languageInfo = languageInfo;
        }

        @Override
        public void onClick(View view) {
            ImageView v = (ImageView) view;
            // Example: a level of 5 becomes -1, and a level of 0 or -1 becomes 5.
            if (languageInfo.getLevel() > 0)
                languageInfo.setLevel(-1);
            else
                languageInfo.setLevel(5);

            // Only the tapped image is updated here; the other rows are redrawn by
            // notifyDataSetChanged below.
            if (languageInfo.getLevel() > 0) {
                v.setImageResource(R.mipmap.on);
            } else {
                v.setImageResource(R.mipmap.switch_);
            }

            if ("all".equals(languageInfo.getLanguage_id())) {
                if (languageInfo.getLevel() > 0) {
                    for (LanguageInfo info : data) {
                        if (!"all".equals(info.getLanguage_id())) info.setLevel(-1);
                    }
                }
            } else if ("other".equals(languageInfo.getLanguage_id())) {
                if (languageInfo.getLevel() > 0) {
                    for (LanguageInfo info : data) {
                        if (!"other".equals(info.getLanguage_id())) info.setLevel(-1);
                    }
                }
            } else {
                // Example: with all=5, en=-1 and fr=-1, turning on en gives en=5 and sets all to
                // -1, leaving fr untouched. Turning an entry off never changes the others, so
                // every entry can end up off.
                if (languageInfo.getLevel() > 0) {
                    for (LanguageInfo info : data) {
                        if ("all".equals(info.getLanguage_id()) || "other".equals(info.getLanguage_id())) {
                            info.setLevel(-1);
                        }
                    }
                }
            }

            // Needed because the loops above may have changed the levels of rows other than the
            // tapped one.
            notifyDataSetChanged();

            baseActivity.setCloseImage();
        }

    }
}
