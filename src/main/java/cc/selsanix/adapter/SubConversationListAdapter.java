/*
 * Extends the RongIM sub-conversation list adapter to use a custom row layout that adds an
 * add-friend button to each conversation. newView inflates rc_add_friend_conversation and stores a
 * ViewHolder as the view's tag. bindView reads that holder, lets the provider registered for the
 * conversation type fill the content area, places the portrait and unread badge according to the
 * provider tag, and sets the button from the local friend table. Tapping the button sends a
 * friend-request update for the conversation's target user.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.common.ApiUrls;
import cc.selsanix.net.handler.AddFriendRequest;
import cc.selsanix.net.http.client.ApiClient;

import com.sea_monster.resource.Resource;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;

import cz.msebera.android.httpclient.entity.StringEntity;

public class SubConversationListAdapter extends io.rong.imkit.widget.adapter.SubConversationListAdapter {

    BaseActivity mContext;

    private String TAG = "conversationAdapter";

    LayoutInflater mInflater;

    public SubConversationListAdapter(BaseActivity context) {
        super(context);
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Requires a view made by newView, because the tag is cast to this class's ViewHolder.
     */
    @Override
    protected void bindView(View v, int position, UIConversation data) {

        ViewHolder viewHolder = (ViewHolder) v.getTag();

        // The provider is chosen by the conversation type's name, so each type renders its own
        // content inside contentView.
        IContainerItemProvider.ConversationProvider provider = RongContext.getInstance().getConversationTemplate(data.getConversationType().getName());

        View v1 = viewHolder.contentView.inflate(provider);
        provider.bindView(v1, position, data);

        if (data.isTop()) {
            viewHolder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.layout_white));
        } else {
            viewHolder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.layout_white));
        }

        // The provider's time label is hidden in this list whenever the provider's view contains
        // one.
        View time = v1.findViewById(R.id.rc_conversation_time);

        if (time != null) {
            time.setVisibility(View.GONE);
        }

        ConversationProviderTag conversationProviderTag = RongContext.getInstance()
                .getConversationProviderTag(data.getConversationType().getName());

        // Portrait position 1 shows the left portrait and badge, 2 the right ones, and 3 neither;
        // any other value throws IllegalArgumentException.
        if (conversationProviderTag.portraitPosition() == 1) {

            viewHolder.leftImageLayout.setVisibility(View.VISIBLE);

            if (data.getConversationType().equals(Conversation.ConversationType.GROUP)
                    || data.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {

                // Group and discussion conversations get the group placeholder; every other type
                // gets the single-user placeholder, shown until the icon resource loads or when
                // there is no icon URL.
                viewHolder.leftImageView.setDefaultDrawable(v.getContext().getResources().getDrawable(R.drawable.rc_group_default_portrait));
            } else {
                viewHolder.leftImageView.setDefaultDrawable(v.getContext().getResources().getDrawable(R.drawable.rc_default_portrait));
            }

            if (data.getIconUrl() != null) {

                viewHolder.leftImageView.setResource(new Resource(data.getIconUrl()));
            } else {
                viewHolder.leftImageView.setResource((Resource) null);
            }

            if (data.getUnReadMessageCount() > 0) {
                viewHolder.unReadMsgCount.setVisibility(View.VISIBLE);

                // Counts above 99 show the fixed rc_message_unread_count string instead of the
                // number; for example 150 unread shows that string, while 42 shows "42".
                if (data.getUnReadMessageCount() > 99) {
                    viewHolder.unReadMsgCount.setText(mContext.getResources().getString(R.string.rc_message_unread_count));
                } else {
                    viewHolder.unReadMsgCount.setText(Integer.toString(data.getUnReadMessageCount()));
                }

            } else {
                // INVISIBLE rather than GONE, so the badge keeps its space and the row layout does
                // not shift.
                viewHolder.unReadMsgCount.setVisibility(View.INVISIBLE);
            }

            viewHolder.rightImageLayout.setVisibility(View.GONE);

        } else if (conversationProviderTag.portraitPosition() == 2) {

            viewHolder.rightImageLayout.setVisibility(View.VISIBLE);

            if (data.getConversationType().equals(Conversation.ConversationType.GROUP)
                    || data.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
                viewHolder.rightImageView.setDefaultDrawable(v.getContext().getResources().getDrawable(R.drawable.rc_group_default_portrait));
            } else {
                viewHolder.rightImageView.setDefaultDrawable(v.getContext().getResources().getDrawable(R.drawable.rc_default_portrait));
            }
            if (data.getIconUrl() != null) {
                viewHolder.rightImageView.setResource(new Resource(data.getIconUrl()));
            } else {
                viewHolder.rightImageView.setResource((Resource) null);
            }

            if (data.getUnReadMessageCount() > 0) {
                viewHolder.unReadMsgCountRight.setVisibility(View.VISIBLE);

                if (data.getUnReadMessageCount() > 99) {
                    viewHolder.unReadMsgCountRight.setText(mContext.getResources().getString(R.string.rc_message_unread_count));
                } else {
                    viewHolder.unReadMsgCountRight.setText(Integer.toString(data.getUnReadMessageCount()));
                }
            } else {
                viewHolder.unReadMsgCountRight.setVisibility(View.INVISIBLE);
            }

            viewHolder.leftImageLayout.setVisibility(View.GONE);

        } else if (conversationProviderTag.portraitPosition() == 3) {

            viewHolder.rightImageLayout.setVisibility(View.GONE);
            viewHolder.leftImageLayout.setVisibility(View.GONE);
        } else {
            throw new IllegalArgumentException("the portrait position is wrong!");
        }

        viewHolder.contentView.setBackgroundColor(mContext.getResources().getColor(R.color.layout_white));

        // Friendship is checked between the logged-in user and the conversation target. Friends
        // see a non-clickable "added" button; others get a listener that sends a request for that
        // target id.
        if (AppState.friendDao.isFriend(AppState.currentUser.getUser_id(),data.getConversationTargetId())) {
            viewHolder.add.setText(mContext.getString(R.string.added));
            viewHolder.add.setBackgroundColor(mContext.getResources().getColor(R.color.text_color));
            viewHolder.add.setClickable(false);
        }else {
            viewHolder.add.setText(mContext.getString(R.string.add_friend_request_agree));
            viewHolder.add.setBackgroundColor(mContext.getResources().getColor(R.color.main_bg_color_blue));
            viewHolder.add.setOnClickListener(new AddOnClickListener(data.getConversationTargetId()));
        }
    }

    /**
     * Scans from the last item to the first and returns the index of the first match from the end,
     * or -1 if no item has the given type and target id.
     */
    @Override
    public int findPosition(Conversation.ConversationType type, String targetId) {
        int position = -1;
        for (int i = getCount() - 1; i >= 0; i--) {

            if (getItem(i).getConversationType().equals(type) && getItem(i).getConversationTargetId().equals(targetId)) {
                position = i;
                break;
            }
        }
        return position;
    }

    class ViewHolder {
        View layout;
        AsyncImageView leftImageView;
        AsyncImageView rightImageView;
        View leftImageLayout;
        View rightImageLayout;
        ProviderContainerView contentView;
        TextView unReadMsgCount;
        TextView unReadMsgCountRight;
        TextView add;
    }

    @Override
    public long getItemId(int position) {
        UIConversation uiConversation = getItem(position);
        // Uses the conversation object's hash code as the id, and 0 when there is no item at that
        // position.
        return (uiConversation == null) ? 0 : uiConversation.hashCode();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        View result = mInflater.inflate(R.layout.rc_add_friend_conversation, null);

        ViewHolder holder = new ViewHolder();
        holder.layout = findViewById(result, R.id.rc_item_conversation);
        holder.leftImageLayout = findViewById(result, R.id.rc_item1);
        holder.rightImageLayout = findViewById(result, R.id.rc_item2);
        holder.leftImageView = (AsyncImageView) findViewById(result, R.id.rc_left);
        holder.rightImageView = (AsyncImageView) findViewById(result, R.id.rc_right);
        holder.contentView = (ProviderContainerView) findViewById(result, R.id.rc_content);
        holder.unReadMsgCount = (TextView) findViewById(result, R.id.rc_unread_message);
        holder.unReadMsgCountRight = (TextView) findViewById(result, R.id.rc_unread_message_right);
        holder.add = (TextView) findViewById(result, R.id.rc_add);

        result.setTag(holder);

        return result;
    }

    /**
     * Holds the target user id captured when the row was bound.
     */
    class AddOnClickListener  implements View.OnClickListener {
        private String userId;
        public AddOnClickListener(String userId){
            this.userId = userId;
        }
        public void onClick(View view) {
            try {
                // A progress dialog is shown first, and then a PUT-style entity with
                // request_status 1 is sent to the friend-request URL for this user, with the
                // access token appended as a query parameter.
                mContext.showProgressDialog(mContext.getString(R.string.waiting_msg));
                AddFriendRequest r = new AddFriendRequest(mContext,userId);
                StringEntity s = new StringEntity("{\"request_status\":1}");
                String url = ApiUrls.FRIEND_REQUEST_URL+ "/" + userId + "?access_token=" + AppState.accessToken;
                ApiClient.sendEntity(mContext,url, s, "application/json", r);
                // The button is switched to the added state right after sendEntity returns,
                // without waiting for the reply. If any earlier step throws, the rest are skipped
                // and the exception is discarded.
                TextView tv = (TextView)view;
                tv.setText(mContext.getString(R.string.added));
                tv.setClickable(false);
                tv.setBackgroundColor(mContext.getResources().getColor(R.color.text_color));
            }catch (Exception e){

            }

        }
    }
}
