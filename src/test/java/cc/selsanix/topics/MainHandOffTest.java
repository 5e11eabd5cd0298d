package cc.selsanix.topics;

import android.support.v4.view.ViewPager;

import org.junit.Test;

import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.datacenter.model.PayCourseEventBusResult;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the main screen does when a course is paid (its forced logout is tested with the account jobs: NoticeTest). */
public class MainHandOffTest extends TopicsBase {
    @Test
    public void aPaidCourseOpensTheChatWithItsSeller() throws Exception {
        String seller = account(newPhone(), "Seller").get("user_id").getAsString();
        home("Ann");
        PayCourseEventBusResult paid = new PayCourseEventBusResult(); // as PaymentActivity tells of the paid order
        paid.setUserId(seller);
        EventBus.getDefault().post(paid);
        device.settle();
        assertTrue(device.front() instanceof ConversationActivity);
        assertEquals(seller, device.front().getIntent().getStringExtra("peer"));
        run("back");
        assertTrue(device.front() instanceof MainActivity);
        assertEquals(2, ((ViewPager) device.view("viewPager")).getCurrentItem());
    }
}
