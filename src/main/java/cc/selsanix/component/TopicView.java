/*
 * Binds one Topic, plus an optional recommendation, to up to three view sections of the host
 * activity: the author header, the media and text block, and the action bar. It then handles every
 * click and playback event on those sections. The constructor and the init methods cache child
 * views, setT stores the topic, and updateView or the single update methods fill the views from
 * it. Follow, like, chat, share, report, hide, delete, recommend and collect actions go through
 * NetworkManager, DataHelper or new activities, and results return through TopicViewOperListener.
 * Audio plays through SoundManager and video through MyVideoView, with a 500 ms handler loop
 * driving the progress bar.
 */
package cc.selsanix.component;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.selsanix.R;
import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.LoginActivity;
import cc.selsanix.activity.PresentMoneyActivity;
import cc.selsanix.activity.SelectUserOrGroupActivity;
import cc.selsanix.activity.TopicPolyActivity;
import cc.selsanix.activity.UserInfoActivity;
import cc.selsanix.activity.VideoPlayerActivity;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.activity.base.SuperBaseActivity;
import cc.selsanix.adapter.TopicLabelShowAdapter;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.tourguide.Overlay;
import cc.selsanix.component.tourguide.Pointer;
import cc.selsanix.component.tourguide.TourGuide;
import cc.selsanix.database.DataHelper;
import cc.selsanix.datacenter.model.FollowShip;
import cc.selsanix.datacenter.model.HideTopic;
import cc.selsanix.datacenter.model.Label;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.Share;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.datacenter.model.TopicRecommand;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpCallBack;
import cc.selsanix.http.HttpResponseJSONArrayCompatSubscriber;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResultCompat;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.presenter.StatisticsPresenter;
import cc.selsanix.utils.DensityUtil;
import cc.selsanix.utils.FileReadUtil;
import cc.selsanix.utils.IntimacyUtil;
import cc.selsanix.utils.MobclickAgentEvent;
import cc.selsanix.utils.MyTypeFaceSpan;
import cc.selsanix.utils.SharedPreferencesUtil;
import cc.selsanix.utils.SoundManager;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.ToolsUtils;
import cc.selsanix.utils.UserUtil;
import cc.selsanix.utils.UserAuthIconUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;

