/*
 * Lists the languages offered by a TopicLangDialog in a ListView, showing each language's full
 * name next to a checked or unchecked icon. The icon depends on whether the dialog's current
 * selection contains that language, and it is read from the dialog on every getView call. As a
 * result, a selection change appears only after the list is redrawn.
 */
package cc.selsanix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.component.TopicLangDialog;
import cc.selsanix.datacenter.model.LanguageInfo;

import java.util.ArrayList;
import java.util.List;

public class TopicLangAdapter extends BaseAdapter {

    private List<LanguageInfo> data = new ArrayList<LanguageInfo>();
    private BaseActivity activity;
    private LayoutInflater inflater;
    private TopicLangDialog dialog;

    public TopicLangAdapter(List<LanguageInfo> data, BaseActivity activity , TopicLangDialog dialog) {
        // The entries are copied into this adapter's own ArrayList, so later changes to the
        // caller's list do not alter the rows.
        this.data.addAll(data);
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.dialog = dialog;
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public LanguageInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewItem holder = null;
        // A recycled view with no tag is treated like a missing one and inflated again, so the
        // cast in the else branch only meets views built here.
        if(convertView == null || convertView.getTag() == null){
            convertView = inflater.inflate(R.layout.topic_lang_item , null);
            holder = new ListViewItem();
            holder.name = (TextView) convertView.findViewById(R.id.lang_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        }else{
            holder = (ListViewItem) convertView.getTag();
        }
        LanguageInfo item = data.get(position);
        // Selection is tested with List.contains, which compares LanguageInfo objects with equals.
        if(dialog.getSelect().contains(item)){
            holder.icon.setImageResource(R.mipmap.check1);
        }else {
            holder.icon.setImageResource(R.mipmap.check0);
        }
        holder.name.setText(item.getFull_name());
        return convertView;
    }

    public class ListViewItem{
        public TextView name;
        public ImageView icon;
    }
}
