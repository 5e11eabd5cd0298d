/*
 * Shows a full-screen translucent grid of share targets, turns the tapped target into a ShareSDK
 * share of the Share given through setShare, and reports the outcome as a toast. A grid tap goes
 * through onItemClick to share, which fills ShareParams from the Share and adjusts them per
 * ShareMode value. It then registers this fragment as the platform listener, starts the share and
 * dismisses the dialog. The platform callbacks only pack the result into a Message whose arg1
 * marks success 1, error 2 or cancel 3, and the handler turns that into UI. setShare must be
 * called before a target is tapped, and context is only filled in onStart.
 */
package cc.selsanix.component;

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
import android.widget.Toast;

import cc.selsanix.R;
import cc.selsanix.activity.SelectUserOrGroupActivity;
import cc.selsanix.adapter.LLShareAdapter;
import cc.selsanix.app.CrashData;
import cc.selsanix.common.Constants;
import cc.selsanix.datacenter.model.Share;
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

import java.io.File;
import java.util.HashMap;

import timber.log.Timber;

public class LLShareDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PlatformActionListener {
    /**
     * Source of title, text, link and image for every share and never null-checked, so an unset
     * Share makes share throw, which is logged before the dialog dismisses.
     */
    private Share share;
    /**
     * Host activity captured in onStart; read by the QZone branch and by the handler's toasts.
     */
    private Context context;

