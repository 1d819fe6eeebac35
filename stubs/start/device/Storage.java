// Stands in for the device's storage under Robolectric, which starts with the external storage removed: a phone's
// storage is mounted (at the directory Robolectric gives the external storage). Registered for every run (tests and the
// start runner) in src/test/resources/robolectric.properties.
package device;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

@Implements(Environment.class)
public class Storage extends ShadowEnvironment {
    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
