package cc.selsanix.account;

import org.junit.Test;

import cc.selsanix.activity.MainActivity;
import host.AppTest;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
    @Test
    public void signedInUserReachesTheMainScreen() throws Exception {
        signedIn(newPhone(), "Ann");
        waitUntil("main screen", 10000, () -> device.front() instanceof MainActivity);
        System.out.print(run("screen"));
    }
}
