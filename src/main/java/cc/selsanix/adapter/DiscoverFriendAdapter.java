package cc.selsanix.adapter;

/**
 * Follow states of the recommended-friend rows.
 */
public class DiscoverFriendAdapter {

    /** followship value of a row whose follow the user has just cancelled */
    public static final int IS_CANCEL_ATTENTIONING = -1;
}
