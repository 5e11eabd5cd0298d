/*
 * Renders one voice message row. createView inflates a layout with a left half for received
 * messages and a right half for sent ones, and keeps their views and two frame animations in
 * fields. bindView then shows one half based on isSelf, sets the width and label of the duration
 * bubble, and wires a click that starts or stops playback through the SoundManager singleton.
 * Playback state is checked by comparing this clip's uuid with SoundManager's playing uuid, both
 * on click and at bind time. For a received message, a click also marks it as listened and deletes
 * its unlistened-sound record.
 */
package cc.selsanix.im.model;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.database.DataHelper;
import cc.selsanix.utils.MessageManager;
import cc.selsanix.utils.SoundManager;

import com.tencent.TIMConversationType;
import com.tencent.TIMSoundElem;

import de.greenrobot.event.EventBus;

@MessageElementProviderLayoutRule
public class SoundMessageElementProvider implements MessageElementProvider {

    /**
     * These fields are filled by createView and read by bindView, so bindView needs createView to
     * have run on the same instance first. Each instance therefore holds the views of exactly one
     * inflated row.
     */
    private FrameLayout leftContainer;

    private TextView leftDuration;

    private ImageView leftSoundIcon;

    private AnimationDrawable leftAnimation;

    private FrameLayout rightContainer;

    private TextView rightDuration;

    private ImageView rightSoundIcon;

    private AnimationDrawable rightAnimation;

