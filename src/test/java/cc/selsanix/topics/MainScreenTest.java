/*
 * Checks the main screen: its tab switching, the unread badge, the release dialog and the language
 * filters loaded at start. It then checks the hot grid, which mixes an ad into the topic rows,
 * pages on scroll, refreshes on pull and opens an ad in a web view. A message sent through the
 * backend's relay, and a private field read by reflection, let the test see state that the screen
 * doesn't show.
 */
package cc.selsanix.topics;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import cc.selsanix.activity.WebActivity;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.component.ReservePlaceTabLayout;
import cc.selsanix.fragment.ChannelFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends TopicsBase {
    @Test
    public void tabsReleaseButtonBadgesAndStartupData() throws Exception {
        // The filters are cleared first, so the count of 4 can only come from the main screen's
        // start.
        SelsaNixApp.languageFilters.clear();
        JsonObject bob = account(newPhone(), "Bob");
        JsonObject ann = home("Ann");
        assertEquals(4, SelsaNixApp.languageFilters.size());

        ReservePlaceTabLayout tabs = find(device.front().getWindow().getDecorView(), ReservePlaceTabLayout.class);
        ViewPager pager = (ViewPager) device.view("viewPager");
        tabs.getTabAt(1).select();
        device.settle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(screen().contains("follow_button_collection"));
        tabs.getTabAt(3).select();
        device.settle();
        assertEquals(3, pager.getCurrentItem());

        assertEquals(View.GONE, device.view("news_num").getVisibility());
        // A C2C text from Bob to Ann, sent through the backend relay, should make the unread dot
        // visible.
        api("POST", "relay/send", null, "channel", "im", "from", bob.get("user_id").getAsString(),
                "to", ann.get("user_id").getAsString(), "payload", "{\"elems\":[{\"type\":\"Text\",\"text\":\"hi\"}],\"conv\":\"C2C\"}");
        waitUntil("unread dot", 8000, () -> device.view("news_num").getVisibility() == View.VISIBLE);

        run("click release_button", "wait 300"); // once the permissions are granted the dialog opens 200 ms later
        assertTrue(screen().contains("layout_photo"));
    }

    @Test
    public void hotGridWithAdsPagesRefreshesAndOpensAnAd() throws Exception {
        String bob = token(account(newPhone(), "Bob"));
        for (int i = 0; i < 21; i++) post(bob, "Post " + i);
        api("POST", "api/advertisement", bob, "activity_name", "Sale", "link_url", HttpConstants.BASE_URL + "web/ad", "intro", "Big sale");
        home("Ann");
        RecyclerView grid = list(null);
        // Position 0 must hold the ad view holder; the null test makes a missing holder fail the
        // assertion rather than throw.
        assertEquals(cc.selsanix.adapter.ChannelRecyclerViewAdapter.AdvViewHolder.class,
                grid.findViewHolderForAdapterPosition(0) == null ? null : grid.findViewHolderForAdapterPosition(0).getClass());
        rowOf("Post 20");
        // the start loads the ads twice; an answer that comes after the topics brings new copies of the ads shown
        Object hot = null;
        // Searches the children of each top-level fragment for the ChannelFragment whose private
        // hotMode flag is set.
        for (Fragment f : ((FragmentActivity) device.front()).getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof ChannelFragment && ReflectionHelpers.<Boolean>getField(c, "hotMode")) hot = c;
            }
        }
        // The list is held by reference, so the wait below sees the reload put a new object at
        // index 0; the wait compares identity, not contents.
        java.util.List<?> ads = ReflectionHelpers.getField(hot, "advertisements");
        Object shown = ads.get(0);
        ReflectionHelpers.callInstanceMethod(hot, "loadAdvertisements");
        waitUntil("the ads again", 5000, () -> ads.get(0) != shown);
        // the next page comes when the end of the loaded ones shows
        int loaded = grid.getAdapter().getItemCount();
        // Binding the last loaded row is what asks for the next page of the 21 posts.
        row(grid, loaded - 1);
        waitUntil("next page", 5000, () -> grid.getAdapter().getItemCount() > loaded);
        assertTrue("the ad shows once", grid.getAdapter().getItemViewType(1) != grid.getAdapter().getItemViewType(0));

        post(bob, "Fresh news");
        // A topic posted after the grid has loaded only shows after a pull to refresh.
        assertEquals(-1, rowWith(grid, "Fresh news"));
        pull(grid);
        rowOf("Fresh news");

        tapRow(grid, 0);
        assertTrue(device.front() instanceof WebActivity);
        assertEquals(HttpConstants.BASE_URL + "web/ad", device.front().getIntent().getStringExtra("url"));
    }
}
