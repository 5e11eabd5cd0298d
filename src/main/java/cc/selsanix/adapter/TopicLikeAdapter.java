/*
 * Shows "liked your topic" style notifications, one row per TopicLike. Each row holds the liker's
 * avatar and authentication badge, a thumbnail of the liked topic, a relative time and a text
 * built from the liker's full name. Images are loaded through Glide. Tapping the avatar opens
 * WebActivity on a URL made from HttpConstants.USER_PAGE_URL, a slash and the liker's user id.
 * Every row uses one layout, so the adapter has no view type logic.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.datacenter.model.TopicLike;
import cc.selsanix.utils.DateUtil;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.UserUtil;
import cc.selsanix.utils.UserAuthIconUtil;

import com.bumptech.glide.Glide;

import java.util.List;

public class TopicLikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<TopicLike> data;

    public TopicLikeAdapter(Context context,List<TopicLike> data){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.topic_like_notification,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder=(ViewHolder)holder;
        final TopicLike topicLike=data.get(position);
        // With an empty avatar URL, any pending Glide request on the view is cleared before the
        // default image is set, so an earlier load started for a recycled holder cannot finish
        // later and replace it.
        if(!StringUtil.isEmpty(topicLike.getProfile().getAvatar_small())){
            Glide.with(context)
                 .load(topicLike.getProfile().getAvatar_small())
                    .crossFade()
                 .placeholder(R.drawable.user_image_default)
                 .into(viewHolder.user_avatar);
        }else{
            Glide.clear(viewHolder.user_avatar);
            viewHolder.user_avatar.setImageResource(R.drawable.user_image_default);
        }
        // The badge is chosen by UserAuthIconUtil from the liker's profile and applied to
        // auth_identity.
        UserAuthIconUtil.showAuthIcon(SelsaNixApp.app,topicLike.getProfile(),viewHolder.auth_identity);
        // A topic with show_type 1 uses its file's image_url and any other show type uses
        // cover_url; this request is bound to the application object, so Glide ties it to the
        // application's lifecycle rather than to the hosting screen.
        Glide.with(SelsaNixApp.app)
               .load(topicLike.getTopic().getShow_type() == 1 ? topicLike.getTopic().getFile().getImage_url() : topicLike.getTopic().getFile().getCover_url())
               .placeholder(R.drawable.user_image_default)
               .into(viewHolder.topic_avatar);

        // Any exception while parsing or formatting created_at sets the time text to empty, so a
        // recycled row never keeps the previous row's time.
        try {
            viewHolder.time.setText(DateUtil.formatTime(DateUtil.parse(topicLike.getCreated_at()).getTime()));
        }catch (Exception e){
            viewHolder.time.setText("");
        }

        viewHolder.root.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

            }
        });
        // The liker's full name fills the R.string.topic_like format.
        viewHolder.topic_like.setText(SelsaNixApp.app.getString(R.string.topic_like,topicLike.getProfile().getFull_name()));
        // The listener captures the final topicLike of this bind, so a tap opens the page of the
        // user bound at this position.
        viewHolder.user_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", HttpConstants.USER_PAGE_URL + "/" + topicLike.getProfile().getUser_id());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Positions double as item ids.
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder{
        public CircleImageView user_avatar;
        public CircleImageView auth_identity;
        public ImageView topic_avatar;
        public TextView time;
        public TextView topic_like;

        private View root;
        public ViewHolder(View v){
            super(v);
            this.user_avatar=(CircleImageView) v.findViewById(R.id.user_avatar);
            this.auth_identity=(CircleImageView) v.findViewById(R.id.auth_identity);
            this.topic_avatar = (ImageView) v.findViewById(R.id.topic_avatar);
            this.time = (TextView) v.findViewById(R.id.time);
            this.topic_like = (TextView) v.findViewById(R.id.topic_like);
            this.root = v.findViewById(R.id.topic_like_root);
        }
    }
}
