/*
 * Holds one conversation's attributes with plain getters and setters: its type, peer, draft text,
 * user id and two integer flags.
 */
package cc.selsanix.datacenter.model;

public class ConversationAttrs extends BaseMode {
    private String conversation_type, peer, draft, user_id;
    /**
     * The flags are ints, not booleans, and read 0 until they are set.
     */
    private int is_block, is_top;

    public String getConversation_type() { return conversation_type; }

    public void setConversation_type(String conversation_type) { this.conversation_type = conversation_type; }

    public String getPeer() { return peer; }

    public void setPeer(String peer) { this.peer = peer; }

    public String getDraft() { return draft; }

    public void setDraft(String draft) { this.draft = draft; }

    public String getUser_id() { return user_id; }

    public void setUser_id(String user_id) { this.user_id = user_id; }

    public int getIs_block() { return is_block; }

    public void setIs_block(int is_block) { this.is_block = is_block; }

    public int getIs_top() { return is_top; }

    public void setIs_top(int is_top) { this.is_top = is_top; }
}
