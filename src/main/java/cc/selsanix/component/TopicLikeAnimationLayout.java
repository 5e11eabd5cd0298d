/*
 * Lays out a topic's like row: a like indicator on the left, then avatars of users who liked the
 * topic, overlapping when stacked and spaced otherwise, then a count bubble. setup rebuilds every
 * child from a Topic and must run before anything shows; it also places a transparent like_button
 * over the indicator to take taps. A like tap plays a 600 ms pop on that button and marks the
 * topic liked, then transitionRunnable adds the current user to the list, updates the count and
 * slides the new avatar in at the front, sliding the last one out when the row is full. An unlike
 * tap edits the Topic and simply calls setup again; transitionPending and the attach/detach hooks
 * keep the delayed work tied to the window.
 */
package cc.selsanix.component;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.TopicLikeAvatar;
import cc.selsanix.presenter.StatisticsPresenter;
import cc.selsanix.utils.AndroidUtilities;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 主题详情页点赞动画
 *
 * 左侧为点赞按钮，后面依次是点赞用户的头像和点赞数目
 */
public class TopicLikeAnimationLayout extends ViewGroup {

    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

    /**
     * Stacked mode overlaps avatars by 10dp and gives them a border; otherwise they sit 7dp apart.
     */
    private boolean isStack;
    /**
     * setup recomputes this from the display width; 6 holds only until the first setup.
     */
    private int maxAvatarNumInLayout = 6;
    /**
     * Transparent tap target laid over like_show; its alpha rises only during the like pop
     * animation.
     */
    private ImageView like_button;
    private ImageView like_show;
    private OnAvatarClickListener avatarClickListener;
    private TextView avatar_num;
    /**
     * Avatar views in on-screen order, index 0 leftmost. The ViewGroup's child order differs, so
     * onLayout positions avatars from this list.
     */
    private List<CircularImageView> avatarViews = new ArrayList<>(6);
    private OnClickListener avatarNumClickListener;
    /**
     * The current user's entry, built in setup and inserted into the like list when the user
     * likes.
     */
    private TopicLikeAvatar topicLikeAvatar;
    /**
     * List read from the topic in setup; null or empty when nobody had liked yet.
     */
    private List<TopicLikeAvatar> topicLikeAvatars;
    private Topic topic;
    /**
     * True from a like tap until transitionRunnable runs; a detach cancels the runnable and the
     * next attach posts it again.
     */
    private boolean transitionPending;
    /**
     * The click handler disables the button to block repeat taps during the animation; this turns
     * it back on.
     */
    private Runnable like_button_enable = new Runnable() {
        @Override
        public void run() {
            like_button.setEnabled(true);
        }
    };

