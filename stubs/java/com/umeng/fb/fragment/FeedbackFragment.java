package com.umeng.fb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Stand-in for the Umeng feedback fragment FeedbackFragment, which is not served: the replies of
 * one feedback conversation (the user's on the right) and a field to add one; refresh syncs.
 */
public class FeedbackFragment extends Fragment implements SyncListener {
    private Conversation conversation;
    private BaseAdapter adapter;

    public static FeedbackFragment newInstance(String conversationId) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString("conversation_id", conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        conversation = Conversation.get(getActivity(), getArguments().getString("conversation_id"));
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(getActivity());
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return conversation.getReplyList().size();
            }

            @Override
            public Object getItem(int position) {
                return conversation.getReplyList().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                Reply reply = conversation.getReplyList().get(position);
                text.setText(reply.content);
                text.setGravity("dev_reply".equals(reply.type) ? Gravity.START : Gravity.END);
                return text;
            }
        };
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        final EditText input = new EditText(getActivity());
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText(android.R.string.ok);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input.getText().length() > 0) {
                    conversation.addUserReply(input.getText().toString());
                    input.setText("");
                    refresh();
                }
            }
        });
        bar.addView(send);
        root.addView(bar);
        refresh();
        return root;
    }

    public void refresh() {
        if (conversation != null) {
            adapter.notifyDataSetChanged();
            conversation.sync(this);
        }
    }

    @Override
    public void onSendUserReply(List<Reply> replies) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReceiveDevReply(List<Reply> replies) {
        adapter.notifyDataSetChanged();
    }
}
