/*
 * Turns server JSON into Group, User, FollowUser and FollowShip models, calling each model's
 * post-parse setters right after Gson fills it. A follow relationship is built only when the
 * follow object has both a user id and a follow-user id, and a mutual follow with both ids also
 * set sets followship to 1. resolveGroup lets exceptions reach its caller, while the other three
 * catch them and return null.
 */
package cc.selsanix.utils;

import android.text.TextUtils;
import android.util.Log;

import cc.selsanix.datacenter.model.Follow;
import cc.selsanix.datacenter.model.FollowShip;
import cc.selsanix.datacenter.model.FollowUser;
import cc.selsanix.datacenter.model.Group;
import cc.selsanix.datacenter.model.User;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Gson业务处理类
 */
public class GsonUtil {
    public static Group resolveGroup(Gson gson, String json) {
        // With no try block, a Gson parse error propagates, and a null result from Gson, as for
        // empty input, makes the next line throw to the caller.
        Group group = gson.fromJson(json, Group.class);
        group.setGroupType();
        group.setGroupTagGroupId();
        return group;
    }

    public static User resolveUser(Gson gson, String json) {
        User user = null;
        try {
            user = gson.fromJson(json, User.class);
            // If parsing or either setter throws, the error is logged and null is returned, never
            // a half-prepared user.
            user.setStatistics();
            user.setUserTagUserId();
        } catch (Exception e) {
            Log.e("GsonUtil", "resolveUser", e);
        }
        return user;
    }

    public static FollowUser resolveFollowUser(Gson gson, String json) {
        FollowUser followUser = null;

        try {
            User user = gson.fromJson(json, User.class);
            user.setStatistics();
            user.setUserTagUserId();

            // Created only after the user parsed and its setters ran, so any earlier failure
            // returns null rather than a FollowUser without a user.
            followUser = new FollowUser();
            followUser.setUser(user);

            // Without a follow object carrying both ids, the FollowUser keeps its user but has no
            // FollowShip.
            if (user.getFollow() != null && !TextUtils.isEmpty(user.getFollow().getUser_id()) && !TextUtils.isEmpty(user.getFollow().getFollow_user_id())) {

                FollowShip followShip = new FollowShip();
                followShip.setUser_id(user.getFollow().getUser_id());
                followShip.setFollow_user_id(user.getFollow().getFollow_user_id());
                followShip.setIs_star(user.getFollow().getIs_star());

                if (user.getMutual_follow() != null && !TextUtils.isEmpty(user.getMutual_follow().getUser_id()) && !TextUtils.isEmpty(user.getMutual_follow().getFollow_user_id())) {
                    // Followship stays at its default unless mutual_follow also carries both ids,
                    // in which case it becomes 1.
                    followShip.setFollowship(1);
                }

                followUser.setFollowShip(followShip);

            }

        } catch (Exception e) {
            Log.e("GsonUtil", "resolveFollowUser", e);
        }
        return followUser;
    }

    public  static FollowShip resolveFollowShip(String json) {

        FollowShip followShip = null;
        try {
            Gson gson = new Gson();
            // Reads the raw JSON with org.json to pull out the follow and mutual_follow objects,
            // then re-serializes each one for a fresh Gson to map into Follow.
            JSONObject jo = new JSONObject(json);
            JSONObject follow = jo.optJSONObject("follow");
            if(follow!=null){
                Follow followObj =  gson.fromJson(follow.toString(),Follow.class);

                if (followObj != null && !TextUtils.isEmpty(followObj.getUser_id()) && !TextUtils.isEmpty(followObj.getFollow_user_id())) {

                    followShip = new FollowShip();
                    followShip.setUser_id(followObj.getUser_id());
                    followShip.setFollow_user_id(followObj.getFollow_user_id());
                    followShip.setIs_star(followObj.getIs_star());


                    // mutual_follow is examined only once a valid follow has produced a
                    // FollowShip.
                    JSONObject mutualFollow = jo.optJSONObject("mutual_follow");
                    if(mutualFollow!=null){
                        Follow mFollow =  gson.fromJson(mutualFollow.toString(),Follow.class);

                        if (mFollow != null && !TextUtils.isEmpty(mFollow.getUser_id()) && !TextUtils.isEmpty(mFollow.getFollow_user_id())) {
                          followShip.setFollowship(1);
                        }
                    }

                }
            } else {
                followShip = null;
            }
        } catch (Exception e) {
                  // Malformed JSON is printed and leaves followShip null for the caller.
                  e.printStackTrace();
        }
        return followShip;
    }
}
