/*
 * Feeds an AdapterView with the replies of a feedback Conversation, inflating a developer-reply or
 * user-reply row depending on each Reply's type. Each row shows the reply text. User rows also
 * show a failed-send icon or a progress bar, depending on the reply status. A row shows its
 * timestamp only when the next reply came more than 100 seconds later. Every adapter method reads
 * the conversation's reply list when called, so positions and count follow whatever the list holds
 * at that moment.
 */
package cc.selsanix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReplyAdapter extends BaseAdapter {
    /**
     * Source of all rows; getReplyList is fetched again on every call, so its current size and
     * order define the positions.
     */
    private Conversation mComversation;
    private BaseActivity mContext;
    private static final int VIEW_TYPE_DEV = 1;
    private static final int VIEW_TYPE_USER = 2;

    public ReplyAdapter(Conversation comversation, BaseActivity context) {
        mComversation = comversation;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mComversation.getReplyList().size();
    }

    @Override
    public Object getItem(int position) {
        return mComversation.getReplyList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so only positions tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        Reply reply = mComversation.getReplyList().get(position);
        if ("dev_reply".equals(reply.type)) {
            return VIEW_TYPE_DEV;
        }
        return VIEW_TYPE_USER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Reply reply = mComversation.getReplyList().get(position);
        View conView = null;
        if ("dev_reply".equals(reply.type)) {
            conView = LayoutInflater.from(mContext).inflate(R.layout.custom_fb_dev_reply, null);
        }
        else {
            conView = LayoutInflater.from(mContext).inflate(R.layout.custom_fb_user_reply, null);
        }
        ViewHolder holder = new ViewHolder();
        holder.replyContent = (TextView) conView.findViewById(R.id.fb_reply_content);
        holder.replyProgressBar = (ProgressBar) conView.findViewById(R.id.fb_reply_progressBar);
        holder.replyStateFailed = (ImageView) conView.findViewById(R.id.fb_reply_state_failed);
        holder.replyData = (TextView) conView.findViewById(R.id.fb_reply_date);
        conView.setTag(holder);
        holder.replyContent.setText(reply.content);

        // Status icons apply to user rows only: not_sent shows the failed icon, sending shows the
        // progress bar, and any other status hides both.
        if (!"dev_reply".equals(reply.type)) {
            if ("not_sent" .equals(reply.status)) {
                holder.replyStateFailed.setVisibility(View.VISIBLE);
            }
            else {
                holder.replyStateFailed.setVisibility(View.GONE);
            }

            if ("sending".equals(reply.status)) {
                holder.replyProgressBar.setVisibility(View.VISIBLE);
            }
            else {
                holder.replyProgressBar.setVisibility(View.GONE);
            }
        }

        // The date goes on the earlier of two neighbouring replies, and created_at is in
        // milliseconds: at 1,000,000 followed by 1,150,000 the gap of 150,000 exceeds 100,000, so
        // the date shows; at 1,060,000 it would not. The last reply has no successor, so this step
        // never sets its date.
        if (position + 1 < mComversation.getReplyList().size()) {
            Reply nextReply = mComversation.getReplyList().get(position + 1);
            if ((nextReply.created_at - reply.created_at) > 100 * 1000) {	//超过100秒
                Date date = new Date(reply.created_at);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                holder.replyData.setText(sdf.format(date));
                holder.replyData.setVisibility(View.VISIBLE);
            }
        }
        return conView;
    }

    class ViewHolder {
        TextView replyContent;
        ProgressBar replyProgressBar;
        ImageView replyStateFailed;
        TextView replyData;
    }
}
