/*
 * Builds every backend URL as a constant string from one base address, read from the classpath
 * when the class is initialized. loadBaseUrl runs first. Each prefix (api/, v1/, web/) is appended
 * to the base, and each endpoint to a prefix, so a whole group moves when its prefix changes.
 * Several names are aliases that hold the very same string as another constant. Nothing here sends
 * a request: callers pick the constant and add ids or query parameters themselves.
 */
package cc.selsanix.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The URLs of the app's own backend: the contract with it. Every URL is built from BASE_URL, the
 * base_url setting of the classpath resource /server.properties (it ends with "/").
 * <ul>
 * <li>BASE_URL + "api/": the Retrofit services (API_BASE_URL) and the compat calls; answers are the
 * envelope {code, message, data, extra}, lists {resp_data, next_page}.</li>
 * <li>BASE_URL + "v1/": the legacy loopj calls; answers are the raw bodies their callers parse.</li>
 * <li>BASE_URL + "web/": pages shown in WebActivity; BASE_URL + "uploads/": uploaded files.</li>
 * </ul>
 * Constants that callers concatenate with an id end with "/"; the others take "/" + id.
 */
public class HttpConstants {
    /**
     * Must stay the first field. Static fields are initialized in textual order, so a constant
     * declared above it would read BASE_URL while it is still null and would hold the text "null"
     * followed by its path.
     */
    public static final String BASE_URL = loadBaseUrl();
    public static final String API_BASE_URL = BASE_URL + "api/";
    /**
     * V1 and WEB are private; outside code reaches the v1 and web addresses only through the
     * constants built on them.
     */
    private static final String V1 = BASE_URL + "v1/";
    private static final String WEB = BASE_URL + "web/";

    // account and settings
    public static final String PHONE_REGISTER_URL = API_BASE_URL + "register/phone";
    public static final String EMAIL_REGISTER_URL = API_BASE_URL + "register/email";
    /**
     * Unlike the other two registration URLs, this one sits under v1/, so by the contract above
     * its answer is a raw body, not the envelope.
     */
    public static final String OTHER_ACCOUNT_REGISTER_URL = V1 + "register/third_party";
    public static final String SEND_EMAIL_URL = API_BASE_URL + "email/send_verify";
    public static final String MODIFY_PASSWORD_URL = API_BASE_URL + "password/modify";
    public static final String RESET_PASSWORD_PHONE_URL = API_BASE_URL + "password/telephone";
    public static final String MODIFY_ACCOUNT_URL = API_BASE_URL + "setting/modify_account";

    // users
    public static final String USER_INFO = API_BASE_URL + "user/info/";
    public static final String PUBLIC_USER_INFO = API_BASE_URL + "visitor/user/";
    public static final String USER_ALBUM = API_BASE_URL + "user/album";
    public static final String DEFAULT_USER_LIST = API_BASE_URL + "user/default_list";
    /**
     * Search is a v1 call while the default user list above is an api call, so their answers have
     * different shapes.
     */
    public static final String SEARCH_USER = V1 + "user/search";
    public static final String ORDER_STATUS = API_BASE_URL + "user/order_status";
    public static final String FOLLOW_SHIP_URL = V1 + "user/follow/check/";
    public static final String STAR_FOLLOW_URL = V1 + "user/follow/star";
    public static final String RECOMMEND_ATTENTION_URL = V1 + "recommend_follow";
    public static final String DISCOVER_FRIEND_URL = V1 + "discover_friend";
    public static final String APPLY_FRIEND_URL = V1 + "friend/apply";
    public static final String BLACK_LIST = API_BASE_URL + "blacklist";
    /**
     * BLACKLIST_URL is the same string as BLACK_LIST, so changing BLACK_LIST changes both.
     */
    public static final String BLACKLIST_URL = BLACK_LIST;
    public static final String GROUPS = API_BASE_URL + "groups";
    public static final String GROUP_MEMBERS_URL = API_BASE_URL + "group/members";
    public static final String QUIT_GROUP_URL = API_BASE_URL + "group/quit";
    public static final String TAGS = V1 + "tags";

    // reports: LABELS/REPORT_REASONS_URL take type 1 topic, 2 user, 3 evaluation reasons
    public static final String LABELS = API_BASE_URL + "report_reason";
    public static final String REPORT_REASONS_URL = LABELS;
    public static final String REPORT = API_BASE_URL + "reports";
    public static final String REPORT_URL = REPORT;

    // topics
    public static final String HOME_URL = API_BASE_URL + "home";
    public static final String LANGUAGE_URL = API_BASE_URL + "languages";
    public static final String TOPIC_LIST_URL = V1 + "topic";
    public static final String MY_TOPICS = API_BASE_URL + "topic/mine";
    public static final String USER_TOPICS = API_BASE_URL + "topic/user";
    public static final String PUBLIC_USER_TOPICS = API_BASE_URL + "visitor/topic/user";
    public static final String DELETE_TOPIC_URL = API_BASE_URL + "topic/set_status";
    /**
     * The trailing "/" means the topic id is appended directly after set_recommend.
     */
    public static final String RECOMMEND_TOPIC_URL = API_BASE_URL + "topic/set_recommend/";
    public static final String TOPIC_BANNER_URL = V1 + "topic/banner";
    public static final String TOPIC_CHANNEL_URL = API_BASE_URL + "topic_channel/list";
    public static final String TOPIC_POLY_HOME_URL = API_BASE_URL + "topic_poly";
    public static final String STATISTICS_URL = API_BASE_URL + "statistics";
    public static final String TOPIC_STATISTICS_URL = API_BASE_URL + "statistics/topic";
    /**
     * Built on BASE_URL itself, not under api/, v1/ or web/.
     */
    public static final String UPLOAD_URL = BASE_URL + "upload";

