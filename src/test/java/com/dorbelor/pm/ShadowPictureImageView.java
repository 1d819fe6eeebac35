package com.dorbelor.pm;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

/**
 * Stands in for the device's decoding of a picture file shown with ImageView.setImageURI (a crop result, say):
 * on SDK 35 Robolectric's legacy graphics has no ImageDecoder for files, so the file goes through BitmapFactory.
 */
@Implements(ImageView.class)
public class ShadowPictureImageView extends ShadowView {
    @RealObject
    private ImageView view;

    @Implementation
    protected void setImageURI(Uri uri) {
        view.setImageBitmap(uri == null ? null : BitmapFactory.decodeFile(uri.getPath()));
    }
}
