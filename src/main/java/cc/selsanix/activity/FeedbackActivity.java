/*
 * Lets the signed-in user exchange feedback messages through the feedback agent's default
 * conversation. onCreate attaches the current user's id and full name as contact data and uploads
 * it on a background thread. It then keeps the conversation that the reply list adapter reads.
 * Sending appends the text as a user reply, redraws the list, scrolls to the end and syncs, while
 * a pull-to-refresh only syncs. Developer replies arriving through the sync listener redraw the
 * list and scroll it down.
 */
package cc.selsanix.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.adapter.ReplyAdapter;
import cc.selsanix.utils.StringUtil;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {
    /**
     * 回复的列表组件
     */
    private ListView replyListView;
    /**
     * 反馈数据
     */
    private Conversation conversation;
    /**
     * 发送按钮
     */
    private Button sendButton;
    /**
     * 回复输入框
     */
    private EditText contentInput;
    /**
     * 回复列表适配器
     */
    ReplyAdapter replyAdapter;

    /**
     *     刷新组件
     */
    SwipeRefreshLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FeedbackAgent agent = new FeedbackAgent(this);
        // 设置用户的各类联系方式，以便开发者与用户联系
        if (app.getCurrentUser() != null) {
            UserInfo userInfo = agent.getUserInfo();
            // A fresh UserInfo is made when the agent has none stored, so setContact always has an
            // object to fill.
            if (userInfo == null) {
                userInfo = new UserInfo();
            }

            Map<String, String> contactMap = new HashMap<String, String>();
            contactMap.put("userId", app.getCurrentUser().getUser_id());
            contactMap.put("name", app.getCurrentUser().getFull_name());
            userInfo.setContact(contactMap);

            agent.setUserInfo(userInfo);

            // 同步联系方式到反馈后台
            new Thread(new Runnable() {
                @Override
                public void run() {
                    agent.updateUserInfo();
                }
            }).start();
        }

        // 获取默认的会话，如果没有就自动创建一个
        conversation = agent.getDefaultConversation();
        setContentView(R.layout.feedback_activity);
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.Feedback));
        replyListView = (ListView)findViewById(R.id.fb_reply_list);
        sendButton = (Button)findViewById(R.id.fb_send_btn);
        contentInput = (EditText)findViewById(R.id.fb_send_content);
        sendButton.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);
        // The adapter holds the conversation object itself. Later code only calls
        // notifyDataSetChanged after changing that conversation and never rebuilds the adapter.
        replyAdapter = new ReplyAdapter(conversation, this);
        replyListView.setAdapter(replyAdapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once rather than when the sync ends; any new replies show
                // up later through onReceiveDevReply.
                refreshLayout.setRefreshing(false);
                syncConversation();
            }
        });
        scrollToLatestReply();
    }

    @Override
    public void initData() {
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.fb_send_btn:
                String content = contentInput.getText().toString();
                // The field is cleared before the empty check, so blank input is simply discarded.
                contentInput.getEditableText().clear();
                if (!StringUtil.isEmpty(content)) {
                    conversation.addUserReply(content);
                    replyAdapter.notifyDataSetChanged();
                    scrollToLatestReply();
                    syncConversation();
                }
                break;
            default:
                break;
        }
    }

    final void syncConversation(){
        conversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> replies) {

            }

            @Override
            public void onReceiveDevReply(final List<Reply> replies) {
                replyAdapter.notifyDataSetChanged();
                scrollToLatestReply();
            }
        });
    }

    final void scrollToLatestReply(){
        // The last row is size minus one, so 5 replies scroll to row 4. The size check keeps an
        // empty list from asking for row -1.
        if (conversation.getReplyList().size() > 0){
            // go to last row
            replyListView.smoothScrollToPosition(conversation.getReplyList().size() - 1);
        }
    }
}
