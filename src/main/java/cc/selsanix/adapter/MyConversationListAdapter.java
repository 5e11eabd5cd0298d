package cc.selsanix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.app.AppState;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.StringUtil;

import com.sea_monster.resource.Resource;

import io.rong.imkit.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.message.ContactNotificationMessage;

import java.io.InputStream;
import java.util.Locale;

/**
 * Conversation list adapter. Each row is drawn by the provider registered for its conversation
 * type. App-specific additions follow: friend-request rows, a country flag, an extra unread badge
 * and the icon_v mark.
 */
public class MyConversationListAdapter extends ConversationListAdapter {

    private String TAG = "conversationAdapter";
    Context mContext;
    LayoutInflater mInflater;
    private AssetManager assetManager = null;

    public MyConversationListAdapter(Context context) {
        super(context);
        assetManager = context.getAssets();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Counts pending add-friend entries, stored as one comma-separated string under
     * "add_friend_msg_count" in the "SP" preferences. For example, "a,b,c" gives 3, and a missing
     * or empty value gives 0. String.split drops trailing empty pieces, so "a,b," gives 2.
     */
    private int getAddMsgCount() {
        SharedPreferences prefs = mContext.getSharedPreferences(
                "SP", Context.MODE_PRIVATE);
        String str = prefs.getString("add_friend_msg_count", "");
        if (!StringUtil.isEmpty(str)) {
            String[] strs = str.split(",");
            return strs.length;
        }
        return 0;
    }

    @Override
    public void add(UIConversation data) {

        super.add(data);
        Log.i("MyConversation add", data.getConversationType().getName() + " count " + super.getCount());

    }


    /**
     * Binds one row. Any exception is logged and swallowed, so a row that fails midway keeps
     * whatever its recycled view showed for the steps not reached.
     */
    @Override
    protected void bindView(View v, int position, UIConversation data) {

        try {

            ViewHolder holder = (ViewHolder) v.getTag();
            IContainerItemProvider.ConversationProvider provider = RongContext.getInstance().getConversationTemplate(data.getConversationType().getName());
            View view = holder.contentView.inflate(provider);
            // Marks system conversations whose message is a ContactNotificationMessage. The flag
            // later picks the add-friend icon, hides the country flag and replaces the unread
            // count.
            boolean isAddFriend = false;
            if (data.getConversationType().equals(Conversation.ConversationType.SYSTEM)
                    && data.getMessageContent() instanceof ContactNotificationMessage) {
                ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage) data.getMessageContent();
                isAddFriend = true;
                // Content and title are rewritten before provider.bindView so the provider draws
                // the friend-request text. If the sender is not in the local repository, the
                // original content stays but the title is still replaced.
                User user = AppState.userRepository.getUser(contactNotificationMessage.getSourceUserId());
                if (user != null) {
                    String msg = String.format(mContext.getString(R.string.add_friend_req_msg), user.getFull_name());
                    data.setConversationContent(new SpannableStringBuilder().append(msg));

                }
                data.setUIConversationTitle(mContext.getString(R.string.add_friend));
            }
            provider.bindView(view, position, data);
            if (data.isTop())
                holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.rc_conversation_top_bg));
            else
                holder.layout.setBackgroundColor(0x0);

