// Stands in for the device's decoding of a picture file shown with ImageView.setImageURI (a crop result, say) under
// Robolectric: on SDK 35 its legacy graphics has no ImageDecoder for files, so the file goes through BitmapFactory.
// Registered for every run (tests and the start runner) in src/test/resources/robolectric.properties.
package device;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

@Implements(ImageView.class)
public class PictureImageView extends ShadowView {
    @RealObject
    private ImageView view;

    @Implementation
    protected void setImageURI(Uri uri) {
        view.setImageBitmap(uri == null ? null : BitmapFactory.decodeFile(uri.getPath()));
    }
}
