/*
 * Shows a share sheet for a user profile, a topic or any other shareable item, and runs the action
 * the user picks. A factory or the setters supply the Share and the flags before the view exists;
 * onViewCreated reads them, decides which extra rows to show and routes their clicks to onClick. A
 * grid pick goes to share, which fills ShareSDK parameters from the Share, lets a per-platform
 * builder rewrite title and text by the share's data type, and sends them with this fragment as
 * the platform listener. The platform callbacks post a Message to the handler, which shows the
 * outcome toast and records completed topic shares with the server. Row actions call
 * NetworkManager, add their subscriptions to the host activity's list and report results as
 * toasts.
 */
package cc.selsanix.component;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.selsanix.R;
import cc.selsanix.activity.RecommandTopicActivity;
import cc.selsanix.activity.base.SuperBaseActivity;
import cc.selsanix.adapter.ShareAdpter;
import cc.selsanix.app.CrashData;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.Constants;
import cc.selsanix.datacenter.model.Label;
import cc.selsanix.datacenter.model.Share;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.listener.TopicShareOperListener;
import cc.selsanix.utils.FileManager;
import cc.selsanix.utils.HideTopicManager;
import cc.selsanix.utils.ProfileManager;
import cc.selsanix.utils.StringUtil;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.JsonElement;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

/**
 * The host must be a SuperBaseActivity: onViewCreated casts getActivity() to it, and every request
 * uses its loading actions, subscription list and toast helper.
 */
public class ShareDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ReportResonDialog.SelectReportResonListener, PlatformActionListener {
    /**
     * Argument keys written by the three factories and read back in onViewCreated.
     */
    private static final String BUNDLE_SHARE = "bundle_share";
    private static final String IS_PROFILE = "is_profile";
    private static final String IS_TOPIC = "bundle_is_topic";
    private static final String BUNDLE_IS_SHOW_REMOVE_BLACK = "bundle_is_show_remove_black";
    private static final String BUNDLE_TOPIC_LISTENER = "bundle_topic_listener";

    /**
     * Set in onViewCreated, so the actions, share and the handler can only work once the view has
     * been created.
     */
    private SuperBaseActivity context;

    private Share share;
    /**
     * Filled from share.getShareData(): topic only on the topic path, user only on the profile
     * path; each action reads the one its path fills.
     */
    private Topic topic;
    private User user;
    /**
     * Read from the arguments on the topic path; it receives removeData(topic) after a delete, a
     * cancel-collect or a hide.
     */
    private TopicShareOperListener topicViewOperListener;
    /**
     * Request code for RecommandTopicActivity; startActivityForResult is called on the host
     * activity, so the result is delivered to that activity.
     */
    private static final int RECOMMAND = 10000;

    private boolean isTopic;

    /**
     * True turns the blacklist row into a remove action and makes a report listener get code 2
     * instead of 1.
     */
    private boolean removeBlackList = false;
    /**
     * Set on the topic path when the host activity's intent has extra "type" equal to "collect";
     * the collect row then cancels the collection.
     */
    private boolean isShowCancelCollect;
    private boolean isProfile;
    /**
     * Read only while the grid adapter is built in onViewCreated, so setShowSelsanix must be
     * called before the dialog is shown.
     */
    private boolean showSelsanix;
    private SelectShareModeListener selectShareModeListener;
    /**
     * Optional; when set, the profile path's report and blacklist clicks go to it and none of this
     * class's requests run for them.
     */
    private SelectReportDialog.SelectReportDialogListener reportDialogListener;

    /**
     * Plain share with no profile or topic rows; the text builders use whatever data type the
     * Share already carries.
     */
    public static ShareDialog newShareInstance(Share share) {
        ShareDialog dialog = new ShareDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_SHARE, share);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Topic share: data type 2 makes the builders cast the share data to Topic, and the parcelable
     * listener later receives removeData.
     */
    public static ShareDialog newTopicShareInstance(TopicShareOperListener topicShareOperListener, Share share) {
        ShareDialog dialog = new ShareDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_SHARE, share);

        share.setData_type(2);

        bundle.putParcelable(BUNDLE_TOPIC_LISTENER, topicShareOperListener);
        bundle.putBoolean(IS_TOPIC, true);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Profile share: data type 1 makes the builders cast the share data to User, and
     * is_show_removeblack turns the blacklist row into remove.
     */
    public static ShareDialog newUserInfoShareInstance(Share share, boolean is_show_removeblack) {
        ShareDialog dialog = new ShareDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_IS_SHOW_REMOVE_BLACK, is_show_removeblack);

        share.setData_type(1);

