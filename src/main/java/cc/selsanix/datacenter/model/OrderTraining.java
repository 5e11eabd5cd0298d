/*
 * Holds one training order as plain strings: the order number, student, teacher and originator
 * ids, amount, language id, status flags and timestamps. The public string constants each hold the
 * name of one field in the same snake_case spelling, one constant per field. Equality and hashing
 * both use only order_sn, so two objects with the same order number count as the same order
 * whatever their other fields hold.
 */
package cc.selsanix.datacenter.model;

public class OrderTraining extends BaseMode {
    private String order_sn;
    private String student_user_id;
    private String teacher_user_id;
    private String amount;
    private String order_status;
    private String pay_status;
    private String created_at;
    private String training_time;
    private String language_id;
    /**
     * Defaults to the text "0" rather than null, so a freshly built order reports this flag as "0"
     * until the setter changes it.
     */
    private String finish_status = "0";
    private String originator_user_id;
    /**
     * Has the same "0" default as finish_status.
     */
    private String is_comment = "0";
    private String updated_at;

    /**
     * Each constant holds the exact field name of its counterpart; for instance, UPDATE_AT is
     * "updated_at" and CREATE_AT is "created_at", even though those two constant names shorten the
     * spelling.
     */
    public static final String UPDATE_AT = "updated_at";
    public static final String ORDER_SN = "order_sn";

    public static final String STUDENT_USER_ID = "student_user_id";
    public static final String IS_COMMENT = "is_comment";
    public static final String TEACHER_USER_ID = "teacher_user_id";
    public static final String LANGUAGE_ID = "language_id";
    public static final String ORDER_STATUS = "order_status";
    public static final String PAY_STATUS = "pay_status";
    public static final String FINISH_STATUS = "finish_status";
    public static final String AMOUNT = "amount";
    public static final String ORIGINATOR_USER_ID = "originator_user_id";
    public static final String CREATE_AT = "created_at";
    public static final String TRAINING_TIME = "training_time";


    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getStudent_user_id() {
        return student_user_id;
    }

    public void setStudent_user_id(String student_user_id) {
        this.student_user_id = student_user_id;
    }

    public String getTeacher_user_id() {
        return teacher_user_id;
    }

    public void setTeacher_user_id(String teacher_user_id) {
        this.teacher_user_id = teacher_user_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getTraining_time() {
        return training_time;
    }

    public void setTraining_time(String training_time) {
        this.training_time = training_time;
    }

    public String getLanguage_id() {
        return language_id;
    }

    public void setLanguage_id(String language_id) {
        this.language_id = language_id;
    }

    public String getFinish_status() {
        return finish_status;
    }

    /**
     * Accepts any string; nothing here limits the value to "0" or to any other set of values.
     */
    public void setFinish_status(String finish_status) {
        this.finish_status = finish_status;
    }

    public String getOriginator_user_id() {
        return originator_user_id;
    }

    public void setOriginator_user_id(String originator_user_id) {
        this.originator_user_id = originator_user_id;
    }

    public String getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(String is_comment) {
        this.is_comment = is_comment;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }


    /**
     * Compares only order_sn: an order "A1" with status "1" equals another "A1" with status "0".
     * Any argument that is not an OrderTraining, including null, gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof OrderTraining))
            return false;
        else {
            OrderTraining p = (OrderTraining) o;
            if (p.getOrder_sn().equals(this.getOrder_sn()))
                return true;
            return false;
        }
    }

    /**
     * Stays consistent with equals by hashing order_sn alone, and a null order_sn hashes to 0.
     * Equal orders therefore share a hash, so a HashSet keeps only one object per order number.
     */
    @Override
    public int hashCode() {
        return order_sn == null ? 0 : order_sn.hashCode();
    }

    /**
     * Lists all thirteen fields in declaration order and adds nothing from the base class.
     */
    @Override
    public String toString() {
        return "OrderTraining{" +
                "order_sn='" + order_sn + '\'' +
                ", student_user_id='" + student_user_id + '\'' +
                ", teacher_user_id='" + teacher_user_id + '\'' +
                ", amount='" + amount + '\'' +
                ", order_status='" + order_status + '\'' +
                ", pay_status='" + pay_status + '\'' +
                ", created_at='" + created_at + '\'' +
                ", training_time='" + training_time + '\'' +
                ", language_id='" + language_id + '\'' +
                ", finish_status='" + finish_status + '\'' +
                ", originator_user_id='" + originator_user_id + '\'' +
                ", is_comment='" + is_comment + '\'' +
                ", updated_at='" + updated_at + '\'' +
                '}';
    }
}
