// Stands in for the device's media player reading a sound's length under Robolectric, whose MediaPlayer knows only the
// lengths it is told: an AMR file (a voice message, as device.Microphone records it) lasts 20 ms per 12.2 kbit/s frame.
// Registered for every run (tests and the start runner) in src/test/resources/robolectric.properties.
package device;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class Player extends ShadowMediaPlayer {
    @Override
    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        FileChannel file = new FileInputStream(fd).getChannel(); // not closed: the descriptor stays the app's
        ByteBuffer header = ByteBuffer.allocate(6);
        file.read(header, offset);
        if (new String(header.array()).equals("#!AMR\n")) {
            int ms = (int) ((file.size() - offset - 6) / Microphone.FRAME_BYTES * Microphone.FRAME_MS);
            addMediaInfo(DataSource.toDataSource(fd, offset, length), new MediaInfo(ms, 0));
        }
        super.setDataSource(fd, offset, length);
    }
}
