/*
 * Walks the publishing flow: recording or photographing through the release button, writing text,
 * choosing a label and confirming. The result is then read back from the backend's own topic list.
 * compose and write share one path into the release screen, published counts Ann's topics on the
 * server, and dialogSays reads a dialog and closes it. Other tests cover an upload that fails
 * while the backend is stopped and is then retried or cancelled, the price, label and language
 * checks on a reward topic, and a refresh asked for while another is still running.
 */
package cc.selsanix.topics;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import cc.selsanix.component.datepickwheel.WheelView;
import cc.selsanix.component.recyclervew.RefreshRecyclerView;
import cc.selsanix.component.recyclervew.manager.RecyclerMode;
import cc.selsanix.upload.LLUploadManager;
import stubs.backend.Backend;

import cc.selsanix.activity.MainActivity;
import cc.selsanix.activity.ReleaseModeActivity;
import cc.selsanix.activity.SettingVideoCoverActivity;
import cc.selsanix.activity.TopicLabelSearchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublishTest extends TopicsBase {
    /** Records a video through the release button and writes the topic, up to its publish button. */
    void compose(String content, String label) throws Exception {
        // The wait lets the release dialog open before video is picked; the cover screen then
        // leads on to the release screen.
        run("click release_button", "wait 300", "click video");
        assertTrue(device.front() instanceof SettingVideoCoverActivity);
        run("menu action_next");
        assertTrue(device.front() instanceof ReleaseModeActivity);
        write(content, label);
    }

    /** Writes the topic's text and picks (or adds) its label. */
    void write(String content, String label) throws Exception {
        run("type et_content " + content, "click add_button");
        assertTrue(device.front() instanceof TopicLabelSearchActivity);
        // The wait gives the label search time to answer before the matching row is tapped, which
        // returns to the release screen.
        run("type search_et_input " + label, "wait 1500");
        tapRow(list(null), rowWith(list(null), label));
        assertTrue(device.front() instanceof ReleaseModeActivity);
    }

    int published(JsonObject me) throws Exception {
        // Counts Ann's topics as the server lists them, so a wait on this ends only once the
        // upload has reached the backend.
        return api("GET", "api/topic/mine", token(me)).getAsJsonObject("data").getAsJsonArray("resp_data").size();
    }

    @Test
    public void recordAVideoWithALabelAndPublishIt() throws Exception {
        String label = "vlog" + newPhone();
        JsonObject ann = home("Ann");
        compose("My first video", label);
        assertTrue(screen().contains("\"#" + label + "\""));
        run("click publish", "click text_confirm");
        assertTrue(device.front() instanceof MainActivity);
        waitUntil("published", 10000, () -> published(ann) == 1);
        JsonObject topic = api("GET", "api/topic/mine", token(ann)).getAsJsonObject("data").getAsJsonArray("resp_data").get(0).getAsJsonObject();
        assertEquals("My first video", topic.get("content").getAsString());
        // A video topic is expected to have show_type 2, against 1 for the photo topic in the next
        // test.
        assertEquals(2, topic.get("show_type").getAsInt());
        assertTrue(topic.getAsJsonObject("file").get("video_url").getAsString().contains("uploads/topic_video"));
        JsonArray labels = topic.getAsJsonArray("topic_poly");
        assertEquals(label, labels.get(0).getAsJsonObject().getAsJsonObject("topic_poly_multi").get("topic_poly_title").getAsString());
        // After publishing, the main pager is on item 1, where the followed feed is expected to
        // show the new topic.
        assertEquals(1, ((android.support.v4.view.ViewPager) device.view("viewPager")).getCurrentItem());
        waitUntil("in my following feed", 8000, () -> rowWith(list("list"), "My first video") >= 0);
    }

    /** The feed's refresh after a publish, asked for while an earlier refresh (sent before the topic was there) is under way, runs after it. */
    @Test
    public void aRefreshAskedForDuringAnotherRunsAfterIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshRecyclerView feed = new RefreshRecyclerView(activity, null);
        activity.setContentView(feed);
        feed.setMode(RecyclerMode.TOP);
        // A one-slot array lets the lambda count the pulls, since a plain local can't be changed
        // from inside it.
        int[] pulls = {0};
        feed.setOnPullDownListener(() -> pulls[0]++);
        feed.autoRefresh();
        // The second call comes while the first refresh is still running, so it is held back and
        // the count stays at 1.
        feed.autoRefresh();
        assertEquals(1, pulls[0]);
        feed.refreshComplete();
        // Once the first refresh completes, idling the main looper for three seconds lets the held
        // refresh run, bringing the count to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, pulls[0]);
    }

    @Test
    public void takeAPhotoSwapItForAVideoAndBackThenPublish() throws Exception {
        JsonObject ann = home("Ann");
        run("click release_button", "wait 300", "click photo"); // the camera app takes it
        assertTrue(device.front() instanceof ReleaseModeActivity);
        assertEquals(View.GONE, device.view("filetypeIv").getVisibility());
        // Swapping to a video goes through the cover screen and back, which turns the video mark
        // on; swapping back to a photo must leave the topic a photo.
        run("click relativeLayout_i", "click video", "item covers 0", "menu action_next");
        assertTrue(device.front() instanceof ReleaseModeActivity);
        assertEquals(View.VISIBLE, device.view("filetypeIv").getVisibility()); // the video mark
        run("click relativeLayout_i", "click photo");
        write("Snap", "snaps");
        run("click publish", "click text_confirm");
        waitUntil("published", 10000, () -> published(ann) == 1);
        JsonObject topic = api("GET", "api/topic/mine", token(ann)).getAsJsonObject("data").getAsJsonArray("resp_data").get(0).getAsJsonObject();
        assertEquals(1, topic.get("show_type").getAsInt());
        assertTrue(topic.get("image_url").getAsString().contains("uploads/topic_image"));
        // A photo topic has an image URL and an empty video URL.
        assertEquals("", topic.get("video_url").getAsString());
    }

    @Test
    public void aFailedUploadIsWatchedRetriedOrCancelled() throws Exception {
        JsonObject ann = home("Ann");
        compose("Offline video", "offline");
        Backend.stop(); // the network is down
        try {
            run("click publish", "click text_confirm", "wait 2000");
        } finally {
            // The backend is restarted in finally, so a failure in the clicks doesn't leave later
            // steps and tests without it.
            Backend.ensureRunning();
        }
        assertEquals(View.VISIBLE, device.view("layout_publish_failed").getVisibility());
        assertEquals(0, published(ann));
        run("click release_button", "wait 300"); // once the permissions are granted the dialog opens 200 ms later
        assertTrue(screen().contains("iv_reUpload"));
        // Retrying uploads the same draft now that the backend runs again; the wait ends when the
        // upload manager has no task left.
        run("click iv_reUpload");
        waitUntil("published", 10000, () -> !LLUploadManager.getInstance().hasUploadTask());
        assertEquals(1, published(ann));

        compose("Never mind", "offline");
        Backend.stop();
        try {
            run("click publish", "click text_confirm", "wait 2000");
        } finally {
            Backend.ensureRunning();
        }
        ((View) device.view("layout_publish_failed").getParent()).performClick();
        device.settle();
        run("click iv_cancel");
        assertFalse(LLUploadManager.getInstance().hasUploadTask());
        run("wait 1000");
        // After cancelling and waiting, the count stays at the one topic from the retry.
        assertEquals(1, published(ann));
    }

    /** The message the front screen's dialog shows. */
    String dialogSays() throws Exception {
        // The screen is read before back closes the dialog, so the text returned is the dialog's.
        String shown = screen();
        run("back");
        return shown;
    }

    @Test
    public void aRewardTopicNeedsPriceLabelAndLanguageAndKeepsItsChatTime() throws Exception {
        JsonObject ann = home("Ann");
        java.io.File photo = new java.io.File(device.front().getCacheDir(), "photo.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Opens the release screen straight away, with a three-byte file as its image, so the
        // camera is skipped.
        run("start ReleaseModeActivity topic_type:int=1 show_type:int=1 img_path=" + photo.getPath());
        run("type et_content Teach me", "type input_price 0.5", "click publish");
        assertTrue(dialogSays().contains("Price too low"));
        run("type input_price 10000", "click publish");
        assertTrue(dialogSays().contains("Price too high"));
        // 12.345 is kept as 12.34: the field drops the third decimal rather than rounding it up to
        // 12.35.
        run("type input_price 12.345");
        assertEquals("12.34", ((android.widget.TextView) device.view("input_price")).getText().toString());
        run("click publish");
        assertTrue(dialogSays().contains("Add a label"));
        // The 41-character label input makes the over-length mark visible.
        run("click add_button", "type search_et_input " + "x123456789x123456789x123456789x123456789x");
        assertEquals(View.VISIBLE, device.view("max_line").getVisibility());
        run("type search_et_input lessons", "wait 1500");
        tapRow(list(null), rowWith(list(null), "lessons"));
        run("click publish");
        assertTrue(dialogSays().contains("Choose a language"));

        run("click language");
        android.widget.ListView langs = (android.widget.ListView) device.view("list");
        // English is found by each row's text, not by a fixed position.
        for (int i = 0; i < langs.getCount(); i++) {
            if (texts(langs.getChildAt(i)).contains("English")) run("item list " + i);
        }
        run("click text_confirm", "click mtimeRl");
        ((WheelView) device.view("time")).setCurrentItem(2);
        run("click submit", "click publish", "click text_confirm");
        waitUntil("published", 10000, () -> !LLUploadManager.getInstance().hasUploadTask());
        JsonObject topic = api("GET", "api/topic/mine", token(ann)).getAsJsonObject("data").getAsJsonArray("resp_data").get(0).getAsJsonObject();
        assertEquals(1, topic.get("pay_type").getAsInt());
        assertEquals(12.34, topic.get("amount").getAsDouble(), 0.001);
        assertEquals(1.5, topic.get("chat_time").getAsDouble(), 0.001);
        assertEquals("22", topic.get("language_id").getAsString());
    }
}
