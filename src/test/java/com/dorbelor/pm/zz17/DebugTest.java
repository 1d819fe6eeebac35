package com.dorbelor.pm.zz17;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {
    @Test
    public void t() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out); }
        byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
        System.out.println("len=" + b.length + " head=" + new String(b, 0, Math.min(40, b.length), "ISO-8859-1"));
        ImageView v = new ImageView(RuntimeEnvironment.getApplication());
        try { v.setImageURI(Uri.fromFile(f)); System.out.println("ok1 " + v.getDrawable()); } catch (Throwable e) { System.out.println("fail1 " + e); }
        java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(bi, "jpg", f);
        try { v.setImageURI(null); v.setImageURI(Uri.fromFile(f)); System.out.println("ok2 " + v.getDrawable()); } catch (Throwable e) { System.out.println("fail2 " + e); }
    }
}
