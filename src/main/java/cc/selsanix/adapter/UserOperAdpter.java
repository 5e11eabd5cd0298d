/*
 * Supplies four fixed user operations to a list, each row showing an icon and a text label.
 * getView inflates a row and hands it to setLogo. setLogo picks the icon and string from the
 * operation's numeric value.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.common.Constants;

public class UserOperAdpter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Row order is fixed here, so position n always maps to the n-th entry.
	 */
	private Constants.UserOper[] data = new Constants.UserOper[] {
			Constants.UserOper.Report, Constants.UserOper.Blacklist,
			Constants.UserOper.OnLine, Constants.UserOper.ChangePrice };

	public UserOperAdpter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	private class ListView {
		public ImageView logo;
		public TextView label;
	}

	/**
	 * Chooses icon and label by the operation's numeric value rather than by row position. A value
	 * outside 0 to 3 leaves the row with the layout's default icon and text.
	 */
	private void setLogo(ListView listView, Constants.UserOper item) {
		switch (item.getValue()) {
		case 0:
			listView.logo.setImageResource(R.drawable.logo_sinaweibo);
			listView.label.setText(context
					.getString(R.string.report_user));
			break;
		case 1:
			listView.logo.setImageResource(R.drawable.logo_wechat);
			listView.label.setText(context
					.getString(R.string.blacklist));
			break;
		case 2:
			listView.logo.setImageResource(R.drawable.logo_wechatmoments);
			listView.label.setText(context
					.getString(R.string.on_line));
			break;
		case 3:
			listView.logo.setImageResource(R.drawable.logo_qq);
			listView.label.setText(context
					.getString(R.string.change_price));
			break;
		}
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Constants.UserOper getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder and a freshly inflated row are created on each call; the holder is stored
		// as the row's tag.
		ListView listView = new ListView();
		convertView = inflater.inflate(R.layout.share_mode_item, null);
		listView.logo = (ImageView) convertView.findViewById(R.id.logo);
		listView.label = (TextView) convertView.findViewById(R.id.label);

		Constants.UserOper item = data[position];
		setLogo(listView, item);
		convertView.setTag(listView);
		return convertView;
	}

}
