/*
 * Lists Group entries as rows with a group icon and name, reusing row views through a tagged
 * holder. Each row loads the small icon with Glide, falls back to the original icon, and otherwise
 * loads a default avatar. The list is shared with the caller by reference. removeItemByGroupId
 * deletes the first group whose id, as text, equals the given string, and refreshes the list only
 * when something was removed.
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
import cc.selsanix.datacenter.model.Group;
import cc.selsanix.utils.StringUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class GroupAdpter extends BaseAdapter {

    private List<Group> data = new ArrayList<Group>();

    private LayoutInflater inflater;

    private BaseActivity activity;

    /**
     * 构造函数
     *
     */
    public GroupAdpter(BaseActivity act,List<Group> gList) {
       activity = act;
       data = gList;
       inflater = LayoutInflater.from(act);
    }


    private class ListItemView {
        public ImageView groupPic;
        public TextView groupName;
    }


    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Group getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        // Any exception while binding returns the view as it stands, which may be null or still
        // show an earlier row's content.
        try {
            Group groupsEntity = this.getItem(position);
            ListItemView listItemView = null;
            if (view != null) {
                // A recycled view without a ListItemView tag yields null here and is replaced by a
                // freshly inflated row.
                listItemView = (ListItemView) view.getTag();
            }
            if (listItemView == null) {
                // Inflated with no parent, so the XML root's layout params are not applied.
                view = this.inflater.inflate(R.layout.group_list_item, null);
                listItemView = new ListItemView();
                listItemView.groupPic = (ImageView) view.findViewById(R.id.group_pic);
                listItemView.groupName = (TextView) view.findViewById(R.id.name);
                // 设置控件集到convertView
                view.setTag(listItemView);
            }

            listItemView.groupName.setText(groupsEntity.getGroup_name());
            String imageOriginal = groupsEntity.getIcon_original();
            String imageSmall = groupsEntity.getIcon_small();
            // The small icon is preferred and the original is the fallback. With neither set, the
            // default group avatar is loaded in place of any earlier image.
            if(!StringUtil.isEmpty(imageSmall)) {
                Glide.with(activity).load(imageSmall).error(R.mipmap.default_group_avatar).into(listItemView.groupPic);
            } else {
                if(!StringUtil.isEmpty(imageOriginal)) {
                    Glide.with(activity).load(imageOriginal).error(R.mipmap.default_group_avatar).into(listItemView.groupPic);
                } else {
                    Glide.with(activity).load(R.mipmap.default_group_avatar).into(listItemView.groupPic);
                }
            }

        } catch (Exception e) {
            return view;
        }
        return view;
    }


    public void removeItemByGroupId(String groupId){
        boolean mark = false;
        // A null or empty list is left alone and nothing is refreshed.
        if(this.data != null && this.data.size() > 0){
            for(Group chatGroup:this.data){
                // The id is turned into text by concatenation, so an id of 42 matches "42". A null
                // groupId throws here once the list has any item.
                if(groupId.equals(chatGroup.getId()+"")){
                    this.data.remove(chatGroup);
                    mark = true;
                    // Stopping after the first removal is required, since going on with the
                    // for-each loop after remove would throw ConcurrentModificationException; only
                    // the first match is removed.
                    break;
                }
            }
            if(mark){
               this.notifyDataSetChanged();
            }
        }
    }
}