public class TopicView
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        View.OnClickListener,
        LLMediaController.LLMediaControllerStatusChangedListener,
        OnItemClickListener, ReportResonDialog.SelectReportResonListener, SelectReportDialog.SelectReportDialogListener,
        ShareDialog.SelectShareModeListener, SoundManager.MediaPlayerListener {
    /**
     * The two values of mState: collapsed, where the description is cut and ends with the "open"
     * span, and spread, where the full text ends with the "close" span.
     */
    public final int SHRINK_UP_STATE = 1;
    public final int SPREAD_STATE = 2;
    /**
     * updateTopicInfo resets this to collapsed each time, and the info branch of onClick toggles
     * it between the two constants.
     */
    public int mState = SHRINK_UP_STATE;
    /**
     * The host activity supplies the section views, app state (current user, token, screen size),
     * dialogs, toasts and the subscriptions list that each Rx request here is added to. setContext
     * can swap it.
     */
    private SuperBaseActivity context;
    private LayoutInflater inflater;
    /**
     * Created by showTip and released by the overlay click listener, which calls cleanUp and sets
     * it back to null.
     */
    TourGuide mTutorialHandler;
    /**
     * Section roots kept only for setVisibility; each stays null when the activity layout has no
     * such root.
     */
    private View userInfoView;
    private View topicInfoView;
    private View otherInfoView;

    /******************
     * user info
     **********************/
    private View user_info;
    public CircleImageView head_pic;//头像
    public TextView name;//名字
    public TextView auth_name;//认证类型
    public LinearLayout lang;//语言
    public TextView job;//职业
    /**
     * When set, updateUserInfo shows the title of its followed topic poly as a "#" reason line
     * above the author.
     */
    private TopicRecommand topicRecommand;
    public ImageView add_follow;//关注

    public ProgressBar add_follow_progressbar;
    public CircleImageView auth_identity;//认证标示
    public CircleImageView country_icon;//国家标示
    public View scrollView;
    /*******************
     * topic info
     *******************/
    public ImageView topic_image;//话题图片或语音时显示的背景图片
    public ImageView play;//播放按钮
    public ProgressBar my_progress;//进度条
    public TextView info;//话题描述
    public TextView time;//时间
    public ProgressBar progressBar2;//图片或语音加载进度条
    public TextView zambia_num;//赞数量
    public TextView relay;//转发数量
    public TextView distance;//距离
    public MyVideoView player;//视频播放器
    public CustomListView topic_label_list;
    private View topic_label_line;
    /*******************
     * other info
     *******************/
    public LinearLayout praise_linear;//赞
    public LinearLayout chat_linear;//聊聊
    public TextView chat;//聊聊
    public LinearLayout relay__linear;//转发
    public ImageView praise_icon;//赞标示
    public ImageView chat_icon;//聊聊标示
    public ImageView relay_icon;//转发标示
    public TextView praise_label;
    public int id;
    /*****************
     * course
     *******************/
    public LinearLayout more_course;
    public LinearLayout course_line;
    public TextView course_name;//课程名字
    public TextView course_price;//课程价格
    public ImageView course_cover;//课程封面
    /******************
     * topic
     *******************/
    private Topic t;
    public View more;//更多
    public RelativeLayout server_linear;
    public TextView server_type_num;
    public TextView server_type;
    public TextView type_price;
    public TextView topic_language;

    /**
     * playing becomes true when playback starts (audio in play, video in onPrepared) and false on
     * stop, completion or sound stop; pause is only meaningful while playing is true.
     */
    private boolean playing = false;//播放标识
    private boolean pause = false;//暂停标识
    /**
     * Passed to the "more" dialog so that it offers cancelling a collection; set from outside
     * through setCancelCollect.
     */
    private boolean cancelCollect = false;
    public LinearLayout intimacy_user_lin;
    public View intimacy_icon;
    public LinearLayout intimacy_lin;

    /**
     * Screen width minus 20 dp. initOtherInfo writes it, and the portrait branch of
     * updateTopicInfo writes it again with the same formula.
     */
    int maxWidth = 0;
    /**
     * How many 38 dp intimacy avatar slots fit in the action bar; stays 5 until initOtherInfo
     * measures the real value.
     */
    int maxSize = 5;

    /**
     * Each section is wired only if its root id exists in the activity's current layout, so the
     * activity must have set its content view first. An update method called for a section that
     * was never initialised finds its view fields unset.
     */
    public TopicView(SuperBaseActivity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (context.findViewById(R.id.user_info_root) != null) {
            initUserInfo(context.findViewById(R.id.user_info_root));
        }
        if (context.findViewById(R.id.topic_info_root) != null) {
            initTopicInfo(context.findViewById(R.id.topic_info_root));
        }
        if (context.findViewById(R.id.other_info_root) != null) {
            initOtherInfo(context.findViewById(R.id.other_info_root));
        }
    }

    /**
     * Looks up the author header views, including reason and reason_linear, which are declared
     * near the end of the class; must run before updateUserInfo.
     */
    public void initUserInfo(View view) {
        userInfoView = view;
        head_pic = (CircleImageView) view.findViewById(R.id.user_head_pic);
        auth_identity = (CircleImageView) view.findViewById(R.id.auth_identity);
        country_icon = (CircleImageView) view.findViewById(R.id.country_icon);
        scrollView = view.findViewById(R.id.scrollView);
        name = (TextView) view.findViewById(R.id.name);
        auth_name = (TextView) view.findViewById(R.id.auth_name);
        lang = (LinearLayout) view.findViewById(R.id.language);
        reason_linear = (LinearLayout) view.findViewById(R.id.reason_linear);
        reason = (TextView) view.findViewById(R.id.reason);
        user_info = view.findViewById(R.id.user_info);
        add_follow = (ImageView) view.findViewById(R.id.add_follow);
        add_follow_progressbar = (ProgressBar) view.findViewById(R.id.add_follow_progressbar);

        job = (TextView) view.findViewById(R.id.job);

        server_linear = (RelativeLayout) view.findViewById(R.id.server_linear);
        server_type = (TextView) view.findViewById(R.id.server_type);
        server_type_num = (TextView) view.findViewById(R.id.server_type_num);
        type_price = (TextView) view.findViewById(R.id.type_price);
        topic_language = (TextView) view.findViewById(R.id.topic_language);
    }

    /**
     * Fills the author header from t and re-attaches click listeners each time, so a recycled view
     * always points to this instance. Does nothing while t is null.
     */
    public void updateUserInfo() {
        if (t != null) {
            reason.setOnClickListener(this);
            user_info.setOnClickListener(this);
            head_pic.setOnClickListener(this);
            add_follow.setOnClickListener(this);
            // The reason line is hidden first, so every path that cannot build it leaves it
            // hidden.
            reason_linear.setVisibility(View.GONE);
            type_price.setOnClickListener(this);
            if (topicRecommand != null) {
                // Any exception from the getter chain, for example a null followed poly or poly
                // multi, lands in the catch and hides the reason line again.
                try {
                    reason_linear.setVisibility(View.VISIBLE);
                    reason.setText("#" + topicRecommand.getMy_follow_poly().getTopic_poly_multi().getTopic_poly_title());
                    reason.setTag(topicRecommand.getMy_follow_poly());
                } catch (Exception e) {
                    reason_linear.setVisibility(View.GONE);
                }
            } else {
                reason_linear.setVisibility(View.GONE);
            }
            //头像
            Glide.with(context).load(t.getProfile().getAvatar_small()).crossFade().placeholder(R.drawable.c2c_dafault_avatar).into(head_pic);
            name.setText(t.getProfile().getFull_name());
            UserAuthIconUtil.showAuthIcon(context.getApplicationContext(), t.getProfile(), auth_identity);
            UserUtil.setCountryIcon(context.getApplicationContext(), t.getProfile(), country_icon);
            add_follow_progressbar.setVisibility(View.GONE);
            add_follow.setVisibility(View.VISIBLE);
            // The follow icon shows "following" only when a user is logged in, the profile has a
            // followship, and that followship's user_id equals the current user's id; any other
            // case shows the plain follow icon.
            if (context.getApp().getCurrentUser() !=null && t.getProfile().getFollowship() != null && context.getApp().getCurrentUser().getUser_id().equals(t.getProfile().getFollowship().getUser_id())) {
                add_follow.setImageResource(R.mipmap.following_icon1);
            } else {
                add_follow.setImageResource(R.mipmap.follow_icon1);
            }
            // Runs after the icon choice so that on the viewer's own topic the follow button is
            // hidden whatever icon it got.
            if (context.getApp().getCurrentUser()!=null && context.getApp().getCurrentUser().getUser_id().equals(t.getProfile().getUser_id())) {
                add_follow.setVisibility(View.GONE);
            }
            // Right margin of 5 dp, applied to every language item except the first one inflated.
            LinearLayout.LayoutParams userLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            userLp.setMargins(0, 0, DensityUtil.dip2px(context, 5), 0);
            lang.removeAllViews();
            // Authenticated profiles (auth_identity above 0) show their auth name in place of the
            // language strip.
            if (t.getProfile().getAuth_identity() > 0) {
                scrollView.setVisibility(View.GONE);
                auth_name.setVisibility(View.VISIBLE);
                auth_name.setText(t.getProfile().getAuth_name());
            } else {
                scrollView.setVisibility(View.VISIBLE);
                auth_name.setVisibility(View.GONE);
                if (t.getProfile().getUser_language() != null) {
                    boolean isFirst = true;
                    for (LanguageInfo language : t.getProfile().getUser_language()) {
                        View view = inflater.inflate(R.layout.activity_user_lang_item, null);
                        TextView lang_name = (TextView) view.findViewById(R.id.lang_name);
                        setIcon((ImageView) view.findViewById(R.id.lang_level), language.getLevel());
                        // A language without a full name falls back to the name FileReadUtil reads
                        // for its en_name.
                        if (StringUtil.isEmpty(language.getFull_name())) {
                            lang_name.setText(FileReadUtil.getLanguageInfo(context, language.getEn_name()).getFull_name());
                        } else {
                            lang_name.setText(language.getFull_name());
                        }
                        // Only the first item inflated skips the margin, even if a later type-0
                        // item is then inserted ahead of it.
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            view.setLayoutParams(userLp);
                        }
                        // Languages of type 0 are inserted at index 0, so they lead the strip; all
                        // others are appended in list order.
                        if (language.getType() == 0) {
                            lang.addView(view, 0);
                        } else {
                            lang.addView(view);
                        }
                    }
                }
            }
            // The job is shown with a leading "-" so that it follows the preceding header text; an
            // empty job clears the field.
            if (!StringUtil.isEmpty(t.getProfile().getJob())) {
                job.setText("-" + t.getProfile().getJob());
            } else {
                job.setText("");
            }
            //话题付费类型：1：悬赏；2：服务；3：聊天

            if (1 == t.getPay_type()) {
                server_linear.setVisibility(View.VISIBLE);
                server_type.setText(context.getString(R.string.t_reward));
                server_type_num.setText(context.getString(R.string.order_nums_l, t.getOrder_num()));
            } else if (2 == t.getPay_type()) {
                server_type.setText(context.getString(R.string.service));
                server_linear.setVisibility(View.VISIBLE);
                server_type_num.setText(context.getString(R.string.order_nums_p, t.getOrder_num()));
            } else {
                server_linear.setVisibility(View.GONE);
            }
            // Builds "<symbol><amount>/<time>". A chat time of 1 or more is shown in hours; below
            // 1 it is multiplied by 60 and labelled in minutes, so 0.5 is shown as 0.5 × 60
            // minutes.
            String text = UserUtil.getCurrencySymbol(t.getCurrency()); //货币
            String aText = text + t.getAmount() + "/";
            if (t.getChat_time() >= 1) {
                aText += t.getChat_time() + context.getString(R.string.hour);
            } else {
                aText += t.getChat_time() * 60 + context.getString(R.string.minute);
            }
            type_price.setText(aText);
            // language_id is a comma-separated list of ids; each id is turned into its full name
            // through FileReadUtil and the names are joined with " / ". An empty list leaves the
            // text blank.
            String langId = "";
            if (!StringUtil.isEmpty(t.getLanguage_id())) {
                String[] languages = t.getLanguage_id().split(",");
                for (int i = 0; i < languages.length; i++) {
                    String s = languages[i];
                    if (i > 0) {
                        langId += " / ";
                    }
                    langId += FileReadUtil.getLanguageInfo(context, s).getFull_name();
                }
            }
            topic_language.setText(langId);
        }
    }


    /**
     * Looks up the media, text, stats and label views; must run before updateTopicInfo.
     */
    public void initTopicInfo(View view) {
        topicInfoView = view;
        player = (MyVideoView) view.findViewById(R.id.videoView);
        topic_image = (ImageView) view.findViewById(R.id.topic_image);
        play = (ImageView) view.findViewById(R.id.play);
        my_progress = (ProgressBar) view.findViewById(R.id.my_progress);
        info = (TextView) view.findViewById(R.id.info);
        time = (TextView) view.findViewById(R.id.time);
        progressBar2 = (ProgressBar) view.findViewById(R.id.progressBar2);
        zambia_num = (TextView) view.findViewById(R.id.zambia_num);
        relay = (TextView) view.findViewById(R.id.relay);
        distance = (TextView) view.findViewById(R.id.distance);
        topic_label_list = (CustomListView) view
                .findViewById(R.id.topic_label_list);
        topic_label_line = view.findViewById(R.id.topic_label_line);
    }

    /**
     * Fills the media block: collapses and truncates the description, sizes the image and the
     * video player to the file's aspect ratio, starts the image load, and sets distance, age,
     * labels and counts. Does nothing while t is null.
     */
    public void updateTopicInfo() {
        if (t != null) {
            play.setOnClickListener(this);
            my_progress.setProgress(0);
            topic_image.setOnClickListener(this);
            // The listener is cleared and re-added only when the text is truncated, so short
            // descriptions never toggle.
            info.setOnClickListener(null);
            mState = SHRINK_UP_STATE;
            String str;
            if (!StringUtil.isEmpty(t.getContent())) {
                info.setVisibility(View.VISIBLE);
                // Text with three or more newlines is cut at the position StringUtil.indexOfNth
                // gives for the third one; otherwise text over 80 characters keeps its first 80.
                // Either way "..." and the "open" span are appended. A 100-character single-line
                // text therefore shows characters 0–79.
                if (StringUtil.countOccurrences(t.getContent(), "\n") >= 3) {
                    int positon = StringUtil.indexOfNth(t.getContent(), "\n", 3);
                    str = t.getContent().substring(0, positon) + "...";
                    info.setText(str);
                    info.append(MyTypeFaceSpan.createSpannable(context, context.getString(R.string.open_text)));
                    info.setOnClickListener(this);
                } else if (t.getContent().length() > 80) {
                    str = t.getContent().substring(0, 80) + "...";
                    info.setText(str);
                    info.append(MyTypeFaceSpan.createSpannable(context, context.getString(R.string.open_text)));
                    info.setOnClickListener(this);
                } else {
                    info.setText(t.getContent());
                }
            } else {
                info.setVisibility(View.GONE);
                info.setText("");
            }
            // Until the bitmap arrives, the play button is hidden and the load spinner shown;
            // MySimpleTarget reverses both when the image is ready.
            play.setVisibility(View.GONE);
            progressBar2.setVisibility(View.VISIBLE);
            play.setImageResource(R.mipmap.play);
            topic_image.setImageResource(R.drawable.blank_image);
            // Three sizing cases: landscape, portrait, and square or unknown size (either
            // dimension 0). The image and the player always get the same height, and the player
            // spans the parent's width.
            if (t.getFile_width() != 0 && t.getFile_height() != 0 && (t.getFile_width() != t.getFile_height())) {//非正方形
                if (t.getFile_width() > t.getFile_height()) {//宽大于高
                    // Landscape keeps full width and scales the height. On a 1080 px screen at
                    // density 3, width is 1080 − 60 = 1020, and a 1600×900 file gives 1020 × 900 /
                    // 1600 = 573 px high.
                    int viewWidth = context.getApp().getScreenWidth() - DensityUtil.dip2px(context, 20);
                    int viewHeight = viewWidth * t.getFile_height() / t.getFile_width();
                    RelativeLayout.LayoutParams tLp = (RelativeLayout.LayoutParams) topic_image.getLayoutParams();
                    tLp.height = viewHeight;
                    tLp.width = viewWidth;
                    topic_image.setLayoutParams(tLp);
                    player.showFullScreenIcon(true);
                    RelativeLayout.LayoutParams playerLP = (RelativeLayout.LayoutParams) player.getLayoutParams();
                    playerLP.height = viewHeight;
                    playerLP.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    player.setLayoutParams(playerLP);
                    player.updateVideoViewWidthHeight(viewWidth, viewHeight);
                } else {
                    // wd_dv_hg first holds the file width as a float so that the height/width
                    // division below is not integer division; afterwards it holds the computed
                    // view width.
                    float wd_dv_hg = t.getFile_width();
                    float hg = t.getFile_height();
                    maxWidth = context.getApp().getScreenWidth() - DensityUtil.dip2px(context, 20);
                    int maxHeight = context.getApp().getScreenHeight() - DensityUtil.dip2px(context, 140);
                    int viewHeight;
                    // Portraits under a 1.2 height/width ratio use full width and a proportional
                    // height: a 1000×1100 file at width 1020 gives 1020 × 1100 / 1000 = 1122 px
                    // high.
                    if (t.getFile_height() / wd_dv_hg < 1.2f) {//高宽比小于1.2
                        viewHeight = maxWidth * t.getFile_height() / t.getFile_width();
                        wd_dv_hg = maxWidth;
                    } else {
                        // Taller portraits are capped at 6/5 of the width, and further at screen
                        // height minus 140 dp. With width 1020 the cap is 1224; a 1080×1920 file
                        // then gets a width of 1080 × 1224 / 1920, about 688 px.
                        int mHeight = maxWidth * 6 / 5;
                        if (mHeight > maxHeight) {
                            viewHeight = maxHeight;
                        } else {
                            viewHeight = mHeight;
                        }
                        wd_dv_hg = t.getFile_width() * viewHeight / t.getFile_height();
                    }
                    RelativeLayout.LayoutParams tLp = (RelativeLayout.LayoutParams) topic_image.getLayoutParams();
                    tLp.height = viewHeight;
                    tLp.width = (int) wd_dv_hg;
                    topic_image.setLayoutParams(tLp);
                    player.showFullScreenIcon(true);
                    RelativeLayout.LayoutParams playerLP = (RelativeLayout.LayoutParams) player.getLayoutParams();
                    playerLP.height = viewHeight;
                    playerLP.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    player.updateVideoViewWidthHeight((int) wd_dv_hg, viewHeight);
                    player.setLayoutParams(playerLP);
                }
            } else {
                // Square or unknown sizes use a full-width square and hide the player's
                // full-screen icon.
                player.showFullScreenIcon(false);
                int viewWidth = context.getApp().getScreenWidth() - DensityUtil.dip2px(context, 20);
                RelativeLayout.LayoutParams tLp = (RelativeLayout.LayoutParams) topic_image.getLayoutParams();
                tLp.height = viewWidth;
                tLp.width = viewWidth;
                topic_image.setLayoutParams(tLp);
                RelativeLayout.LayoutParams aLP = (RelativeLayout.LayoutParams) player.getLayoutParams();
                aLP.height = viewWidth;
                aLP.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                player.setLayoutParams(aLP);
                player.updateVideoViewWidthHeight(viewWidth, viewWidth);
            }
            // Show type 1 loads image_url and any other type loads cover_url; the same target
            // updates the image, play button and spinner.
            MySimpleTarget simpleTarget = new MySimpleTarget();
            if (1 == t.getShow_type()) {
                Glide.with(context).load(t.getImage_url()).asBitmap().into(simpleTarget);
            } else {
                Glide.with(context).load(t.getCover_url()).asBitmap().into(simpleTarget);
            }
            // A negative distance shows nothing; otherwise the value is divided by 1000, formatted
            // and labelled KM, so 2500 becomes about 2.5 KM.
            if (t.getDistance() < 0) {
                distance.setText("");
            } else {
                distance.setText(" / " + ToolsUtils.formatDecimal(t.getDistance() / 1000) + "KM");
            }
            setDay(time, t.getTime_diff());
            // The label row and its click listener are set only when the topic has at least one
            // poly label; onItemClick maps positions back to this list.
            if (t.getTopic_poly() != null && t.getTopic_poly().size() > 0) {
                topic_label_line.setVisibility(View.VISIBLE);
                TopicLabelShowAdapter topicLabelShowAdapter = new TopicLabelShowAdapter(context, t.getTopic_poly());
                topic_label_list.setAdapter(topicLabelShowAdapter);
                topic_label_list.setOnItemClickListener(this);
            } else {
                topic_label_line.setVisibility(View.GONE);
            }
            // Zero or negative counts show as blank rather than "0".
            zambia_num.setText(t.getLike_num() > 0 ? ToolsUtils.formatCount(t.getLike_num()) : "");
            relay.setText(t.getRelay_num() > 0 ? ToolsUtils.formatCount(t.getRelay_num()) : "");
        }
    }

    /**
     * Looks up the action bar and course views, then measures the intimacy icon to work out how
     * many avatar slots fit in the row.
     */
    public void initOtherInfo(View view) {
        otherInfoView = view;
        praise_linear = (LinearLayout) view.findViewById(R.id.praise_linear);
        chat_linear = (LinearLayout) view.findViewById(R.id.chat_linear);
        relay__linear = (LinearLayout) view.findViewById(R.id.relay__linear);

        more_course = (LinearLayout) view.findViewById(R.id.more_course);
        course_line = (LinearLayout) view.findViewById(R.id.course_line);
        chat = (TextView) view.findViewById(R.id.chat);
        praise_label = (TextView) view.findViewById(R.id.praise_label);
        course_name = (TextView) view.findViewById(R.id.course_name);
        course_price = (TextView) view.findViewById(R.id.course_price);
        more = view.findViewById(R.id.more);
        praise_icon = (ImageView) view.findViewById(R.id.praise_icon);
        chat_icon = (ImageView) view.findViewById(R.id.chat_icon);
        relay_icon = (ImageView) view.findViewById(R.id.relay_icon);
        course_cover = (ImageView) view.findViewById(R.id.course_cover);
        intimacy_lin = (LinearLayout) view.findViewById(R.id.intimacy_lin);
        intimacy_icon = view.findViewById(R.id.intimacy_icon);
        intimacy_user_lin = (LinearLayout) view.findViewById(R.id.intimacy_user_lin);


        // maxSize is the width left after the intimacy icon and 10 dp, divided by 38 dp per
        // avatar. At density 3 on a 1080 px screen with a 90 px icon: (1020 − 90 − 30) / 114 = 7
        // slots. It is also set as the row's weight sum.
        maxWidth = SelsaNixApp.instance.getScreenWidth() - DensityUtil.dip2px(context, 20);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        intimacy_icon.measure(w, h);
        int msg_width = intimacy_icon.getMeasuredWidth();
        maxSize = (maxWidth - msg_width - DensityUtil.dip2px(context, 10)) / DensityUtil.dip2px(context, 38);
        intimacy_user_lin.setWeightSum(maxSize);
    }

    /**
     * Unlike the other update methods this has no null check, so t must already be set. Listeners
     * are re-attached on every call, and the intimacy row starts hidden.
     */
    public void updateOtherInfo() {
        more.setOnClickListener(this);
        praise_linear.setOnClickListener(this);
        chat_linear.setOnClickListener(this);
        relay__linear.setOnClickListener(this);
        intimacy_icon.setOnClickListener(this);
        intimacy_lin.setVisibility(View.GONE);
        //课程
        course_line.setOnClickListener(this);
        //话题付费类型：1：悬赏；2：服务；3：聊天
        if (1 == t.getPay_type()) {
            chat_icon.setImageResource(R.mipmap.transaction_icon);
            chat.setText(context.getString(R.string.get_m));
        } else if (2 == t.getPay_type()) {
            chat_icon.setImageResource(R.mipmap.transaction_icon);
            chat.setText(context.getString(R.string.pay_m));
        } else {
            chat_icon.setImageResource(R.mipmap.chat_icon);
            chat.setText(context.getString(R.string.chat));
        }
        // A liked topic shows the praise icon to its owner but the reward icon and label to
        // everyone else, matching what a second tap does in onClick.
        if (1 == t.getIs_like()) {
            if (context.getApp().getCurrentUser() != null &&  t.getProfile().getUser_id().equals(context.getApp().getCurrentUser().getUser_id())) {
                praise_icon.setImageResource(R.mipmap.praise_icon1);
                praise_label.setText(context.getString(R.string.zambia_label));
            } else {
                praise_icon.setImageResource(R.mipmap.reward_icon1);
                praise_label.setText(context.getString(R.string.a_reward));
            }
        } else {
            praise_icon.setImageResource(R.mipmap.praise_icon0);
            praise_label.setText(context.getString(R.string.zambia_label));
        }
        if (1 == t.getIs_relay()) {
            relay_icon.setImageResource(R.mipmap.share_icon1);
        } else {
            relay_icon.setImageResource(R.mipmap.share_icon0);
        }

        // The chat button is made INVISIBLE, not GONE, on the viewer's own topic, so the other
        // buttons keep their positions.
        chat_linear.setVisibility(View.VISIBLE);
        if (context.getApp().getCurrentUser()!=null && context.getApp().getCurrentUser().getUser_id().equals(t.getProfile().getUser_id())) {
            chat_linear.setVisibility(View.INVISIBLE);
        }
        // A course card takes the place of the intimacy row. Without a course, the intimacy row is
        // shown only for a non-empty intimacy user list, with two slots fewer than maxSize; 7
        // slots give 5 avatars.
        if (t.getCourse() != null) {
            course_name.setText(t.getCourse().getTitle());
            String text = UserUtil.getCurrencySymbol(t.getCourse().getCurrency()); //货币
            text += ToolsUtils.formatAmount(t.getCourse().getAmount());
            course_price.setText(text);
            Glide.with(context).load(t.getCourse().getCover_small_url()).dontAnimate().into(course_cover);
            course_line.setVisibility(View.VISIBLE);
        } else {
            course_line.setVisibility(View.GONE);
            if (t.getProfile().getIntimacy_list() != null && t.getProfile().getIntimacy_list().getIntimacy_users() != null && t.getProfile().getIntimacy_list().getIntimacy_users().size() > 0) {
                //亲密度
                intimacy_lin.setVisibility(View.VISIBLE);
                IntimacyUtil.showIntimacyUsers(intimacy_user_lin, t.getProfile().getIntimacy_list(), inflater, context, maxSize - 2);
            }
        }
    }

    /**
     * Refreshes all three sections in a fixed order; each one needs its init method to have run.
     */
    public void updateView() {
        updateUserInfo();
        updateTopicInfo();
        updateOtherInfo();
    }

    /**
     * 根据时间差显示时间
     */

    private void setDay(TextView view, long time) {
        try {
            // The chained divisions by 24, 60, 60 and 1000 give whole days: 259,200,000 ms / 24 /
            // 60 / 60 / 1000 = 3 days.
            if (time > 2L * 24L * 60L * 60L * 1000L) {
                long day = time / 24L;
                long hour = day / 60L;
                long minute = hour / 60L;
                long duration = minute / 1000L;
                view.setText(duration + context.getString(R.string.day_q));
            } else if (time > 1L * 24L * 60L * 60L * 1000L && time <= 2L * 24L * 60L * 60L * 1000L) {
                view.setText(context.getString(R.string.yesterday));
            } else if (time > 1L * 60L * 60L * 1000L && time <= 24L * 60L * 60L * 1000L) {
                long hour = time / 60L;
                long minute = hour / 60L;
                long duration = minute / 1000L;
                view.setText(duration + context.getString(R.string.hour_q));
            } else if (time > 1L * 60L * 1000L && time <= 1L * 60L * 60L * 1000L) {
                long minute = time / 60L;
                long duration = minute / 1000L;
                view.setText(duration + context.getString(R.string.minute_q));
            } else {
                view.setText("1" + context.getString(R.string.minute_q));
            }
        } catch (Exception e) {
        }
    }


    /**
     * Levels 1 to 5 pick the matching level icon; any other level leaves the freshly inflated
     * item's default image.
     */
    private void setIcon(ImageView image, int level) {
        switch (level) {
            case 1:
                image.setImageResource(R.mipmap.language_level1);
                break;
            case 2:
                image.setImageResource(R.mipmap.language_level2);
                break;
            case 3:
                image.setImageResource(R.mipmap.language_level3);
                break;
            case 4:
                image.setImageResource(R.mipmap.language_level4);
                break;
            case 5:
                image.setImageResource(R.mipmap.language_level5);
                break;
        }
    }

    public Topic getT() {
        return t;
    }

    /**
     * Only stores the topic; the views change when updateView or an update method is called next.
     */
    public void setT(Topic t) {
        this.t = t;
    }

    public TopicRecommand getTopicRecommand() {
        return topicRecommand;
    }

    public void setTopicRecommand(TopicRecommand topicRecommand) {
        this.topicRecommand = topicRecommand;
    }

    public void setContext(SuperBaseActivity context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (topicViewOperListener != null) {
            topicViewOperListener.nowOperView(t);
        }
        switch (v.getId()) {
            case R.id.info:
                // The collapse path can only be reached after updateTopicInfo has truncated the
                // text, since only then does info carry this listener. It rebuilds the same
                // truncation as updateTopicInfo.
                if (mState == SPREAD_STATE) {
                    if (StringUtil.countOccurrences(t.getContent(), "\n") >= 3) {
                        int position = StringUtil.indexOfNth(t.getContent(), "\n", 3);
                        String mName = t.getContent().substring(0, position) + "...";
                        info.setText(mName);
                        info.append(MyTypeFaceSpan.createSpannable(context, context.getString(R.string.open_text)));
                        info.setOnClickListener(this);
                    } else {
                        if (t.getContent().length() > 80) {
                            String str = context.getString(R.string.open_text);
                            String name = t.getContent().substring(0, 80) + "...";
                            info.setText(name);
                            info.append(MyTypeFaceSpan.createSpannable(context, str));
                        }
                    }
                    mState = SHRINK_UP_STATE;
                } else if (mState == SHRINK_UP_STATE) {
                    info.setText(t.getContent());
                    info.append(MyTypeFaceSpan.createSpannable(context, context.getString(R.string.close_text)));
                    mState = SPREAD_STATE;
                }
                break;
            case R.id.user_head_pic:
                MobclickAgentEvent.onEvent(context, "post_avatar");
                Intent userInfo = new Intent(context, UserInfoActivity.class);
                userInfo.putExtra("userid", "" + t.getUser_id());
                context.startActivityWithIntent(userInfo);
                break;
            case R.id.add_follow:
                // Without a token the user is sent to login and no follow request is made.
                if (context.getApp().getToken() == null) {
                    context.startActivityWithClass(LoginActivity.class);
                    return;
                }
                // Already following: asks for confirmation first and unfollows only on confirm.
                if (context.getApp().getCurrentUser()!=null && t.getProfile().getFollowship() != null && context.getApp().getCurrentUser().getUser_id().equals(t.getProfile().getFollowship().getUser_id())) {
                    context.showMessageDialog(context.getString(R.string.tip), context.getString(R.string.delete_follow),new MessageDialog.MessageDialogListener() {
                        @Override
                        public void confirm() {
                            // The spinner replaces the button while the request runs; on success,
                            // synFollow calls updateUserInfo, which hides the spinner and shows
                            // the button with its new icon.
                            add_follow_progressbar.setVisibility(View.VISIBLE);
                            add_follow.setVisibility(View.GONE);
                            Subscription subscription = NetworkManager.getInstance().followWithCancel(t.getProfile().getUser_id(), null, null).subscribe(new HttpResponseSubscriber<JsonElement>() {
                                @Override
                                public void onSuccess(JsonElement result) {
                                    t.getProfile().setFollowship(null);
                                    synFollow(t);
                                    context.showToast(context.getResources().getString(R.string.delete_follow_succeeded));
                                }

                                @Override
                                public void onFailure(ApiException e) {
                                    add_follow.setVisibility(View.VISIBLE);
                                    add_follow.setImageResource(R.mipmap.following_icon1);
                                    add_follow_progressbar.setVisibility(View.GONE);
                                    context.showToast(context.getResources().getString(R.string.cancel_follow_fail));
                                }
                            });
                            // Added to the activity's subscriptions so that the activity holds the
                            // request along with its other ones.
                            context.subscriptions.add(subscription);
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                } else {
                    // Not following: follows at once without confirmation. On failure the plain
                    // follow icon is restored, because the request did not change the state.
                    add_follow_progressbar.setVisibility(View.VISIBLE);
                    add_follow.setVisibility(View.GONE);
                    Subscription subscription = NetworkManager.getInstance().followWithAdd(t.getProfile().getUser_id(), null, null).subscribe(new HttpResponseSubscriber<FollowShip>() {
                        @Override
                        public void onSuccess(FollowShip result) {
                            t.getProfile().setFollowship(result);
                            context.showToast(context.getResources().getString(R.string.add_follow_succeeded));
                            synFollow(t);
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            context.showToast(context.getResources().getString(R.string.add_follow_fail));
                            add_follow.setVisibility(View.VISIBLE);
                            add_follow.setImageResource(R.mipmap.follow_icon1);
                            add_follow_progressbar.setVisibility(View.GONE);
                        }
                    });
                    context.subscriptions.add(subscription);
                }
                break;
            case R.id.reason:
                // The tag set on the reason view in updateUserInfo is read here as a TopicLabel to
                // open that poly's page.
                TopicLabel topicLabel = (TopicLabel) v.getTag();
                Intent topicLabelIntent = new Intent(context, TopicPolyActivity.class);
                topicLabelIntent.putExtra("topic_poly_id", topicLabel.getId());
                context.startActivityWithIntent(topicLabelIntent);
                break;
            case R.id.more:
                if (context.getApp().getToken() == null) {
                    context.startActivityWithClass(LoginActivity.class);
                    return;
                }
                // Share is always off in this dialog. Delete is offered only on the viewer's own
                // topic, and recommend only when the app allows it and the topic is not yet
                // recommended. Choices come back through OnSelectModer.
                SelectReportDialog selectReportDialog = new SelectReportDialog();
                selectReportDialog.setShowShare(false);
                if (context.getApp().getCurrentUser().getUser_id().equals(t.getUser_id() + "")) {
                    selectReportDialog.setShowDel(true);
                }
                if (context.getApp().canRecommend() && t.getIs_recommend() == 0) {
                    selectReportDialog.setShowRecommend(true);
                }
                selectReportDialog.setShowCancelCollect(cancelCollect);
                selectReportDialog.setReportDialogListener(this);
                selectReportDialog.show(context.getSupportFragmentManager(), "");
                break;
            case R.id.topic_image:
                // Tapping an image topic without voice opens the full image. With voice, the tap
                // only pauses audio that is playing, and shows the play button for resuming.
                if (1 == t.getShow_type()) {//图片
                    if (StringUtil.isEmpty(t.getVoice_url())){
                        ImageDialog imageDialog = new ImageDialog();
                        imageDialog.setImageUrl(t.getImage_url());
                        imageDialog.show(context.getSupportFragmentManager(), "ImageDialog");
                    }else{
                        if (playing && !pause) {
                            SoundManager.getInstance().pause();
                            play.setVisibility(View.VISIBLE);
                            pause = true;
                        }
                    }
                }
                break;
            case R.id.play:
                play();
                break;
            case R.id.praise_linear:  // 赞
                if (context.getApp().getToken() == null) {
                    context.startActivityWithClass(LoginActivity.class);
                    return;
                }
                // First like: the topic is updated locally and the tip shown, and the like is sent
                // through StatisticsPresenter without waiting for a reply. Non-owners see the
                // reward icon at once.
                if (t.getIs_like() == 0) {
                    t.setIs_like(1);
                    t.setLike_num(t.getLike_num() + 1);
                    if (context.getApp().getCurrentUser() != null && t.getProfile().getUser_id().equals(context.getApp().getCurrentUser().getUser_id())) {
                        praise_icon.setImageResource(R.mipmap.praise_icon1);
                        praise_label.setText(context.getString(R.string.zambia_label));
                    } else {
                        praise_icon.setImageResource(R.mipmap.reward_icon1);
                        praise_label.setText(context.getString(R.string.a_reward));
                        showTip(v);
                    }
                    if (topicViewOperListener != null) {
                        topicViewOperListener.updateView();
                    }
                    StatisticsPresenter.likeTopic(t.getId());
                } else {
                    // A second tap differs by role: the owner unlikes, and the count never goes
                    // below 0; anyone else is sent to the money-gift screen with the author's
                    // profile.
                    if (context.getApp().getCurrentUser() != null && t.getProfile().getUser_id().equals(context.getApp().getCurrentUser().getUser_id())) {
                        t.setIs_like(0);
                        if (t.getLike_num() > 0) {
                            t.setLike_num(t.getLike_num() - 1);
                        }
                        StatisticsPresenter.cancelLikeTopic(t.getId());
                        praise_icon.setImageResource(R.mipmap.praise_icon0);
                    } else {
                        Intent aIntent = new Intent(context, PresentMoneyActivity.class);
                        aIntent.putExtra("user", t.getProfile());
                        context.startActivityWithIntent(aIntent);
                    }
                }
                break;
            case R.id.chat_linear:
                if (context.getApp().getToken() == null) {
                    context.startActivityWithClass(LoginActivity.class);
                    return;
                }
                // Non-owners open a C2C conversation with the author. The topic goes with it
                // unless the pay type is 3 (chat). Owners get their own profile instead.
                if (context.getApp().getToken() != null && context.getApp().getCurrentUser() != null) {
                    if (!context.getApp().getCurrentUser().getUser_id().equals(t.getUser_id() + "")) {
                        Intent b = new Intent(context, ConversationActivity.class);
                        b.putExtra("conversation_type", "C2C");
                        b.putExtra("peer", t.getUser_id() + "");
                        if (3 != t.getPay_type()) {
                            b.putExtra("topic", t);
                        }
                        context.startActivityWithIntent(b);
                        StatisticsPresenter.reportTopicEvent(t.getId());
                    } else {
                        Intent userInfo2 = new Intent(context, UserInfoActivity.class);
                        userInfo2.putExtra("userid", "" + t.getUser_id());
                        context.startActivityWithIntent(userInfo2);
                    }
                } else {
                    context.startActivityWithClass(LoginActivity.class);
                }
                break;
            case R.id.relay__linear:
                if (context.getApp().getToken() == null) {
                    context.startActivityWithClass(LoginActivity.class);
                    return;
                }
                share();
                break;
            case R.id.intimacy_icon:
                new IntimacyMessageDialog().show(context.getSupportFragmentManager(), "IntimacyMessageDialog");
                break;
            case R.id.course_line:
                MobclickAgentEvent.onEvent(context, "enter_course_detail");
                // Builds COURSE_URL/<user id>?mode=app and appends the access token only when the
                // user is logged in.
                String courseUrl = HttpConstants.COURSE_URL + "/" + t.getProfile().getUser_id() + "?mode=app";
                if(SelsaNixApp.instance.getToken()!=null){
                    courseUrl = courseUrl+"&access_token="+SelsaNixApp.instance.getToken().getAccessToken();
                }
                context.startActivityWithExtra(WebActivity.class,"url",courseUrl);
                break;
        }
    }

    /**
     * Three-way toggle: when idle it starts playback, when paused it resumes, and when playing it
     * stops. Show type 1 plays voice_url through SoundManager; any other type plays video_url in
     * the player.
     */
    private void play() {
        if (!playing) {
            // The listener is told before playback starts, so it can act on other views with this
            // topic and this view.
            if (topicViewOperListener != null) {
                topicViewOperListener.player(t, this);
            }
            pause = false;
            if (1 == t.getShow_type()) {//音频
                play.setVisibility(View.GONE);
                progressBar2.setVisibility(View.VISIBLE);
                // For audio, playing is set before SoundManager reports back; for video it is set
                // only in onPrepared, so a second tap before preparation runs the start path
                // again.
                playing = true;
                SoundManager.getInstance().play(t.getVoice_url(), this);
            } else {//视频
                StatisticsPresenter.reportTopicEvent(t.getId());
                play.setVisibility(View.GONE);
                play.setImageResource(R.mipmap.play);
                // The player takes the image's place; this object receives the controller and
                // MediaPlayer callbacks from here on.
                topic_image.setVisibility(View.GONE);
                player.setVisibility(View.VISIBLE);
                player.setLLMediaControllerVisibilityChangedListener(this);
                player.setOnCompletionListener(this);
                player.setOnPreparedListener(this);
                player.setOnErrorListener(this);
                player.setVideoPath(t.getVideo_url());
            }
        } else {
            if (pause) {
                pause = false;
                play.setVisibility(View.GONE);
                play.setImageResource(R.mipmap.play);
                if (1 == t.getShow_type()) {//音频
                    SoundManager.getInstance().start();
                } else {
                    player.start();
                }
                // Removing the callback before posting it keeps exactly one progress loop running.
                handler.removeCallbacks(updateRedProgress);
                handler.post(updateRedProgress);
            } else {
                stop();
            }
        }
    }

    /**
     * Resets both audio and video whatever the show type, and puts back the image and play button;
     * called from play, onError and from outside.
     */
    public void stop() {
        handler.removeCallbacks(updateRedProgress);
        playing = false;
        pause = false;
        my_progress.setProgress(0);
        play.setImageResource(R.mipmap.play);
        SoundManager.getInstance().stop();
        // The player is stopped only if it is playing or visible, so stopping an audio topic
        // leaves the video player alone.
        if (player.isPlaying() || player.getVisibility() == View.VISIBLE) {
            player.setVisibility(View.GONE);
            player.stopPlayback();
        }
        topic_image.setVisibility(View.VISIBLE);
        play.setVisibility(View.VISIBLE);
    }

    /**
     * A Handler created with no Looper argument binds to the thread that builds this object, and
     * every progress update posts back to it.
     */
    private Handler handler = new Handler();

    /**
     * While playing and not paused, copies the current audio or video position into the progress
     * bar, whose max was set to the duration.
     */
    private Runnable updateRedProgress = new Runnable() {
        public void run() {
            if (playing && !pause) {
                if (1 == t.getShow_type()) {//音频
                    my_progress.setProgress(SoundManager.getInstance().getCurrentPosition());
                } else {//视频
                    my_progress.setProgress(player.getCurrentPosition());
                }
            }
            // Reposts itself every 500 ms even when paused, so the loop runs until removeCallbacks
            // is called on stop, completion, sound stop or a pause state.
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Takes the given topic as the bound topic, copies its followship, and redraws only the author
     * header; a null topic is ignored.
     */
    public void synFollow(Topic t) {
        if (t != null) {
            this.t = t;
            if (this.t.getProfile().getUser_id().equals(t.getProfile().getUser_id())) {
                this.t.getProfile().setFollowship(t.getProfile().getFollowship());
            }
            updateUserInfo();
        }
    }

    @Override
    public void onSoundPlayStart() {
        progressBar2.setVisibility(View.GONE);
        my_progress.setVisibility(View.VISIBLE);
        my_progress.setMax(SoundManager.getInstance().getDuration());
        handler.removeCallbacks(updateRedProgress);
        handler.post(updateRedProgress);
    }

    @Override
    public void onSoundPlayStop() {
        playing = false;
        pause = false;
        play.setVisibility(View.VISIBLE);
        play.setImageResource(R.mipmap.play);
        handler.removeCallbacks(updateRedProgress);
        my_progress.setProgress(0);
    }

    @Override
    public void onSoundPlayError() {
    }

    /**************
     * MediaPlayerListener
     ***********/
    @Override
    public void onCompletion(MediaPlayer arg0) {
        playing = false;
        pause = false;
        handler.removeCallbacks(updateRedProgress);
        play.setVisibility(View.VISIBLE);
        player.setVisibility(View.GONE);
        player.stopPlayback();
        topic_image.setVisibility(View.VISIBLE);
        play.setImageResource(R.mipmap.play);
        my_progress.setProgress(0);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        my_progress.setVisibility(View.INVISIBLE);
        my_progress.setMax(player.getDuration());
        playing = true;
        player.start();
        handler.removeCallbacks(updateRedProgress);
        handler.post(updateRedProgress);
    }

    @Override
    public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
        stop();
        return false;
    }

    @Override
    public void OnSelectModer(int moder) {
        switch (moder) {
            case 0://举报
                report();
                break;
            case 1://隐藏
                hide();
                break;
            case 3://分享
                share();
                break;
            case 4:
                del();
                break;
            case 5:
                recommend();
                break;
            case 6:
                collect();
                break;
            case 7:
                cancelCollect();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
        Intent topicLabelIntent = new Intent(context, TopicPolyActivity.class);
        topicLabelIntent.putExtra("topic_poly_id", t.getTopic_poly().get(pos).getId());
        context.startActivityWithIntent(topicLabelIntent);
    }

    @Override
    public void onVisibilityChanged(boolean isShowing) {
        if (isShowing) {
            my_progress.setVisibility(View.INVISIBLE);
        } else {
            my_progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayStateChanged(int newState) {
        if (newState == 4) {
            pause = true;
            handler.removeCallbacks(updateRedProgress);
        } else {
            pause = false;
            handler.removeCallbacks(updateRedProgress);
            handler.post(updateRedProgress);
        }
    }

    @Override
    public void onFullScreenControllerStateChanged(boolean isFullScreen) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("video_path", t.getVideo_url());
        intent.putExtra("now_duration", player.getCurrentPosition());
        if (t.getFile_height() > t.getFile_width()) {
            intent.putExtra("player_mode", "V");
        } else {
            intent.putExtra("player_mode", "H");
        }
        context.startActivityWithIntent(intent);
    }

    private void showTip(View view) {
        // Shown only once: the "like_tip" flag is cleared before the guide is built, so a later
        // like never shows it again.
        if (SharedPreferencesUtil.getBoolean(context, "like_tip", true)) {
            SharedPreferencesUtil.putBoolean(context, "like_tip", false);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int gravity;
            // A view whose top is within 260 px of the screen top gets its tooltip below it, since
            // there may be no room above.
            if (location[1] < 260) {
                gravity = Gravity.BOTTOM;
            } else {
                gravity = Gravity.TOP;
            }
            mTutorialHandler = TourGuide.init(context).with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTipGravity(gravity)
                    .setToolTipShadow(false)
                    .setToolTipDescription(context.getString(R.string.a_reward_tips_2))
                    .overlayDisableClick(false)
                    .overlayDisableClickThroughHole(false)
                    .setOverlayBackgroundColor(context.getResources().getColor(R.color.design_fab_shadow_start_color))
                    .setOverlayStyle(Overlay.Style.RoundRectangle)
                    .setOverlayOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mTutorialHandler != null) {
                                mTutorialHandler.cleanUp();
                            }
                            mTutorialHandler = null;
                        }
                    })
                    .playOn(view);
        }
    }

    /**
     * Sends the topic id with status 0 to the delete URL. On success the listener removes the
     * topic from its data; on failure a toast is shown.
     */
    public void del() {
        String url = HttpConstants.DELETE_TOPIC_URL + "?access_token=" + context.getApp().getToken().getAccessToken();
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("id", String.valueOf(t.getId()));
        urlParams.put("status", String.valueOf(0));
        NetworkManager.getInstance().compatAsyncHttpPostText(url, urlParams, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    context.showToast(context.getString(R.string.del_topic_success));
                    if (topicViewOperListener != null) {
                        topicViewOperListener.removeData(t);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                context.showToast(context.getString(R.string.del_topic_fail));
            }
        });
    }

    public void recommend() {
        // The topic id is appended to the URL path and the token added as a query parameter, and
        // the request is sent as a PUT.
        String url = HttpConstants.RECOMMEND_TOPIC_URL + t.getId() + "?access_token=" + context.getApp().getToken().getAccessToken();
        context.showProgressDialog("");
        NetworkManager.getInstance().compatAsyncHttpPutText(url, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                context.dismissProgressDialog();
                t.setIs_recommend(1);
                context.showToast(context.getString(R.string.recommend_topic_success));
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                context.dismissProgressDialog();
                // The default failure text is replaced by the "message" field of a JSON error body
                // when there is one; a body that does not parse keeps the default.
                String errorTip = context.getString(R.string.recommend_topic_fail);
                try {
                    if (!StringUtil.isEmpty(errorResponse)) {
                        JSONObject json = new JSONObject(errorResponse);
                        errorTip = json.getString("message");
                    }
                } catch (Exception e) {
                }

                context.showToast(errorTip);
            }
        });
    }

    public void report() {
        // Report reasons are fetched once and cached in SelsaNixApp.reportReasons. An empty or
        // unparsable response leaves the cache empty and shows no dialog.
        if (SelsaNixApp.reportReasons.size() > 0) {
            showReport();
        } else {
            context.showProgressDialog("");
            String url = HttpConstants.REPORT_REASONS_URL + "?access_token=" + context.getApp().getToken().getAccessToken() + "&type=1";
            NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
                @Override
                public void onSuccess(int code, String message, JSONArray content) {
                    context.dismissProgressDialog();
                    try {
                        // Each array element is parsed into a Label one by one; the cache is
                        // filled and the dialog shown only when every element parses.
                        List<Label> data = new ArrayList<>();
                        Gson gson = new Gson();
                        if (content != null && content.length() > 0) {
                            for (int i = 0; i < content.length(); i++) {
                                data.add(gson.fromJson(content.getJSONObject(i).toString(), Label.class));
                            }
                            SelsaNixApp.reportReasons.addAll(data);
                            showReport();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(int code, Throwable causeThrowable, JSONObject errorResponse) {
                    context.dismissProgressDialog();
                }
            });
        }

    }

    public void collect() {
        // Collects with type 1, letting the activity's loading actions show and hide progress, and
        // tells the user the result by toast.
        Subscription subscription =NetworkManager.getInstance().collect(t.getId(), context.showLoadingAction, context.dismissLoadingAction, 1).subscribe(new HttpResponseSubscriber<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                context.showToast(context.getString(R.string.collection_success));
            }

            @Override
            public void onFailure(ApiException e) {
                context.showToast(context.getString(R.string.collection_fail));
            }
        });
        context.subscriptions.add(subscription);
    }

    /**
     * Removes the topic from the listener's data only after the server confirms; a failure is
     * silent and leaves the view as it was.
     */
    private  void cancelCollect() {
        Subscription subscription = NetworkManager.getInstance().cancelCollect(t.getCollect_id(),context.showLoadingAction,context.dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                if (topicViewOperListener != null) {
                    topicViewOperListener.removeData(t);
                }
            }

            @Override
            public void onFailure(ApiException e) {

            }
        });
        context.subscriptions.add(subscription);
    }

    /**
     * Shows the cached reasons; the selected one comes back through OnSelectReson.
     */
    private void showReport() {
        ReportResonDialog reportResonDialog = new ReportResonDialog();
        reportResonDialog.setResons(SelsaNixApp.reportReasons);
        reportResonDialog.setReportResonListener(this);
        reportResonDialog.show(context.getSupportFragmentManager(), "ReportResonDialog");
    }

    /**
     * Hiding is local only: a HideTopic record with the author and topic id is saved through
     * DataHelper, then the listener removes the topic from its data.
     */
    public void hide() {
        HideTopic hideTopic = new HideTopic();
        hideTopic.setUser_id("" + t.getUser_id());
        hideTopic.setBroadcast_id(t.getId());
        DataHelper.getInstance().saveHideTopic(hideTopic);
        if (topicViewOperListener != null) {
            topicViewOperListener.removeData(t);
        }
    }

    /**
     * Builds a Share using the same image rule as updateTopicInfo, with the share URL ending in
     * the topic id. The chosen mode returns through selectMode.
     */
    public void share() {
        ShareDialog shareDia = new ShareDialog();
        shareDia.setShowSelsanix(true);
        Share share = new Share();
        if (1 == t.getShow_type()) {
            share.setImagePath(t.getImage_url());
        } else {
            share.setImagePath(t.getCover_url());
        }
        share.setShare_url(HttpConstants.SHARE_TOPIC_URL + "/" + t.getId());
        share.setTitle(context.getString(R.string.topic));
        share.setContent(context.getString(R.string.topic_share));
        //话题付费类型：1：悬赏；2：服务；3：聊天
        if (1 == t.getPay_type()) {
            share.setData_type(4);
        } else if (2 == t.getPay_type()) {
            share.setData_type(3);
        } else if (3 == t.getPay_type()) {
            share.setData_type(2);
        }
        share.setShareData(t);
        shareDia.setShare(share);
        shareDia.setSelectShareModeListener(this);
        shareDia.show(context.getSupportFragmentManager(), "ShareDialog");
    }

    @Override
    public void OnSelectReson(Label label) {
        context.showProgressDialog("");
        String url = HttpConstants.REPORT_URL + "?access_token=" + context.getApp().getToken().getAccessToken();
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("reason", String.valueOf(label.getId()));
        urlParams.put("type", String.valueOf(1));
        urlParams.put("topic_id", String.valueOf(t.getId()));

        NetworkManager.getInstance().compatAsyncHttpPostText(url, urlParams, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                context.dismissProgressDialog();
                context.showToast(context.getString(R.string.report_success));
                hide();
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                context.dismissProgressDialog();
            }
        });
    }

    @Override
    public void selectMode(int mode) {
        if (8 == mode) {
            Intent intent = new Intent(context, SelectUserOrGroupActivity.class);
            context.startActivityForResult(intent, 13);
        } else if (9 == mode) {
            if (t.getIs_relay() == 0) {
                Toast.makeText(context, context.getString(R.string.relay_success), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.relay_success_ed), Toast.LENGTH_LONG).show();
            }
        }
        // For any mode the topic is marked relayed, and its count goes up by one only the first
        // time. The action bar is redrawn and the event reported.
        if (t.getIs_relay() == 0) {
            t.setIs_relay(1);
            t.setRelay_num(t.getRelay_num() + 1);
        }
        updateOtherInfo();
        StatisticsPresenter.reportTopicEvent(t.getId());
    }

    /**
     * Applies the visibility to each section that was found, skipping sections this activity does
     * not have.
     */
    public void setVisibility(int visibility) {
        if (userInfoView != null) {
            userInfoView.setVisibility(visibility);
        }
        if (topicInfoView != null) {
            topicInfoView.setVisibility(visibility);
        }
        if (otherInfoView != null) {
            otherInfoView.setVisibility(visibility);
        }

    }

    /**
     * Glide target shared by both image sources. It reads the bound topic when the bitmap arrives,
     * so it uses whatever topic is bound at that moment.
     */
    class MySimpleTarget extends SimpleTarget<Bitmap>{
        public MySimpleTarget(){

        }
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            topic_image.setImageBitmap(resource);
            // The play button appears only for topics with voice or video; pure images just hide
            // the spinner.
            if (!StringUtil.isEmpty(t.getVoice_url()) || !StringUtil.isEmpty(t.getVideo_url())) {
                play.setVisibility(View.VISIBLE);
            }
            progressBar2.setVisibility(View.GONE);
        }
    }

    /**
     * Optional host callback; every use checks it for null, so with none set the removal, player
     * and refresh notifications are skipped.
     */
    private TopicViewOperListener topicViewOperListener;
    public TextView reason;
    public LinearLayout reason_linear;

    public void setTopicViewOperListener(TopicViewOperListener topicViewOperListener) {
        this.topicViewOperListener = topicViewOperListener;
    }

    /**
     * nowOperView precedes each click, removeData follows delete, hide, report and cancel
     * collection, player precedes playback, and updateView follows a new like.
     */
    public interface TopicViewOperListener {
        void nowOperView(Topic t);

        void removeData(Topic t);

        void player(Topic t, TopicView topicView);

        void updateView();
    }

    /**
     * Read by the "more" dialog so that it offers cancelling a collection.
     */
    public void setCancelCollect(boolean cancelCollect) {
        this.cancelCollect = cancelCollect;
    }
}
