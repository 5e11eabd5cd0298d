package cc.selsanix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.FansListActivity;
import cc.selsanix.activity.MyFollowActivity;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.im.model.MessageElement;
import cc.selsanix.im.model.UIConversation;
import cc.selsanix.utils.DateUtil;
import cc.selsanix.utils.MessageManager;
import cc.selsanix.utils.PushUtil;

import com.bumptech.glide.Glide;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMNetworkStatus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's conversations. It registers with EventBus in onViewCreated and unregisters in
 * onDestroyView, so the onEventMainThread handlers only run while the views exist.
 */
public class ConversationListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView conversationList;
    private TextView connectionStatus;

    private ConversationAdapter conversationAdapter;

    /**
     * Backing list for the adapter. Every change to it is followed by notifyDataSetChanged, so the
     * ListView never works from a stale count.
     */
    private List<UIConversation> conversations = new ArrayList<UIConversation>();

    private View searchLayout;

    public static Fragment newInstance() {
        return new ConversationListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.conversation_list, container, false);

        conversationList = (ListView) rootView.findViewById(R.id.conversation_list);
        // The empty view is shown whenever conversations has no items.
        conversationList.setEmptyView(rootView.findViewById(android.R.id.empty));
        connectionStatus = (TextView) rootView.findViewById(R.id.connection_status);

        searchLayout = rootView.findViewById(R.id.search_lin);
        searchLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(getActivity(), MyFollowActivity.class);
                                                ((BaseActivity) getActivity()).launchActivity(intent);
                                            }
                                        }
        );

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner is set from the current status once here; later changes arrive through
        // TIMOnConnectedEvent and TIMOnDisconnectedEvent.
        if (TIMNetworkStatus.TIM_NETWORK_STATUS_CONNECTED.equals(MessageManager.getInstance().getNetworkStatus())) {
            connectionStatus.setVisibility(View.GONE);
        } else {
            connectionStatus.setText(R.string.can_not_connect_to_the_instance_message_server);
            connectionStatus.setVisibility(View.VISIBLE);
        }

        // The adapter gets the application context, so its Glide loads are tied to the application
        // rather than to this fragment's lifecycle.
        conversationAdapter = new ConversationAdapter(SelsaNixApp.instance);
        conversationList.setAdapter(conversationAdapter);
        conversationList.setOnItemClickListener(this);

        // A long press on a row calls onCreateContextMenu.
        registerForContextMenu(conversationList);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Row 0 never gets a menu. Peers "10000" and "17722" never get Delete; these are the same
        // peers whose avatar click is ignored.
        if (v.getId() == R.id.conversation_list && info.position != 0) {
            UIConversation conversation = conversationAdapter.getConversation(info.position);

            if(!("10000".equals(conversation.getPeer()) || "17722".equals(conversation.getPeer()))) {
                menu.add(R.string.delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Delete is the only item this fragment adds, so any selection removes the row at that
        // position and deletes the conversation through MessageManager.
        conversationAdapter.removeConversation(info.position);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifications are cleared and the list is rebuilt every time the fragment comes back to
        // the foreground.
        PushUtil.clearNotifications();
        loadConversations();
    }

    @Override
    public void onDestroyView() {
        // Matches the register in onViewCreated. Without it the bus would keep delivering events
        // to a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the field list directly, which is the same list and order the
        // adapter shows.
        UIConversation data = conversations.get(position);
        data.getConversation().setReadMessage();
        String peer = data.getPeer();
        String type = "";
        // Only C2C and Group open ConversationActivity, with extras "conversation_type" ("C2C" or
        // "Group") and "peer". C2C peer "9997" opens FansListActivity instead.
        if(TIMConversationType.C2C.equals(data.getConversationType())) {
            type = "C2C";
            if("9997".equals(peer)) {
                startActivity(new Intent(getActivity(), FansListActivity.class));
                return;
            }
        } else if(TIMConversationType.Group.equals(data.getConversationType())) {
            type = "Group";
        } else {
            return;
        }

        // A conversation with an empty peer opens nothing.
        if(TextUtils.isEmpty(type) || TextUtils.isEmpty(peer)) {
            return;
        }

        Intent intent = new Intent(getActivity(), ConversationActivity.class);
        intent.putExtra("conversation_type", type);
        intent.putExtra("peer", peer);
        startActivity(intent);
    }

    /**
     * Rebuilds the list from MessageManager, leaving out System and Group conversations. Only the
     * last such conversation seen is kept; it is marked read and a total-unread update is posted.
     */
    private void loadConversations() {
        conversations.clear();
        TIMConversation conversationGroup = null;
        // This local list shadows the field; the field is reached as this.conversations.
        List<TIMConversation> conversations = MessageManager.getInstance().getConversationList();
        for(TIMConversation conversation : conversations) {
            if (!TIMConversationType.System.equals(conversation.getType()) && !TIMConversationType.Group.equals(conversation.getType())) {
                UIConversation data =  UIConversation.from(conversation);
                this.conversations.add(data);
            } else {
                conversationGroup = conversation;
            }
        }

        if(conversationGroup != null) {
            conversationGroup.setReadMessage();
            EventBus.getDefault().post(new MessageManager.UpdateTotalUnreadMessageCountEvent(true));
        }
        this.conversationAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the list in MessageManager's order and reuses the existing UIConversation whenever
     * type and peer match. Keeping the same instance matters because the refresh handler finds
     * rows with indexOf. Unlike loadConversations, only System is left out here, so Group
     * conversations appear after a merge.
     */
    private void mergeMessages(List<MessageElement> datas,boolean isNoTip) {
        List<TIMConversation> conversations = MessageManager.getInstance().getConversationList();
        // The snapshot is taken first because the field is cleared and refilled below.
        final List<UIConversation> originalDatas = new ArrayList<>(this.conversations);
        this.conversations.clear();

        int lenNew = conversations.size();
        int lenOld = originalDatas.size();
        TIMConversation conversationSystem = null;
        for (int i = 0; i < lenNew; i++) {
            TIMConversation conversation = conversations.get(i);
            if (!TIMConversationType.System.equals(conversation.getType())) {
                int j = 0;
                UIConversation data;

                // Old entries are refreshed as they are scanned, up to and including the match. If
                // isNoTip is true every scanned entry is refreshed; otherwise only those matching
                // a message's type and peer are. A null datas counts as empty. The cost is about
                // lenNew × lenOld × datas.size() checks, e.g. 20 × 20 × 5 = 2000.
                for (; j < lenOld; j++) {
                    data = originalDatas.get(j);

                    if(isNoTip) {
                        data.refresh();
                    } else {
                        int len = datas==null?0:datas.size();
                        for(int m=0; m< len; m++){
                            MessageElement msg = datas.get(m);
                            if (msg.getConversationType().equals(data.getConversationType())
                                    && msg.getPeer().equals(data.getPeer())) {

                                data.refresh();
                            }
                        }
                    }
                    if (conversation.getType().equals(data.getConversationType())
                            && conversation.getPeer().equals(data.getPeer())) {
                        break;
                    }
                }
                // j reaching lenOld means no old entry matched, so a new one is built.
                if (j == lenOld) {
                    data =  UIConversation.from(conversation);
                } else {
                    data = originalDatas.get(j);
                }
                this.conversations.add(data);

            } else {
                conversationSystem = conversation;
            }
        }
        // Only the last System conversation seen is marked read before the total-unread update is
        // posted.
        if(conversationSystem != null) {
            conversationSystem.setReadMessage();
            EventBus.getDefault().post(new MessageManager.UpdateTotalUnreadMessageCountEvent(true));
        }
        this.conversationAdapter.notifyDataSetChanged();
    }

    /**
     * 收到新消息
     */
    public void onEventMainThread(MessageManager.NewMessagesEvent event) {
        mergeMessages(event.list, false);
    }

    /**
     * 会话需要刷新，可见时刷新界面
     */
    public void onEventMainThread(UIConversation.NeedRefreshUIConversationEvent event) {
        // Looks up the row by the event's instance and redraws only if it lies in the visible
        // range; off-screen rows pick up changes when they scroll in.
        int index = conversations.indexOf(event.conversation);
        if (index >= 0) {
            if (index >= conversationList.getFirstVisiblePosition() && index <= conversationList.getLastVisiblePosition()) {
                conversationAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 网络连接建立成功
     */
    public void onEventMainThread(MessageManager.TIMOnConnectedEvent event) {
        connectionStatus.setVisibility(View.GONE);
    }

    /**
     * 网络断开
     */
    public void onEventMainThread(MessageManager.TIMOnDisconnectedEvent event) {
        connectionStatus.setVisibility(View.VISIBLE);
    }


    /**
     * 登录成功，载入会话
     */
    public void onEventMainThread(MessageManager.TIMLoginSuccessEvent event) {
        // After a login the list is rebuilt from scratch.
        loadConversations();
    }


    /**
     * Reads the fragment's conversations field directly, so its count always follows that list.
     */
    private class ConversationAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public ConversationAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return getConversation(position);
        }

        public UIConversation getConversation(int index) {
            return conversations.get(index);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it does not stay stable when rows are reordered.
            return position;
        }

        @Override
        public View getView(int position, View view, final ViewGroup parent) {
            ViewHolder2 viewHolder;
            // Recycled rows keep their holder in the view tag, so findViewById runs once per row
            // view.
            if (view == null) {
                view = mInflater.inflate(R.layout.conversation_item, parent, false);
                viewHolder = new ViewHolder2();
                viewHolder.avatar = (CircleImageView) view.findViewById(R.id.conversation_avatar);
                viewHolder.countryFlag = (CircleImageView) view.findViewById(R.id.c2c_country);
                viewHolder.titleText = (TextView) view.findViewById(R.id.conversation_title);
                viewHolder.timeText = (TextView) view.findViewById(R.id.conversation_time);
                viewHolder.messageTitle = (TextView) view.findViewById(R.id.message_title);
                viewHolder.messageText = (TextView) view.findViewById(R.id.conversation_message);
                viewHolder.unreadCount = (TextView) view.findViewById(R.id.conversation_unread_count);
                viewHolder.doNotDisturbIcon = (ImageView) view.findViewById(R.id.do_not_disturb);
                viewHolder.circlePoint = (ImageView) view.findViewById(R.id.circle_point);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder2) view.getTag();
            }

            final UIConversation item = (UIConversation) getItem(position);

            /* 加载头像 */
            switch (item.getConversationType()) {
                // C2C and Group avatars are loaded from the URI; System rows use the resource id
                // directly.
                case C2C:
                case Group:
                    Glide.with(mContext).load(item.getUri()).crossFade().placeholder(item.getAvatarResId()).into(viewHolder.avatar);
                    break;
                case System:
                    viewHolder.avatar.setImageResource(item.getAvatarResId());
                    break;
            }

            // Reset on every bind because a recycled row may still show the previous row's badge.
            viewHolder.countryFlag.setVisibility(View.GONE);
            if (TIMConversationType.C2C.equals(item.getConversationType())) {
                //头像点击事件
                viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // These two peers ignore the avatar tap. Any other peer opens
                        // USER_HOME_URL + "/" + peer, e.g. peer "123" gives USER_HOME_URL/123.
                        if ("10000".equals(item.getPeer()) || "17722".equals(item.getPeer())) {
                            return;
                        }

                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("url", HttpConstants.USER_HOME_URL + "/" + item.getPeer());
                        getActivity().startActivity(intent);
                    }
                });
                viewHolder.messageTitle.setVisibility(View.GONE);

                // Values 1 and 4 share the vip_club image.
                if(item.getAuth_identity() > 0) {
                    switch (item.getAuth_identity()) {
                        case 1:
                            viewHolder.countryFlag.setImageResource(R.mipmap.vip_club);
                            break;

                        case 2:
                            viewHolder.countryFlag.setImageResource(R.mipmap.vip_daren);
                            break;

                        case 3:
                            viewHolder.countryFlag.setImageResource(R.mipmap.vip_person);
                            break;

                        case 4:
                            viewHolder.countryFlag.setImageResource(R.mipmap.vip_club);
                            break;
                    }

                    viewHolder.countryFlag.setVisibility(View.VISIBLE);
                }

            } else if (TIMConversationType.Group.equals(item.getConversationType())) {
                if (TextUtils.isEmpty(item.getMessageTitle())) {
                    viewHolder.messageTitle.setVisibility(View.GONE);
                } else {
                    viewHolder.messageTitle.setVisibility(View.VISIBLE);
                    viewHolder.messageTitle.setText(item.getMessageTitle());
                }
            } else if (TIMConversationType.System.equals(item.getConversationType())) {
                viewHolder.messageTitle.setVisibility(View.GONE);
            }
            // A null title or last message is shown as empty text.
            viewHolder.titleText.setText(item.getTitle() == null ? "" : item.getTitle());
            viewHolder.timeText.setText(DateUtil.formatTime(item.getTime()));
            viewHolder.messageText.setText(item.getLastMessage() == null ? "" : item.getLastMessage());

            // Blocked rows show only the do-not-disturb icon, never a count or a dot.
            if (item.isBlocked()) {
                viewHolder.doNotDisturbIcon.setVisibility(View.VISIBLE);
                viewHolder.unreadCount.setVisibility(View.GONE);
                viewHolder.circlePoint.setVisibility(View.GONE);
            } else {
                viewHolder.doNotDisturbIcon.setVisibility(View.GONE);
                // The text is set even when the count is hidden, e.g. "0" on a row that shows
                // nothing.
                viewHolder.unreadCount.setText(String.valueOf(item.getUnreadCount()));
                if (item.getUnreadCount() <= 0) {
                    viewHolder.unreadCount.setVisibility(View.GONE);
                    viewHolder.circlePoint.setVisibility(View.GONE);
                } else {
                    // C2C peers "9997" and "9998" show a dot instead of a number.
                    if((TextUtils.equals(item.getPeer(),"9997") || TextUtils.equals(item.getPeer(),"9998")) && TIMConversationType.C2C.equals(item.getConversationType())){
                        viewHolder.unreadCount.setVisibility(View.GONE);
                        viewHolder.circlePoint.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.unreadCount.setVisibility(View.VISIBLE);
                        viewHolder.circlePoint.setVisibility(View.GONE);
                    }
                }

            }
            return view;
        }

        private class ViewHolder2 {
            CircleImageView avatar;
            CircleImageView countryFlag;
            TextView titleText;
            TextView timeText;
            TextView messageTitle;
            TextView messageText;
            TextView unreadCount;
            ImageView doNotDisturbIcon;
            ImageView circlePoint;
        }

        /**
         * The row is removed from the list before the conversation is deleted in MessageManager.
         * An index outside the list makes List.remove throw IndexOutOfBoundsException.
         */
        public void removeConversation(int index) {
            final UIConversation conversation = conversations.remove(index);
            MessageManager.getInstance().deleteConversation(conversation.getConversationType(), conversation.getPeer());
            notifyDataSetChanged();
        }
    }
}
