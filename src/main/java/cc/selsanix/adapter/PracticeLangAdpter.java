/*
 * Shows each LanguageInfo as a row with its full name and a level image, and opens
 * SelectLangLevelActivity for a result when a row is tapped. getView builds every row from
 * scratch. It looks up the language's full name through FileReadUtil by its English name and
 * writes that name back onto the list item. Both images in a row share one listener, which stores
 * the tapped language on the owning PracticeLangActivity before launching the level screen with
 * request code 1.
 */
package cc.selsanix.adapter;

import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.PracticeLangActivity;
import cc.selsanix.activity.SelectLangLevelActivity;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.utils.FileReadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PracticeLangAdpter extends BaseAdapter {
    private final static String TAG = "PracticeLangAdpter";
    private List<LanguageInfo> data = new ArrayList<LanguageInfo>();

    private PracticeLangActivity context;
    private LayoutInflater inflater;

    HashMap<Integer, View> lmap = new HashMap<Integer, View>();

    private AssetManager assetManager = null;

    public PracticeLangAdpter(PracticeLangActivity context, List<LanguageInfo> users) {
        this.context = context;
        // The caller's list is kept by reference, so getCount and getItem read whatever it holds
        // at the time of the call.
        this.data = users;
        this.inflater = LayoutInflater.from(context);
        this.assetManager = context.getAssets();

    }

    /**
     * Levels 2 to 5 get their own image, and every other value, including 0, negatives and
     * anything above 5, falls back to the level 1 image; for example, level 7 shows lag_lv1.
     */
    private int getLevelResource(int level){
        int resource = R.mipmap.lag_lv1;
        switch (level){
            case 2:
                resource = R.mipmap.lag_lv2;
                break;
            case 3:
                resource = R.mipmap.lag_lv3;
                break;
            case 4:
                resource = R.mipmap.lag_lv4;
                break;
            case 5:
                resource = R.mipmap.lag_lv5;
                break;
        }
        return resource;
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
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemView holder = null;
        try {

            final LanguageInfo item = getItem(position);
            holder = new ListItemView();
            Log.i(TAG, "position = " + position + " Broadcast id =" + item.getId());
            // The passed convertView is not reused; a new row is inflated on each call.
            convertView = inflater.inflate(R.layout.user_practice_lang_item, null);
            holder.lang_name = (TextView) convertView.findViewById(R.id.lang_name);
            holder.lang_level = (ImageView) convertView.findViewById(R.id.lang_level);
            holder.ll = (ImageView) convertView.findViewById(R.id.ll);

            holder.lang_level.setImageResource(getLevelResource(item.getLevel()));
            // If this lookup throws, the catch below returns the row without a click listener or
            // name text.
            LanguageInfo languageInfo =  FileReadUtil.getLanguageInfo(this.context,item.getEn_name());
            // This changes the LanguageInfo held in the adapter's list, not just the displayed
            // text.
            item.setFullName(languageInfo.getFullName());

            MyOnClickListener myOnClickListener = new MyOnClickListener(item);
            holder.ll.setOnClickListener(myOnClickListener);
            holder.lang_level.setOnClickListener(myOnClickListener);

            holder.lang_name.setText(item.getFullName());
            holder.id = item.getLanguage_id();

            convertView.setTag(holder);
        } catch (Exception e) {
            // On failure the returned view is either the partly bound row or, if inflation never
            // ran, the incoming convertView, which may be null.
            Log.e(TAG, "getView", e);
        }
        return convertView;
    }

    class MyOnClickListener implements View.OnClickListener {

        private LanguageInfo languageInfo;


        public MyOnClickListener(LanguageInfo languageInfo) {

            this.languageInfo = languageInfo;
        }

        @Override
        public void onClick(View v) {
            // The same LanguageInfo is also sent as the "lang" extra, which requires the type to
            // be Parcelable or Serializable.
            context.selectedLanguage = languageInfo;
            Intent intent = new Intent(context, SelectLangLevelActivity.class);
            intent.putExtra("lang", languageInfo);
            context.startActivityForResult(intent, 1);
        }
    }

    public final class ListItemView {
        public ImageView lang_level;
        public TextView lang_name;
        public ImageView ll;
        public String id;
    }


}
