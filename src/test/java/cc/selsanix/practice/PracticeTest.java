/*
 * Checks Ann's practice page after she has one accepted one-hour order with Tom at 10 an hour. It
 * covers the level bar and its tip, the order record that opens its details, and the language
 * level picker, whose choice changes the level picture.
 */
package cc.selsanix.practice;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import cc.selsanix.R;
import cc.selsanix.activity.OrderInfoActivity;
import cc.selsanix.activity.PracticeLangActivity;
import cc.selsanix.activity.SelectLangLevelActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PracticeTest extends PracticeBase {

    String text(String id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    @Test
    public void myLearningLevelRecordsAndPracticeLanguageLevel() throws Exception {
        JsonObject ann = signedInWith("Ann", CHINESE_NATIVE_LEARNS_ENGLISH);
        JsonObject tom = teacher("Tom", 10);
        // Creates one order from Ann to Tom and answers it with "1" before the page is opened.
        answer(tom, id(ann), order(ann, tom), "1");
        run("start UserInfoActivity userid=" + id(tom), "click dialogBtn", "back", "back");

        run("start PracticeActivity");
        waitUntil("level", 15000, () -> text("next_level").length() > 0);
        assertEquals("English", text("lang_count"));
        assertEquals("LV0", text("now_level"));
        assertEquals("LV1", text("next_level"));
        ProgressBar progress = (ProgressBar) device.view("progress");
        assertEquals(10, progress.getMax());
        assertEquals(1, progress.getProgress());
        run("click info_icon");
        // The tip's 9.00 matches the bar's max of 10 less its progress of 1.
        assertTrue(shows(String.format(getString(R.string.learning_level_tip), "9.00")));
        run("back");
        waitUntil("records", 15000, () -> shows("Tom"));
        assertTrue(shows("$10.0"));
        assertTrue(shows(getString(R.string.unpaid)));
        run("item record_list 0");
        assertTrue(device.front() instanceof OrderInfoActivity);

        run("back", "click albumLinear");
        assertTrue(device.front() instanceof PracticeLangActivity);
        assertEquals(R.mipmap.lag_lv2, shadowOf(((ImageView) device.view("lang_level")).getDrawable()).getCreatedFromResId());
        run("click lang_level");
        assertTrue(device.front() instanceof SelectLangLevelActivity);
        // Row 2 changes the picture from lag_lv2 to lag_lv3, so a row index maps to level index +
        // 1.
        run("item list 2");
        assertTrue(device.front() instanceof PracticeLangActivity);
        assertEquals(R.mipmap.lag_lv3, shadowOf(((ImageView) device.view("lang_level")).getDrawable()).getCreatedFromResId());
    }
}
