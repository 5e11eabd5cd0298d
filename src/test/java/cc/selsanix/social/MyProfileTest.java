package cc.selsanix.social;


import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;


import cc.selsanix.activity.ChoosePictureActivity;
import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.GalleryActivity;
import cc.selsanix.activity.UserInfoActivity;
import cc.selsanix.datacenter.model.UserAlbum;

import static org.junit.Assert.assertEquals;

/** My own profile: the album (add from the gallery and the camera, view, delete) and the online status. */
public class MyProfileTest extends SocialBase {
    JsonArray album() throws Exception {
        return api("GET", "api/user/album", token, "user_id", me).getAsJsonObject("data").getAsJsonArray("resp_data");
    }

    /** Waits until the server holds n photos and the app has taken its answer for each (the answer rebuilds the pages). */
    void uploaded(int n) throws Exception {
        waitUntil("the upload", 10000, () -> album().size() == n && ReflectionHelpers.<List<UserAlbum>>getField(device.front(), "albums")
                .stream().allMatch(a -> a.getId() != 0));
    }

    /** A tap on the photo shown opens the photo actions. */
    void photoActions() throws Exception {
        appears("bg");
        run("click bg");
        appears("browser");
    }

    @Test
    public void albumAndOnlineStatusOfMyProfile() throws Exception {
        JsonObject bob = account(newPhone(), "Bob");
        start("Ann");
        message(id(bob), me, "{\"type\":\"Text\",\"text\":\"hey\"}");
        tab(2);
        await("conversation_list", "hey");
        row("conversation_list", "hey");
        front(ConversationActivity.class);
        run("type input see you", "click send");
        await("message_list", "see you");
        inRow("message_list", "see you", "right_avatar").performClick();
        front(UserInfoActivity.class);
        await("mName", "Ann");

        // a photo from the gallery
        photo("picked.png");
        run("click bg", "click gallery");
        front(ChoosePictureActivity.class);
        run("item gridview 0", "menu action_next");
        uploaded(1);
        await("photoNums", "1/1");

        // viewed full-screen (the pager shows the new page first)
        photoActions();
        run("click browser");
        String[] urls = front(GalleryActivity.class).getIntent().getStringArrayExtra("url");
        assertEquals(album().get(0).getAsJsonObject().get("photo_original").getAsString(), urls[0]);
        run("back");

        // a photo from the camera: the camera writes the picture where the app asked and answers OK
        front(UserInfoActivity.class);
        photoActions();
        run("click takepicture");
        uploaded(2);
        await("photoNums", "1/2");

        // the photo shown is deleted
        photoActions();
        toast("Photo deleted", "click delete");
        assertEquals(1, album().size());
        assertEquals("1/1", text("photoNums"));

        // online status
        assertEquals("Online", text("statusBtn"));
        run("click statusBtn", "click offline");
        assertEquals("Busy", text("statusBtn"));
        waitUntil("the status sent", 10000, () -> 0 == api("GET", "api/user/info/" + me, token).getAsJsonObject("data").get("online_status").getAsInt()
                && !run("screen").contains("dialog_view")); // back would close the waiting dialog instead
        run("back"); // the profile opened again shows the status as chosen
        inRow("message_list", "see you", "right_avatar").performClick();
        front(UserInfoActivity.class);
        await("statusBtn", "Busy");
    }
}
