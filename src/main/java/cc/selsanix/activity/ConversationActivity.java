/*
 * Shows one TIM conversation as a scrolling list and sends messages into it. initData resolves the
 * conversation from the extras; initView wires the input bar, title, optional topic pager and
 * saved draft, then loadHistory rebuilds elements from the latest 50 messages, and EventBus events
 * add to that list or reload it while the screen lives. Each row gets a provider chosen by its
 * view type: one of PROVIDERS matched through TYPES, a RongCardProvider for older-chat custom
 * messages whose type has a template, or a DescriptionProvider otherwise. Loading history or
 * receiving new messages marks the conversation read and refreshes the unheard dots on voice
 * clips, and onPause stores or clears the draft.
 */
package cc.selsanix.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.IMTopicViewPagerAdapter;
import cc.selsanix.app.AppState;
import cc.selsanix.common.Constants;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.DeAgreedFriendRequestMessage;
import cc.selsanix.datacenter.model.Group;
import cc.selsanix.datacenter.model.LeanTeachMessage;
import cc.selsanix.datacenter.model.MyInformationNotificationMessage;
import cc.selsanix.datacenter.model.OrderChat;
import cc.selsanix.datacenter.model.OrderTraining;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.im.model.AddFriendRequestMessageElementProvider;
import cc.selsanix.im.model.ConversationDelegate;
import cc.selsanix.im.model.ImageMessageElementProvider;
import cc.selsanix.im.model.LLRewardTipsMessageElementProvider;
import cc.selsanix.im.model.LLTipsMessageElementProvider;
import cc.selsanix.im.model.MessageElement;
import cc.selsanix.im.model.MessageElementProvider;
import cc.selsanix.im.model.MessageElementProviderLayoutRule;
import cc.selsanix.im.model.NewAuthMessageElementProvider;
import cc.selsanix.im.model.PresentMessageElementProvider;
import cc.selsanix.im.model.SoundMessageElement;
import cc.selsanix.im.model.SoundMessageElementProvider;
import cc.selsanix.im.model.TextMessageElementProvider;
import cc.selsanix.im.model.TopicLikeMessageElementProvider;
import cc.selsanix.im.model.TopicMessageElementProvider;
import cc.selsanix.provider.NetCallsInputProvider;
import cc.selsanix.provider.PracticeCloseInputProvider;
import cc.selsanix.provider.PracticeInputProvider;
import cc.selsanix.provider.SparringInputProvider;
import cc.selsanix.utils.DataCallBack;
import cc.selsanix.utils.DateUtil;
import cc.selsanix.utils.MessageManager;
import cc.selsanix.utils.ProfileManager;
import cc.selsanix.utils.SoundManager;
import cc.selsanix.utils.StringUtil;

import com.bumptech.glide.Glide;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The chat screen of one conversation: extras "conversation_type" ("C2C" or "Group") and "peer";
 * with extra "topic" the topic's chat offer is shown on top. Shows the history and new messages
 * through the message providers, sends text, pictures and voice clips, and for C2C offers a call.
 */
