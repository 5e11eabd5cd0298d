/*
 * Renders a topic-like notification row and fills in the element's user and topic when they are
 * missing. The user comes from ProfileManager's cache, or from an async load if it is not cached.
 * The topic comes from the element, else from DataHelper, and from GetTopicByIdPresenter if the
 * database reports an error. Async callbacks do not touch the views. Instead they store the result
 * on the element and post a MessageElementContentNeedRefreshEvent for it.
 */
package cc.selsanix.im.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.database.DataHelper;
import cc.selsanix.database.DatabaseCallBack;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.presenter.GetTopicByIdPresenter;
import cc.selsanix.utils.DataCallBack;
import cc.selsanix.utils.DateUtil;
import cc.selsanix.utils.MessageManager;
import cc.selsanix.utils.ProfileManager;
import cc.selsanix.utils.UserUtil;
import cc.selsanix.utils.UserAuthIconUtil;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

public class TopicLikeMessageElementProvider implements MessageElementProvider {

    private CircleImageView user_avatar;
    private CircleImageView auth_identity;
    private CircleImageView countryIcon;
    private ImageView topic_avatar;
    private TextView time;
    private TextView topic_like;

    /**
     * One presenter is made per provider instance in createView. It is used only for the server
     * fallback.
     */
    private GetTopicByIdPresenter topicPresenter;


    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup parent) {
        // Passing the parent with attachToRoot false applies the parent's layout params without
        // adding the view to it.
        View view = inflater.inflate(R.layout.topic_like_notification, parent, false);

        user_avatar = (CircleImageView) view.findViewById(R.id.user_avatar);
        auth_identity = (CircleImageView) view.findViewById(R.id.auth_identity);
        countryIcon = (CircleImageView) view.findViewById(R.id.country_icon);
        topic_avatar = (ImageView) view.findViewById(R.id.topic_avatar);

        time = (TextView) view.findViewById(R.id.time);
        topic_like = (TextView) view.findViewById(R.id.topic_like);
        topicPresenter = new GetTopicByIdPresenter();


        return view;
    }

    @Override
    public void bindView(final MessageElement element, ConversationDelegate conversationDelegate) {
        final TopicLikeMessageElement topicElement = (TopicLikeMessageElement) element;
        // Returns null when this account is not in the cache yet.
        User user = ProfileManager.getInstance().getCachedUser(topicElement.getFromAccount());

        // The timestamp is scaled from seconds to milliseconds, so 1500 becomes 1500000 before
        // formatting.
        time.setText(DateUtil.formatTime(topicElement.getTimeStamp() * 1000));

        if (user != null) {
            // The user is set first so that getContent returns the name-based text, not the raw
            // description.
            topicElement.setUser(user);
            topic_like.setText(topicElement.getContent());

            Glide.with(SelsaNixApp.instance)
                    .load(user.getAvatar_small())
                    .crossFade()
                    .placeholder(R.drawable.user_image_default)
                    .into(user_avatar);
            UserAuthIconUtil.showAuthIcon(SelsaNixApp.instance, user, auth_identity);
            UserUtil.setCountryIcon(SelsaNixApp.instance, user, countryIcon);
        } else {
            topic_like.setText(topicElement.getContent());
            // Clearing the Glide request first stops an earlier load for this reused view from
            // replacing the placeholder.
            Glide.clear(user_avatar);
            user_avatar.setImageResource(R.drawable.user_image_default);
            // Clears the icons left over from any previous binding of this view.
            auth_identity.setImageDrawable(null);
            countryIcon.setImageDrawable(null);
            // On success the user is stored on the element and a refresh event is posted; the
            // views are not set here.
            ProfileManager.getInstance().loadUser(topicElement.getFromAccount(), new DataCallBack<User>() {
                @Override
                public void onSuccess(User user) {
                    topicElement.setUser(user);
                    EventBus.getDefault().post(new MessageManager.MessageElementContentNeedRefreshEvent(topicElement));
                }

                @Override
                public void onError(String s) {

                }
            });
        }

        Topic topic = topicElement.getTopic();

        if (topic != null) {
            String img_url = "";
            // Show type 1 uses the file's image URL; any other value uses its cover URL.
            if (topic.getShow_type() == 1) {
                img_url = topic.getFile().getImage_url();
            } else {
                img_url = topic.getFile().getCover_url();
            }
            Glide.with(SelsaNixApp.instance)
                    .load(img_url)
                    .placeholder(R.drawable.user_image_default)
                    .into(topic_avatar);
        } else {
            // Shows the placeholder while the topic is missing, and clears any pending image load
            // first.
            Glide.clear(topic_avatar);
            topic_avatar.setImageResource(R.drawable.user_image_default);
            // load the topic from the local database first, then from the server
            DataHelper.getInstance().getTopic(topicElement.getTopic_id(), new DatabaseCallBack() {
                @Override
                public void onSuccess(Object data) {
                    // The database result is cast to Topic.
                    onTopicLoaded((Topic)data);
                }

                // Stores the topic on the element and posts a refresh event; the view is not set
                // directly.
                public void onTopicLoaded(Topic topic1) {
                    topicElement.setTopic(topic1);
                    EventBus.getDefault().post(new MessageManager.MessageElementContentNeedRefreshEvent(topicElement));
                }

                @Override
                public void onError(String error) {
                    // Reached only when the local lookup reports an error; it falls back to
                    // fetching the topic by id from the server.
                    topicPresenter.getTopicById(topicElement.getTopic_id(), new DataCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            onTopicLoaded((Topic)data);
                        }

                        @Override
                        public void onError(String error) {

                        }

                        public void onTopicLoaded(Topic topic1) {
                            topicElement.setTopic(topic1);
                            EventBus.getDefault().post(new MessageManager.MessageElementContentNeedRefreshEvent(topicElement));
                        }
                    });
                }
            });
        }

    }
}
