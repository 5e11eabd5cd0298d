package cc.selsanix.net.callback;

import cc.selsanix.activity.ContactsActivity;
import cc.selsanix.net.handler.ScreenResponseHandler;

import org.json.JSONArray;

/**
 * The friend id list (a JSON array) goes to the contacts screen.
 */
public class ContactsCallback extends ScreenResponseHandler<ContactsActivity> {
    public ContactsCallback(ContactsActivity activity) {
        super(activity);
    }

    @Override
    protected void onResult(String body) throws Exception {
        activity.syncFriends(new JSONArray(body));
    }
}
