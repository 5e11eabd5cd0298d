/*
 * Shows group members in a grid, each cell with an avatar and a name, optionally capped at colNum
 * * rowNum cells. mCountLimit is 0 until setRowCountLimit sets it, and while it is 0 or below
 * every member is shown. getShowMore reports when the list is longer than the cap so the caller
 * can offer more. The member list passed in is kept and edited in place by the refresh, add and
 * remove methods, which then redraw.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.datacenter.model.GroupMember;

import com.bumptech.glide.Glide;

import java.util.List;

public class GroupMemberGridAdapter extends BaseAdapter {

    List<GroupMember> mGroupMemberArrayList;
    LayoutInflater inflater;
    private Context mContext;

    /**
     * 0 means no cap; getCount and getShowMore apply the cap only when this is above zero.
     */
    private int mCountLimit = 0;

    public GroupMemberGridAdapter(Context context, List<GroupMember> groupMemberArrayList) {
        mGroupMemberArrayList = groupMemberArrayList;
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 群成员每行展示数 (当修改了mCountLimit后  一定要调用notifyDataSetChanged)
     * @param colNum   每行几列
     * @param rowNum   几行
     *
     */
    public void setRowCountLimit(int colNum, int rowNum) {
        // Example: 4 columns by 2 rows gives 8. Either argument at 0, one of them negative, or a
        // product that overflows to a negative value turns the cap off.
        this.mCountLimit = colNum * rowNum;
    }

    /**
     * 当 群成员超过展示限制的时候 显示展示更多
     *
     * @return
     */
    public boolean getShowMore() {
        if (mCountLimit > 0) {
            // Example: with a cap of 8, nine members give true and exactly eight give false.
            if ((mGroupMemberArrayList.size() > mCountLimit))
                return true;
        }
        return false;
    }

    @Override
    public int getCount() {
        if (mCountLimit > 0) {
            // Example: a cap of 8 shows 8 of 10 members, or all 5 of 5.
            return mGroupMemberArrayList.size() > mCountLimit ? mCountLimit : mGroupMemberArrayList.size();
        } else {
            return mGroupMemberArrayList.size();
        }
    }

    @Override
    public GroupMember getItem(int i) {
        return mGroupMemberArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, matching how items are taken by index.
        return i;
    }

    private static class ViewHolder {
        CircleImageView user_avatar;
        TextView user_name;
        String user_id;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with no parent, so the XML root's layout params are not applied.
            convertView = inflater.inflate(R.layout.group_member_list_item, null);
            holder = new ViewHolder();
            holder.user_avatar = (CircleImageView) convertView.findViewById(R.id.group_member_avatar);
            holder.user_name = (TextView) convertView.findViewById(R.id.group_member_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GroupMember groupMember = mGroupMemberArrayList.get(i);
        holder.user_name.setText(groupMember.getUser_name());
        holder.user_id = groupMember.getUser_id();
        String imagePathOriginal = groupMember.getAvatar_original();
        // An empty URL loads the default avatar. If the load call throws, a fixed avatar is shown instead.
        try {
            if(!TextUtils.isEmpty(imagePathOriginal)){
                Glide.with(mContext).load(imagePathOriginal).error(R.drawable.default_avatar_user).into(holder.user_avatar);
            } else {
                Glide.with(mContext).load(R.drawable.default_avatar_user).into(holder.user_avatar);
            }
        }catch (Exception e){
            holder.user_avatar.setImageResource(R.mipmap.reg_male_hand);
        }

        return convertView;
    }

    /**
     * 刷新全部成员
     *
     * @param groupMembers
     */
    public void refreshGroupMemberList(List<GroupMember> groupMembers) {
        // Clears and refills the list held by this adapter, which is the caller's own list.
        // Passing that same list here leaves it empty, since it is cleared before it is copied.
        mGroupMemberArrayList.clear();
        mGroupMemberArrayList.addAll(groupMembers);
        this.notifyDataSetChanged();
    }

    /**
     * 添加群成员
     *
     * @param groupMember
     */
    public void addGroupMember(GroupMember groupMember) {
        // Added at the end; with a cap set, it is shown only if the list was under the cap.
        mGroupMemberArrayList.add(groupMember);
        this.notifyDataSetChanged();
    }

    public void removeGroupMember(String groupId, String userId) {
        boolean hasRemove = false;
        for (final GroupMember groupMember : mGroupMemberArrayList) {
            // Both ids must match; a member with a null group or user id throws
            // NullPointerException here.
            if (groupMember.getGroup_id().equals(groupId) && groupMember.getUser_id().equals(userId)) {
                mGroupMemberArrayList.remove(groupMember);
                hasRemove = true;
                // The loop must stop after removing, because continuing a for-each after remove
                // throws ConcurrentModificationException; only the first match is removed.
                break;
            }
        }
        // Nothing is redrawn when no member matched.
        if (hasRemove) {
            this.notifyDataSetChanged();
        }
    }

}
