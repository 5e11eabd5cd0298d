/*
 * Feeds a RecyclerView from a flat list of row definitions. Each topic is split into several
 * consecutive rows (author, media, labels, intro, operations, course) that share one group object,
 * and each row's view type is its enum ordinal. onCreateViewHolder maps that ordinal to a layout
 * and a holder subclass, and onBindViewHolder hands the row definition to the holder's onBind,
 * which casts the data to the model it expects. The adapter keeps the media container that is
 * currently playing, as reported back by each bound MediaContainer, so that replacing data,
 * removing a topic, going full screen or calling stopMedia can stop playback.
 */
package cc.selsanix.adapter;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.PresentMoneyActivity;
import cc.selsanix.activity.TopicPolyActivity;
import cc.selsanix.activity.UserListActivity;
import cc.selsanix.activity.VideoPlayerActivity;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.activity.base.SuperBaseActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.CourseContainer;
import cc.selsanix.component.CustomListView;
import cc.selsanix.component.MediaContainer;
import cc.selsanix.component.MessageDialog;
import cc.selsanix.component.OnItemClickListener;
import cc.selsanix.component.ShareDialog;
import cc.selsanix.component.TopicLikeAnimationLayout;
import cc.selsanix.component.UserInfoWithFollowshipItem;
import cc.selsanix.datacenter.model.Share;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.listener.TopicShareOperListener;
import cc.selsanix.utils.DateUtil;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.MyTypeFaceSpan;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MediaContainer.OnCurrentPlayingMediaContainerChangedListener {

    /**
     * Host activity used for strings, dialogs, starting activities and the fragment manager; every
     * inner holder reaches it through the outer instance.
     */
    private SuperBaseActivity context;
    /**
     * Set only through onCurrentPlayingMediaContainerChanged by bound MediaContainer views and
     * null until one reports, so every use checks it first.
     */
    private MediaContainer currentPlayingMediaContainer;

    /**
     * Stops the last reported container if there is one; with none reported it does nothing.
     */
    public void stopMedia() {
        if (currentPlayingMediaContainer != null) {
            currentPlayingMediaContainer.stop();
        }
    }

    public TopicFeedAdapter(SuperBaseActivity context) {
        this.context = context;
    }

    /**
     * The ordinal of each constant is the int view type RecyclerView sees, and getItemViewType,
     * onCreateViewHolder and onViewRecycled all compare ordinals at runtime, so reordering
     * constants keeps them consistent with each other.
     */
    public static enum ViewType {
        // 用户推荐
        TYPE_USER_RECOMMEND,
        // 话题推荐标题
        TYPE_TOPIC_RECOMMEND_HEADER,
        // 话题中用户信息
        TYPE_TOPIC_USER,
        // 多媒体展示区域
        TYPE_TOPIC_MEDIA_CONTAINER,
        // 话题标签集合
        TYPE_TOPIC_LABELS,
        // 话题简介
        TYPE_TOPIC_INTRO,
        // 话题操作
        TYPE_TOPIC_OPERATIONS,
        // 话题关联课程
        TYPE_TOPIC_COURSE
    }

    /**
     * One row of the feed: its view type, the model the holder binds (a Topic or a TopicLabel, as
     * the holders cast it) and the group it belongs to. Rows of one topic share a group instance,
     * which removeData compares with equals.
     */
    public static class FeedSinglePartDefinition<T extends Parcelable> {
        private ViewType viewType;//Item类型标识
        private T data;//模型对象或业务类
        private FeedGroupPartDefinition feedGroupPartDefinition;//feed分组条目定义

        public FeedSinglePartDefinition(ViewType viewType, T data, FeedGroupPartDefinition feedGroupPartDefinition) {
            this.viewType = viewType;
            this.data = data;
            this.feedGroupPartDefinition = feedGroupPartDefinition;
        }

        public T getData() {
            return data;
        }

        public ViewType getViewType() {
            return viewType;
        }

        public FeedGroupPartDefinition getFeedGroupPartDefinition() {
            return feedGroupPartDefinition;
        }
    }

    /**
     * The adapter uses a group only as a key compared with equals in removeData; it never calls
     * this method itself.
     */
    public interface FeedGroupPartDefinition {
        /**
         * 获取当前分组id的条目定义集合
         */
        public List<FeedSinglePartDefinition> getFeedPartDefinitions(FeedGroupPartDefinition feedGroupPartDefinition);
    }

    /**
     * Backing list of all rows; indexes here are the adapter positions RecyclerView uses.
     */
    private List<FeedSinglePartDefinition> list = new ArrayList<>();

    /**
     * Replaces every row with the references from the given list, and null simply empties the
     * feed. Playback is stopped because the playing container's topic may no longer be shown, then
     * a full notifyDataSetChanged rebinds everything.
     */
    public void setData(List<FeedSinglePartDefinition> list) {
        this.list.clear();
        if (list != null)
            this.list.addAll(list);

        if (currentPlayingMediaContainer != null) {
            currentPlayingMediaContainer.stop();
        }

        notifyDataSetChanged();
    }

    /**
     * Appends rows and notifies only the new range; for example, 12 existing rows plus 6 new ones
     * give notifyItemRangeInserted(12, 6). Null or empty input returns early, so no empty range is
     * notified.
     */
    public void addData(List<FeedSinglePartDefinition> list) {
        if (list == null || list.isEmpty()) return;

        // Taken before addAll because it is the start position of the inserted range.
        int previousSize = this.list.size();
        this.list.addAll(list);

        notifyItemRangeInserted(previousSize, list.size());
    }

    /**
     * Removes the first contiguous run of rows whose group equals the given row's group, which is
     * the whole topic the row belongs to, and notifies that range.
     */
    private void removeData(FeedSinglePartDefinition feedSinglePartDefinition) {
        List<FeedSinglePartDefinition> needRemoveGroups = new ArrayList<>();
        boolean start = false;
        boolean end = false;
        int removeNum = 0;
        int endPosition = 0;

        // start turns on at the first matching row and end at the first non-matching row after it,
        // so the scan stops as soon as the run ends.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).feedGroupPartDefinition.equals(feedSinglePartDefinition.feedGroupPartDefinition)) {
                // 在mediaContainer播放的时候删除他所在的topic
                if (ViewType.TYPE_TOPIC_MEDIA_CONTAINER.equals(list.get(i).viewType)
                        && list.get(i).data instanceof Topic && currentPlayingMediaContainer != null
                        && list.get(i).data == currentPlayingMediaContainer.getTopic()) {

                    // Stops playback when the media row being removed shows the same Topic
                    // instance, compared by reference, as the playing container.
                    currentPlayingMediaContainer.stop();
                }
                start = true;
                removeNum++;
                needRemoveGroups.add(list.get(i));
                // After the loop this holds the index of the last matching row.
                endPosition = i;
            } else if (start) {
                end = true;
            }

            if (end) break;
        }
        // FeedSinglePartDefinition does not override equals, so removeAll drops exactly these
        // collected instances.
        list.removeAll(needRemoveGroups);
        // The range start is derived from the last index: a group at positions 5 to 9 gives
        // endPosition 9 and removeNum 5, so notifyItemRangeRemoved(5, 5). With no match, removeNum
        // is 0 and the call covers an empty range at position 1.
        notifyItemRangeRemoved(endPosition + 1 - removeNum, removeNum);
    }

    @Override
    public void onCurrentPlayingMediaContainerChanged(MediaContainer currentPlayingMediaContainer) {
        this.currentPlayingMediaContainer = currentPlayingMediaContainer;
    }

    @Override
    public MediaContainer getCurrentPlayingMediaContainer() {
        return currentPlayingMediaContainer;
    }

    /**
     * Common base of every holder here, so onBindViewHolder can dispatch with one cast and a
     * single onBind call.
     */
    private abstract static class FeedViewHolder extends RecyclerView.ViewHolder {
        public FeedViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBind(FeedSinglePartDefinition feedSinglePartDefinition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch inflates the layout whose root the matching holder casts itemView to; for
        // example, media_container must inflate to a MediaContainer.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ViewType.TYPE_TOPIC_USER.ordinal()) {
            holder = new TopicUserViewHolder(inflater.inflate(R.layout.userinfo_with_followship_item, parent, false));
        } else if (viewType == ViewType.TYPE_TOPIC_MEDIA_CONTAINER.ordinal()) {
            holder = new TopicMediaContainerViewHolder(inflater.inflate(R.layout.media_container, parent, false));
        } else if (viewType == ViewType.TYPE_TOPIC_LABELS.ordinal()) {
            holder = new TopicLabelsViewHolder(inflater.inflate(R.layout.topic_label_list, parent, false));
        } else if (viewType == ViewType.TYPE_TOPIC_INTRO.ordinal()) {
            holder = new TopicIntroViewHolder(inflater.inflate(R.layout.topic_intro, parent, false));
        } else if (viewType == ViewType.TYPE_TOPIC_OPERATIONS.ordinal()) {
            holder = new TopicOperationsViewHolder(inflater.inflate(R.layout.topic_operations, parent, false));
        } else if (viewType == ViewType.TYPE_TOPIC_COURSE.ordinal()) {
            holder = new TopicCourseViewHolder(inflater.inflate(R.layout.course_container, parent, false));
        } else if(viewType == ViewType.TYPE_TOPIC_RECOMMEND_HEADER.ordinal()){
            holder = new TopicReCommandHeaderViewHolder(inflater.inflate(R.layout.layout_recommand_topic_label,parent,false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder created in onCreateViewHolder extends
        // FeedViewHolder.
        FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
        feedViewHolder.onBind(list.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is mapped back to a holder by comparison in onCreateViewHolder.
        return list.get(position).viewType.ordinal();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A recycled media row has its media cleared so the reused MediaContainer, which is the
        // itemView itself, does not keep the previous topic's media.
        if (holder.getItemViewType() == ViewType.TYPE_TOPIC_MEDIA_CONTAINER.ordinal()) {
            ((MediaContainer) holder.itemView).clearMediaInfo();
        }
    }

    private class UserRecommendViewHolder extends FeedViewHolder {
        public UserRecommendViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(FeedSinglePartDefinition feedSinglePartDefinition) {

        }
    }

    /**
     * Author row: binds the topic's profile with a line giving the post time and, when present,
     * the distance.
     */
    private class TopicUserViewHolder extends FeedViewHolder {

        public TopicUserViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(FeedSinglePartDefinition feedSinglePartDefinition) {
            final UserInfoWithFollowshipItem userInfoWithFollowshipItem = (UserInfoWithFollowshipItem) itemView;
            final Topic topic = (Topic) feedSinglePartDefinition.data;

            String timeAroundNow = DateUtil.formatTimeDiff(SelsaNixApp.app, topic.getTime_diff());//发布时间
            String locateInfo = timeAroundNow;
            // Only a distance of zero or more is appended, converted from meters by dividing by
            // 1000; 2500 is passed to formatDecimal as 2.5, and KM is added after it.
            if (topic.getDistance() >= 0) {
                String distanceText = ToolsUtils.formatDecimal(topic.getDistance() / 1000.0D);
                locateInfo += " / " + distanceText + "KM";
            }
            userInfoWithFollowshipItem.setUserInfo(topic.getProfile(), locateInfo);
            userInfoWithFollowshipItem.setOperationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no followship, syncFollowship(0) is sent at once; with an existing
                    // followship the delete_follow dialog must be confirmed before
                    // syncFollowship(1) is sent, and cancel does nothing.
                    if (userInfoWithFollowshipItem.getFollowship() == null) {
                        userInfoWithFollowshipItem.syncFollowship(0);
                    } else {
                        context.showTypedMessageDialog(context.getString(R.string.tip), context.getString(R.string.delete_follow),
                                new MessageDialog.MessageDialogListener() {
                                    @Override
                                    public void confirm() {
                                        userInfoWithFollowshipItem.syncFollowship(1);
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                    }
                }
            });
            userInfoWithFollowshipItem.setUserAvatarClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgentEvent.onEvent(context, "post_avatar");
                    // Opens the author's profile page in WebActivity at USER_PROFILE_URL followed
                    // by the user id.
                    String url = HttpConstants.USER_PROFILE_URL + "/" + topic.getProfile().getUser_id();
                    context.startActivityWithExtra(WebActivity.class, "url", url);
                }
            });
        }
    }

    /**
     * 多媒体区域
     */
    private class TopicMediaContainerViewHolder extends FeedViewHolder implements MediaContainer.OnFullScreenChangedListener {

        public TopicMediaContainerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(FeedSinglePartDefinition feedSinglePartDefinition) {
            // Binding sets the topic, registers the adapter for playback changes and registers
            // this holder for full-screen changes.
            final MediaContainer mediaContainer = (MediaContainer) itemView;
            final Topic topic = (Topic) feedSinglePartDefinition.data;
            mediaContainer.setMediaInfo(topic, context);
            mediaContainer.setOnCurrentPlayingMediaContainerChangedListener(TopicFeedAdapter.this);
            mediaContainer.setOnFullScreenChangedListener(this);
        }

        @Override
        public void onFullScreenChanged(boolean full, boolean fromFullClick) {
            // Both flags are ignored. If any container is playing, its video and current position
            // go to VideoPlayerActivity and inline playback is stopped. It uses the adapter's
            // current container, which is not necessarily this holder's view.
            if (currentPlayingMediaContainer != null) {
                Topic topic = currentPlayingMediaContainer.getTopic();
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("video_path", topic.getFile().getVideo_url());
                intent.putExtra("now_duration", currentPlayingMediaContainer.getCurrentPosition());
                // Taller than wide selects mode V; wider or square selects H.
                if (topic.getFile().getFile_height() > topic.getFile().getFile_width()) {
                    intent.putExtra("player_mode", "V");
                } else {
                    intent.putExtra("player_mode", "H");
                }

                context.startIntentWithSlideRight(intent);
                currentPlayingMediaContainer.stop();
            }
        }
    }

    /**
     * 话题标签集合
     */
    private class TopicLabelsViewHolder extends FeedViewHolder {
        CustomListView topic_label_list;

        public TopicLabelsViewHolder(View itemView) {
            super(itemView);
            topic_label_list = (CustomListView) itemView.findViewById(R.id.topic_label_list);
        }

        @Override
        public void onBind(FeedSinglePartDefinition feedSinglePartDefinition) {
            // A new TopicLabelShowAdapter is built on each bind, and the click handler indexes the
            // same getTopic_poly() list that was passed to it.
            final Topic topic = (Topic) feedSinglePartDefinition.data;
            topic_label_list.setAdapter(new TopicLabelShowAdapter(context, topic.getTopic_poly()));
            topic_label_list.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, TopicPolyActivity.class);
                    intent.putExtra("topic_poly_id", topic.getTopic_poly().get(position).getId());
                    context.startIntentWithSlideRight(intent);
                }
            });
        }
    }

    /**
     * 话题简介
     */
    private class TopicIntroViewHolder extends FeedViewHolder implements View.OnClickListener {
        private final static int STATE_FULL = 0;//满屏
        private final static int STATE_COLLAPSED = 1;//收起
        /**
         * Reset to STATE_FULL at the start of each bind and switched to STATE_COLLAPSED only when
         * the text is truncated.
         */
        private int state = STATE_FULL;
        private TextView topic_intro;
        private Topic topic;

        public TopicIntroViewHolder(View itemView) {
            super(itemView);
            topic_intro = (TextView) itemView;
        }

        @Override
        public void onBind(FeedSinglePartDefinition feedSinglePartDefinition) {
            topic = (Topic) feedSinglePartDefinition.data;
            state = STATE_FULL;
            // Empty content hides the row and clears its text and listener so a recycled view
            // carries nothing over.
            if (!TextUtils.isEmpty(topic.getContent())) {
                topic_intro.setVisibility(View.VISIBLE);
                // Content with three or more newlines is cut at the index indexOfNth returns for
                // the third newline, followed by ... and the open text; this rule is checked
                // before the length rule.
                if (StringUtil.countOccurrences(topic.getContent(), "\n") >= 3) {
                    int index = StringUtil.indexOfNth(topic.getContent(), "\n", 3);
                    topic_intro.setText(String.format("%s...", topic.getContent().substring(0, index)));
                    topic_intro.append(MyTypeFaceSpan.createSpannable(context, context.getString(R.string.open_text)));
                    topic_intro.setOnClickListener(this);
                    state = STATE_COLLAPSED;
                } else if (topic.getContent().length() > 80) {
                    topic_intro.setText(String.format("%s...", topic.getContent().substring(0, 80)));
                    topic_intro.append(MyTypeFaceSpan.createSpannable(context, context.getString(R.string.open_text)));
                    topic_intro.setOnClickListener(this);
                    state = STATE_COLLAPSED;
                } else {
                    // Short text is shown whole with no click listener, so state stays STATE_FULL
                    // and onClick cannot be reached.
                    topic_intro.setText(topic.getContent());
                    topic_intro.setOnClickListener(null);
                }
            } else {
                topic_intro.setVisibility(View.GONE);
                topic_intro.setText("");
                topic_intro.setOnClickListener(null);
            }
        }


        @Override
        public void onClick(View v) {
            // Toggles the text: full text is cut again by the same two rules as onBind, and
            // collapsed text is shown whole with the close text appended.
            if (state == STATE_FULL) {
                if (StringUtil.countOccurrences(topic.getContent(), "\n") >= 3) {
                    int index = StringUtil.indexOfNth(topic.getContent(), "\n", 3);
                    topic_intro.setText(topic.getContent().substring(0, index) + "...");
                    topic_intro.append(MyTypeFaceSpan.createSpannable(context, context.getString(R.string.open_text)));
                    topic_intro.setOnClickListener(this);
                } else if (topic.getContent().length() > 80) {
                    topic_intro.setText(topic.getContent().substring(0, 80) + "...");
                    topic_intro.append(MyTypeFaceSpan.createSpannable(context, context.getString(R.string.open_text)));
                }
                state = STATE_COLLAPSED;
            } else if (state == STATE_COLLAPSED) {
                topic_intro.setText(topic.getContent());
                topic_intro.append(MyTypeFaceSpan.createSpannable(context, context.getString(R.string.close_text)));
                state = STATE_FULL;
            }
        }
    }

    /**
     * Operations row holding the like animation, the give-tips button and the share button for one
     * topic.
     */
    private class TopicOperationsViewHolder extends FeedViewHolder {
        private TopicLikeAnimationLayout topicLikeAnimationLayout;
        private ImageView give_tips;
        private ImageView share_topic;

        public TopicOperationsViewHolder(View itemView) {
            super(itemView);
            topicLikeAnimationLayout = (TopicLikeAnimationLayout) itemView.findViewById(R.id.topic_like_animation);
            give_tips = (ImageView) itemView.findViewById(R.id.give_tips);
            share_topic = (ImageView) itemView.findViewById(R.id.share_topic);
        }

        @Override
        public void onBind(final FeedSinglePartDefinition feedSinglePartDefinition) {
            // The give-tips button is hidden only when a user is logged in and their String id
            // equals the topic's user id converted with String.valueOf; with no logged-in user it
            // stays visible.
            final Topic topic = (Topic) feedSinglePartDefinition.data;
            // 不能赠送自己
            if (context.getApp().getCurrentUser() != null &&
                    TextUtils.equals(context.getApp().getCurrentUser().getUser_id(), String.valueOf(topic.getUser_id()))) {
                give_tips.setVisibility(View.INVISIBLE);
            } else {
                give_tips.setVisibility(View.VISIBLE);
            }

            topicLikeAnimationLayout.setAvatarNumClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserListActivity.class);
                    intent.putExtra("topic_id", topic.getId());
                    context.startIntentWithSlideRight(intent);
                }
            });

            // A tap on an avatar opens the same user list for the topic as a tap on the avatar
            // count; the userId passed in is not used.
            topicLikeAnimationLayout.setAvatarClickListener(new TopicLikeAnimationLayout.OnAvatarClickListener() {
                @Override
                public void onAvatarClick(String userId) {
                    Intent intent = new Intent(context, UserListActivity.class);
                    intent.putExtra("topic_id", topic.getId());
                    context.startIntentWithSlideRight(intent);
                }
            });

            topicLikeAnimationLayout.setup(true, topic);
            give_tips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PresentMoneyActivity.class);
                    intent.putExtra("user", topic.getProfile());
                    context.startActivity(intent);
                }
            });

            share_topic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Share share = new Share();
                    // show_type 1 shares the file's image URL, and any other value shares the
                    // cover URL.
                    if (topic.getShow_type() == 1) {
                        share.setImagePath(topic.getFile().getImage_url());
                    } else {
                        share.setImagePath(topic.getFile().getCover_url());
                    }
                    share.setShare_url(HttpConstants.TOPIC_SHARE_URL + "/" + topic.getId());
                    share.setTitle(context.getString(R.string.topic));
                    share.setContent(context.getString(R.string.topic_share));

                    // pay_type 3 sets data_type 2; other pay types keep whatever Share has by
                    // default.
                    if (topic.getPay_type() == 3) {
                        share.setData_type(2);
                    }

                    share.setShareData(topic);
                    // The listener goes to the dialog as a Parcelable that writes no state. Its
                    // removeData callback ignores the topic it receives and removes the whole
                    // group of the row bound here, so every row of the topic goes, not just the
                    // operations row.
                    ShareDialog.newTopicShareInstance(new TopicShareOperListener() {
                        @Override
                        public void removeData(Topic topic) {
                            TopicFeedAdapter.this.removeData(feedSinglePartDefinition);
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel dest, int flags) {

                        }
                    }, share).show(context.getSupportFragmentManager(), "ShareDialog");
                }
            });
        }
    }

    public class TopicCourseViewHolder extends FeedViewHolder {
        public TopicCourseViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(FeedSinglePartDefinition feedSinglePartDefinition) {
            // Course row: itemView is the CourseContainer, and a tap opens the course page in
            // WebActivity.
            CourseContainer courseContainer = (CourseContainer) itemView;
            final Topic topic = (Topic) feedSinglePartDefinition.data;
            courseContainer.setCourse(topic.getCourse());
            courseContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 进入课程详情
                    MobclickAgentEvent.onEvent(context, "enter_course_detail");
                    // Builds COURSE_URL, then / and the course's user id, then ?mode=app, so user
                    // 7 gives COURSE_URL/7?mode=app; the access_token parameter is appended only
                    // when a login user exists.
                    String url = HttpConstants.COURSE_URL + "/" + topic.getCourse().getUser_id() + "?mode=app";

                    if (SelsaNixApp.app.getLoginUser() != null) {
                        url += "&access_token=" + SelsaNixApp.app.getLoginUser().getAccessToken();
                    }
                    context.startActivityWithExtra(WebActivity.class, "url", url);
                }
            });
        }
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public FeedSinglePartDefinition getItem(int position){
        if(position >= 0 && position < list.size()){
            return list.get(position);
        }
        return null;
    }

    public class TopicReCommandHeaderViewHolder extends FeedViewHolder{

        public TopicReCommandHeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(FeedSinglePartDefinition feedSinglePartDefinition) {
            TextView tv = (TextView) itemView;
            // Header rows carry a TopicLabel, not a Topic. The text puts # before the poly title,
            // so a title of Music shows #Music, and a tap passes the label's own id as
            // topic_poly_id.
            final TopicLabel topicLabel = (TopicLabel) feedSinglePartDefinition.data;
            tv.setText(String.format("#%s", topicLabel.getTopic_poly_multi().getTopic_poly_title()));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TopicPolyActivity.class);
                    intent.putExtra("topic_poly_id", topicLabel.getId());
                    context.startIntentWithSlideRight(intent);
                }
            });
        }
    }

    /**
     * Sets the followship on the profile of each author row whose user id matches the event, so
     * several topics by one user are all updated. It changes only the models and sends no notify,
     * so rows already on screen show the change on their next bind.
     */
    public void updateUserFollowship(UserInfoWithFollowshipItem.SyncFollowShipEvent syncFollowShipEvent) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            FeedSinglePartDefinition feedSinglePartDefinition = list.get(i);
            if (feedSinglePartDefinition.viewType == ViewType.TYPE_TOPIC_USER){
                if(TextUtils.equals(((Topic)feedSinglePartDefinition.data).getProfile().getUser_id(),syncFollowShipEvent.userId)){
                    ((Topic) feedSinglePartDefinition.data).getProfile().setFollowship(syncFollowShipEvent.followShip);
                }
            }
        }
    }
}
