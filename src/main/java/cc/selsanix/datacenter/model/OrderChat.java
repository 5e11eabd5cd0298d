/*
 * Mutable model of a paid chat order: the ids of the topic, inviter, buyer and seller, status
 * flags, reasons, timestamps, amount, chat time and the Topic itself. Through JsonParcel it is
 * parceled as Gson JSON, so the nested Topic travels in the same string and CREATOR rebuilds the
 * whole tree.
 */
package cc.selsanix.datacenter.model;

/**
 * A paid chat order about a topic.
 */
public class OrderChat extends JsonParcel {
    /**
     * User ids here are ints, while several other models keep user ids as strings. The status and
     * comment fields are plain ints, and their setters accept any value.
     */
    private int id, topic_id, inviter_user_id, buyer_user_id, seller_user_id, finish_status,
            order_status, pay_status, is_appeal, is_voucher, buyer_comment, seller_comment;
    /**
     * All times are kept as strings, unparsed, so comparing or formatting them is left to the
     * caller.
     */
    private String order_sn, currency, main_reason, other_reason, start_time, accept_time,
            end_time, refund_time, created_at, updated_at;
    /**
     * chat_time and amount are doubles. amount has no currency of its own and is read together
     * with currency.
     */
    private double chat_time, amount;
    /**
     * Gson serializes this nested Topic along with the order, so Topic must be a type Gson can
     * write and read back.
     */
    private Topic topic;

    /**
     * As a static field, CREATOR is skipped by Gson. createFromParcel parses the JSON string into
     * a new OrderChat, which is a copy, not the instance that was written.
     */
    public static final Creator<OrderChat> CREATOR = creator(OrderChat.class);

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getTopic_id() { return topic_id; }

    public void setTopic_id(int topic_id) { this.topic_id = topic_id; }

    public int getInviter_user_id() { return inviter_user_id; }

    public void setInviter_user_id(int inviter_user_id) { this.inviter_user_id = inviter_user_id; }

    public int getBuyer_user_id() { return buyer_user_id; }

    public void setBuyer_user_id(int buyer_user_id) { this.buyer_user_id = buyer_user_id; }

    public int getSeller_user_id() { return seller_user_id; }

    public void setSeller_user_id(int seller_user_id) { this.seller_user_id = seller_user_id; }

    public int getFinish_status() { return finish_status; }

    public void setFinish_status(int finish_status) { this.finish_status = finish_status; }

    public int getOrder_status() { return order_status; }

    public void setOrder_status(int order_status) { this.order_status = order_status; }

    public int getPay_status() { return pay_status; }

    public void setPay_status(int pay_status) { this.pay_status = pay_status; }

    public int getIs_appeal() { return is_appeal; }

    public void setIs_appeal(int is_appeal) { this.is_appeal = is_appeal; }

    public int getIs_voucher() { return is_voucher; }

    public void setIs_voucher(int is_voucher) { this.is_voucher = is_voucher; }

    public int getBuyer_comment() { return buyer_comment; }

    public void setBuyer_comment(int buyer_comment) { this.buyer_comment = buyer_comment; }

    public int getSeller_comment() { return seller_comment; }

    public void setSeller_comment(int seller_comment) { this.seller_comment = seller_comment; }

    public String getOrder_sn() { return order_sn; }

    public void setOrder_sn(String order_sn) { this.order_sn = order_sn; }

    public String getCurrency() { return currency; }

    public void setCurrency(String currency) { this.currency = currency; }

    public String getMain_reason() { return main_reason; }

    public void setMain_reason(String main_reason) { this.main_reason = main_reason; }

    public String getOther_reason() { return other_reason; }

    public void setOther_reason(String other_reason) { this.other_reason = other_reason; }

    public String getStart_time() { return start_time; }

    public void setStart_time(String start_time) { this.start_time = start_time; }

    public String getAccept_time() { return accept_time; }

    public void setAccept_time(String accept_time) { this.accept_time = accept_time; }

    public String getEnd_time() { return end_time; }

    public void setEnd_time(String end_time) { this.end_time = end_time; }

    public String getRefund_time() { return refund_time; }

    public void setRefund_time(String refund_time) { this.refund_time = refund_time; }

    public String getCreated_at() { return created_at; }

    public void setCreated_at(String created_at) { this.created_at = created_at; }

    public String getUpdated_at() { return updated_at; }

    public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }

    public double getChat_time() { return chat_time; }

    public void setChat_time(double chat_time) { this.chat_time = chat_time; }

    public double getAmount() { return amount; }

    public void setAmount(double amount) { this.amount = amount; }

    public Topic getTopic() { return topic; }

    public void setTopic(Topic topic) { this.topic = topic; }
}
