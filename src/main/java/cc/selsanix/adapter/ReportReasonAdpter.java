/*
 * Lists report reasons from a copied list of Label objects, showing each reason's text. getView
 * inflates a new row on every call and ignores convertView, so rows are never reused.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.datacenter.model.Label;

import java.util.ArrayList;
import java.util.List;

public class ReportReasonAdpter  extends BaseAdapter{
	private List<Label> resons = new ArrayList<Label>();
	private Context context;
	private LayoutInflater inflater;

	public ReportReasonAdpter(Context context,List<Label> resons){
		this.resons.addAll(resons);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return resons.size();
	}

	@Override
	public Label getItem(int position) {
		return resons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout's root must itself be a TextView for this cast; it is inflated without a
		// parent.
		TextView reson = (TextView) inflater.inflate(R.layout.report_reason_item, null);
		reson.setText(getItem(position).getReason());
		return reson;
	}
	
}