        bundle.putParcelable(BUNDLE_SHARE, share);
        bundle.putBoolean(IS_PROFILE, true);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because setStyle only takes effect before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_popupwindow, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = (SuperBaseActivity) getActivity();
        MyGridView shareGridView = (MyGridView) view.findViewById(R.id.shareGridView);
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
        // The anonymous subclass's instance initializer runs after the ShareAdpter constructor and
        // puts the SelsaNix mode first in the adapter's list when enabled.
        shareGridView.setAdapter(new ShareAdpter(getActivity(), this) {
            {
                if (showSelsanix) data.add(0, Constants.ShareMode.SelsaNix);
            }
        });
        shareGridView.setOnItemClickListener(this);
        // A dialog made by a factory reads its share and flags from the arguments, one made with
        // new ShareDialog() from the setters.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (args.containsKey(BUNDLE_SHARE)) share = args.getParcelable(BUNDLE_SHARE);

        // Either the setter or the argument turns on the profile path; a missing or false argument
        // cannot turn off a true set by the setter.
        isProfile = isProfile || args.getBoolean(IS_PROFILE);
        // Comes only from the arguments, so only newTopicShareInstance enables the topic rows.
        isTopic = args.getBoolean(IS_TOPIC);


        if (isProfile) {
            // Defaults to the setter's value, so the argument takes over only when it is present.
            removeBlackList = args.getBoolean(BUNDLE_IS_SHOW_REMOVE_BLACK, removeBlackList);

            // The cast expects the profile path to carry a User as share data, which
            // newUserInfoShareInstance marks with data type 1.
            user = (User) share.getShareData();
            // Report and blacklist rows appear only for another user's profile; on the current
            // user's own profile both extra sections stay hidden.
            if (!SelsaNixApp.instance.getCurrentUser().getUser_id().equals(user.getUser_id())) {
                view.findViewById(R.id.profile).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layout_topic).setVisibility(View.GONE);
                view.findViewById(R.id.addBlackList).setOnClickListener(this);
                view.findViewById(R.id.report).setOnClickListener(this);
                // Swaps icon and label so the same row reads as removing from the blacklist.
                if (removeBlackList) {
                    ((ImageView) view.findViewById(R.id.blacklist_icon)).setImageResource(R.mipmap.add_to_blacklist_icon2);
                    ((TextView) view.findViewById(R.id.blacklist_text)).setText(getString(R.string.remove_blacklist));
                }
            } else {
                view.findViewById(R.id.profile).setVisibility(View.GONE);
                view.findViewById(R.id.layout_topic).setVisibility(View.GONE);
            }
        } else if (isTopic) {
            // The cast expects a Topic, matching data type 2 set by newTopicShareInstance.
            topic = (Topic) share.getShareData();

            topicViewOperListener = args.getParcelable(BUNDLE_TOPIC_LISTENER);
            // The collect row doubles as cancel when the host was opened with type "collect"; this
            // extra is read from the host activity's intent, not from the arguments.
            if (context.getIntent().getExtras() != null && context.getIntent().getExtras().containsKey("type")) {
                isShowCancelCollect = context.getIntent().getExtras().getString("type").equals("collect");
            }
            view.findViewById(R.id.profile).setVisibility(View.GONE);
            view.findViewById(R.id.layout_topic).setVisibility(View.VISIBLE);
            view.findViewById(R.id.collect).setOnClickListener(this);

            // The topic's author sees delete in place of report and hide; with no current user the
            // report and hide rows are shown.
            if (SelsaNixApp.instance.getCurrentUser() != null && topic.getProfile().getUser_id().equals(SelsaNixApp.instance.getCurrentUser().getUser_id())) {
                view.findViewById(R.id.report1).setVisibility(View.GONE);
                view.findViewById(R.id.delete_topic).setVisibility(View.VISIBLE);
                view.findViewById(R.id.delete_topic).setOnClickListener(this);
                view.findViewById(R.id.addBlackList1).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.report1).setOnClickListener(this);
                view.findViewById(R.id.addBlackList1).setOnClickListener(this);
            }
            if (isShowCancelCollect) {
                ((TextView) view.findViewById(R.id.tv_collect)).setText(R.string.cancel_collection);
            }

            //推荐专辑
            if (topic != null && context.getApp().canRecommend()) {
                // Shown only when the app's canRecommend allows it; its click opens
                // RecommandTopicActivity.
                view.findViewById(R.id.recommend).setVisibility(View.VISIBLE);
                view.findViewById(R.id.recommend).setOnClickListener(this);
            } else {
                view.findViewById(R.id.recommend).setVisibility(View.GONE);
            }


        } else {
            // Any other share shows only the platform grid and the cancel button.
            view.findViewById(R.id.profile).setVisibility(View.GONE);
            view.findViewById(R.id.layout_topic).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A host that set a report listener handles report (0), blacklist (1) and unblacklist (2).
        if (reportDialogListener != null && (v.getId() == R.id.report || v.getId() == R.id.addBlackList)) {
            reportDialogListener.OnSelectModer(v.getId() == R.id.report ? 0 : removeBlackList ? 2 : 1);
            // Dismisses and returns, skipping both the switch and the closing dismiss check.
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.report:
            case R.id.report1: {
                // Both report rows share one flow; the reason picked comes back through
                // OnSelectReson.
                report();
                break;
            }
            case R.id.addBlackList: {

                // Unblock runs in sequence: the server call, then the messaging SDK's blacklist,
                // then the local ProfileManager cache, each step only after the previous one
                // succeeds.
                if (removeBlackList) {
                    final List<String> friendList = new ArrayList<>();
                    friendList.add(user.getUser_id());
                    Subscription subscription = NetworkManager.getInstance().removeFromBlackList(user.getUser_id(), context.showLoadingAction, context.dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>() {
                        @Override
                        public void onSuccess(JsonElement body) {

                            TIMFriendshipManager.getInstance().delBlackList(friendList, new TIMValueCallBack<List<TIMFriendResult>>() {
                                @Override
                                public void onError(int i, String s) {
                                    // Reached after the server already removed the user, so the
                                    // two lists can differ when this toast shows.
                                    context.showToast(context.getResources().getString(R.string.remove_blacklist_failed));
                                }

                                @Override
                                public void onSuccess(List<TIMFriendResult> timFriendResults) {
                                    ProfileManager.getInstance().removeFromBlackList(friendList);
                                    context.showToast(context.getResources().getString(R.string.remove_blacklist_succeeded));
                                }
                            });
                        }

                        @Override
                        public void onFailure(ApiException response) {
                            context.showToast(response.getMessage());
                        }
                    });
                    // Tied to the host activity's subscription list, since onClick dismisses the
                    // dialog right away while the request is still running.
                    context.subscriptions.add(subscription);
                } else {
                    // Block mirrors unblock: server, then TIMFriendshipManager.addBlackList, then
                    // ProfileManager.addToBlackList.
                    final List<String> blacklist = new ArrayList<>();
                    blacklist.add(user.getUser_id());


                    Subscription subscription = NetworkManager.getInstance().addToBlackList(user.getUser_id(), context.showLoadingAction, context.dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>() {
                        @Override
                        public void onSuccess(JsonElement body) {
                            TIMFriendshipManager.getInstance().addBlackList(blacklist, new TIMValueCallBack<List<TIMFriendResult>>() {

                                @Override
                                public void onError(int i, String s) {
                                    context.showToast(context.getResources().getString(R.string.add_blacklist_failed));
                                }

                                @Override
                                public void onSuccess(List<TIMFriendResult> timFriendResults) {
                                    ProfileManager.getInstance().addToBlackList(blacklist);
                                    context.showToast(context.getResources().getString(R.string.add_blacklist_succeeded));
                                }
                            });
                        }

                        @Override
                        public void onFailure(ApiException response) {
                            context.showToast(response.getMessage());
                        }
                    });
                    context.subscriptions.add(subscription);
                }
                break;
            }
            case R.id.collect: {
                // Collect or cancel is chosen by the flag read from the host's intent in
                // onViewCreated.
                if (!isShowCancelCollect) {
                    collect();
                } else {
                    cancelCollect();
                }
                break;
            }
            case R.id.addBlackList1: {
                // The hide row only hides locally through HideTopicManager; no request is made.
                hide();
                break;
            }
            case R.id.delete_topic: {

                // Deletes the topic on the server; only on success does the listener drop it.
                Subscription subscription = NetworkManager.getInstance().deleteTopic(topic.getId(), context.showLoadingAction, context.dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement body) {

                        if (topicViewOperListener != null) {
                            topicViewOperListener.removeData(topic);
                        }
                        dismiss();
                    }

                    @Override
                    public void onFailure(ApiException response) {
                        context.showToast(response.getMessage());
                    }
                });
                context.subscriptions.add(subscription);
                break;
            }
            case R.id.layout_cancel_follow: {
                Subscription subscription = NetworkManager.getInstance().followWithCancel(user.getUser_id(), context.showLoadingAction, context.dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement body) {
                        context.showToast(context.getResources().getString(R.string.delete_follow_succeeded));
                        dismiss();
                    }

                    @Override
                    public void onFailure(ApiException response) {
                        context.showToast(response.getMessage());
                    }
                });
                context.subscriptions.add(subscription);
                break;
            }
            case R.id.recommend: {//点击推荐专辑
                // Passes the topic id as extra "id", with RECOMMAND as the request code.
                Intent intent = new Intent(context, RecommandTopicActivity.class);
                intent.putExtra("id", topic.getId());
                context.startActivityForResult(intent, RECOMMAND);
                break;
            }
            default:
                break;
        }

        // Closes after any row click, but only while showing and resumed, because dismiss after
        // the host has saved its state makes the fragment transaction commit throw.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter items are ShareMode values, including the SelsaNix mode at position 0 when it
        // was enabled.
        Constants.ShareMode shareMode = (Constants.ShareMode) parent.getAdapter().getItem(position);
        share(shareMode);
    }

    /**
     * Hides the current topic through HideTopicManager and tells the listener; on the profile path
     * topic is null and nothing happens, even after a report succeeds.
     */
    public void hide() {
        if (topic != null) {

            HideTopicManager.getInstance().hideTopic(topic);

            if (topicViewOperListener != null) {
                topicViewOperListener.removeData(topic);
            }
        }
    }

    public void report() {

        // Report reasons are cached on the app class: the first report fetches them, later reports
        // reuse the list.
        if (SelsaNixApp.reportReasons.size() > 0) {
            showReport();
        } else {
            context.showLoadingDialog("");
            NetworkManager.getInstance().getReportReason(context.showLoadingAction, context.dismissLoadingAction).subscribe(new HttpResponseSubscriber<ListResult<Label>>() {
                @Override
                public void onSuccess(ListResult<Label> body) {
                    if (body != null && body.getResp_data() != null) {
                        // A missing or empty response adds nothing, yet the picker still opens
                        // with whatever the cache holds.
                        SelsaNixApp.reportReasons.addAll(body.getResp_data());
                    }
                    showReport();
                }

                @Override
                public void onFailure(ApiException response) {
                    context.showToast(response.getMessage());
                }
            });
        }
    }

    /**
     * Uses the topic's collect id, not its topic id; on success the listener removes the topic
     * from the host.
     */
    private void cancelCollect() {

        Subscription subscription = NetworkManager.getInstance().cancelCollect(topic.getCollect_id(), context.showLoadingAction, context.dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>() {
            @Override
            public void onSuccess(JsonElement body) {

                if (topicViewOperListener != null) {
                    topicViewOperListener.removeData(topic);
                }
            }

            @Override
            public void onFailure(ApiException response) {
                context.showToast(response.getMessage());
            }
        });
        context.subscriptions.add(subscription);
    }

    /**
     * Collects the topic by id; success and failure each show a fixed toast rather than the server
     * message.
     */
    public void collect() {

        Subscription subscription = NetworkManager.getInstance().collect(topic.getId(), context.showLoadingAction, context.dismissLoadingAction, 1).subscribe(new HttpResponseSubscriber<JsonElement>() {
            @Override
            public void onSuccess(JsonElement body) {
                context.showToast(context.getString(R.string.collection_success));
            }

            @Override
            public void onFailure(ApiException response) {
                context.showToast(context.getString(R.string.collection_fail));
            }
        });
        context.subscriptions.add(subscription);
    }

    /**
     * Opens the reason picker with this fragment as its listener, so the chosen reason returns
     * through OnSelectReson.
     */
    private void showReport() {
        ReportResonDialog dialog = new ReportResonDialog();
        dialog.setResons(SelsaNixApp.reportReasons);
        dialog.setReportResonListener(this);
        dialog.show(context.getSupportFragmentManager(), "ReportResonDialog");
    }

    /**
     * The share of a dialog made with new ShareDialog(); a factory's arguments take precedence.
     */
    public void setShare(Share share) {
        this.share = share;
    }

    /**
     * Adds the in-app share (to a user or group, mode SelsaNix) before the platforms.
     */
    public void setShowSelsanix(boolean showSelsanix) {
        this.showSelsanix = showSelsanix;
    }

    /**
     * Shows the profile rows (report, blacklist) for the user in the share's data.
     */
    public void setShowProfile(boolean showProfile) {
        this.isProfile = showProfile;
    }

    /**
     * share calls this listener first, with the picked mode's value, before any clipboard or
     * platform work.
     */
    public void setSelectShareModeListener(SelectShareModeListener selectShareModeListener) {
        this.selectShareModeListener = selectShareModeListener;
    }

    public void setSelectReportDialogListener(SelectReportDialog.SelectReportDialogListener reportDialogListener) {
        this.reportDialogListener = reportDialogListener;
    }

    /**
     * Told the value of the share mode picked, before the share runs.
     */
    public interface SelectShareModeListener {
        void selectMode(int mode);
    }

    /**
     * Runs one share. Copy puts the share URL on the clipboard and returns; other modes fill
     * common parameters, let a builder override title and text, and send through the platform with
     * this fragment as listener. A mode value with no case leaves platform null, so nothing is
     * sent, yet the dialog still closes.
     */
    public void share(Constants.ShareMode shareMode) {
        if (selectShareModeListener != null) selectShareModeListener.selectMode(shareMode.getValue());
        try {
            Platform platform = null;
            if (shareMode == Constants.ShareMode.Copy) {
                // Copy ends here with its own dismiss, skipping the parameters and the closing
                // dismiss check.
                clipCopy(share.getShare_url());
                context.showToast(context.getResources().getString(R.string.copied));
                dismiss();
                return;
            }
            Platform.ShareParams sp = new Platform.ShareParams();
            // Share type 4 is the default; the two WeChat cases below may switch it to 2.
            sp.setShareType(4);
            sp.setTitle(share.getTitle());
            // Empty title and empty text each fall back to the same fixed placeholder, so no
            // platform receives a blank value.
            if (StringUtil.isEmpty(sp.getTitle())) {
                sp.setTitle("SHAREHUB");
            }

            if (StringUtil.isEmpty(share.getContent())) {
                sp.setText("SHAREHUB");
            } else {
                sp.setText(share.getContent());
            }

            sp.setUrl(share.getShare_url());

            // Image source by priority: a non-null path array, then a local file path, then a
            // remote image URL, then the bundled icon in FileManager directory 0; only the first
            // present one is set.
            if (share.getImagePaths() != null) {
                sp.setImageArray(share.getImagePaths());
            } else if (!StringUtil.isEmpty(share.getFilePath())) {
                sp.setImagePath(share.getFilePath());
            } else if (!StringUtil.isEmpty(share.getImagePath())) {
                sp.setImageUrl(share.getImagePath());
            } else {
                // 没有图片时使用默认图标
                sp.setImagePath(FileManager.getInstance().getDirPath(0) + "/selsanix_icon.png");
            }

            // Mode values: 4 Facebook, 10 Instagram, 3 QQ, 2 WeChat Moments, 1 WeChat, 0 Sina
            // Weibo, 5 Twitter, 11 QZone. Instagram is sent with the common parameters unchanged.
            switch (shareMode.getValue()) {
                case 4:
                    facebook(sp);
                    platform = ShareSDK.getPlatform(Facebook.NAME);
                    break;
                case 10:
                    platform = ShareSDK.getPlatform(Instagram.NAME);
                    break;
                case 3:
                    // QQ also gets the share URL as the title link.
                    sp.setTitleUrl(share.getShare_url());
                    qq(sp);
                    platform = ShareSDK.getPlatform(QQ.NAME);
                    break;
                case 2:
                    // A non-zero share type on the Share switches WeChat to share type 2; zero
                    // keeps the default 4.
                    if (share.getShareType() != 0) {
                        sp.setShareType(2);
                    }
                    wechatMoments(sp);
                    platform = ShareSDK.getPlatform(WechatMoments.NAME);
                    break;
                case 1:
                    if (share.getShareType() != 0) {
                        sp.setShareType(2);
                    }
                    platform = ShareSDK.getPlatform(Wechat.NAME);
                    wechat(sp);
                    break;
                case 0:
                    // Weibo gets no separate URL; sinaWeibo puts the link into the text for every
                    // data type except 5.
                    sp.setUrl("");
                    platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                    sinaWeibo(sp);
                    break;
                case 5:
                    twitter(sp);
                    platform = ShareSDK.getPlatform(Twitter.NAME);
                    break;
                case 11:
                    sp.setTitleUrl(share.getShare_url());
                    // QZone takes the link as title URL, clears the plain URL and names the app as
                    // the site.
                    sp.setUrl(null);
                    sp.setSite(context.getString(R.string.app_name));
                    sp.setSiteUrl("http://www.app-site.example");
                    qZone(sp);
                    platform = ShareSDK.getPlatform(QZone.NAME);
                    break;
                default:
                    break;
            }
            if (platform != null) {
                // The listener is set just before each share, so that share's callbacks come back
                // to this fragment.
                platform.setPlatformActionListener(this);
                platform.share(sp);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        }
    }

    /**
     * Weibo text by data type: 1 user, 2 topic, 5 topic label, 6 titled item, any other value
     * content plus URL. For a topic with content "hi" and labels a and b, the format receives
     * "hi", "#a##b#", the details or play string and the URL.
     */
    private void sinaWeibo(Platform.ShareParams shareParams) {
        String content = "";
        switch (share.getData_type()) {
            case 1: {
                User profile = (User) share.getShareData();
                content = context.getString(R.string.user_share_xinlang, profile.getFull_name()) + share.getShare_url();
                break;
            }
            case 2: {
                Topic topic = (Topic) share.getShareData();
                String showtext = "";
                // show_type 1 picks R.string.details; any other value picks R.string.click_paly.
                if (1 == topic.getShow_type()) {
                    showtext = context.getString(R.string.details);
                } else {
                    showtext = context.getString(R.string.click_paly);
                }

                String labels = getTopicLabel(topic);
                content = context.getString(R.string.moments_share_xinlang, topic.getContent(), labels, showtext, share.getShare_url());
                break;
            }
            case 5: {
                TopicLabel topicLabel = (TopicLabel) share.getShareData();
                // The join count is turned into a string for the format; this case adds no URL.
                content = context.getString(R.string.topic_share_xinlang, topicLabel.getJoin_num() + "", topicLabel.getTopic_poly_multi().getTopic_poly_title());
                break;
            }
            case 6: {
                content = context.getString(R.string.adv_share_xinlang, share.getTitle(), share.getShare_url());
                break;
            }
            default:
                content = share.getContent() + " " + share.getShare_url();
        }
        shareParams.setText(content);
    }

    /**
     * Same data-type cases as sinaWeibo with the Twitter strings, but the topic text has no
     * details or play wording.
     */
    private void twitter(Platform.ShareParams shareParams) {
        String content = "";

        switch (share.getData_type()) {
            case 1: {
                User profile = (User) share.getShareData();
                content = context.getString(R.string.user_share_twitter, profile.getFull_name()) + share.getShare_url();
                break;
            }
            case 2: {
                Topic topic = (Topic) share.getShareData();
                String labels = getTopicLabel(topic);
                content = context.getString(R.string.moments_share_twitter, topic.getContent(), labels, share.getShare_url());
                break;
            }
            case 5: {
                TopicLabel topicLabel = (TopicLabel) share.getShareData();
                content = context.getString(R.string.topic_share_twitter, topicLabel.getJoin_num() + "", topicLabel.getTopic_poly_multi().getTopic_poly_title());
                break;
            }
            case 6: {
                content = context.getString(R.string.adv_share_twitter, share.getTitle(), share.getShare_url());
                break;
            }
            default:
                content = share.getContent() + " " + share.getShare_url();
        }

        shareParams.setText(content);
    }

    /**
     * Same cases again with the Facebook strings; share calls it before looking up the platform,
     * and it only edits the parameters.
     */
    private void facebook(Platform.ShareParams shareParams) {

        String content = "";
        switch (share.getData_type()) {
            case 1: {
                User profile = (User) share.getShareData();
                content = context.getString(R.string.user_share_facebook, profile.getFull_name()) + share.getShare_url();
                break;
            }
            case 2: {
                Topic topic = (Topic) share.getShareData();
                String labels = getTopicLabel(topic);
                content = context.getString(R.string.moments_share_facebook, topic.getContent(), labels, share.getShare_url());
                break;
            }
            case 5: {
                TopicLabel topicLabel = (TopicLabel) share.getShareData();
                content = context.getString(R.string.topic_share_facebook, topicLabel.getJoin_num() + "", topicLabel.getTopic_poly_multi().getTopic_poly_title());
                break;
            }
            case 6: {
                content = context.getString(R.string.adv_share_facebook, share.getTitle(), share.getShare_url());
                break;
            }
            default:
                content = share.getContent() + " " + share.getShare_url();
        }

        shareParams.setText(content);
    }

    /**
     * Sets both title and text; data type 6 sets only a title, so the text becomes empty and
     * replaces the common text share set.
     */
    @SuppressLint("StringFormatInvalid")
    private void wechat(Platform.ShareParams shareParams) {
        String content = "";
        String title = "";
        switch (share.getData_type()) {
            case 1: {
                User profile = (User) share.getShareData();
                title = context.getString(R.string.user_share_tencet_title, profile.getFull_name());
                content = context.getString(R.string.user_share_tencet, profile.getFull_name());
                break;
            }

            case 2: {
                Topic topic = (Topic) share.getShareData();

                // For topics the language decides the layout: in zh the content is the title, or
                // topic_info_def when empty, and the fixed string is the text; otherwise the two
                // swap and empty content is kept.
                if ("zh".equals(CrashData.language)) {
                    title = topic.getContent();
                    if (StringUtil.isEmpty(title)) {
                        title = context.getString(R.string.topic_info_def);
                    }
                    content = context.getString(R.string.moments_share_tencet_title);
                } else {
                    content = topic.getContent();
                    title = context.getString(R.string.moments_share_tencet_title);
                }

                break;
            }
            case 5: {
                TopicLabel topicLabel = (TopicLabel) share.getShareData();
                title = context.getString(R.string.topic_share_tencet_title, topicLabel.getTopic_poly_multi().getTopic_poly_title());
                content = context.getString(R.string.topic_share_tencet, topicLabel.getJoin_num() + "", topicLabel.getTopic_poly_multi().getTopic_poly_title());
                break;
            }
            case 6: {
                title = context.getString(R.string.adv_share_tencet_title, share.getTitle());
                break;
            }
            default: {
                content = share.getContent();
                title = share.getTitle();
            }
        }
        shareParams.setTitle(title);
        shareParams.setText(content);
    }


    /**
     * Only setTitle is called, so the common text set in share stays in place.
     */
    @SuppressLint("StringFormatInvalid")
    private void wechatMoments(Platform.ShareParams shareParams) {

        // 朋友圈只显示标题，因此把正文放进标题
        String content = "";
        String title = "";
        switch (share.getData_type()) {
            case 1: {
                User profile = (User) share.getShareData();

                title = context.getString(R.string.user_share_tencet_title, profile.getFull_name());
                content = context.getString(R.string.user_share_tencet, profile.getFull_name());
                break;
            }
            case 2: {
                Topic topic = (Topic) share.getShareData();

                title = context.getString(R.string.moments_share_tencet_title);
                content = topic.getContent();
                if (StringUtil.isEmpty(content)) {
                    content = context.getString(R.string.topic_info_def);
                }

                break;
            }
            case 5: {
                TopicLabel topicLabel = (TopicLabel) share.getShareData();

                title = context.getString(R.string.topic_share_tencet_title, topicLabel.getTopic_poly_multi().getTopic_poly_title());
                content = context.getString(R.string.topic_share_xinlang, topicLabel.getJoin_num() + "", topicLabel.getTopic_poly_multi().getTopic_poly_title());

                // In zh the label share reuses the title as content, which then becomes the single
                // title.
                if ("zh".equals(CrashData.language)) {
                    content = title;
                }


                break;
            }
            case 6: {
                content = context.getString(R.string.adv_share_tencet_title, share.getTitle());
                break;
            }
            default: {
                content = share.getContent();
            }
        }
        shareParams.setTitle(content);
    }

    /**
     * Like wechat without the language switch: a topic's content is the text even when empty, and
     * data type 6 sets only the title, leaving the text empty.
     */
    private void qq(Platform.ShareParams shareParams) {
        String content = "";
        String title = "";
        switch (share.getData_type()) {
            case 1: {
                User profile = (User) share.getShareData();
                title = context.getString(R.string.user_share_tencet_title, profile.getFull_name());
                content = context.getString(R.string.user_share_tencet, profile.getFull_name());
                break;
            }

            case 2: {
                Topic topic = (Topic) share.getShareData();
                title = context.getString(R.string.moments_share_tencet_title);
                content = topic.getContent();
                break;
            }
            case 5: {
                TopicLabel topicLabel = (TopicLabel) share.getShareData();
                title = context.getString(R.string.topic_share_tencet_title, topicLabel.getTopic_poly_multi().getTopic_poly_title());
                content = context.getString(R.string.topic_share_xinlang, topicLabel.getJoin_num() + "", topicLabel.getTopic_poly_multi().getTopic_poly_title());
                break;
            }
            case 6: {
                title = context.getString(R.string.adv_share_tencet_title, share.getTitle());
                break;
            }
            default: {
                content = share.getContent();
                title = share.getTitle();
            }
        }
        shareParams.setTitle(title);
        shareParams.setText(content);
    }

    /**
     * Like qq but with no data type 6 case, so such shares fall to the default of the Share's own
     * title and content.
     */
    private void qZone(Platform.ShareParams shareParams) {
        String content = "";
        String title = "";
        switch (share.getData_type()) {
            case 1: {
                User profile = (User) share.getShareData();
                title = context.getString(R.string.user_share_tencet_title, profile.getFull_name());
                content = context.getString(R.string.user_share_tencet, profile.getFull_name());
                break;
            }

            case 2: {
                Topic topic = (Topic) share.getShareData();
                title = context.getString(R.string.moments_share_tencet_title);
                content = topic.getContent();
                break;
            }
            case 5: {
                TopicLabel topicLabel = (TopicLabel) share.getShareData();
                title = context.getString(R.string.topic_share_tencet_title, topicLabel.getTopic_poly_multi().getTopic_poly_title());
                content = context.getString(R.string.topic_share_xinlang, topicLabel.getJoin_num() + "", topicLabel.getTopic_poly_multi().getTopic_poly_title());
                break;
            }
            default: {
                content = share.getContent();
                title = share.getTitle();
            }
        }
        shareParams.setTitle(title);
        shareParams.setText(content);
    }

    /**
     * Joins every label title wrapped in '#', with no separator: titles "a" and "b" give "#a##b#";
     * a null or empty list gives "".
     */
    private String getTopicLabel(Topic topic) {
        String labels = "";
        if (topic.getTopic_poly() != null && topic.getTopic_poly().size() > 0) {
            for (TopicLabel topicLabel : topic.getTopic_poly()) {
                labels = labels + "#" + topicLabel.getTopic_poly_multi().getTopic_poly_title() + "#";
            }
        }
        return labels;
    }

    /**
     * Platform callbacks only post here; this handler, built on the looper of the thread that
     * constructed the dialog, does the toasts. arg1 is the outcome (1 complete, 2 error, 3
     * cancel), arg2 the platform action code, obj the platform or the error.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                String text = actionToString(msg.arg2);
                switch (msg.arg1) {
                    case 1: {
                        // 成功
                        String message = ((Platform) msg.obj).getName() + " completed at " + text;
                        Toast.makeText(context, context.getString(R.string.share_success), Toast.LENGTH_LONG).show();
                        // A completed share of a Topic is reported to the server by topic id; both
                        // outcomes of that request are ignored.
                        if (share != null && share.getShareData() instanceof Topic) {

                            NetworkManager.getInstance().shareTopicSucceedStat(String.valueOf(((Topic) share.getShareData()).getId()))
                                    .subscribe(new HttpResponseSubscriber<Map<String, Integer>>() {
                                        @Override
                                        public void onSuccess(Map<String, Integer> body) {

                                        }

                                        @Override
                                        public void onFailure(ApiException response) {

                                        }
                                    });
                        }

                    }
                    break;
                    case 2: {
                        // 失败
                        String expName = msg.obj.getClass().getSimpleName();
                        if ("WechatClientNotExistException".equals(expName)
                                || "WechatTimelineNotSupportedException".equals(expName)
                                || "WechatFavoriteNotSupportedException".equals(expName)) {
                            Toast.makeText(context, context.getString(R.string.wechat_client_inavailable), Toast.LENGTH_LONG).show();
                        } else if ("GooglePlusClientNotExistException".equals(expName)) {
                            Toast.makeText(context, context.getString(R.string.google_plus_client_inavailable), Toast.LENGTH_LONG).show();
                        } else if ("QQClientNotExistException".equals(expName)) {
                            Toast.makeText(context, context.getString(R.string.qq_client_inavailable), Toast.LENGTH_LONG).show();
                        } else if ("YixinClientNotExistException".equals(expName) ||
                                "YixinTimelineNotSupportedException".equals(expName)) {
                            Toast.makeText(context, context.getString(R.string.yixin_client_inavailable), Toast.LENGTH_LONG).show();
                        } else if ("KakaoTalkClientNotExistException".equals(expName)) {
                            Toast.makeText(context, context.getString(R.string.kakaotalk_client_inavailable), Toast.LENGTH_LONG).show();
                        } else if ("KakaoStoryClientNotExistException".equals(expName)) {
                            Toast.makeText(context, context.getString(R.string.kakaostory_client_inavailable), Toast.LENGTH_LONG).show();
                        } else if ("WhatsAppClientNotExistException".equals(expName)) {
                            Toast.makeText(context, context.getString(R.string.whatsapp_client_inavailable), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.share_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                    // A cancel shows nothing to the user.
                    case 3: {
                        // 取消
                        String message = ((Platform) msg.obj).getName() + " canceled at " + text;
                    }
                    break;
                }
            } catch (Exception e) {

            }

        }
    };

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> res) {
        // Packs the outcome into a Message for the handler instead of touching views in the
        // callback.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = i;
        msg.obj = platform;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(Platform platform, int i, Throwable t) {
        t.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = i;
        // The error itself travels as obj so the handler can match its class name.
        msg.obj = t;
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = i;
        msg.obj = platform;
        handler.sendMessage(msg);
    }

    /**
     * Names an action code for the handler's message text; codes without a case give "UNKNOWN".
     */
    public String actionToString(int action) {
        switch (action) {
            case 1:
                return "ACTION_AUTHORIZING";
            case 2:
                return "ACTION_GETTING_FRIEND_LIST";
            case 6:
                return "ACTION_FOLLOWING_USER";
            case 5:
                return "ACTION_SENDING_DIRECT_MESSAGE";
            case 9:
                return "ACTION_SHARE";
            case 7:
                return "ACTION_TIMELINE";
            case 8:
                return "ACTION_USER_INFOR";
            default: {
                return "UNKNOWN";
            }
        }
    }


    @Override
    public void OnSelectReson(Label label) {
        Map<String, String> block = new HashMap<>();
        block.put("reason", String.valueOf(label.getId()));
        if (isProfile) {
            block.put("reported_user_id", user.getId() + "");
            block.put("type", String.valueOf(2));
        } else {
            block.put("type", String.valueOf(1));
            block.put("topic_id", String.valueOf(1));
        }

        if (topic != null) {
            block.put("topic_id", String.valueOf(topic.getId()));
        }
        NetworkManager.getInstance().report(context.showLoadingAction, context.dismissLoadingAction, block).subscribe(new HttpResponseSubscriber<JsonElement>() {
            @Override
            public void onSuccess(JsonElement body) {
                context.showToast(context.getString(R.string.report_success));
                hide();
            }

            @Override
            public void onFailure(ApiException response) {
                context.showToast(response.getMessage());
            }
        });
    }



    /**
     * The blacklist row then removes from the blacklist; a factory's argument takes precedence.
     */
    public void setRemoveBlackList(boolean removeBlackList) {
        this.removeBlackList = removeBlackList;
    }


    /**
     * 复制到剪贴板
     */
    public void clipCopy(String clipCopy) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current clipboard content with the given text as plain text.
        cmb.setPrimaryClip(ClipData.newPlainText("", clipCopy));
    }
}