    // matching, order chats, evaluations
    public static final String MATCH_URL = V1 + "match";
    public static final String MATCH_VISITOR_URL = V1 + "match/visitor";
    public static final String ORDER_RECORD_URL = API_BASE_URL + "chat/order_list";
    public static final String OTHER_ORDER_RECORD_URL = API_BASE_URL + "chat/order_list_other";
    public static final String EVALUATIONS = API_BASE_URL + "evaluate";
    public static final String ORDER_EVALUATE_URL = API_BASE_URL + "evaluate/order";

    // money
    public static final String PRESENT_TO_URL = V1 + "reward_money/give";
    public static final String OPEN_PRESENT_URL = V1 + "reward_money/receive";
    public static final String FENQILE_PAY_URL = API_BASE_URL + "fqlpay/payment";
    public static final String PAYPAL_PAY_URL = API_BASE_URL + "paypal/payment";
    public static final String RECHARGE_ORDER_URL = API_BASE_URL + "order_recharge/create";
    public static final String RECHARGE_STATE_URL = API_BASE_URL + "order_recharge/is_paid";

    // heartbeat
    public static final String UDP_SERVER_URL = API_BASE_URL + "server/udp";

    // web pages (+ "/" + id where a page shows one item)
    public static final String USER_PROFILE_URL = WEB + "user";
    /**
     * These four names all hold the web user page; a page for one user adds "/" + id.
     */
    public static final String USER_HOME_URL = USER_PROFILE_URL;
    public static final String USER_PAGE_URL = USER_PROFILE_URL;
    public static final String USER_HOME_PAGE = USER_PROFILE_URL;
    public static final String USER_SHARE_URL = USER_PROFILE_URL;
    public static final String USER_LEVEL = WEB + "user_level";
    public static final String COURSE_URL = WEB + "courses";
    public static final String USER_COURSE_URL = COURSE_URL;
    public static final String COURSE_MANAGE_URL = WEB + "course_manage";
    public static final String COURSE_SHARE_URL = WEB + "course";
    public static final String TOPIC_SHARE_URL = WEB + "topic";
    public static final String SHARE_TOPIC_URL = TOPIC_SHARE_URL;
    public static final String TOPIC_LABEL_SHARE_URL = WEB + "topic_poly";
    public static final String WALLET_URL = WEB + "wallet";
    public static final String RECHARGE_URL = WEB + "recharge";
    public static final String WITHDRAW_CASH_URL = WEB + "withdraw";
    public static final String RECHARGE_HISTORY_URL = WEB + "recharge_history";
    public static final String WITHDRAW_CASH_HISTORY_URL = WEB + "withdraw_history";
    public static final String PAY_RESULT_URL = WEB + "pay_result";
    public static final String FEEDBACK_URL = WEB + "feedback";
    public static final String AUTH_IDENTITY_1_URL = WEB + "auth/identity_1";
    public static final String AUTH_IDENTITY_2_URL = WEB + "auth/identity_2";
    public static final String AUTH_STATUS_5_URL = WEB + "auth/status_5";
    public static final String COMPANY_AUTH_URL = WEB + "auth/company";
    public static final String SINGLE_AUTH_URL = WEB + "auth/single";
    public static final String AUTH_EDIT_URL = WEB + "auth/edit";
    public static final String AUTH_INFO_URL = WEB + "auth/info";
    public static final String AUTH_FORM_URL = WEB + "auth/form";
    public static final String AUTH_REVIEW_URL = WEB + "auth/review";

    /**
     * Reads base_url from /server.properties and returns it trimmed and ending with "/". Any
     * failure throws, and because this runs in a static initializer the JVM wraps the exception in
     * ExceptionInInitializerError; later uses of the class then fail with NoClassDefFoundError.
     */
    private static String loadBaseUrl() {
        // The leading "/" makes the resource name absolute, so it is looked up from the classpath
        // root rather than from this class's package.
        InputStream in = HttpConstants.class.getResourceAsStream("/server.properties");
        if (in == null) {
            throw new IllegalStateException("the resource /server.properties is missing");
        }
        Properties properties = new Properties();
        try {
            // Properties.load reads the stream as ISO-8859-1 key=value lines; a read error is
            // rethrown with its cause kept.
            properties.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /server.properties", e);
        }
        // The empty default plus trim treats a missing key, an empty value and a blank value
        // alike, and all three fail below.
        String url = properties.getProperty("base_url", "").trim();
        if (url.isEmpty()) {
            throw new IllegalStateException("/server.properties has no base_url");
        }
        // Adds the slash only when it is absent: a base_url of srv becomes srv/ and API_BASE_URL
        // then becomes srv/api/, while srv/ stays as is, so no double slash appears.
        return url.endsWith("/") ? url : url + "/";
    }
}
