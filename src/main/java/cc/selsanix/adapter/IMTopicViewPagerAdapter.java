/*
 * Turns a list of Topic entries into pager pages, each with a picture, a language name, a price
 * line and an action button, and gives the same indicator icon for every page. instantiateItem
 * picks the picture source from the topic's show type, and the price text and button label from
 * its pay type. Button taps go to the ConversationDelegate along with the topic. setTopics copies
 * new topics into the list given to the constructor and notifies the pager.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.im.model.ConversationDelegate;
import cc.selsanix.utils.AndroidUtilities;
import cc.selsanix.utils.DateUtil;
import cc.selsanix.utils.UserUtil;

import com.bumptech.glide.Glide;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class IMTopicViewPagerAdapter extends PagerAdapter implements IconPagerAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<Topic> mTopics;
    private ConversationDelegate mDelegate;

    public IMTopicViewPagerAdapter(Context context, List<Topic> topics, ConversationDelegate delegate) {
        this.mContext = context;
        this.mTopics = topics;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mDelegate = delegate;
    }

    public void setTopics(List<Topic> topics) {
        // The constructor's list is cleared and refilled rather than replaced, so callers holding
        // it see the change; null leaves it empty.
        this.mTopics.clear();
        if (topics != null) {
            this.mTopics.addAll(topics);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getIconResId(int i) {
        // Every page uses the same indicator icon whatever i is.
        return R.drawable.icon_page_indicator;
    }


    @Override
    public int getCount() {
        return mTopics.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the right test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Topic topic = mTopics.get(position);
        String language = topic.getLanguage_id();
        int show_type = topic.getShow_type();
        int pay_type = topic.getPay_type();
        // The formatted chat time is used in the price text of topics with pay type 1 or 2.
        String time = DateUtil.formatChatTime(topic.getChat_time());
        View view = mLayoutInflater.inflate(R.layout.im_topic_page_item, container, false);
        ImageView topic_avatar = (ImageView) view.findViewById(R.id.topic_avatar);
        // Show types 1 and 2 need getFile() to be non-null; any other value shows the default
        // picture without a load.
        switch (show_type) {
            case 1: {
                Glide.with(mContext).load(topic.getFile().getImage_url()).placeholder(R.drawable.user_image_default).into(topic_avatar);
                break;
            }
            case 2: {
                Glide.with(mContext).load(topic.getFile().getCover_url()).placeholder(R.drawable.user_image_default).into(topic_avatar);
                break;
            }
            default: {
                topic_avatar.setImageResource(R.drawable.user_image_default);
                break;
            }
        }
        TextView topic_language = (TextView) view.findViewById(R.id.topic_language);
        topic_language.setText(AndroidUtilities.getLanguageName(language));
        TextView topic_price = (TextView) view.findViewById(R.id.topic_price);
        Button topic_buy = (Button) view.findViewById(R.id.topic_buy);
        // A pay type other than 1, 2 or 3 leaves the price and button text as the layout defines
        // them.
        switch (pay_type) {
            case 1: {//Get
                // Example: symbol S, amount 10 and formatted time T build the text "S10/T", which
                // is placed into the im_topic_get string.
                topic_price.setText(mContext.getString(R.string.im_topic_get, new StringBuilder(UserUtil.getCurrencySymbol(topic.getCurrency())).append(topic.getAmount()).append("/").append(time).toString()));
                topic_buy.setText(mContext.getString(R.string.apply_reward));
                break;
            }
            case 2: {//Pay
                topic_price.setText(mContext.getString(R.string.im_topic_pay, new StringBuilder(UserUtil.getCurrencySymbol(topic.getCurrency())).append(topic.getAmount()).append("/").append(time).toString()));
                topic_buy.setText(mContext.getString(R.string.pay));
                break;
            }
            case 3: {//Free
                topic_price.setText(R.string.im_topic_free);
                topic_buy.setText(mContext.getString(R.string.topic_invitation));
                break;
            }
        }
        topic_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button passes action code 3, the tag "topic" and this page's topic to the
                // delegate, which must be non-null by the time of the tap.
                mDelegate.onAction(3, "topic", topic);
            }
        });
        // The page is added to the container here and removed again in destroyItem.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
