package cc.selsanix.common;

/**
 * Shared constants: default sizes and the codes exchanged with the server and in IM messages.
 */
public class Constants {
    /** Default video size when the intent gives none. */
    public static final int DEFAULT_WIDTH = 480;
    public static final int DEFAULT_HEIGHT = 480;

    /** Share targets; the values are those the share adapters switch on. */
    public enum ShareMode {
        SinaWeibo(0), Wechat(1), WechatMoments(2), QQ(3), Facebook(4), Twitter(5), SelsaNix(8),
        Instagram(10), QQZone(11), MeiPai(12), Copy(13);

        private final int value;

        ShareMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** LeanTeachMessage types; numeric strings, in the order the renderer handles them. */
    public enum LeanTeachType {
        LLRequestTypeLearnRequest("0"), LLRequestTypeAcceptLearnRequest("1"), LLRequestTypeRejectLearnRequest("2"),
        LLRequestTypeTeachRequest("3"),
        LLRequestTypeAcceptTeachRequest("4"), LLRequestTypeRejectTeachRequest("5"),
        LLRequestTypeCourseDelivered("6"), LLRequestTypePaidSalary("7"), LLRequestTypeRefund("8");

        private final String value;

        LeanTeachType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** OrderTraining.pay_status. */
    public enum PayStatus {
        Unpaid("0"), Paid("1"), Delivered("2"), Settled("3"), Refund("4"), Refunded("5"), Appeal("6");

        private final String value;

        PayStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** OrderTraining.order_status. */
    public enum OrderStatus {
        Untreated("0"), Accept("1"), Cancel("2"), Refuse("3"), Timeout("4");

        private final String value;

        OrderStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The "operation" of an IM notification's extra JSON. */
    public enum NofifiOper {
        START_CLASS("start_class"), REFUND_SUCCEEDED("refund_succeeded"), CALL_END("call_end"),
        END_CLASS("end_class"), ADD_FRIEND("add_friend"), ORDER_TIMEOUT("order_timeout");

        private final String value;

        NofifiOper(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** UserBadge.badge_type. */
    public enum UserBadge {
        badge21(1), seed(2);

        private final int value;

        UserBadge(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The rows of the user operation menu. */
    public enum UserOper {
        Report(0), Blacklist(1), OnLine(2), ChangePrice(3);

        private final int value;

        UserOper(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
