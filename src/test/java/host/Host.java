package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Stand-in for the device: runs the app under Robolectric as its host, starting with the LAUNCHER activity, and
 * feeds it the script named by -Dscript (see Device for the commands). Started by the README's start command:
 * mvn -q test -Dtest=Host -Dscript=path/to/script.txt
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
    @Test
    public void run() throws Exception {
        stubs.backend.Backend.ensureRunning();
        Device device = new Device().launch();
        try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty("script")))) {
            for (String line; (line = in.readLine()) != null; ) {
                System.out.println("> " + line);
                try {
                    System.out.print(device.run(line));
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
            }
        }
    }
}
