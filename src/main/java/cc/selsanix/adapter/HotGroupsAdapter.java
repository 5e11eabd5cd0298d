/*
 * Lists Group entries as rows with an avatar, name and introduction, loading the original icon
 * through Glide. Every getView inflates a new row and does not reuse the recycled view.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.datacenter.model.Group;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class HotGroupsAdapter extends BaseAdapter{
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * This empty list is replaced in the constructor by the caller's list, which is kept by
     * reference.
     */
    private List<Group> mHotGroups = new ArrayList<>();

    /**
     * These fields are reassigned on each getView, so they only point at the widgets of the most
     * recently built row.
     */
    private CircleImageView group_avatar;
    private TextView group_name;
    private TextView group_introduction;

    public HotGroupsAdapter(Context context, List<Group> hotGroups){
        mContext = context;
        mHotGroups = hotGroups;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mHotGroups.size();
    }

    @Override
    public Group getItem(int position) {
        return mHotGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = mInflater.inflate(R.layout.hot_group_list_item, parent, false);
        group_avatar = (CircleImageView)convertView.findViewById(R.id.group_avatar);
        group_name = (TextView) convertView.findViewById(R.id.group_name);
        group_introduction = (TextView) convertView.findViewById(R.id.group_introduction);

        Group group = mHotGroups.get(position);
        // A null name or introduction is shown as empty text.
        group_name.setText(group.getGroup_name()==null?"":group.getGroup_name());
        group_introduction.setText(group.getGroup_intro()==null?"":group.getGroup_intro());
        String icon_original = group.getIcon_original();
        // The error fallback shows the default group avatar when the icon load fails.
        Glide.with(mContext).load(icon_original).error(R.drawable.group_default_avatar).into(group_avatar);
        return convertView;
    }
}