    private ImageView unreadIcon;

    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup parent) {
        View view = inflater.inflate(R.layout.sound_message_item, null);

        leftContainer = (FrameLayout) view.findViewById(R.id.sound_message_left);
        rightContainer = (FrameLayout) view.findViewById(R.id.sound_message_right);

        leftDuration = (TextView) view.findViewById(R.id.sound_message_left_duration);
        rightDuration = (TextView) view.findViewById(R.id.sound_message_right_duration);

        leftSoundIcon = (ImageView) view.findViewById(R.id.sound_message_left_sound_icon);
        // The animations come from resources, not from the layout. They are attached to the icon
        // only while their clip is playing.
        leftAnimation = (AnimationDrawable) view.getResources().getDrawable(R.drawable.msg_sound_animation_left);
        // 右边播放后显示的图片
        rightSoundIcon = (ImageView) view.findViewById(R.id.sound_message_right_sound_icon);
        rightAnimation = (AnimationDrawable) view.getResources().getDrawable(R.drawable.msg_sound_animation_right);

        unreadIcon = (ImageView) view.findViewById(R.id.sound_message_unread);

        return view;
    }

    @Override
    public void bindView(MessageElement element, ConversationDelegate conversationDelegate) {
        final MessageElement messageElement = element;
        final TIMSoundElem soundElem = (TIMSoundElem) element.getElem();
        final String uuid = soundElem.getUuid();

        if (element.isSelf()) {
            leftContainer.setVisibility(View.GONE);
            rightContainer.setVisibility(View.VISIBLE);
            unreadIcon.setVisibility(View.GONE);

            // The width comes from SoundManager.getVoiceWidth using the duration cast to int, so
            // the bubble's width is tied to the clip length.
            rightDuration.setWidth(SoundManager.getVoiceWidth((int) soundElem.getDuration()));

            // A duration of 5 is shown as 5''.
            rightDuration.setText(soundElem.getDuration() + "''");
            rightDuration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If this clip's uuid is the one SoundManager is playing, the click stops it;
                    // otherwise the click plays this clip. An empty uuid never matches, so
                    // clicking it always starts playback.
                    if (!TextUtils.isEmpty(uuid) && uuid.equals(SoundManager.getInstance().getPlayingUuid()))
                        SoundManager.getInstance().stop();
                    else
                        SoundManager.getInstance().play(soundElem, new SoundManager.MediaPlayerListener() {
                            @Override
                            public void onSoundPlayStart() {
                                rightSoundIcon.setImageDrawable(rightAnimation);
                                rightAnimation.start();
                            }

                            @Override
                            public void onSoundPlayStop() {
                                // Stop and error both only post the event carrying the element. No
                                // view is changed in these callbacks.
                                EventBus.getDefault().post(new MessageManager.StopPlayingSoundMessageElementEvent(messageElement));
                            }

                            @Override
                            public void onSoundPlayError() {
                                EventBus.getDefault().post(new MessageManager.StopPlayingSoundMessageElementEvent(messageElement));
                            }
                        });
                }
            });

            // Brings a rebound row in line with playback: it animates only if its clip is the one
            // playing. Otherwise it stops the animation and shows the static icon, so a reused
            // view does not keep animating for some other clip.
            if (!TextUtils.isEmpty(uuid) && uuid.equals(SoundManager.getInstance().getPlayingUuid())) {
                rightSoundIcon.setImageDrawable(rightAnimation);
                rightAnimation.start();
            } else {
                rightAnimation.stop();
                rightSoundIcon.setImageResource(R.mipmap.msg_out_sound_play3);
            }

        } else {
            leftContainer.setVisibility(View.VISIBLE);
            rightContainer.setVisibility(View.GONE);

            // The unread dot shows only when the listen status is 0. The cast means every received
            // element bound here must be a SoundMessageElement.
            unreadIcon.setVisibility(((SoundMessageElement) messageElement).getListenStatus() == 0 ? View.VISIBLE : View.GONE);

            leftDuration.setWidth(SoundManager.getVoiceWidth((int) soundElem.getDuration()));

            leftDuration.setText(soundElem.getDuration() + "''");
            leftDuration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dot is hidden at once, and status 1 is set on the element so that a
                    // later bind also leaves the dot hidden.
                    unreadIcon.setVisibility(View.GONE);

                    // mark as listened
                    ((SoundMessageElement) messageElement).setListenStatus(1);
                    //delete from database
                    String conversionType = "Invalid";
                    // Turns the conversation type into the string key the database call expects.
                    // Any type other than C2C or Group stays "Invalid".
                    if (TIMConversationType.C2C.equals(messageElement.getConversationType()))
                        conversionType = "C2C";
                    else if (TIMConversationType.Group.equals(messageElement.getConversationType()))
                        conversionType = "Group";
                    // Deletes the record keyed by conversation type, peer, current user id and
                    // sound uuid. This runs on every click of a received message, not only the
                    // first one.
                    DataHelper.getInstance().deleteUnlistenedSound(conversionType,
                            messageElement.getMessage2().getConversation().getPeer(),
                            SelsaNixApp.instance.getCurrentUser().getUser_id(),
                            ((SoundMessageElement) messageElement).getUuid(), null);

                    // Toggles playback the same way as on the sent side, with the left icon and
                    // animation.
                    if (!TextUtils.isEmpty(uuid) && uuid.equals(SoundManager.getInstance().getPlayingUuid()))
                        SoundManager.getInstance().stop();
                    else
                        SoundManager.getInstance().play(soundElem, new SoundManager.MediaPlayerListener() {
                            @Override
                            public void onSoundPlayStart() {
                                leftSoundIcon.setImageDrawable(leftAnimation);
                                leftAnimation.start();
                            }

                            @Override
                            public void onSoundPlayStop() {
                                EventBus.getDefault().post(new MessageManager.StopPlayingSoundMessageElementEvent(messageElement));
                            }

                            @Override
                            public void onSoundPlayError() {
                                EventBus.getDefault().post(new MessageManager.StopPlayingSoundMessageElementEvent(messageElement));
                            }
                        });
                }
            });

            // Same bind-time sync as on the sent side, using the incoming static icon.
            if (!TextUtils.isEmpty(uuid) && uuid.equals(SoundManager.getInstance().getPlayingUuid())) {
                leftSoundIcon.setImageDrawable(leftAnimation);
                leftAnimation.start();
            } else {
                leftAnimation.stop();
                leftSoundIcon.setImageResource(R.mipmap.msg_in_sound_play3);
            }
        }


    }

}
