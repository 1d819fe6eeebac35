// Stands in for the device's microphone under Robolectric, whose MediaRecorder writes nothing: a recording to a file in
// AMR_NB (a voice message) leaves an AMR file of the recorded length, silent 12.2 kbit/s frames of 20 ms after the
// "#!AMR\n" header. Registered for every run (tests and the start runner) in src/test/resources/robolectric.properties.
package device;

import android.media.MediaRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    static final int FRAME_BYTES = 32, FRAME_MS = 20; // an AMR_NB frame at 12.2 kbit/s: its header byte, then 31 bytes
    private long started;

    @Override
    @Implementation
    protected void start() {
        super.start();
        started = System.nanoTime();
        if (amr()) write("#!AMR\n".getBytes(), StandardOpenOption.TRUNCATE_EXISTING);
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        if (!amr()) return;
        byte[] frames = new byte[(int) ((System.nanoTime() - started) / 1_000_000 / FRAME_MS) * FRAME_BYTES];
        for (int i = 0; i < frames.length; i += FRAME_BYTES) frames[i] = 0x3C; // frame type 7 (12.2 kbit/s), quality ok
        write(frames, StandardOpenOption.APPEND);
    }

    /** A voice recording: to a file, in AMR_NB (a video goes to a descriptor). */
    private boolean amr() {
        return getOutputPath() != null && getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB;
    }

    private void write(byte[] bytes, StandardOpenOption option) {
        try {
            Files.write(Path.of(getOutputPath()), bytes, StandardOpenOption.CREATE, StandardOpenOption.WRITE, option);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
