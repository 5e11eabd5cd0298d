/*
 * Friend relation record: its own numeric id, the owner's and the friend's user ids as strings,
 * and the friend's User profile. The static constants and their static getters return key names,
 * not values from any instance.
 */
package cc.selsanix.datacenter.model;

public class Friend extends BaseMode {

    public static final String ID = "id";
    public static final String USERID = "user_id";
    /**
     * The key is "friend_id" while the field is named friendId.
     */
    public static final String FRIEND_USERID = "friend_id";

    private int id;
    private String userId;
    private String friendId;
    private User friendInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the constant "id", not this object's id field; use getId for the value.
     */
    public static String getID() {
        return ID;
    }

    public static String getUSERID() {
        return USERID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the key name "friend_id", not an instance's friend id.
     */
    public static String getFriendUserid() {
        return FRIEND_USERID;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public User getFriendInfo() {
        return friendInfo;
    }

    public void setFriendInfo(User friendInfo) {
        this.friendInfo = friendInfo;
    }

    @Override
    public String toString() {
        return "Friend{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", friendId='" + friendId + '\'' +
                ", friendInfo=" + friendInfo +
                '}';
    }
}
