package cn.smssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.relay.Relay;

/**
 * Stand-in for the SMSSDK class SMSSDK, which is not served: the supported countries (a short
 * list with dialing code and number rule) and the sending of a verification code, which the
 * backend replacement records (POST relay/sms/send) and checks where the app sends phone_code.
 */
public class SMSSDK {
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    /** Region id, dialing code, number rule. */
    private static final String[][] COUNTRIES = {
            {"CN", "86", "^1[3-9]\\d{9}$"}, {"HK", "852", "^[569]\\d{7}$"}, {"MO", "853", "^6\\d{7}$"},
            {"TW", "886", "^9\\d{8}$"}, {"JP", "81", "^[789]0\\d{8}$"}, {"KR", "82", "^1\\d{8,9}$"},
            {"SG", "65", "^[89]\\d{7}$"}, {"US", "1", "^\\d{10}$"}, {"CA", "1", "^\\d{10}$"},
            {"GB", "44", "^7\\d{9}$"}, {"FR", "33", "^[67]\\d{8}$"}, {"DE", "49", "^1\\d{9,10}$"},
            {"ES", "34", "^[67]\\d{8}$"}, {"IT", "39", "^3\\d{8,9}$"}, {"RU", "7", "^9\\d{9}$"},
            {"AU", "61", "^4\\d{8}$"}, {"IN", "91", "^[6-9]\\d{9}$"}, {"BR", "55", "^\\d{10,11}$"},
            {"MX", "52", "^\\d{10}$"}, {"TH", "66", "^[689]\\d{8}$"}};
    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<EventHandler>();

    public static void registerEventHandler(EventHandler handler) {
        HANDLERS.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    /** The countries by the first letter of their name: {name, dialing code, region id}. */
    public static HashMap<Character, ArrayList<String[]>> getGroupedCountryList() {
        TreeMap<Character, ArrayList<String[]>> groups = new TreeMap<Character, ArrayList<String[]>>();
        for (String[] c : COUNTRIES) {
            String name = new Locale("", c[0]).getDisplayCountry();
            Character letter = Character.toUpperCase(name.charAt(0));
            if (!groups.containsKey(letter)) {
                groups.put(letter, new ArrayList<String[]>());
            }
            groups.get(letter).add(new String[]{name, c[1], c[0]});
        }
        return new HashMap<Character, ArrayList<String[]>>(groups);
    }

    /** Answers EVENT_GET_SUPPORTED_COUNTRIES with a list of {"zone": code, "rule": regex}. */
    public static void getSupportedCountries() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (String[] c : COUNTRIES) {
            HashMap<String, Object> country = new HashMap<String, Object>();
            country.put("zone", c[1]);
            country.put("rule", c[2]);
            list.add(country);
        }
        deliver(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, list);
    }

    /** Asks the backend to make and record a code for this phone; answers EVENT_GET_VERIFICATION_CODE. */
    public static void getVerificationCode(final String zone, final String phone) {
        Relay.background(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE,
                            Relay.call("relay/sms/send", null, Relay.form("zone", zone, "phone", phone)));
                } catch (Exception e) {
                    deliver(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, e);
                }
            }
        });
    }

    private static void deliver(final int event, final int result, final Object data) {
        Relay.onMain(new Runnable() {
            @Override
            public void run() {
                for (EventHandler h : HANDLERS) {
                    h.afterEvent(event, result, data);
                }
            }
        });
    }
}
