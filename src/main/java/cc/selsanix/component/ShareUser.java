/*
 * Share-sheet dialog with a grid of share targets and a grid of user operations. Tapping a target
 * sends the Share given to setShare() as a web page through the ShareSDK platform for that target.
 * Each platform call reports back through onComplete(), onError() or onCancel(), which pack the
 * outcome into a Message (arg1 is 1, 2 or 3, arg2 is the action, obj is the platform or the error)
 * and send it to handler, which shows it as a toast. The dialog dismisses itself after any grid
 * tap without waiting for the outcome.
 */
package cc.selsanix.component;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cc.selsanix.R;
import cc.selsanix.adapter.ShareAdpter;
import cc.selsanix.adapter.UserOperAdpter;
import cc.selsanix.app.AppState;
import cc.selsanix.common.Constants;
import cc.selsanix.datacenter.model.Share;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.util.HashMap;

public class ShareUser extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PlatformActionListener {

    /**
     * Supplied by setShare() and read on every share tap, so it must be set before a tap;
     * otherwise the tap ends in the catch block and nothing is shared.
     */
    private Share share;
    /**
     * Set in onStart() and read by handler for strings and toasts.
     */
    Context context;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel:
                // Only the cancel text closes the dialog here; grid taps close it in
                // onItemClick().
                if (getDialog() != null && getDialog().isShowing() && isResumed())
                    dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置样式
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_user, container);
        MyGridView shareGirdView = ((MyGridView) view.findViewById(R.id.shareGridView));
        // Share-target grid, whose items are ShareMode values read in onItemClick().
        shareGirdView.setAdapter(new ShareAdpter(getActivity(), null));
        shareGirdView.setOnItemClickListener(this);
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
        MyGridView girdUserOperView = ((MyGridView) view.findViewById(R.id.operGridView));
        // Both grids get an adapter here, so onItemClick receives their clicks.
        girdUserOperView.setAdapter(new UserOperAdpter(getActivity()));
        girdUserOperView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        context = getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Both grids use this listener, so the adapter type tells them apart.
            if (parent.getAdapter() instanceof ShareAdpter) {
                ShareAdpter adpter = (ShareAdpter) parent.getAdapter();
                Constants.ShareMode shareMode = adpter.getItem(position);
                // A web-page share with title, content and URL is the base that every mode starts
                // from.
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(share.getTitle());
                sp.setText(share.getContent());
                sp.setUrl(share.getShare_url());
                // Every share carries the image file selsanix_icon.jpg under AppState.fileDir.
                sp.setImagePath(new File(AppState.fileDir + "/selsanix_icon.jpg").getPath());
                Platform plat = null;
                // Modes 0, 4, 5, 6 and 7 also put the URL into the text, mode 2 uses the content
                // as the title, mode 3 adds a title URL, and mode 1 keeps the base values. A value
                // outside 0 to 7 leaves plat null, so nothing is shared.
                switch (shareMode.getValue()) {
                    case 0:
                        plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                        sp.setText(share.getContent() + " " + share.getShare_url());
                        break;
                    case 1:
                        plat = ShareSDK.getPlatform(Wechat.NAME);
                        break;
                    case 2:
                        sp.setTitle(share.getContent());
                        plat = ShareSDK.getPlatform(WechatMoments.NAME);
                        break;
                    case 3:
                        sp.setTitleUrl(share.getShare_url());
                        plat = ShareSDK.getPlatform(QQ.NAME);
                        break;
                    case 4:
                        sp.setText(share.getContent() + " " + share.getShare_url());
                        plat = ShareSDK.getPlatform(Facebook.NAME);
                        break;
                    case 5:
                        sp.setText(share.getContent() + " " + share.getShare_url());
                        plat = ShareSDK.getPlatform(Twitter.NAME);
                        break;
                    case 6:
                        sp.setText(share.getContent() + " " + share.getShare_url());
                        plat = ShareSDK.getPlatform(Email.NAME);
                        break;
                    case 7:
                        sp.setText(share.getContent() + " " + share.getShare_url());
                        plat = ShareSDK.getPlatform(ShortMessage.NAME);
                        break;
                }
                if (plat != null) {
                    // The outcome arrives through onComplete(), onError() or onCancel() below.
                    plat.setPlatformActionListener(this);
                    plat.share(sp);
                }
            } else if (parent.getAdapter() instanceof UserOperAdpter) {

            }
        } catch (Exception e) {
            Log.e("ShareDialog", "onItemClick", e);
        }
        // Runs after a success, a failure or an unknown mode alike.
        if (getDialog() != null && getDialog().isShowing() && isResumed())
            dismiss();
    }

    public void setShare(Share share) {
        this.share = share;
    }


    /**
     * Turns a Platform action code into its constant name for the toast text, or into UNKNOWN for
     * any other code.
     */
    public String actionToString(int action) {
        switch (action) {
            case Platform.ACTION_AUTHORIZING:
                return "ACTION_AUTHORIZING";
            case Platform.ACTION_GETTING_FRIEND_LIST:
                return "ACTION_GETTING_FRIEND_LIST";
            case Platform.ACTION_FOLLOWING_USER:
                return "ACTION_FOLLOWING_USER";
            case Platform.ACTION_SENDING_DIRECT_MESSAGE:
                return "ACTION_SENDING_DIRECT_MESSAGE";
            case Platform.ACTION_TIMELINE:
                return "ACTION_TIMELINE";
            case Platform.ACTION_USER_INFOR:
                return "ACTION_USER_INFOR";
            case Platform.ACTION_SHARE:
                return "ACTION_SHARE";
            default: {
                return "UNKNOWN";
            }
        }
    }

    // 执行分享回调
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                String text = actionToString(msg.arg2);
                switch (msg.arg1) {
                    case 1: { // 成功
                        // For example, a finished share gives the platform name followed by "
                        // completed at ACTION_SHARE".
                        text = (((Platform) msg.obj).getName()) + " completed at " + text;
                    }
                    break;
                    case 2: { // 失败
                        // msg.obj is the Throwable from onError(). Its simple class name selects a
                        // message saying the matching client app is unavailable; any other class
                        // gets the generic share-failed string.
                        if ("WechatClientNotExistException".equals(msg.obj.getClass()
                                .getSimpleName())
                                || "WechatTimelineNotSupportedException".equals(msg.obj.getClass()
                                .getSimpleName())
                                || "WechatFavoriteNotSupportedException".equals(msg.obj.getClass()
                                .getSimpleName())) {
                            text = context.getString(R.string.wechat_client_inavailable);
                        } else if ("GooglePlusClientNotExistException".equals(msg.obj.getClass()
                                .getSimpleName())) {
                            text = context.getString(R.string.google_plus_client_inavailable);
                        } else if ("QQClientNotExistException".equals(msg.obj.getClass()
                                .getSimpleName())) {
                            text = context.getString(R.string.qq_client_inavailable);
                        } else if ("YixinClientNotExistException".equals(msg.obj.getClass()
                                .getSimpleName())
                                || "YixinTimelineNotSupportedException".equals(msg.obj.getClass()
                                .getSimpleName())) {
                            text = context.getString(R.string.yixin_client_inavailable);
                        } else if ("KakaoTalkClientNotExistException".equals(msg.obj.getClass()
                                .getSimpleName())) {
                            text = context.getString(R.string.kakaotalk_client_inavailable);
                        } else if ("KakaoStoryClientNotExistException".equals(msg.obj.getClass()
                                .getSimpleName())) {
                            text = context.getString(R.string.kakaostory_client_inavailable);
                        } else if ("WhatsAppClientNotExistException".equals(msg.obj.getClass()
                                .getSimpleName())) {
                            text = context.getString(R.string.whatsapp_client_inavailable);
                        } else {
                            text = context.getString(R.string.share_failed);
                        }
                    }
                    break;
                    case 3: { // 取消
                        text = (((Platform) msg.obj).getName()) + " canceled at " + text;
                    }
                    break;
                }
                // Shown for all three outcomes; an exception here, such as one caused by context
                // still being null, is logged instead.
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e("ShareDialog", "handleMessage", e);
            }
        }

    };

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
        // Posting through handler moves the toast onto the looper that handler was created on, the
        // thread that built this fragment.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // The Throwable itself goes into obj so that handleMessage() can choose a message from its
        // class.
        throwable.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = throwable;
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Cancel carries the platform so the toast can name it, as on success.
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = i;
        msg.obj = platform;
        handler.sendMessage(msg);
    }
}
