/*
 * Checks that the gallery opens at the position given in its intent and loads each picture from
 * the local test server. The test uploads two PNGs of different widths to the server's Store and
 * passes their URLs and a position as extras. It then polls the pager's child views until their
 * decoded bitmaps have the expected widths.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.dorbelor.pm.TestSupport;
import com.pelnodor.mcrp_student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import campusserver.Store;

/** The picture gallery that posts, lost and found and questions open on a tapped picture. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {
    @Test
    public void theGalleryOpensAtTheTappedPictureFetchedFromTheServer() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        ArrayList<String> urls = new ArrayList<>();
        for (int width : new int[] {40, 60}) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // saveUpload returns the URL the app fetches the bytes from. The URL at position 1 of
            // the extra list is the 60-pixel picture.
            urls.add(Store.get().saveUpload("picture.png", png.toByteArray()));
        }
        ImagePagerActivity gallery = Robolectric.buildActivity(ImagePagerActivity.class, new Intent()
                .putStringArrayListExtra("friendinfo_listImage", urls).putExtra("friendinfo_listImage_Position", 1)).setup().get();
        ViewPager pager = gallery.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        TestSupport.waitFor("both pictures", () -> width(pager, 0) + width(pager, 1) == 100); // 40 + 60: none is the fallback picture
    }

    /**
     * Reads the pixel width of the picture shown by one pager child. It returns 0 while that view
     * holds no BitmapDrawable, so the wait keeps polling instead of throwing. The index is the
     * ViewPager's child order.
     */
    private static int width(ViewPager pager, int child) {
        ImageView image = pager.getChildAt(child).findViewById(R.id.image);
        return image.getDrawable() instanceof BitmapDrawable b ? b.getBitmap().getWidth() : 0;
    }
}
