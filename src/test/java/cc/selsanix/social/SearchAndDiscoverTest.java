/*
 * Covers the user search and the discovery screens of the Following tab. Accounts get names from
 * unique so that text matching on rows picks them and not users made by other tests, and follows
 * reads the server's follow check. Each test makes its data through the API or the backend staff
 * stub, signs Ann in and waits on lists that load asynchronously. The all helper collects the list
 * views of the tabbed screens, which have no single id to look them up by.
 */
package cc.selsanix.social;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cc.selsanix.activity.DiscoverFriendActivity;
import cc.selsanix.activity.RecommendActivity;
import cc.selsanix.activity.TopicLabelOrUserSearchActivity;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.component.MyListView;
import cc.selsanix.component.MyTabHost;
import cc.selsanix.component.recyclervew.RefreshRecyclerView;
import stubs.backend.SocialStaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search users, and the recommended friend of the Following tab, discover people, teachers and students. */
public class SearchAndDiscoverTest extends SocialBase {
    /**
     * The suffix is the microsecond time modulo 100000: a nanoTime of 12345678901000 gives
     * 12345678901 and then 78901, so "Quinn" becomes "Quinn78901".
     */
    static String unique(String name) {
        return name + (System.nanoTime() / 1000 % 100000);
    }

    boolean follows(String other) throws Exception {
        // The check's data is JSON null when Ann does not follow the user; any other value counts
        // as following.
        return !api("GET", "api/user/follow/check/" + other, token).get("data").isJsonNull();
    }

    @Test
    public void searchUsersByNameAndFollowOne() throws Exception {
        String quinn = unique("Quinn");
        JsonObject q = account(newPhone(), quinn);
        // A second suffixed account exists so that the search has a user it must leave out.
        account(newPhone(), unique("Rory"));
        start("Ann");
        tab(1);
        run("click user_button_search_user");
        front(TopicLabelOrUserSearchActivity.class);
        await("list", "Recommended");
        run("type search_et_input " + quinn);
        // Before the results replace the default list, the search can still be seen showing
        // "Recommended"; waiting for it to go keeps the Rory check off that old list.
        waitUntil("the search", 10000, () -> !shows(device.view("list"), "Recommended"));
        await("list", quinn);
        assertFalse(shows(device.view("list"), "Rory"));

        // The row's follow button follows the user without opening the row, and the toast confirms
        // it.
        inRow("list", quinn, "followship_operation").performClick();
        toast("Followed");
        assertTrue(follows(id(q)));
        // Clicking the row itself opens the user's web profile, whose url ends with their id.
        row("list", quinn);
        assertTrue(front(WebActivity.class).getIntent().getStringExtra("url").endsWith("/" + id(q)));
    }

    @Test
    public void userTabShowsTheDefaultListOnceAfterATabSwitch() throws Exception {
        start("Ann");
        tab(1);
        run("click user_button_search_user");
        front(TopicLabelOrUserSearchActivity.class);
        await("list", "Recommended");
        // The row count of the default list is taken before any tab switch, to compare with the
        // count after it.
        int rows = ((RefreshRecyclerView) device.view("list")).real().getAdapter().getItemCount();
        for (int i : new int[]{0, 1}) {
            ((View) ((MyTabHost) device.view("my_tab_host")).getItemView(i).textView.getParent().getParent()).performClick();
            run("wait 500");
        }
        await("list", "Recommended");
        // An equal count after switching to tab 0 and then tab 1 shows that the default list was
        // not added a second time.
        assertEquals(rows, ((RefreshRecyclerView) device.view("list")).real().getAdapter().getItemCount());
    }

    @Test
    public void recommendedFriendAndDiscoverPeople() throws Exception {
        String expert = unique("Eve");
        String club = unique("Club");
        // The two accounts are verified with different values and are expected in different
        // discover tabs.
        SocialStaff.verify(id(account(newPhone(), expert)), 2, "Chess coach");
        SocialStaff.verify(id(account(newPhone(), club)), 1, "Chess club");
        start("Ann");
        tab(1);
        // An empty text matches any TextView, so this waits only until the card exists and holds a
        // text view.
        await("layout_item_discover_friend", "");
        String first = text("name");
        run("click layout_add_attention");
        // Following the recommended user replaces the card with the next one, so the name changes.
        waitUntil("the next recommendation", 10000, () -> !first.equals(text("name")));
        // The click leaves exactly one follow on the server.
        assertEquals(1, api("GET", "api/user/follow/list/" + me, token).getAsJsonObject("data").getAsJsonArray("resp_data").size());

        run("click tv_more");
        front(DiscoverFriendActivity.class);
        final List<RefreshRecyclerView> tabs = new ArrayList<>();
        // The tab lists are collected again on each poll, because they may not all exist on
        // earlier polls.
        waitUntil("both tabs", 10000, () -> {
            tabs.clear();
            // The lists are found in tree order, so index 0 is the first tab's list.
            for (View v : all(device.front().getWindow().getDecorView())) if (v instanceof RefreshRecyclerView) tabs.add((RefreshRecyclerView) v);
            return tabs.size() == 2 && shows(tabs.get(0), expert) && shows(tabs.get(1), club);
        });
        assertTrue(shows(device.view("topic_label_tab"), "Experts"));
        assertFalse(shows(tabs.get(0), club));
        assertFalse(shows(tabs.get(1), expert));
    }

    @Test
    public void recommendedTeachersAndStudents() throws Exception {
        String teacher = unique("Tess");
        String student = unique("Stu");
        // The teacher gets a mother language and the student a second language; the test expects
        // them in the first and second list.
        api("POST", "api/user/perfect", tok(account(newPhone(), teacher)), "mother_langs[0][language_id]", "22");
        api("POST", "api/user/perfect", tok(account(newPhone(), student)), "second_langs[0][language_id]", "45");
        start("Ann");
        run("start RecommendActivity");
        front(RecommendActivity.class);
        final List<View> lists = new ArrayList<>();
        waitUntil("both tabs", 10000, () -> {
            lists.clear();
            for (View v : all(device.front().getWindow().getDecorView())) if (v instanceof MyListView) lists.add(v);
            return lists.size() == 2 && shows(lists.get(0), teacher) && shows(lists.get(1), student);
        });
        assertFalse(shows(lists.get(0), student));
        assertFalse(shows(lists.get(1), teacher));
        // The student's row also shows the language set as their second language.
        assertTrue(shows(lists.get(1), "日本語"));
    }

    /**
     * Collects the view and its whole subtree depth-first, parent before children: a root with
     * children A (holding B) and C gives root, A, B, C.
     */
    static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