            ConversationProviderTag tag = RongContext.getInstance().getConversationProviderTag(data.getConversationType().getName());
            // portrait position: 1 = left, 2 = right, 3 = none
            if (tag.portraitPosition() == 1) {
                holder.leftImageLayout.setVisibility(View.VISIBLE);
                if (data.getConversationType().equals(Conversation.ConversationType.GROUP) || data.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
                    holder.leftImageView.setDefaultDrawable(v.getContext().getResources().getDrawable(R.drawable.rc_group_default_portrait));
                } else {
                    if (isAddFriend) {
                        holder.leftImageView.setDefaultDrawable(v.getContext().getResources().getDrawable(R.mipmap.icon_addfriend));
                    } else {
                        holder.leftImageView.setDefaultDrawable(v.getContext().getResources().getDrawable(R.drawable.rc_default_portrait));
                    }
                }

                if (data.getIconUrl() != null)
                    holder.leftImageView.setResource(new Resource(data.getIconUrl()));
                else
                    holder.leftImageView.setResource(null);

                // Counts above 99 show the rc_message_unread_count string instead of a number.
                if (data.getUnReadMessageCount() > 0) {
                    holder.unReadMsgCount.setVisibility(View.VISIBLE);
                    if (data.getUnReadMessageCount() > 99)
                        holder.unReadMsgCount.setText(mContext.getResources().getString(R.string.rc_message_unread_count));
                    else
                        holder.unReadMsgCount.setText(Integer.toString(data.getUnReadMessageCount()));
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space in the layout.
                    holder.unReadMsgCount.setVisibility(View.INVISIBLE);
                }
                holder.rightImageLayout.setVisibility(View.GONE);


            } else if (tag.portraitPosition() == 2) {
                holder.rightImageLayout.setVisibility(View.VISIBLE);
                if (data.getConversationType().equals(Conversation.ConversationType.GROUP) || data.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
                    holder.rightImageView.setDefaultDrawable(v.getContext().getResources().getDrawable(R.drawable.rc_group_default_portrait));
                } else {
                    // Same friend-request test as isAddFriend, written out again because this
                    // branch does not use the flag.
                    if (data.getConversationType().equals(Conversation.ConversationType.SYSTEM)
                            && data.getMessageContent() instanceof ContactNotificationMessage) {
                        holder.rightImageView.setDefaultDrawable(v.getContext().getResources().getDrawable(R.mipmap.icon_addfriend));
                    } else {
                        holder.rightImageView.setDefaultDrawable(v.getContext().getResources().getDrawable(R.drawable.rc_default_portrait));
                    }
                }
                if (data.getIconUrl() != null)
                    holder.rightImageView.setResource(new Resource(data.getIconUrl()));
                else
                    holder.rightImageView.setResource(null);

                if (data.getUnReadMessageCount() > 0) {
                    holder.unReadMsgCountRight.setVisibility(View.VISIBLE);
                    if (data.getUnReadMessageCount() > 99)
                        holder.unReadMsgCountRight.setText(mContext.getResources().getString(R.string.rc_message_unread_count));
                    else
                        holder.unReadMsgCountRight.setText(Integer.toString(data.getUnReadMessageCount()));
                } else {
                    holder.unReadMsgCountRight.setVisibility(View.INVISIBLE);
                }

                holder.leftImageLayout.setVisibility(View.GONE);


            } else if (tag.portraitPosition() == 3) {
                holder.rightImageLayout.setVisibility(View.GONE);
                holder.leftImageLayout.setVisibility(View.GONE);
            } else {
                // Any position other than 1, 2 or 3 throws. The outer catch swallows it, leaving
                // the rest of the row unbound.
                throw new IllegalArgumentException("the portrait position is wrong!");
            }
            // The flag comes from assets at pic/<country in lower case>.png. A missing file or
            // null country is swallowed, and the view is still made visible with its previous
            // bitmap.
            CircleImageView iv = (CircleImageView) v.findViewById(R.id.rc_country);
            User user = AppState.userRepository.getUser(data.getConversationTargetId());
            // Target id "10000" never gets a flag, even when the user is known.
            if (user != null && !"10000".equals(data.getConversationTargetId())) {
                InputStream input = null;
                try {
                    input = assetManager.open("pic/" + user.getCountry().toLowerCase(Locale.ROOT) + ".png");
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    iv.setImageBitmap(bitmap);
                } catch (Exception e) {
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception e) {

                        }
                    }
                }
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }
            // Friend-request rows always hide the flag, overriding the branch above.
            if (isAddFriend) {
                iv.setVisibility(View.GONE);
            }
            TextView rc_unread_message = (TextView) v
                    .findViewById(R.id.unread_message);
            TextView rc_unread_message_big = (TextView) v
                    .findViewById(R.id.rc_unread_message);
            // unread_message shows the raw count with no 99 cap, unlike rc_unread_message above.
            if (data.getUnReadMessageCount() > 0) {
                rc_unread_message.setText(data.getUnReadMessageCount() + "");
                rc_unread_message.setVisibility(View.VISIBLE);
            } else {
                rc_unread_message.setVisibility(View.GONE);
            }
            // On friend-request rows, a positive stored request count overrides the conversation's
            // unread count. When it is 0, the unread value set above stays.
            if (isAddFriend) {
                int count = getAddMsgCount();
                if (count > 0) {
                    rc_unread_message.setText(count + "");
                    rc_unread_message.setVisibility(View.VISIBLE);
                }
            }

            // im_v is looked up in the provider's content view, not the row. It can be null when
            // that layout has none, so both branches check it.
            holder.iv = (ImageView) view.findViewById(R.id.im_v);
            // Rows whose sender or target is "selsanix" or "10000" show icon_v. All others hide it
            // explicitly so a recycled view does not keep it.
            if ("selsanix".equals(data.getConversationSenderId()) ||
                    "selsanix".equals(data.getConversationTargetId()) ||
                    "10000".equals(data.getConversationTargetId()) ||
                    "10000".equals(data.getConversationSenderId())) {
                Log.i("MyConversationList", "holder.iv " + holder.iv + " id = " + data.getConversationSenderId());
                if (holder.iv != null) {
                    Log.i("MyConversationList", "show " + data.getConversationSenderId());
                    holder.iv.setImageResource(R.mipmap.icon_v);
                    holder.iv.setVisibility(View.VISIBLE);
                }
            } else {

                if (holder.iv != null) {
                    Log.i("MyConversationList", "hide " + data.getConversationSenderId());
                    holder.iv.setVisibility(View.GONE);
                }
            }

            RLog.d(this, "leftImageLayout", "position:" + position + " Visibility:" + holder.leftImageLayout.getVisibility());
        } catch (Exception e) {
            Log.e(TAG, "bindView", e);
        }
    }

    /**
     * Scans from the end and returns the last matching index, or -1. When gather state is on for
     * the type, targetId is ignored and any row of that type matches.
     */
    @Override
    public int findPosition(Conversation.ConversationType type, String targetId) {

        int i = getCount();

        if (RongContext.getInstance().getConversationGatherState(type.getName())) {
            while (i-- > 0) {
                if (getItem(i).getConversationType().equals(type))
                    return i;
            }
        } else {
            while (i-- > 0) {

                if (getItem(i).getConversationType().equals(type)
                        && getItem(i).getConversationTargetId().equals(targetId))
                    return i;
            }

        }
        return -1;
    }

    @Override
    public int getCount() {
        Log.i("MyConversation count ", "" + super.getCount());

        return super.getCount();
    }

    /**
     * The id is the conversation object's hashCode. A missing item maps to 0.
     */
    @Override
    public long getItemId(int position) {
        UIConversation uiConversation = getItem(position);
        return uiConversation == null ? 0 : uiConversation.hashCode();
    }

    /**
     * With a null parent, the layout_ attributes on the root of rc_item_conversation are not
     * applied. The holder stored as the tag is what bindView reads back.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        View result = mInflater.inflate(R.layout.rc_item_conversation, null);

        ViewHolder holder = new ViewHolder();
        holder.layout = findViewById(result, R.id.rc_item_conversation);
        holder.leftImageLayout = findViewById(result, R.id.rc_item1);
        holder.rightImageLayout = findViewById(result, R.id.rc_item2);
        holder.leftImageView = (AsyncImageView) findViewById(result, R.id.rc_left);
        holder.rightImageView = (AsyncImageView) findViewById(result, R.id.rc_right);
        holder.contentView = (ProviderContainerView) findViewById(result, R.id.rc_content);
        holder.unReadMsgCount = (TextView) findViewById(result, R.id.rc_unread_message);
        holder.unReadMsgCountRight = (TextView) findViewById(result, R.id.rc_unread_message_right);
        result.setTag(holder);

        return result;
    }


    /**
     * Removes only when an item exists at index. An out-of-range index or any other failure is
     * ignored without logging.
     */
    @Override
    public void remove(int index) {

        try {
            UIConversation conversation = getItem(index);
            if (conversation != null) {

                Log.i("MyConversation remove", conversation.getConversationType().getName());
                super.remove(index);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Views found once in newView. iv is instead reassigned on every bind from the provider's
     * content view.
     */
    class ViewHolder {
        View layout;
        View leftImageLayout;
        View rightImageLayout;
        AsyncImageView leftImageView;
        AsyncImageView rightImageView;
        ProviderContainerView contentView;
        TextView unReadMsgCount;
        TextView unReadMsgCountRight;
        ImageView iv;
    }
}
