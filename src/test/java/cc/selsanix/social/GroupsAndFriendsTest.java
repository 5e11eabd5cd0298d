/*
 * Drives the group and contacts screens against the backend: each test first makes users and data
 * through API calls, signs one user in with start, then steers the screens with run, front, await
 * and row and checks the extras of the intents they fire. The group test goes from the group list
 * into a chat. It then goes from the user search's hot groups to the member list and a member's
 * web profile, and ends with a name search. The friend test makes two users friends, then shows
 * the e-mail search dialog by hand over the contacts screen.
 */
package cc.selsanix.social;

import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.activity.ContactsActivity;
import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.GroupActivity;
import cc.selsanix.activity.GroupInfoActivity;
import cc.selsanix.activity.ShowAllGroupMemberActivity;
import cc.selsanix.activity.UserSearchActivity;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.component.UserSearchDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My groups, a group's members, contacts (my friends, their user search), and the e-mail search dialog of the user search. */
public class GroupsAndFriendsTest extends SocialBase {
    @Test
    public void myGroupsAndTheMembersOfAHotGroup() throws Exception {
        // The suffixed name lets the closing name search and row pick this Bob and not another
        // account called Bob.
        String bobName = SearchAndDiscoverTest.unique("Bob");
        JsonObject bob = account(newPhone(), bobName);
        // The phone is kept so that start signs in the same Ann account that the group was created
        // with as a member.
        String phone = newPhone();
        JsonObject ann = account(phone, "Ann");
        String chess = SearchAndDiscoverTest.unique("Chess");
        // Bob creates the group with Ann as its member; the id under data is what the group chat
        // must carry as its peer.
        String group = api("POST", "api/groups", tok(bob), "group_name", chess, "member_ids", id(ann))
                .getAsJsonObject("data").get("id").getAsString();
        start(phone, "Ann");

        run("start GroupActivity");
        front(GroupActivity.class);
        await("group_list", chess);
        row("group_list", chess);
        ConversationActivity chat = front(ConversationActivity.class);
        // A group row opens a chat of type "Group" whose peer is the group id, not a user id.
        assertEquals("Group", chat.getIntent().getStringExtra("conversation_type"));
        assertEquals(group, chat.getIntent().getStringExtra("peer"));
        run("back", "back");

        // contacts: the user search of the old contacts screen lists hot groups; a group's members
        run("start ContactsActivity");
        front(ContactsActivity.class);
        run("menu action_next");
        front(UserSearchActivity.class);
        // The hot groups load after the screen opens, so the test waits for the group's name
        // before clicking its row.
        await("hot_groups", chess);
        row("hot_groups", chess);
        front(GroupInfoActivity.class);
        run("click members");
        front(ShowAllGroupMemberActivity.class);
        // Waiting for Bob is enough to know the list has loaded, so Ann, the added member, is
        // checked at once.
        await("all_group_member", "Bob");
        assertTrue(shows(device.view("all_group_member"), "Ann"));
        row("all_group_member", "Bob");
        // A member row opens that member's web profile, whose url ends with the member's user id.
        assertTrue(front(WebActivity.class).getIntent().getStringExtra("url").endsWith("/" + id(bob)));
        // The three backs close the web page, the member list and the group info, returning to the
        // user search.
        run("back", "back", "back");

        // search users by name; a row opens the chat with the user
        front(UserSearchActivity.class);
        run("type search_et_input " + bobName);
        ((EditText) device.view("search_et_input")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await("user_List", bobName);
        row("user_List", bobName);
        assertEquals(id(bob), front(ConversationActivity.class).getIntent().getStringExtra("peer"));
    }

    @Test
    public void theUserSearchTakesANameWithAnAmpersand() throws Exception {
        // The Tom account shares the start of this name. The list leaving it out shows that the
        // whole name, ampersand included, was searched and not just a prefix of it.
        String duo = SearchAndDiscoverTest.unique("Tom & Jerry");
        String tom = SearchAndDiscoverTest.unique("Tom");
        account(newPhone(), duo);
        account(newPhone(), tom);
        start("Ann");
        run("start ContactsActivity", "menu action_next");
        front(UserSearchActivity.class);
        run("type search_et_input " + duo);
        ((EditText) device.view("search_et_input")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await("user_List", duo);
        assertFalse(shows(device.view("user_List"), tom));
    }

    @Test
    public void myFriendsInContacts() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        start("Ann");
        api("POST", "v1/friend_request/" + me, tok(bob));
        api("POST", "v1/friend_request/" + id(bob), token);
        // Bob writes; the app keeps his profile
        message(id(bob), me, "{\"type\":\"Text\",\"text\":\"hi friend\"}");
        // Waiting in the messages tab for Bob's text makes sure the message has arrived before
        // contacts opens.
        tab(2);
        await("conversation_list", "hi friend");
        run("start ContactsActivity");
        front(ContactsActivity.class);
        await("freind_list", "Bob");

        // the e-mail search dialog (nothing in the app opens it; shown over the contacts as the host does)
        String mail = "eve" + System.nanoTime() + "@example.org";
        // Eve is registered by e-mail without a token; her user_id is the peer the found chat must
        // carry.
        String eve = api("POST", "v1/register", null, "email", mail, "password", "secret1", "full_name", "Eve").get("user_id").getAsString();
        UserSearchDialog search = new UserSearchDialog();
        // The dialog is given the front activity before show, and it is shown through that
        // activity's fragment manager.
        search.setActivity((BaseActivity) device.front());
        search.show(((FragmentActivity) device.front()).getSupportFragmentManager(), "search");
        appears("text_confirm");
        run("click text_confirm");
        // Confirming with an empty field sets an error on the input instead of searching.
        assertEquals("Enter your email", ((EditText) device.view("input")).getError().toString());
        run("type input nobody@example.org", "click text_confirm");
        await("text_content", "User not found");
        // After the not-found notice is confirmed, the registered address is typed, and its search
        // opens a chat with Eve.
        run("click text_confirm", "type input " + mail, "click text_confirm");
        assertEquals(eve, front(ConversationActivity.class).getIntent().getStringExtra("peer"));
    }
}
