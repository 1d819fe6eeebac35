// Stands in for the device's answer to Activity.getCurrentFocus under Robolectric, whose ShadowActivity answers only a
// view that a test has named: on a phone it is the view of the activity's window that holds the focus.
// Registered for every run (tests and the start runner) in src/test/resources/robolectric.properties.
package device;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class Focus extends ShadowActivity {
    @Override
    @Implementation
    protected View getCurrentFocus() {
        return realActivity.getWindow() == null ? null : realActivity.getWindow().getCurrentFocus();
    }
}
