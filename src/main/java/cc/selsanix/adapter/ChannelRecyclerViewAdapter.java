/*
 * Shows topics mixed with advertisements in a RecyclerView. data holds Parcelable items, and each
 * item's class picks its row type. setData is the only place that sets data and baseActivity, so
 * it must run before the RecyclerView asks for counts or views. Topic rows size their cover from
 * half the screen width and the file's aspect ratio. Their channel label opens the topic poly
 * screen, and their avatar opens the author's web profile. Advertisement rows show a square image
 * of the same width.
 */
package cc.selsanix.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.TopicPolyActivity;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.datacenter.model.Advertisement;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.utils.DensityUtil;
import cc.selsanix.utils.ToolsUtils;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 话题列表（含广告）的 Adapter
 */
public class ChannelRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TOPIC = 1;
    private static final int TYPE_ADVERTISEMENT = 2;
    /**
     * Each cover loses DIVIDER/2 = 4 from its width and height.
     */
    public static final int DIVIDER = 8;
    private List<Parcelable> data;
    private BaseActivity baseActivity;

    public class AdvViewHolder extends RecyclerView.ViewHolder{
        public ImageView iv_adv;
        public AdvViewHolder(View view){
            super(view);
            iv_adv = (ImageView) view.findViewById(R.id.iv_adv);
        }
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_cover;
        public ImageView iv_play;
        public CircleImageView iv_head;
        public TextView tv_user_name;
        public TextView tv_channel;
        public TextView tv_topic_content;
        public TextView tv_location;

        public TopicViewHolder(View view) {
            super(view);
            iv_cover = (ImageView) view.findViewById(R.id.iv_cover);

            // The cover's maximum height is half of what is left after 140dp is taken from the
            // screen height. For example, 1920 px minus 420 px gives 750.
            int height = (baseActivity.getApp().getScreenHeight() -
                    DensityUtil.dip2px(baseActivity, 140)) / 2;

            iv_cover.setMaxHeight(height);

            iv_play = (ImageView) view.findViewById(R.id.iv_play);
            iv_head = (CircleImageView) view.findViewById(R.id.iv_head);
            tv_user_name =(TextView) view.findViewById(R.id.tv_user_name);
            tv_channel = (TextView) view.findViewById(R.id.tv_channel);
            tv_channel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag carries the topic poly id set in onBindViewHolder. If the tag is
                    // missing or not an Integer, the click does nothing.
                    if(tv_channel.getTag() == null || !(tv_channel.getTag() instanceof Integer)){
                        return ;
                    }
                    int topic_poly_id = (int) tv_channel.getTag();
                    Intent intent = new Intent(baseActivity, TopicPolyActivity.class);
                    intent.putExtra("topic_poly_id", topic_poly_id);
                    baseActivity.launchActivity(intent);
                }
            });
            tv_topic_content = (TextView) view.findViewById(R.id.tv_topic_content);
            tv_location = (TextView) view.findViewById(R.id.tv_location);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any viewType other than TYPE_ADVERTISEMENT becomes a topic row.
        if(viewType==TYPE_ADVERTISEMENT){
            View view = LayoutInflater.from(baseActivity).inflate(R.layout.channel_adv, parent, false);
            holder = new AdvViewHolder(view);
        }else{
            View view = LayoutInflater.from(baseActivity).inflate(R.layout.layout_channel_item, parent, false);
            holder = new TopicViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not an Advertisement is treated as a Topic and cast to one when bound.
        if(data.get(position) instanceof Advertisement){
            return TYPE_ADVERTISEMENT;
        }else{
            return TYPE_TOPIC;
        }
    }

    /**
     * 对列表中的话题进行展示
     *
     * @param holder   ViewHolder
     * @param position 当前的条目
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(TYPE_TOPIC==getItemViewType(position)){
            final TopicViewHolder inHolder = (TopicViewHolder) holder;
            final Topic topic = (Topic) data.get(position);

            // 依据屏幕宽度设定显示图片的高
            int width = (baseActivity.getApp().getScreenWidth())/2;
            // A 1080 px screen gives a half width of 540 and a cover width of 536.
            inHolder.iv_cover.getLayoutParams().width = width-DIVIDER/2;
            // A file height or width below 1 gives a square cover.
            if(topic.getFile().getFile_height()<1 || topic.getFile().getFile_width()<1){
                inHolder.iv_cover.getLayoutParams().height = width-DIVIDER/2;
            }else{
                // The height keeps the file's aspect ratio. A width of 540 and an 800x1200 file
                // give 540 * 1200 / 800 = 810, then 806. A zero file width never reaches this
                // branch.
                int height = width * topic.getFile().getFile_height() / topic.getFile().getFile_width();
                inHolder.iv_cover.getLayoutParams().height = height-DIVIDER/2;
            }

            // Only show type 1 is treated as an image. Every other value shows the play icon and
            // loads the cover URL instead.
            if(1 == topic.getShow_type()){
                // 若不是视频资源，不显示视频标识，显示图片
                Glide.with(baseActivity).load(topic.getFile().getImage_url()).asBitmap()
                        .placeholder(R.drawable.content_image_default).into(inHolder.iv_cover);
                inHolder.iv_play.setVisibility(View.GONE);
            }else{
                // 若是视频资源 则显示视频标识（三角形的 play 图标），显示视频资源
                inHolder.iv_play.setVisibility(View.VISIBLE);
                Glide.with(baseActivity).load(topic.getFile().getCover_url()).asBitmap()
                        .placeholder(R.drawable.content_image_default).into(inHolder.iv_cover);
            }

            // 若有话题并且话题不为空展示话题 否则不展示该话题控件
            if(topic.getTopic_poly()!=null && topic.getTopic_poly().size()>0){
                // Only the first topic poly label is shown, and its id goes into the tag read by
                // the channel click listener. The GONE branch leaves any older tag in place, but
                // the hidden label can't be clicked.
                TopicLabel topicPoly = topic.getTopic_poly().get(0);
                inHolder.tv_channel.setText("#" + topicPoly.getTopic_poly_multi().getTopic_poly_title());
                inHolder.tv_channel.setTag(topicPoly.getId());
                inHolder.tv_channel.setVisibility(View.VISIBLE);
            }else{
                inHolder.tv_channel.setVisibility(View.GONE);
            }

            Glide.with(baseActivity).load(topic.getProfile().getAvatar_small()).crossFade()
                    .placeholder(R.drawable.user_image_default).into(inHolder.iv_head);
            // A new listener is made per bind and captures this topic, so a recycled holder opens
            // the profile of the topic it shows now.
            inHolder.iv_head.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile opens as a web page at HttpConstants.USER_HOME_URL plus the user id.
                    baseActivity.startActivityWithExtra(WebActivity.class, "url",
                            HttpConstants.USER_HOME_URL+"/"+topic.getProfile().getUser_id());
                }
            });

            // The distance is divided by 1000 and suffixed with KM. For example, 2500 becomes
            // formatDecimal(2.5) followed by "KM".
            if(topic.getDistance()>0.0){
                String distance = ToolsUtils.formatDecimal(topic.getDistance() / 1000) + "KM";
                inHolder.tv_location.setText(distance);
                inHolder.tv_location.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the label's space in the layout.
                inHolder.tv_location.setVisibility(View.INVISIBLE);
            }

            inHolder.tv_user_name.setText(topic.getProfile().getFull_name());
            inHolder.tv_topic_content.setText(topic.getContent());
        }else{
            int width = (baseActivity.getApp().getScreenWidth())/2;
            final Advertisement item = (Advertisement) data.get(position);
            AdvViewHolder inHolder = (AdvViewHolder) holder;
            Glide.with(baseActivity).load(item.getAdvertisement_original())
                    .asBitmap().placeholder(R.drawable.content_image_default).into(inHolder.iv_adv);
            // Advertisement tiles are square. Both sides are the half width minus DIVIDER/2, which
            // matches a topic cover that has no valid file size.
            inHolder.iv_adv.getLayoutParams().height = width-DIVIDER/2;
            inHolder.iv_adv.getLayoutParams().width = width-DIVIDER/2;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * This doesn't notify the RecyclerView, so the caller must refresh after swapping data.
     */
    public void setData(List<Parcelable> data, BaseActivity baseActivity) {
        this.data = data;
        this.baseActivity = baseActivity;
    }
}
