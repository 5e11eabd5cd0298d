/*
 * Lists a user's sparring languages, one row per LanguageInfo, plus one extra trailing row that
 * acts as the entry for applying. Every getView call inflates a fresh row, so recycled views are
 * never reused. Each language row shows the full name and a status text chosen by teach_status;
 * for status 2 that text is the price.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.datacenter.model.LanguageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SparringLangAdpter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<LanguageInfo> data = new ArrayList<LanguageInfo>();
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private AssetManager assetManager =null;

	public SparringLangAdpter(Context context, List<LanguageInfo> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);;
		this.assetManager = context.getAssets();
	}
	
	public int getCount() {
		// The extra 1 is the trailing apply row; with an empty list the adapter still shows that
		// single row.
		return data.size() + 1;
	}

	/**
	 * Returns null for the trailing apply position, so callers must check the position before
	 * using the result.
	 */
	public LanguageInfo getItem(int position) {
		if(position < data.size()) {
			return data.get(position);
		}
		return null;
	}
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

        ListItemView listItemView = null;
		    	listItemView = new ListItemView();
				convertView = inflater.inflate(R.layout.user_sparring_lang_item, null);
				listItemView.lang_name =  (TextView)convertView.findViewById(R.id.lang_name);
				listItemView.lang_info =  (TextView)convertView.findViewById(R.id.lang_info);
				if(position < data.size()) {
					LanguageInfo lang = getItem(position);
					Log.i("PracticeLangAdpter", "position = " + position + " Broadcast id =" + lang.getId());
					listItemView.lang_name.setText(lang.getFullName());
					// teach_status 0 and 1 map to fixed string resources, and 2 shows the unit
					// price. Any other value, including negatives, shows the sparring_lang_state_f
					// text.
					if(lang.getTeach_status() == 0){
						listItemView.lang_info.setText(context.getString(R.string.sparring_lang_state_0));
					}else if(1 == lang.getTeach_status()){
						listItemView.lang_info.setText(context.getString(R.string.sparring_lang_state_2));
					}else if(2 == lang.getTeach_status()){
						// The price is shown as stored, prefixed with "$", with no number
						// formatting.
						listItemView.lang_info.setText("$"+lang.getUnit_price());
					}else {
						listItemView.lang_info.setText(context.getString(R.string.sparring_lang_state_f));
					}
					listItemView.id = lang.getLanguage_id();
				}else{
					// 最后一项为申请入口
					listItemView.lang_name.setText(context.getString(R.string.sparring_apply));
					listItemView.lang_info.setVisibility(View.GONE);
					// Hides the container with id ll in the apply row, leaving only the apply
					// label visible.
					convertView.findViewById(R.id.ll).setVisibility(View.GONE);
				}
				convertView.setTag(listItemView);
		return convertView;
	}


	public final class ListItemView{
		public TextView lang_name;
		public TextView lang_info;
		public String id;
	}	
}