    @Override
    public void onStart() {
        super.onStart();
        context = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_popupwindow, container);
        MyGridView shareGridView = (MyGridView) view.findViewById(R.id.shareGridView);
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
        // The grid items are ShareMode values, which onItemClick casts back before calling share.
        shareGridView.setAdapter(new LLShareAdapter(getActivity(), this));
        shareGridView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel:
                // dismiss commits a fragment transaction, which throws once state is saved, so it
                // only runs while the dialog is showing and the fragment is resumed.
                if (getDialog() != null && getDialog().isShowing() && isResumed())
                    dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter items must be Constants.ShareMode; any other item type throws ClassCastException
        // here, outside share's try block.
        share((Constants.ShareMode) parent.getAdapter().getItem(position));
    }

    /**
     * Any exception while building or starting the share is logged, and the dialog is dismissed
     * afterwards either way; only mode 8 leaves early, after opening the user or group picker.
     */
    public void share(Constants.ShareMode shareMode) {
        try {
            Platform platform = null;
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(4);
            sp.setTitle(share.getTitle());
            // An empty title is replaced by the fixed SHAREAPP label; the WechatMoments branch
            // later replaces the title with the content anyway.
            if (StringUtil.isEmpty(sp.getTitle())) {
                sp.setTitle("SHAREAPP");
            }
            sp.setText(share.getContent());
            sp.setUrl(share.getShare_url());
            // Exactly one of image path or image URL is set: without an image URL the share uses a
            // local icon file under CrashData.dataDir.
            if (StringUtil.isEmpty(share.getImagePath())) {
                sp.setImagePath((new File(CrashData.dataDir + "/selsanix_icon.png")).getPath());
            } else {
                sp.setImageUrl(share.getImagePath());
            }
            // Modes 4, 5 and 0 (Facebook, Twitter, SinaWeibo) append the link to the text, e.g.
            // content "Hi" and link L give "Hi L"; QQ and QZone carry the link as title URL
            // instead. A value with no case leaves platform null, so nothing is shared and the
            // dialog just closes.
            switch (shareMode.getValue()) {
                case 4:
                    sp.setText(share.getContent()+" "+share.getShare_url());
                    platform = ShareSDK.getPlatform(Facebook.NAME);
                    break;
                case 3:
                    sp.setTitleUrl(share.getShare_url());
                    platform = ShareSDK.getPlatform(QQ.NAME);
                    break;
                case 10:
                    platform = ShareSDK.getPlatform(Instagram.NAME);
                    break;
                case 5:
                    sp.setText(share.getContent()+" "+share.getShare_url());
                    platform = ShareSDK.getPlatform(Twitter.NAME);
                    break;
                case 1:
                    platform = ShareSDK.getPlatform(Wechat.NAME);
                    break;
                case 2:
                    sp.setTitle(share.getContent());
                    platform = ShareSDK.getPlatform(WechatMoments.NAME);
                    break;
                case 0:
                    platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                    sp.setText(share.getContent()+" "+share.getShare_url());
                    break;
                case 11:
                    sp.setTitleUrl(share.getShare_url());
                    sp.setSite(context.getString(R.string.app_name));
                    sp.setSiteUrl("http://www.share-site.example");
                    platform = ShareSDK.getPlatform(QZone.NAME);
                    break;
                case 8:
                    // Started from the activity, so the picker's result reaches the activity's
                    // onActivityResult with request code 1, not this fragment; dismiss here skips
                    // the showing and resumed guard.
                    Intent intent = new Intent(getActivity(), SelectUserOrGroupActivity.class);
                    getActivity().startActivityForResult(intent, 1);
                    dismiss();
                    return;
            }
            if (platform != null) {
                // 设置分享事件回调
                platform.setPlatformActionListener(this);
                // 执行图文分享
                platform.share(sp);
            }
        } catch (Exception e) {
            Timber.e(e, "ShareDialog");
        }
        // Reached after a started share, an unmatched mode or a caught exception, with the same
        // guard as the cancel button.
        if (getDialog() != null && getDialog().isShowing() && isResumed())
            dismiss();
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Callbacks only build and post a Message, so the toast work runs on the looper of the
        // thread that constructed this fragment, where the no-argument Handler was created; arg2
        // carries the action code for actionToString.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = i;
        msg.obj = platform;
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

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // The throwable itself is sent as obj, because the handler picks the error text from its
        // class's simple name.
        throwable.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = i;
        msg.obj = throwable;
        handler.sendMessage(msg);
    }

    /**
     * obj is read as a Platform for arg1 1 and 3, and as a Throwable for arg1 2. A wrong type
     * throws, and the exception is only logged. A success or an error shows a toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String text = actionToString(msg.arg2);
                switch (msg.arg1) {
                    case 1: {
                        String name = ((Platform) msg.obj).getName();
                        String st = name + " completed at " + text;
                        Toast.makeText(context, context.getString(R.string.share_success), Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 2: {
                        // Matching on the simple class name works for these exceptions from any
                        // package: e.g. QQClientNotExistException gives qq_client_inavailable, and
                        // anything unmatched gives share_failed. getString needs the fragment to
                        // be attached, otherwise it throws and is only logged.
                        String name = msg.obj.getClass().getSimpleName();
                        String errorText;
                        if ("WechatClientNotExistException".equals(name)
                                || "WechatTimelineNotSupportedException".equals(name)
                                || "WechatFavoriteNotSupportedException".equals(name)) {
                            errorText = getString(R.string.wechat_client_inavailable);
                        } else if ("GooglePlusClientNotExistException".equals(name)) {
                            errorText = getString(R.string.google_plus_client_inavailable);
                        } else if ("QQClientNotExistException".equals(name)) {
                            errorText = getString(R.string.qq_client_inavailable);
                        } else if ("YixinClientNotExistException".equals(name)
                                || "YixinTimelineNotSupportedException".equals(name)) {
                            errorText = getString(R.string.yixin_client_inavailable);
                        } else if ("KakaoTalkClientNotExistException".equals(name)) {
                            errorText = getString(R.string.kakaotalk_client_inavailable);
                        } else if ("KakaoStoryClientNotExistException".equals(name)) {
                            errorText = getString(R.string.kakaostory_client_inavailable);
                        } else if ("WhatsAppClientNotExistException".equals(name)) {
                            errorText = getString(R.string.whatsapp_client_inavailable);
                        } else {
                            errorText = getString(R.string.share_failed);
                        }
                        Toast.makeText(context, errorText, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 3: {
                        String name = ((Platform) msg.obj).getName();
                        String st = name + " canceled at " + text;
                        break;
                    }
                }
            } catch (Exception e) {
                Timber.e(e, "ShareDialog");
            }
        }
    };

    public String actionToString(int action) {
        // Maps the action code from the platform callbacks to a label, e.g. 9 gives ACTION_SHARE;
        // codes not listed, such as 3 or 4, give UNKNOWN.
        return action == 1 ? "ACTION_AUTHORIZING"
                : action == 2 ? "ACTION_GETTING_FRIEND_LIST"
                : action == 6 ? "ACTION_FOLLOWING_USER"
                : action == 5 ? "ACTION_SENDING_DIRECT_MESSAGE"
                : action == 9 ? "ACTION_SHARE"
                : action == 7 ? "ACTION_TIMELINE"
                : action == 8 ? "ACTION_USER_INFOR"
                : "UNKNOWN";
    }

    /**
     * Stores the reference that share reads later, so it must be set before any target is tapped.
     */
    public void setShare(Share share) {
        this.share = share;
    }
}
