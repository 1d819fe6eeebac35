/*
 * Static helpers that measure text and image sizes as CGSize values and load a bitmap from a file
 * path. Others shrink a bitmap to fit a box while keeping its aspect ratio, or encode it as PNG
 * bytes. The methods are independent and share no state.
 */
package com.message.util.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class UIHelper {


    public static int getFontHeight(Paint paint){
        Paint.FontMetrics fm=paint.getFontMetrics();
        // top is negative above the baseline, so descent minus top spans the whole line. For
        // example, top -20 and descent 5 give 26.
        return(int) ((fm.descent-fm.top)+1);
    }

    public static CGSize getTextViewSize(TextView textView, String text) {
        TextPaint textPaint=textView.getPaint();
        int textViewHeight=getFontHeight(textPaint);
        int textViewWidth=(int)textPaint.measureText(text);
        return new CGSize(textViewWidth,textViewHeight);
    }
    public static CGSize getImageViewSize(ImageView imageView) {
        // The cast throws unless the view currently holds a BitmapDrawable.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap =bitmapDrawable.getBitmap();
        CGSize size=new CGSize(bitmap.getWidth(),bitmap.getHeight());
        return size;
    }


    public static Bitmap getBitmapFromFile(Context context,String filePath) {
        Bitmap bitmap=null;
        // Returns null when the file cannot be opened or its contents cannot be decoded.
        try (FileInputStream in= new FileInputStream(filePath)) {
            bitmap=BitmapFactory.decodeStream(in);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     *
     * @param width 在一定范围内要求图片的宽
     * @param height 在一定范围内要求图片的长
     */
    public static Bitmap bitmapScale(Bitmap bitmap, int width, int height) {
        // Never enlarges: an image already inside the box keeps its size. Otherwise the
        // cross-products compare aspect ratios and pin the tighter side. For 400x800 into 200x200,
        // 160000 > 80000, so the height becomes 200 and the width 100. The derived side is at
        // least 2 pixels.
        int selfWidth = bitmap.getWidth();
        int selfHeight = bitmap.getHeight();
        int scaledWidth, scaledHeight;
        if (selfWidth <= width && selfHeight <= height) {
            scaledWidth = selfWidth;
            scaledHeight = selfHeight;
        } else {
            if (selfHeight * width > selfWidth * height) {
                scaledHeight = height;
                scaledWidth = selfWidth * height / selfHeight;
                scaledWidth = Math.max(2, scaledWidth);
            } else {
                scaledWidth = width;
                scaledHeight = selfHeight * width / selfWidth;
                scaledHeight = Math.max(2, scaledHeight);
            }
        }
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    public static byte[] getImagePNGRepresentation(Bitmap bitmap) {
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageByteArray=baos.toByteArray();
        return imageByteArray;
    }

}
