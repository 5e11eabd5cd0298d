package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for the ShareSDK class ShareSDK, which is not served. Sharing and third-party sign-in
 * are outside services that are not rebuilt: the platforms are plain stand-ins (see Platform).
 */
public class ShareSDK {
    private static Context context;

    public static void initSDK(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        Platform[] all = {new Facebook(context), new QQ(context), new Instagram(context), new Twitter(context),
                new Wechat(context), new WechatMoments(context), new SinaWeibo(context), new QZone(context),
                new Email(context), new ShortMessage(context)};
        for (Platform p : all) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }
}
