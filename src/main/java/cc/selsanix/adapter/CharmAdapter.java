/*
 * Lists tags as text items in a CustomAdapter, one TextView per tag name, and reuses views through
 * a ViewHolder kept in the view's tag. Tags whose isset is 0 get the corners_bg15 background and
 * text_color. The listener setters pass only non-null listeners on to CustomAdapter, so passing
 * null leaves any earlier listener in place.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.component.CustomAdapter;
import cc.selsanix.component.OnItemClickListener;
import cc.selsanix.component.OnItemLongClickListener;
import cc.selsanix.datacenter.model.Tag;

import java.util.List;

/**
 * user charm 的Adapter
 */
public class CharmAdapter extends CustomAdapter {
	private static final String TAG = "CharmAdapter";
	private Context con;
	private List<Tag> list;
	private LayoutInflater inflater;

	public CharmAdapter(Context con, List<Tag> list) {
		super();
		this.con = con;
		this.list = list;
		this.inflater = LayoutInflater.from(this.con);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated without a parent, so any layout params on the root of the XML
			// are not applied.
			convertView = inflater.inflate(R.layout.user_charm_item, null);
			holder.tv = (TextView) convertView
					.findViewById(R.id.adapter_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Tag tag = list.get(position);
		String text = tag.getTag_name();
		holder.tv.setText(text);

		// Only isset 0 changes the background and text color. Any other value leaves the view's
		// current style as it is.
		if (tag.getIsset() == 0) {
			holder.tv.setBackgroundResource(R.drawable.corners_bg15);
			holder.tv.setTextColor(con.getResources().getColor(
					R.color.text_color));
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView tv;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		if (itemClickListener != null) super.setOnItemClickListener(itemClickListener);

	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
		if (onItemLongClickListener != null) super.setOnItemLongClickListener(onItemLongClickListener);
	}
}
