/*
 * Reuses the member list, row limit and count of GroupMemberGridAdapter, but draws each member
 * with a layout that shows only the avatar, through its own holder class. Because getCount is
 * inherited, setRowCountLimit still caps how many avatars appear.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cc.selsanix.R;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.datacenter.model.GroupMember;

import com.bumptech.glide.Glide;

import java.util.List;

public class GroupInfoGroupMemberAdapter extends GroupMemberGridAdapter{
    Context context;
    public GroupInfoGroupMemberAdapter(Context context, List<GroupMember> groupMemberArrayList) {
        super(context, groupMemberArrayList);
        // Kept here because the parent's context field is private; the inherited inflater and
        // member list are package-visible and used directly.
        this.context = context;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A row view is inflated only when none is recycled, and a recycled one is bound again
        // through the tag set here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_info_member_list_item, null);
            holder = new ViewHolder();
            holder.user_avatar = (CircleImageView)convertView.findViewById(R.id.group_member_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // i stays below the inherited getCount, so with a row limit set only the first mCountLimit
        // members are ever bound.
        final GroupMember groupMember = mGroupMemberArrayList.get(i);
        holder.user_id = groupMember.getUser_id();
        String imagePathOriginal = groupMember.getAvatar_original();
        try {
            // With an empty avatar URL the default avatar is loaded instead.
            if(!TextUtils.isEmpty(imagePathOriginal)){
                Glide.with(context).load(imagePathOriginal).error(R.drawable.default_avatar_user).into(holder.user_avatar);
            } else {
                Glide.with(context).load(R.drawable.default_avatar_user).into(holder.user_avatar);
            }
        }catch (Exception e){
            holder.user_avatar.setImageResource(R.mipmap.reg_male_hand);
        }

        return convertView;
    }

    private static class ViewHolder{
        CircleImageView user_avatar;
        String user_id;
    }
}
