/*
 * Lists receiver types inside a ReceiverTypeDialog, showing each name with a check icon. The icon
 * is checked only for the entry equal to the dialog's current selection. Because the selection
 * lives in the dialog, the icons change only when the list is drawn again.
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
import cc.selsanix.component.ReceiverTypeDialog;
import cc.selsanix.datacenter.model.ReceiverType;

import java.util.ArrayList;
import java.util.List;

public class ReceiverTypeAdapter extends BaseAdapter {
	private List<ReceiverType> data = new ArrayList<ReceiverType>();
	private BaseActivity activity;
	private LayoutInflater inflater;
	private ReceiverTypeDialog dialog;
	
	public ReceiverTypeAdapter(List<ReceiverType> data, BaseActivity activity,ReceiverTypeDialog dialog){
		// Copies the entries, so later changes to the caller's list are not seen.
		this.data.addAll(data);
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity);
		this.dialog = dialog;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ReceiverType getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewItem item = null;
		// A convertView is reused only when it carries a ListViewItem tag; otherwise a new row is
		// inflated without a parent and tagged.
		if(convertView == null || convertView.getTag() == null){
			convertView = inflater.inflate(R.layout.topic_lang_item, null);
			item = new ListViewItem();
			item.name = (TextView) convertView.findViewById(R.id.lang_name);
			item.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(item);
		} else {
			item = (ListViewItem) convertView.getTag();
		}

		ReceiverType receiver = data.get(position);
		// Matching uses ReceiverType.equals; a null selection leaves every row unchecked.
		if(dialog.getSelect() != null && receiver.equals(dialog.getSelect())){
			item.icon.setImageResource(R.mipmap.check1);
		} else {
			item.icon.setImageResource(R.mipmap.check0);
		}

		item.name.setText(receiver.getName());
		return convertView;
	}
	
	public class ListViewItem {
		public TextView name;
		public ImageView icon;
	}
}
