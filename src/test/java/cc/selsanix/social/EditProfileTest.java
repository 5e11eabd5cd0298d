/*
 * Edits Ann's profile from the Me tab and checks the result against the server's user info. The
 * checks cover each field's stored value, the avatar upload from the camera or the gallery, the
 * empty-name rule, and the discard prompt when leaving with changes. The last test goes through
 * the nickname, label and voice introduction screens one by one and checks what each returns or
 * shows. user() reads the signed-in user's data from the server, and uploaded() blocks until the
 * edit screen's avatar is uploaded.
 */
package cc.selsanix.social;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;


import cc.selsanix.activity.ImageGridActivity;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.activity.MyLabelActivity;
import cc.selsanix.activity.NickNameActivity;
import cc.selsanix.activity.PicActivity;
import cc.selsanix.activity.SelectUserCountryActivity;
import cc.selsanix.activity.UserInfoEditActivity;
import cc.selsanix.activity.UserSelfIntroductionActivity;
import cc.selsanix.datacenter.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit my profile (avatar from the camera or the gallery, name, gender, star sign, country, intro), nickname, labels, voice intro. */
public class EditProfileTest extends SocialBase {
    /**
     * Reads the data object of the profile of me, using me and token from the base class.
     */
    JsonObject user() throws Exception {
        return api("GET", "api/user/info/" + me, token).getAsJsonObject("data");
    }

    /** Waits until the picture chosen for the avatar is uploaded. */
    void uploaded() throws Exception {
        // Reads the edit screen's private edited User by reflection. String.valueOf turns a
        // missing avatar into "null", so the check keeps waiting, for up to 10 seconds, rather
        // than throwing.
        waitUntil("the upload", 10000, () -> String.valueOf(((User) ReflectionHelpers.getField(device.front(), "edited")).getAvatar_original()).contains("/uploads/image/"));
    }

    @Test
    public void editMyProfileFromTheMeTab() throws Exception {
        start("Ann");
        tab(3);
        run("click accoutRl");
        front(UserInfoEditActivity.class);
        assertTrue("the name takes typing", device.view("name").onCheckIsTextEditor());
        run("type name Annie", "click female_check", "click constellationRl");
        ((cc.selsanix.component.datepickwheel.WheelView) device.view("time")).setCurrentItem(4);
        run("click submit");
        assertEquals("Leo", text("constellation"));
        run("click countryRl");
        front(SelectUserCountryActivity.class);
        row("listView", "Japan");
        front(UserInfoEditActivity.class);
        assertEquals("Japan", text("countryName"));

        // the avatar from the camera: it writes the picture where the app asked and answers OK
        run("click user_head_pic", "click text_camera");
        uploaded();
        run("type et_self Hello there", "menu action_submit");

        front(MainActivity.class);
        assertEquals("Profile Submitted", device.latestToast());
        assertEquals("Annie", text("name"));
        JsonObject u = user();
        assertEquals("Annie", u.get("full_name").getAsString());
        // Choosing female is stored as gender -1, and Japan as country code JP.
        assertEquals(-1, u.get("gender").getAsInt());
        assertEquals(5, u.get("constellation").getAsInt());
        assertEquals("JP", u.get("country").getAsString());
        assertEquals("Hello there", u.get("intro").getAsString());
        assertTrue(u.get("avatar_original").getAsString().contains("/uploads/image/"));
    }

    @Test
    public void editRulesAndTheGalleryAvatar() throws Exception {
        start("Ann");
        tab(3);
        run("click accoutRl");
        front(UserInfoEditActivity.class);
        String avatar = user().get("avatar_original").getAsString();

        // no name: not sent
        run("type name", "menu action_submit");
        // With the name cleared, the submit only brings a toast asking for a nickname.
        assertEquals("Enter a nickname", device.latestToast());

        // the avatar from the gallery: an album, then a picture in it
        photo("g.png");
        run("type name Annie", "click user_head_pic", "wait 300", "click text_gallery");
        front(PicActivity.class);
        run("item gridview 0");
        front(ImageGridActivity.class);
        run("item gridview 0");
        front(UserInfoEditActivity.class);
        uploaded();

        // back with changes asks; cancel stays, confirm leaves without saving
        run("back", "wait 300");
        assertEquals("Discard changes?", text("text_content"));
        run("click text_cancle", "wait 300");
        assertTrue(device.front() instanceof UserInfoEditActivity);
        // The server checks prove the discard: name and avatar are what they were before, even
        // though the new picture had already been uploaded.
        run("back", "wait 300", "click text_confirm", "wait 300");
        front(MainActivity.class);
        assertEquals("Ann", user().get("full_name").getAsString());
        assertEquals(avatar, user().get("avatar_original").getAsString());

        run("click accoutRl");
        front(UserInfoEditActivity.class);
        // The same gallery pick done in one run and this time submitted, so the server's avatar
        // now points at an uploaded image.
        run("type name Annie", "click user_head_pic", "wait 300", "click text_gallery", "item gridview 0", "item gridview 0");
        front(UserInfoEditActivity.class);
        uploaded();
        run("menu action_submit");
        front(MainActivity.class);
        assertTrue(user().get("avatar_original").getAsString().contains("/uploads/image/"));
    }

    @Test
    public void backAfterTypingOnlyAnIntroAsks() throws Exception {
        start("Ann");
        tab(3);
        run("click accoutRl");
        front(UserInfoEditActivity.class);
        // Typing only the intro, with no other field touched, is enough to bring up the discard
        // prompt.
        run("type et_self Hello there", "back", "wait 300");
        assertEquals("Discard changes?", text("text_content"));
    }

    @Test
    public void nicknameLabelsAndVoiceIntroduction() throws Exception {
        start("Ann");
        run("start NickNameActivity full_name=Ann");
        NickNameActivity nick = front(NickNameActivity.class);
        assertEquals("Ann", text("nickname"));
        run("type nickname Annie", "menu action_submit");
        // The nickname screen answers with result code 11 and the new name under full_name.
        assertEquals(11, shadowOf(nick).getResultCode());
        assertEquals("Annie", shadowOf(nick).getResultIntent().getStringExtra("full_name"));

        run("start MyLabelActivity");
        front(MyLabelActivity.class);
        run("click add", "click text_confirm");
        // Confirming an empty label sets the "Label is empty" error on the input field.
        assertEquals("Label is empty", ((EditText) device.view("input")).getError().toString());
        run("type input Hiking", "click text_confirm");
        assertTrue(shows(device.view("charm_list"), "Hiking"));

        run("start UserSelfIntroductionActivity");
        UserSelfIntroductionActivity intro = front(UserSelfIntroductionActivity.class);
        // After 1200 ms of recording the button reads Stop; a second click stops it, and the label
        // then starts with Play.
        run("type content I teach chess", "click record", "wait 1200");
        assertEquals("Stop", text("record"));
        run("click record", "wait 300");
        assertTrue(text("record").startsWith("Play"));
        run("menu action_submit");
        // Submitting returns RESULT_OK with the typed text under content.
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertEquals("I teach chess", shadowOf(intro).getResultIntent().getStringExtra("content"));
        // no microphone here: the recorder ran, its file is named in the answer
        assertTrue(shadowOf(intro).getResultIntent().getStringExtra("voice_path") != null);
    }
}
