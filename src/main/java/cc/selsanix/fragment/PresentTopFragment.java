/*
 * Shows the top part of a reward screen: the sender's avatar, their name followed by a coloured
 * phrase, an optional message and an identity badge. The user and message come from the host
 * activity's intent extras "user" and "msg". They are read in onActivityCreated, after
 * onCreateView, so getView already returns the inflated layout. When no user is passed, the layout
 * is left as inflated.
 */
package cc.selsanix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.component.CoordinatedImageView;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.UserUtil;
import cc.selsanix.utils.UserAuthIconUtil;

import com.bumptech.glide.Glide;

public class PresentTopFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_present_top, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showRewardMessage(((User) getActivity().getIntent().getParcelableExtra("user")), getActivity().getIntent().getStringExtra("msg"));
    }

    public void showRewardMessage(User user, String message) {
        if (user != null) {
            CoordinatedImageView iv_user_head = (CoordinatedImageView) getView().findViewById(R.id.iv_user_head);
            TextView tvName = (TextView) getView().findViewById(R.id.nameFrom);
            TextView tv_msg_content = (TextView) getView().findViewById(R.id.tv_msg_content);

            String fullName = user.getFull_name();
            String avatar = user.getAvatar_small();
            Glide.with(this).load(avatar).crossFade().error(R.drawable.default_avatar_user).into(iv_user_head);
            // The span colours only the phrase after the name. For example, a 4-character name
            // followed by a 6-character phrase colours characters 4 to 10 and leaves the name in
            // the default colour.
            String text = fullName + getContext().getResources().getString(R.string.reward_message_3);
            tvName.setText(text);
            // The builder starts from the text just set, so the offsets computed from fullName and
            // text match its characters.
            SpannableStringBuilder builder = new SpannableStringBuilder(tvName.getText().toString());
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_cc)),
                    fullName.length(),
                    text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvName.setText(builder);
            // A null message leaves the layout's own text in place.
            if (null != message)
                tv_msg_content.setText(message);

            UserAuthIconUtil.showAuthIcon(getContext(), user, (ImageView) getView().findViewById(R.id.auth_identity));
        }
    }


}
