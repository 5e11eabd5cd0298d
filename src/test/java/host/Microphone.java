package host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/** The device's microphone (host side only): a recording leaves a short clip in its output file, as a phone's does. */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (getOutputPath() == null) return;
        try (FileOutputStream os = new FileOutputStream(getOutputPath())) {
            os.write("#!AMR\n".getBytes());
            os.write(new byte[1024]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
