/*
 * Checks two full-screen photo screens. Bob's album, filled through the API, is opened from his
 * profile into the gallery pager, whose url extra and page title are checked while paging. Then a
 * picture is written to a local file before the photo screen starts, saved through that screen's
 * menu, and the saved copy is found from the path in the toast.
 */
package cc.selsanix.social;

import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;

import cc.selsanix.activity.GalleryActivity;
import cc.selsanix.activity.PhotoActivity;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.utils.FileManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Photos full-screen (another user's album in the gallery pager, a received picture saved). */
public class PhotosTest extends SocialBase {
    @Test
    public void albumInTheGalleryAndAPictureSaved() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        // The photo_original returned for each upload is the url the gallery is expected to
        // receive.
        String one = api("POST", "api/user/album", tok(bob), "photo_url", HttpConstants.BASE_URL + "uploads/a.png")
                .getAsJsonObject("data").get("photo_original").getAsString();
        String two = api("POST", "api/user/album", tok(bob), "photo_url", HttpConstants.BASE_URL + "uploads/b.png")
                .getAsJsonObject("data").get("photo_original").getAsString();
        start("Ann");
        openProfileFromChat(id(bob), "Bob", "look");
        await("photoNums", "1/2");
        appears("bg");
        run("click bg");
        GalleryActivity gallery = front(GalleryActivity.class);
        // The newest photo comes first, so the second upload leads the url array.
        assertArrayEquals(new String[]{two, one}, gallery.getIntent().getStringArrayExtra("url"));
        assertEquals("1/2", text("page_title"));
        ((ViewPager) device.view("view_pager")).setCurrentItem(1);
        // The short wait lets the page change update the title from 1/2 to 2/2.
        run("wait 100");
        assertEquals("2/2", text("page_title"));
        run("back");

        // The file is written to the path the photo screen is started after, in the directory
        // FileManager gives for 0.
        File large = picture(new File(FileManager.getInstance().getDirPath(0), "im_image_large.jpg"));
        run("start PhotoActivity");
        front(PhotoActivity.class);
        run("menu action_save");
        String toast = device.latestToast();
        // The path starts at the toast's first slash: "Saved /a/b/12345678901234.jpg" gives
        // "/a/b/12345678901234.jpg".
        File copy = new File(toast.substring(toast.indexOf('/')));
        assertTrue(toast, copy.exists() && copy.getName().matches("\\d{14}\\.jpg"));
        // An equal size is the test's check that the saved file is a copy of the source picture.
        assertEquals(large.length(), copy.length());
    }
}