public class ConversationActivity extends BaseActivity implements ConversationDelegate, SoundManager.MediaRecorderListener {
    /**
     * Providers by element type; other types show their description.
     */
    private static final List<MessageElement.MessageElementType> TYPES = Arrays.asList(
            MessageElement.MessageElementType.TEXT, MessageElement.MessageElementType.SOUND,
            MessageElement.MessageElementType.IMAGE, MessageElement.MessageElementType.TOPIC,
            MessageElement.MessageElementType.LLTIPS, MessageElement.MessageElementType.LLREWARDTIPS,
            MessageElement.MessageElementType.TOPICLIKE, MessageElement.MessageElementType.NEWAUTH,
            MessageElement.MessageElementType.ADDFRIENDREQUEST, MessageElement.MessageElementType.LLREWARDOPERATION);
    /**
     * Parallel to TYPES: the element type at index i is drawn by PROVIDERS[i], e.g. SOUND at index
     * 1 uses SoundMessageElementProvider and LLREWARDOPERATION at index 9 uses
     * PresentMessageElementProvider. getItemViewType returns that index, so both lists must keep
     * the same length and order.
     */
    private static final Class<?>[] PROVIDERS = {TextMessageElementProvider.class, SoundMessageElementProvider.class,
            ImageMessageElementProvider.class, TopicMessageElementProvider.class, LLTipsMessageElementProvider.class,
            LLRewardTipsMessageElementProvider.class, TopicLikeMessageElementProvider.class, NewAuthMessageElementProvider.class,
            AddFriendRequestMessageElementProvider.class, PresentMessageElementProvider.class};
    /**
     * Message types of the older chat (Rong message contents, sent as TIM custom elems whose
     * description is their tag); each shows through the template registered for it.
     */
    private static final List<Class<? extends MessageContent>> RONG_TYPES = Arrays.<Class<? extends MessageContent>>asList(
            LeanTeachMessage.class, MyInformationNotificationMessage.class, DeAgreedFriendRequestMessage.class);

