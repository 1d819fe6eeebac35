/*
 * Checks that AppResources gives the same drawable ids as R, and that buildEmojiSpannable replaces
 * an emoji code in text with an ImageSpan holding a drawable.
 */
package com.dorbelor.pm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.pelnodor.mcrp_student.AppResources;
import com.pelnodor.mcrp_student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiUtilsTest {
    @Test
    public void emojiCodeBecomesImageSpanOfItsDrawable() {
        assertEquals(AppResources.DrawableResources.f000, R.drawable.f000);
        assertEquals(AppResources.DrawableResources.f071, R.drawable.f071);
        assertEquals(AppResources.DrawableResources.video_bg, R.drawable.video_bg);
        Context context = RuntimeEnvironment.getApplication();
        // "hi " is three characters, so the span over f012 runs from 3 to 7; f080 in the same text
        // gets no span.
        SpannableString text = EmojiUtils.buildEmojiSpannable(context, "hi f012 there f080");
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(7, text.getSpanEnd(spans[0]));
        assertNotNull(spans[0].getDrawable());
    }
}
