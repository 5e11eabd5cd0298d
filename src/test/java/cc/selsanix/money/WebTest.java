package cc.selsanix.money;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.common.HttpConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WebTest extends MoneyBase {
    /** A selsanix://profile link opens the user's page with my token (other hosts get none); its chat link opens the chat; back leads to the main screen. */
    @Test
    public void opensAProfileLink() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        JsonObject me = start("Ann");
        device.front().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("selsanix://profile?uid=" + id(bob))));
        expect(HttpConstants.USER_PROFILE_URL + "/" + id(bob) + "?access_token=" + token(me), this::loaded);
        tap("http://example.org/help");
        assertEquals("http://example.org/help", loaded());
        tap("selsanix://chat?user_id=" + id(bob));
        on(ConversationActivity.class);
        shows("toolbar_title", "Bob");
        run("back", "wait 300", "back");
        on(MainActivity.class);
    }

    /** Close asks first on an ordinary page; the comment page's history item opens the top-up history. */
    @Test
    public void closesPagesAndOpensHistory() throws Exception {
        JsonObject me = start("Ann");
        tab(3);
        run("click feekbacklayout", "wait 300");
        pageStarted(loaded());
        assertEquals("Close", text("action_submit"));
        run("menu action_submit", "wait 300");
        assertEquals("Close this page?", text("text_content"));
        run("click text_confirm", "wait 300");
        assertTrue(device.front() instanceof MainActivity);
        run("start ShareCommentWebActivity url=" + HttpConstants.RECHARGE_URL + "?access_token=" + token(me), "wait 300");
        pageStarted(loaded());
        assertEquals("Top-up history", text("action_submit"));
        run("menu action_submit");
        assertEquals(HttpConstants.RECHARGE_HISTORY_URL + "?access_token=" + token(me), loaded());
        run("click close", "wait 300");
        assertTrue(device.front() instanceof MainActivity);
    }
}