    /**
     * Id of the other user or of the group, from extra "peer"; it is used with type as the key for
     * the draft, unlistened clips and incoming-message filtering.
     */
    private String peer;
    /**
     * Group only when the extra is exactly "Group"; any other value, including a missing one,
     * gives C2C.
     */
    private TIMConversationType type;
    /**
     * Resolved once in initData; history, read marks and sending all go through it, so initView
     * needs initData to have run first.
     */
    private TIMConversation conversation;
    /**
     * Rows in display order with the newest last, filled only through addElement, which drops
     * hidden elements and ones already present.
     */
    private final List<MessageElement> elements = new ArrayList<MessageElement>();
    private MessageAdapter adapter;
    private ListView listView;
    private EditText input;
    private TextView voiceButton;
    /**
     * True from startRecord until a stop, cancel or error callback; it decides whether a tap on
     * the voice button starts or stops recording.
     */
    private boolean recording = false;
    /**
     * The call and practice providers are created only for C2C chats and stay null in a group
     * chat, where their buttons get no listener.
     */
    private NetCallsInputProvider callProvider;
    private InputProvider.ExtendProvider practiceProvider;
    private InputProvider.ExtendProvider sparringProvider;
    /**
     * Recomputed by every showPlugins call; null when no accepted practice order is open with the
     * peer.
     */
    private InputProvider.ExtendProvider closeProvider;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        // Registered for the whole life of the activity and removed in onDestroy, so message
        // events are still received while the screen is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        peer = getIntent().getStringExtra("peer");
        type = "Group".equals(getIntent().getStringExtra("conversation_type")) ? TIMConversationType.Group : TIMConversationType.C2C;
        conversation = TIMManager.getInstance().getConversation(type, peer);
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.message_list);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        input = (EditText) findViewById(R.id.input);
        voiceButton = (TextView) findViewById(R.id.voice);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.image).setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        View call = findViewById(R.id.call);
        // A private chat gets the call button, the three practice buttons and the peer's full name
        // as title; a failed profile load leaves the title unchanged.
        if (type == TIMConversationType.C2C) {
            callProvider = new NetCallsInputProvider(RongContext.getInstance(), peer, this);
            callProvider.setIsCall(true);
            call.setOnClickListener(this);
            practiceProvider = new PracticeInputProvider(RongContext.getInstance(), this, peer);
            sparringProvider = new SparringInputProvider(RongContext.getInstance(), peer);
            findViewById(R.id.plugin_practice).setOnClickListener(this);
            findViewById(R.id.plugin_sparring).setOnClickListener(this);
            findViewById(R.id.plugin_close).setOnClickListener(this);
            ProfileManager.getInstance().loadUser(peer, new DataCallBack<User>() {
                @Override
                public void onSuccess(User user) {
                    setTitleText(user.getFull_name());
                }

                @Override
                public void onError(String message) {
                }
            });
        } else {
            // A group chat hides the call button and takes its title from the locally stored
            // group, leaving it unchanged when no group record is found.
            call.setVisibility(View.GONE);
            DataHelper.getInstance().getGroup(peer, new DatabaseCallBack<Group>() {
                @Override
                public void onSuccess(Group group) {
                    if (group != null) {
                        setTitleText(group.getGroup_name());
                    }
                }

                @Override
                public void onError(String msg) {
                }
            });
        }
        // The topic pager appears only when a topic is passed; this activity is the pager's
        // delegate, so its chat-request action arrives in onAction.
        Topic topic = getIntent().getParcelableExtra("topic");
        if (topic != null) {
            ViewPager pager = (ViewPager) findViewById(R.id.topic_pager);
            pager.setVisibility(View.VISIBLE);
            pager.setAdapter(new IMTopicViewPagerAdapter(this, Collections.singletonList(topic), this));
        }
        // The draft is stored per conversation under the type's name ("C2C" or "Group") and the
        // peer; onPause writes it back.
        DataHelper.getInstance().getDraft(type.name(), peer, new DatabaseCallBack<String>() {
            @Override
            public void onSuccess(String draft) {
                if (!StringUtil.isEmpty(draft)) {
                    input.setText(draft);
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
        // History is loaded here and again in onResume, and each load replaces the whole list, so
        // repeated loads do not duplicate rows.
        loadHistory();
    }

    /**
     * Messages sent from other screens (practice requests, session ends) show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadHistory();
        if (type == TIMConversationType.C2C) {
            showPlugins();
        }
    }

    /**
     * The practice plug-ins of a private chat; their icons follow the open orders with the peer,
     * and ending a session is offered while an accepted one is open.
     */
    private void showPlugins() {
        String me = AppState.currentUser.getUser_id();
        OrderTraining order = AppState.dataManager.findTraining(peer, me);
        // closeProvider is built only when an order with the peer exists and its status equals the
        // Accept value; its role argument is 0 when the current user is the order's student and 1
        // otherwise.
        closeProvider = order == null || !Constants.OrderStatus.Accept.getValue().equals(order.getOrder_status()) ? null
                : new PracticeCloseInputProvider(RongContext.getInstance(), this, me.equals(order.getStudent_user_id()) ? 0 : 1,
                order.getOrder_sn(), null, peer);
        // practice and sparring are always set in a private chat, so their buttons stay visible;
        // the close button shows only while closeProvider is non-null.
        showPlugin(R.id.plugin_practice, practiceProvider);
        showPlugin(R.id.plugin_sparring, sparringProvider);
        showPlugin(R.id.plugin_close, closeProvider);
    }

    private void showPlugin(int id, InputProvider.ExtendProvider provider) {
        TextView button = (TextView) findViewById(id);
        // A null provider hides its button, which also keeps onClick from reaching a null provider
        // through that button.
        button.setVisibility(provider == null ? View.GONE : View.VISIBLE);
        if (provider != null) {
            button.setText(provider.obtainPluginTitle(this));
            button.setCompoundDrawablesWithIntrinsicBounds(null, provider.obtainPluginDrawable(this), null, null);
        }
    }

    private void loadHistory() {
        // Asks for the latest 50 messages; null as the last message means starting from the newest
        // end, and a failure only shows its description as a toast.
        conversation.getMessage(50, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                showToast(desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                // Clearing first makes each load a full rebuild; the loop walks the returned list
                // backwards, reversing its order before showLatest scrolls to the last row.
                elements.clear();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    addElement(MessageElement.fromMessage(messages.get(i)));
                }
                showLatest();
                markRead();
                markUnlistened();
            }
        });
    }

    /**
     * Shows the unheard dot on the voice clips still recorded as unlistened.
     */
    private void markUnlistened() {
        // Only received voice clips are looked up, so the user's own clips never get an unheard
        // dot.
        List<String> uuids = new ArrayList<String>();
        for (MessageElement element : elements) {
            if (element instanceof SoundMessageElement && !element.isSelf()) {
                uuids.add(((SoundMessageElement) element).getUuid());
            }
        }
        DataHelper.getInstance().getUnlistenedUuids(type.name(), peer, uuids, new DatabaseCallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> unlistened) {
                for (MessageElement element : elements) {
                    // Clips the store still lists as unlistened get status 0; the others keep
                    // whatever status they already had.
                    if (element instanceof SoundMessageElement && unlistened.contains(((SoundMessageElement) element).getUuid())) {
                        ((SoundMessageElement) element).setListenStatus(0);
                    }
                }
                // The list is redrawn only when the store answers, as the dots change only in this
                // callback.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    private void addElement(MessageElement element) {
        // a message of the older chat whose template hides its type (ProviderTag.hide) shows no row
        Message rong = rongMessage(element);
        // rongMessage returns a message only when its type has a template, so the template lookup
        // here has one; the row is hidden when that template class's ProviderTag says hide.
        boolean hidden = rong != null && RongContext.getInstance().getMessageTemplate(rong.getContent().getClass())
                .getClass().getAnnotation(ProviderTag.class).hide();
        // contains uses the elements' equality, so a message that came by event and again by a
        // history reload shows once.
        if (!element.isHidden() && !hidden && !elements.contains(element)) {
            elements.add(element);
        }
    }

    private void showLatest() {
        adapter.notifyDataSetChanged();
        // Scrolls to the last, newest row: with 12 rows the selection is 11.
        listView.setSelection(adapter.getCount() - 1);
    }

    private void markRead() {
        // Marks the whole conversation read, then has MessageManager recount the app-wide unread
        // total.
        conversation.setReadMessage();
        MessageManager.getInstance().updateTotalUnreadMessageCount();
    }

    /**
     * Messages of this conversation that arrive while it is open.
     */
    public void onEventMainThread(MessageManager.NewMessagesEvent event) {
        boolean added = false;
        for (MessageElement element : event.list) {
            // Both peer and conversation type must match, so a group and a user sharing an id do
            // not see each other's messages.
            if (peer.equals(element.getPeer()) && type == element.getConversationType()) {
                addElement(element);
                added = true;
            }
        }
        // Marking read and refreshing dots happens only when this conversation got something, so
        // messages for other chats leave it alone.
        if (added) {
            showLatest();
            markRead();
            markUnlistened();
        }
    }

    public void onEventMainThread(MessageManager.MessageElementContentNeedRefreshEvent event) {
        // An element's content changed: redrawing the visible rows is enough to show it.
        adapter.notifyDataSetChanged();
        // no element: the practice orders or the messages changed
        if (event.element == null) {
            // A null element triggers a full history reload; in a private chat the practice
            // buttons are refreshed in both cases.
            loadHistory();
        }
        if (type == TIMConversationType.C2C) {
            showPlugins();
        }
    }

    private void send(TIMElem elem) {
        // On success the sent message joins the list as an element; addElement's duplicate check
        // keeps it to one row if a reload already brought it in.
        MessageManager.getInstance().sendMessage(conversation, elem, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                showToast(desc);
            }

            @Override
            public void onSuccess(TIMMessage message) {
                addElement(MessageElement.fromMessage(message));
                showLatest();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                // Trimmed text is sent, so text of only spaces sends nothing; the input is cleared
                // as soon as sending starts, without waiting for the result.
                String text = input.getText().toString().trim();
                if (!StringUtil.isEmpty(text)) {
                    TIMTextElem elem = new TIMTextElem();
                    elem.setText(text);
                    send(elem);
                    input.setText("");
                }
                break;
            case R.id.image:
                // Request 7 asks PicActivity, in mode 1, for one picture; onActivityResult reads
                // its path from "pic_path".
                Intent intent = new Intent(this, PicActivity.class);
                intent.putExtra("mode", 1);
                startActivityForResult(intent, 7);
                break;
            case R.id.voice:
                // A second tap stops the recording; the button text and the flag are reset only in
                // the recorder's stop, cancel or error callbacks.
                if (recording) {
                    SoundManager.getInstance().stopRecord(false);
                } else {
                    recording = true;
                    voiceButton.setText(getString(R.string.voice_stop));
                    SoundManager.getInstance().startRecord(this);
                }
                break;
            case R.id.call:
                // Only a private chat gives the call button a listener, so callProvider is set
                // whenever this case runs.
                callProvider.onPluginClick(v);
                break;
            case R.id.plugin_practice:
                practiceProvider.onPluginClick(v);
                break;
            case R.id.plugin_sparring:
                sparringProvider.onPluginClick(v);
                break;
            case R.id.plugin_close:
                // The close button is visible only while closeProvider was non-null at the last
                // showPlugins call.
                closeProvider.onPluginClick(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; the picture is sent whenever the answer carries a "pic_path".
        if (requestCode == 7 && data != null && data.getStringExtra("pic_path") != null) {
            TIMImageElem elem = new TIMImageElem();
            elem.setPath(data.getStringExtra("pic_path"));
            send(elem);
        }
    }

    @Override
    public void onSoundRecordStart() {
    }

    @Override
    public void onSoundRecordStop(File file, long duration) {
        recording = false;
        voiceButton.setText(getString(R.string.voice_record));
        TIMSoundElem elem = new TIMSoundElem();
        // The voice message takes the recorder's file path and the duration it reported.
        elem.setPath(file.getPath());
        elem.setDuration(duration);
        send(elem);
    }

    @Override
    public void onSoundRecordCancel() {
        recording = false;
        voiceButton.setText(getString(R.string.voice_record));
    }

    @Override
    public void onSoundRecordError(int code) {
        // Any recording error is handled like a cancel: the flag and button text reset and nothing
        // is sent, whatever the code.
        onSoundRecordCancel();
    }

    /**
     * Action 3 "topic": ask the topic's author for a chat about the topic.
     */
    @Override
    public void onAction(int action, String key, Object data) {
        // Only action 3 with key "topic" is handled, and its data must be a Topic; other actions
        // are ignored.
        if (action == 3 && "topic".equals(key)) {
            Topic topic = (Topic) data;
            subscriptions.add(NetworkManager.getInstance().openInvitation(topic.getId(), topic.getChat_time())
                    .subscribe(new HttpResponseSubscriber<OrderChat>() {
                        @Override
                        public void onSuccess(OrderChat order) {
                            // The new chat order is stored locally and the topic pager hidden so
                            // the offer is not shown again in this screen.
                            DataHelper.getInstance().saveOrderChat(order);
                            findViewById(R.id.topic_pager).setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            showToast(e.getMessage());
                        }
                    }));
        }
    }

    @Override
    protected void onPause() {
        // The draft is kept as typed, untrimmed; an empty input clears any stored draft instead of
        // saving it.
        String draft = input.getText().toString();
        if (StringUtil.isEmpty(draft)) {
            DataHelper.getInstance().clearDraft(type.name(), peer);
        } else {
            DataHelper.getInstance().saveDraft(type.name(), peer, draft);
        }
        // Stops any voice clip still playing so it does not keep sounding after the user leaves.
        SoundManager.getInstance().stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the bus would keep delivering events
        // to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * One row per message: the time, the avatar on the sender's side and the provider's view, laid
     * out as the provider's layout rule says.
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return elements.size();
        }

        @Override
        public MessageElement getItem(int position) {
            return elements.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // One view type per entry of PROVIDERS, one for DescriptionProvider at
            // PROVIDERS.length and one for RongCardProvider at PROVIDERS.length + 1: with 10
            // providers, types 0 to 11.
            return PROVIDERS.length + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Older-chat messages are checked first, so a custom element whose type has a template
            // goes to RongCardProvider whatever its element type is.
            if (rongMessage(getItem(position)) != null) {
                return PROVIDERS.length + 1;
            }
            int index = TYPES.indexOf(getItem(position).getType2());
            // A type missing from TYPES gives -1, which is mapped to the DescriptionProvider slot,
            // PROVIDERS.length.
            return index < 0 ? PROVIDERS.length : index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageElement element = getItem(position);
            // A provider is made only for a new row; a recycled row of the same view type reuses
            // the provider in its tag, which is why the view type must fix the provider class.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.message_item, parent, false);
                int viewType = getItemViewType(position);
                MessageElementProvider provider;
                try {
                    // newInstance needs an accessible no-argument constructor on each provider
                    // class; any failure falls back to a DescriptionProvider.
                    provider = viewType < PROVIDERS.length ? (MessageElementProvider) PROVIDERS[viewType].newInstance()
                            : viewType > PROVIDERS.length ? new RongCardProvider() : new DescriptionProvider();
                } catch (Exception e) {
                    provider = new DescriptionProvider();
                }
                FrameLayout content = (FrameLayout) convertView.findViewById(R.id.content);
                content.addView(provider.createView(getLayoutInflater(), ConversationActivity.this, content),
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                convertView.setTag(provider);
            }
            MessageElementProvider provider = (MessageElementProvider) convertView.getTag();
            provider.bindView(element, ConversationActivity.this);
            // A provider class without the layout rule annotation gets the time and an avatar and
            // is not centred.
            MessageElementProviderLayoutRule rule = provider.getClass().getAnnotation(MessageElementProviderLayoutRule.class);
            boolean centered = rule != null && rule.isCentered();
            // a centred line (a tip) belongs to no side, so it shows no avatar
            boolean avatar = (rule == null || rule.showAvatar()) && !centered;
            TextView time = (TextView) convertView.findViewById(R.id.time);
            time.setVisibility(rule == null || rule.showTime() ? View.VISIBLE : View.GONE);
            // The timestamp is scaled by 1000 before formatting, e.g. 1500000000 becomes
            // 1500000000000.
            time.setText(DateUtil.formatTime(element.getTimeStamp() * 1000));
            ImageView left = (ImageView) convertView.findViewById(R.id.left_avatar);
            ImageView right = (ImageView) convertView.findViewById(R.id.right_avatar);
            // The sender's side shows an avatar when allowed; a received message whose rule hides
            // the avatar keeps the left slot INVISIBLE, holding the indent, while a centred row or
            // the other side is GONE.
            left.setVisibility(avatar && !element.isSelf() ? View.VISIBLE : (centered || element.isSelf() ? View.GONE : View.INVISIBLE));
            right.setVisibility(avatar && element.isSelf() ? View.VISIBLE : (centered || !element.isSelf() ? View.GONE : View.INVISIBLE));
            // The avatar is loaded even when its view is hidden, since visibility alone decides
            // whether it shows.
            showAvatar(element.isSelf() ? right : left, element.getSender());
            // Child 0 is the provider's view added when the row was made; its gravity is set on
            // every bind because a recycled row may move from one side to the other.
            View content = ((FrameLayout) convertView.findViewById(R.id.content)).getChildAt(0);
            ((FrameLayout.LayoutParams) content.getLayoutParams()).gravity =
                    centered ? Gravity.CENTER : element.isSelf() ? Gravity.END : Gravity.START;
            content.requestLayout();
            return convertView;
        }

        private void showAvatar(final ImageView view, final String userId) {
            // The tag records which user this view now shows, so a late profile answer for a
            // recycled row is dropped instead of showing the wrong picture.
            view.setTag(userId);
            // Resetting to the default first stops a recycled row from showing the previous user's
            // picture while the new one loads.
            view.setImageResource(R.drawable.default_avatar_user);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoActivity.start(ConversationActivity.this, userId);
                }
            });
            ProfileManager.getInstance().loadUser(userId, new DataCallBack<User>() {
                @Override
                public void onSuccess(User user) {
                    if (userId.equals(view.getTag())) {
                        Glide.with(ConversationActivity.this).load(user.getAvatar_small())
                                .placeholder(R.drawable.default_avatar_user).into(view);
                    }
                }

                @Override
                public void onError(String message) {
                }
            });
        }
    }

    /**
     * The older chat's message in element, when its type has a template, or null.
     */
    private Message rongMessage(MessageElement element) {
        // Checks each element of the message and uses the first custom element whose description
        // equals the MessageTag value of a type in RONG_TYPES that has a registered template.
        TIMMessage message = element.getMessage2();
        for (int i = 0; i < message.getElementCount(); i++) {
            if (!(message.getElement(i) instanceof TIMCustomElem)) {
                continue;
            }
            TIMCustomElem elem = (TIMCustomElem) message.getElement(i);
            for (Class<? extends MessageContent> rongType : RONG_TYPES) {
                if (rongType.getAnnotation(MessageTag.class).value().equals(elem.getDesc())
                        && RongContext.getInstance().getMessageTemplate(rongType) != null) {
                    try {
                        // Group chats map to GROUP and all others to PRIVATE, the direction
                        // follows isSelf, and the content is built by the type's byte[]
                        // constructor from the element's data; any failure there gives null.
                        return new Message(type == TIMConversationType.Group ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE,
                                peer, message.getSender(), rongMessageId(message.getMsgId()),
                                message.isSelf() ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE,
                                rongType.getConstructor(byte[].class).newInstance((Object) elem.getData()));
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private static int rongMessageId(String msgId) {
        // A numeric id is used as it is, e.g. "42" gives 42; any other id falls back to its hash
        // code, so two different ids can map to the same number.
        try {
            return Integer.parseInt(msgId);
        } catch (NumberFormatException e) {
            return msgId.hashCode();
        }
    }

    /**
     * Messages of the older chat: drawn by the template of their type, which also handles taps.
     */
    private class RongCardProvider implements MessageElementProvider {
        /**
         * frame keeps the current template's view, rebuilt only when the bound content's template
         * differs from the one held, so recycled rows of the same template reuse the view.
         */
        private FrameLayout frame;
        private IContainerItemProvider.MessageProvider template;
        private View view;

        @Override
        public View createView(LayoutInflater inflater, Context context, ViewGroup parent) {
            frame = new FrameLayout(context);
            return frame;
        }

        @Override
        public void bindView(MessageElement element, ConversationDelegate delegate) {
            Message message = rongMessage(element);
            final MessageContent content = message.getContent();
            final UIMessage uiMessage = new UIMessage(message);
            IContainerItemProvider.MessageProvider current = RongContext.getInstance().getMessageTemplate(content.getClass());
            // Compared by reference: the template is swapped only when the lookup returns another
            // object.
            if (current != template) {
                template = current;
                frame.removeAllViews();
                view = template.newView(ConversationActivity.this, frame);
                frame.addView(view);
            }
            // Position 0 is passed to every template call, as this list has no position in the
            // template's sense.
            template.bindView(view, 0, content, uiMessage);
            // Listeners are set again on every bind so they act on this binding's content and
            // message, not a recycled row's earlier ones.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    template.onItemClick(v, 0, content, uiMessage);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    template.onItemLongClick(v, 0, content, uiMessage);
                    // Returning true consumes the long press, so no plain click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * Messages with no provider of their own: their description, centred.
     */
    @MessageElementProviderLayoutRule(showAvatar = false, showBubble = false, isCentered = true, showStatus = false)
    static class DescriptionProvider implements MessageElementProvider {
        private TextView textView;

        @Override
        public View createView(LayoutInflater inflater, Context context, ViewGroup parent) {
            // The view made here is the one bindView writes into, so createView must run before
            // bindView.
            textView = new TextView(context);
            return textView;
        }

        @Override
        public void bindView(MessageElement element, ConversationDelegate delegate) {
            textView.setText(element.getDescription());
        }
    }
}
