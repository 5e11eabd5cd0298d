/*
 * Renders a shared-topic message as a bubble with a thumbnail and a text line. The background
 * depends on who sent the message, the image URL is picked by show type, and empty content is
 * replaced by a default string.
 */
package cc.selsanix.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.app.SelsaNixApp;

import com.bumptech.glide.Glide;

@MessageElementProviderLayoutRule
public class TopicMessageElementProvider implements MessageElementProvider {

    private static final String TAG = TopicMessageElementProvider.class.getSimpleName();
    private LinearLayout container;
    private ImageView topic_image;
    private TextView contentView;
    private Context mContext;


    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup parent) {
        mContext = context;
        // Passing the parent with attachToRoot false applies its layout params without attaching
        // the view.
        container = (LinearLayout) inflater.inflate(R.layout.topic_message_item, parent, false);
        topic_image = (ImageView) container.findViewById(R.id.topic_image);
        contentView = (TextView) container.findViewById(R.id.content);
        return container;
    }

    @Override
    public void bindView(MessageElement element, ConversationDelegate conversationDelegate) {
        final TopicMessageElement topicElement = (TopicMessageElement)element;

        if (element.isSelf())
            container.setBackgroundResource(R.drawable.file_message_out);
        else
            container.setBackgroundResource(R.drawable.file_message_in);

        // Show type 1 uses the image URL and 2 uses the cover URL. Any other value, including 0
        // for an unparsed payload, leaves the URL null.
        String img_url = null;
        if (topicElement.getShow_type() == 1) {
            img_url = topicElement.getImage_url();
        } else if (topicElement.getShow_type() == 2) {
            img_url = topicElement.getCover_url();
        }

        Glide.with(mContext).load(img_url).crossFade().placeholder(R.drawable.user_image_default).into(topic_image);
        // Null or empty content is replaced by the share_topic_default_content string.
        contentView.setText(TextUtils.isEmpty(topicElement.getContent()) ? SelsaNixApp.instance.getString(R.string.share_topic_default_content) : topicElement.getContent());

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
