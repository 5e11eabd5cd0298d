/*
 * Holds only string key constants naming the id, user, peer, conversation type, uuid and listen
 * status fields of a stored record.
 */
package cc.selsanix.datacenter.model;

public class SoundMessageListenStatus {
    public final static String _ID = "_id";
    public final static String USER_ID = "user_id";
    public final static String PEER = "peer";
    public final static String CONVERSATION_TYPE = "conversation_type";
    public final static String UUID = "uuid";
    public final static String LISTEN_STATUS = "listen_status";

}
