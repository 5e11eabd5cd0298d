package cc.selsanix.common;

/**
 * The backend URLs of the legacy loopj calls (the older practice, sparring and broadcast screens).
 * They live under HttpConstants.BASE_URL + "v1/" and answer the raw bodies their handlers parse.
 * PRICE_URL, LEVEL_URL, TEACHER_LEVEL_URL and FRIEND_REQUEST_URL take "/" + an id.
 */
public class ApiUrls {
    /**
     * The OAuth client credentials of the password grant. Their real values are not in the app;
     * the backend accepts any.
     */
    public static final String CLIENT_ID = "";
    public static final String CLIENT_SECRET = "";

    private static final String V1 = HttpConstants.BASE_URL + "v1/";

    // account
    public static final String TOKEN = V1 + "oauth/access_token";
    public static final String REGISTER = V1 + "register";
    public static final String USER_SEARCH = V1 + "user/search_email";
    public static final String FRIEND_REQUEST_URL = V1 + "friend_request";
    public static final String friendListUrl = V1 + "friends";

    // reports
    public static final String REPORT = V1 + "reports";
    public static final String REPORT_REASONS = V1 + "report_reason";

    // wallet
    public static final String WALLET_INFO = V1 + "wallet";
    public static final String rechargeUrl = V1 + "alipay/recharge";

    // practice and sparring
    public static final String ORDER_TRAINING = V1 + "order_training";
    public static final String TRAINING_ORDERS_URL = ORDER_TRAINING;
    public static final String RECORDS_URL = ORDER_TRAINING;
    public static final String MATCHING_URL = V1 + "matching";
    public static final String CANCEL_MATCHING_URL = V1 + "matching/cancel";
    public static final String LEVEL_URL = V1 + "level";
    public static final String TEACHER_LEVEL_URL = V1 + "teacher_level";
    public static final String PRICE_URL = V1 + "price";
    public static final String USER_LANGUAGES_URL = V1 + "user_languages";
    public static final String teachLangsUrl = USER_LANGUAGES_URL;

    // recommendations, broadcasts, evaluations
    public static final String recommendUrl = V1 + "recommend";
    public static final String RECOMMEND_URL = recommendUrl;
    public static final String broadcastUrl = V1 + "broadcast";
    public static final String EVALUATE_LIST_URL = V1 + "evaluate_list";
}