    private Runnable transitionRunnable = new Runnable() {
        @Override
        public void run() {
            transitionPending = false;
            AndroidUtilities.runOnUIThread(like_button_enable,600);
            ViewGroup v = TopicLikeAnimationLayout.this;
            // Undoes the click handler's clipping changes on this view and up to two ancestors,
            // stopping early at the top of the hierarchy.
            for (int i = 0; i < 3; i++) {
                v.setClipToPadding(true);
                v.setClipChildren(true);
                v = (ViewGroup) v.getParent();// 恢复父控件的裁剪
                if (v == null) {
                    break;
                }
            }

            Transition slideIn = new Slide(Gravity.LEFT);
            // 左边移入
            boolean createNumView = false;
            // First like on the topic: a new one-entry list is stored on the topic, and a count
            // bubble is created so it can slide in together with the avatar.
            if (topicLikeAvatars == null || topicLikeAvatars.isEmpty()) {
                // 移入
                List<TopicLikeAvatar> avatars = new ArrayList<>(1);
                avatars.add(topicLikeAvatar);
                topic.setTopic_like_list(avatars);
                createAvatarNumView();
                slideIn.addTarget(avatar_num);
                createNumView = true;
            } else {
                // Otherwise the user is prepended to the list read in setup.
                topicLikeAvatars.add(0, topicLikeAvatar);
            }

            int size = topic.getTopic_like_list().size();
            int like_num = topic.getLike_num() + 1;// 旧的数目 + 最新的

            topic.setLike_num(like_num);

            String text;
            // Uses the list size when the stored count isn't larger, otherwise the count capped at
            // "99+". E.g. 3 avatars and an old count of 2 gives 3 <= 3, so "3"; an old count of 99
            // becomes 100 and shows "99+".
            if (like_num  <= size) {
                text = String.valueOf(size);
            } else if (like_num > 99) {
                text = "99+";
            } else {
                text = String.valueOf(like_num);
            }
            avatar_num.setText(text);

            // New avatar for the current user; tapping it reports that user's id.
            final CircularImageView avatarView = createAvatarView();

            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (avatarClickListener != null) {
                        avatarClickListener.onAvatarClick(topicLikeAvatar.getUser_id());
                    }
                }
            });

            slideIn.addTarget(avatarView);

            TransitionSet bounce = new TransitionSet();
            // Ordering 0 is ORDERING_TOGETHER, so the slides and the bounds change run at the same
            // time.
            bounce.setOrdering(0);
            bounce.addTransition(slideIn);

            ChangeBounds changeBounds = new ChangeBounds();
            changeBounds.setInterpolator(OVERSHOOT_INTERPOLATOR);
            changeBounds.setDuration(300L);

            // Row already full, e.g. max 6 with 6 shown: the rightmost avatar slides out to the
            // right and is kept out of ChangeBounds so it isn't moved as well.
            if ((avatarViews.size() + 1) > maxAvatarNumInLayout) {// 原始隐藏过，后面每次都是一个移入移出的过程
                changeBounds.excludeTarget(avatarViews.get(avatarViews.size() - 1), true);
                Transition slideOut = new Slide(Gravity.RIGHT);
                slideOut.addTarget(avatarViews.get(avatarViews.size() - 1));
                bounce.addTransition(slideOut);
            }
            bounce.addTransition(changeBounds);

            // beginDelayedTransition records the current bounds now; the view additions and
            // removals after this call are what get animated.
            TransitionManager.beginDelayedTransition(TopicLikeAnimationLayout.this, bounce);

            Glide.with(getContext()).load(topicLikeAvatar.getAvatar_small()).asBitmap().placeholder(R.drawable.user_image_default).into(avatarView);

            // Same test as above, run before avatarViews changes, so both branches agree on
            // whether the row was full.
            if ((avatarViews.size() + 1) > maxAvatarNumInLayout) {// 这里移除原始的视图，然后在头部添加一个新的
                removeView(avatarViews.remove(avatarViews.size() - 1));
            }

            // Index 0 makes the new avatar leftmost; its position in the child list doesn't matter
            // because onLayout walks avatarViews.
            avatarViews.add(0, avatarView);
            addView(avatarView);

            // Added only when it was created above; otherwise setup already added the bubble.
            if (createNumView) {
                addView(avatar_num);
            }

            like_show.setImageResource(R.drawable.content_button_praise_hand_black);
            like_show.setBackgroundDrawable(getResources().getDrawable(R.drawable.like_rectangle_background_yellow));
        }
    };

    public TopicLikeAnimationLayout(Context context) {
        super(context);
    }

    public TopicLikeAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicLikeAnimationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        for (int index = 0; index < getChildCount(); index++) {

            View child = getChildAt(index);

            // Each child is measured exactly at its LayoutParams size in pixels, which works
            // because every child this class adds has a fixed dp size.
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY);

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        }
        // Takes the full offered width and a fixed 30dp height, matching the 30dp children.
        setMeasuredDimension(widthSize, AndroidUtilities.dp(30));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (like_show != null) {
            like_show.layout(0, 0, like_show.getMeasuredWidth(), like_show.getMeasuredHeight());
        }
        // like_button shares like_show's 0,0 position so it covers it; it is skipped when not
        // VISIBLE.
        if (like_button != null && like_button.getVisibility() == View.VISIBLE) {
            like_button.layout(0, 0, like_button.getMeasuredWidth(), like_button.getMeasuredHeight());
        }
        if (like_show != null) {
            // Avatars start 7dp right of the indicator. Stacked, each step is 30 - 10 = 20dp and
            // the bubble gets an extra 17dp: with a 40dp indicator and 3 avatars, lefts are 47, 67
            // and 87dp, and the bubble sits at 87 + 20 + 17 = 124dp.
            int layoutLeft = like_show.getMeasuredWidth() + AndroidUtilities.dp(7);
            if (isStack) {
                for (CircularImageView avatarView : avatarViews) {
                    avatarView.layout(layoutLeft, 0, layoutLeft + avatarView.getMeasuredWidth(), avatarView.getMeasuredHeight());
                    layoutLeft += avatarView.getMeasuredWidth() - AndroidUtilities.dp(10);
                }
                layoutLeft += AndroidUtilities.dp(17);
            } else {
                // Spaced mode steps 30 + 7 = 37dp per avatar, and the bubble follows the last gap.
                for (CircularImageView avatarView : avatarViews) {
                    avatarView.layout(layoutLeft, 0, layoutLeft + avatarView.getMeasuredWidth(), avatarView.getMeasuredHeight());
                    layoutLeft += avatarView.getMeasuredWidth() + AndroidUtilities.dp(7);
                }
            }

            if (avatar_num != null) {
                avatar_num.layout(layoutLeft, 0, layoutLeft + avatar_num.getMeasuredWidth(), avatar_num.getMeasuredHeight());
            }
        }

    }

    /**
     * Cancels both posted runnables first so a delayed transition can't act on the new views, then
     * clears the fields so avatar_num and avatarViews match the now-empty ViewGroup.
     */
    public void setup(boolean isStack, final Topic topic) {

        AndroidUtilities.cancelRunOnUIThread(like_button_enable);
        AndroidUtilities.cancelRunOnUIThread(transitionRunnable);

        transitionPending = false;
        removeAllViews();
        this.topic = topic;
        avatar_num = null;
        avatarViews.clear();
        like_button = null;

        this.isStack = isStack;

        like_show = new ImageView(getContext());
        ViewGroup.LayoutParams likeLayoutParams = new ViewGroup.LayoutParams(AndroidUtilities.dp(40), AndroidUtilities.dp(30));
        like_show.setLayoutParams(likeLayoutParams);
        like_show.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(5), AndroidUtilities.dp(10), AndroidUtilities.dp(5));
        addView(like_show);

        if (isStack) {
            // Stacked avatars step 20dp, so this counts the steps that fit in the width left after
            // fixed margins and adds one for the first avatar. E.g. a 360dp display gives (360 -
            // 184 - 30) / 20 + 1 = 7 + 1 = 8.
            maxAvatarNumInLayout = (AndroidUtilities.displayWidth - AndroidUtilities.dp(184) - AndroidUtilities.dp(30))/ AndroidUtilities.dp(20) + 1;
        } else {
            // Spaced avatars take 37dp each, and adding one 7dp gap back lets the last avatar skip
            // its trailing gap. E.g. 360dp gives (360 - 94 + 7) / 37 = 273 / 37 = 7.
            maxAvatarNumInLayout = (AndroidUtilities.displayWidth - AndroidUtilities.dp(94) + AndroidUtilities.dp(7)) / AndroidUtilities.dp(37);
        }
        Timber.d("maxAvatarNumInLayout %d", maxAvatarNumInLayout);

        topicLikeAvatars = topic.getTopic_like_list();
        int topic_like_num = topic.getLike_num();

        if (topicLikeAvatars != null && !topicLikeAvatars.isEmpty()) {

            int total = topicLikeAvatars.size();

            String text;
            if (topic_like_num  <= total) {
                text = String.valueOf(total);
            } else if (topic_like_num > 99) {
                text = "99+";
            } else {
                text = String.valueOf(topic_like_num);
            }

            createAvatarNumView();
            avatar_num.setText(text);

            // Keeps at most maxAvatarNumInLayout entries from the front; e.g. 10 likes with a max
            // of 8 shows entries 0 to 7.
            List<TopicLikeAvatar> showAvatars = topicLikeAvatars.subList(0, maxAvatarNumInLayout >= total ? total : maxAvatarNumInLayout);

            // temp reverses the entries and add(0) below reverses them again, so avatarViews ends
            // in list order: [a, b, c] becomes temp [c, b, a], then avatarViews [a, b, c], with a
            // leftmost.
            List<TopicLikeAvatar> temp = new ArrayList<>(maxAvatarNumInLayout);
            // 倒序
            for (TopicLikeAvatar showAvatar : showAvatars) {
                temp.add(0, showAvatar);
            }

            for (final TopicLikeAvatar topicLikeAvatar : temp) {

                final CircularImageView avatarView = createAvatarView();

                avatarView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (avatarClickListener != null) {
                            avatarClickListener.onAvatarClick(topicLikeAvatar.getUser_id());
                        }
                    }
                });

                avatarViews.add(0, avatarView); // 每次都 add 0；这样保存的位置是反的
                addView(avatarView);

                Glide.with(getContext()).load(topicLikeAvatar.getAvatar_small()).asBitmap().placeholder(R.drawable.user_image_default).into(avatarView);
            }

            // The bubble goes after the avatars, since onLayout places it at the position left
            // after the last avatar.
            addView(avatar_num);

        }

        // Is_like 0 means not liked; any other value shows the liked icon and background.
        boolean notLiked = topic.getIs_like() == 0;

        like_show.setImageResource(notLiked
                ? R.drawable.content_button_praise_hand_yellow
                : R.drawable.content_button_praise_hand_black);

        like_show.setBackgroundDrawable(notLiked
                ? getResources().getDrawable(R.drawable.like_rectangle_background_grey)
                : getResources().getDrawable(R.drawable.like_rectangle_background_yellow));

        // Added last, so it is the topmost child and receives touches before like_show.
        like_button = new ImageView(getContext());
        like_button.setLayoutParams(new ViewGroup.LayoutParams(AndroidUtilities.dp(40), AndroidUtilities.dp(30)));
        like_button.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(5), AndroidUtilities.dp(10), AndroidUtilities.dp(5));
        like_button.setImageResource(R.drawable.content_button_praise_hand_yellow);
        like_button.setAlpha(0);

        // Built from the current user, so SelsaNixApp.instance must have a current user when setup
        // runs.
        topicLikeAvatar = new TopicLikeAvatar();
        topicLikeAvatar.setUser_id(SelsaNixApp.instance.getCurrentUser().getUser_id());
        topicLikeAvatar.setAvatar_small(SelsaNixApp.instance.getCurrentUser().getAvatar_small());

        like_button.setEnabled(true);
        like_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Stays disabled until like_button_enable runs on the like path, or until setup
                // replaces the button on the unlike path.
                like_button.setEnabled(false);
                if (topic.getIs_like() == 0) {// if the view like button & UNLIKE, you should Do Like
                    StatisticsPresenter.likeTopic(topic.getId());
                    // Only the flag changes now; the count and the list change in
                    // transitionRunnable.
                    topic.setIs_like(1);

                    // 允许动画绘制到父控件之外
                    ViewGroup group = TopicLikeAnimationLayout.this;
                    // Lets the pop, which scales the button to 2x and lifts it 60px, draw outside
                    // this view and up to two ancestors; transitionRunnable restores clipping.
                    for (int i = 0; i < 3; i++) {
                        group.setClipToPadding(false);
                        group.setClipChildren(false);
                        group = (ViewGroup) group.getParent();
                        if (group == null) {
                            break;
                        }
                    }
                    // 开始动画
                    like_button.setAlpha(0);

                    final AnimatorSet animatorSet = new AnimatorSet();

                    ObjectAnimator alpha = ObjectAnimator.ofFloat(like_button, "alpha", 0, 1);
                    alpha.setDuration(300);
                    alpha.setInterpolator(DECCELERATE_INTERPOLATOR);

                    ObjectAnimator alpha1 = ObjectAnimator.ofFloat(like_button, "alpha", 1, 0);
                    alpha1.setDuration(300);
                    alpha1.setInterpolator(ACCELERATE_INTERPOLATOR);

                    float translationX = like_button.getTranslationX();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(like_button, "translationY", 0, -60);
                    animator.setDuration(300);
                    animator.setInterpolator(DECCELERATE_INTERPOLATOR);

                    ObjectAnimator animator3 = ObjectAnimator.ofFloat(like_button, "scaleY", 1, 2);
                    animator3.setDuration(300);
                    animator3.setInterpolator(DECCELERATE_INTERPOLATOR);

                    ObjectAnimator animator5 = ObjectAnimator.ofFloat(like_button, "scaleX", 1, 2);
                    animator5.setDuration(300);
                    animator5.setInterpolator(DECCELERATE_INTERPOLATOR);

                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(like_button, "translationY", -60, 0);
                    animator1.setDuration(300);
                    animator1.setInterpolator(ACCELERATE_INTERPOLATOR);

                    ObjectAnimator animator4 = ObjectAnimator.ofFloat(like_button, "scaleY", 2, 1);
                    animator4.setDuration(300);
                    animator4.setInterpolator(ACCELERATE_INTERPOLATOR);

                    ObjectAnimator animator6 = ObjectAnimator.ofFloat(like_button, "scaleX", 2, 1);
                    animator6.setDuration(300);
                    animator6.setInterpolator(ACCELERATE_INTERPOLATOR);

                    // Phase one runs together for 300 ms: scale 1 to 2, fade in and rise 60px.
                    animatorSet.playTogether(animator3, animator5, alpha, animator);

                    // Phase two starts after phase one: scale back, fade out and drop, another 300
                    // ms, so the pop ends at 600 ms, when transitionRunnable is due to run.
                    animatorSet.play(animator4).with(animator6).with(alpha1).with(animator1).after(animator3);

                    animatorSet.start();
                    AndroidUtilities.runOnUIThread(transitionRunnable, 600);
                    // Marks the runnable as posted so a detach and reattach can post it again.
                    transitionPending = true;

                } else {// if the view like button & LIKE, you should Do Cancel Like
                    // Unlike path: decrements the count, clears the flag and removes the first
                    // entry matching the current user's id, then rebuilds the row through setup
                    // instead of animating.
                    StatisticsPresenter.cancelLikeTopic(topic.getId());
                    // 取消赞
                    topic.setLike_num(topic.getLike_num() - 1);
                    topic.setIs_like(0);
                    List<TopicLikeAvatar> topic_like_list = topic.getTopic_like_list();
                    if (topic_like_list != null) {
                        for (TopicLikeAvatar topicLikeAvatar : topic_like_list) {
                            if (TextUtils.equals(topicLikeAvatar.getUser_id(), SelsaNixApp.instance.getCurrentUser().getUser_id())) {
                                topic_like_list.remove(topicLikeAvatar);
                                // Breaking right after remove ends the for-each before its
                                // iterator sees the changed list.
                                break;
                            }
                        }
                    }
                    setup(isStack, topic);
                }
            }
        });
        addView(like_button);

    }

    /**
     * Each call makes a fresh 30dp bubble and replaces avatar_num. avatarNumClickListener is read
     * here, so it must be set before setup for the bubble to respond.
     */
    private void createAvatarNumView() {
        avatar_num = new TextView(getContext());
        avatar_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_oval_background));
        avatar_num.setGravity(Gravity.CENTER);
        avatar_num.setTextAppearance(getContext(), R.style.text_10_color_88);
        ViewGroup.LayoutParams avatarNumParams = new ViewGroup.LayoutParams(AndroidUtilities.dp(30), AndroidUtilities.dp(30));
        avatar_num.setLayoutParams(avatarNumParams);
        avatar_num.setOnClickListener(avatarNumClickListener);
    }

    /**
     * 30dp circle; in stacked mode a 1dp border separates the overlapping avatars.
     */
    private CircularImageView createAvatarView() {
        final CircularImageView avatarView = new CircularImageView(getContext());
        avatarView.setLayoutParams(new ViewGroup.LayoutParams(AndroidUtilities.dp(30), AndroidUtilities.dp(30)));
        if (isStack) {
            avatarView.setBorderWidth(AndroidUtilities.dp(1));
            avatarView.setBorderColor(getResources().getColor(R.color.back_color_22));
        }
        return avatarView;
    }

    public void setAvatarNumClickListener(OnClickListener listener) {
        // Reaches only bubbles created after this call.
        this.avatarNumClickListener = listener;
    }

    public void setAvatarClickListener(OnAvatarClickListener listener) {
        // Read at click time, so it can be set at any point.
        this.avatarClickListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Neither runnable runs while detached; transitionPending is left as it is so
        // onAttachedToWindow knows to post it again.
        AndroidUtilities.cancelRunOnUIThread(like_button_enable);
        AndroidUtilities.cancelRunOnUIThread(transitionRunnable);
    }

    /**
     * Posts again whatever onDetachedFromWindow cancelled.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A pending transition runs at once; transitionRunnable itself posts like_button_enable
        // again. Otherwise the button is re-enabled directly, in case a detach cancelled
        // like_button_enable.
        if (transitionPending) {
            AndroidUtilities.runOnUIThread(transitionRunnable, 0);
        } else if (like_button != null) {
            like_button.setEnabled(true);
        }
    }



    /**
     * Receives the user_id of the tapped avatar.
     */
    public interface OnAvatarClickListener {
        void onAvatarClick(String user_id);
    }
}
