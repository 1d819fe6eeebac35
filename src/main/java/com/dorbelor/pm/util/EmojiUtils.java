/*
 * Turns emoji codes such as f012 or f105, matched case-insensitively, into Android resources. Each
 * public entry builds a matcher and hands it to a worker: one overlays an ImageSpan per code on a
 * SpannableString, the other swaps each code for a string resource. Workers resolve a code by
 * reading the static field of that name on an AppResources nested class, skipping codes with no
 * field or a zero id. Exceptions escaping a worker are swallowed, so callers get the text as
 * processed so far.
 */
package com.dorbelor.pm.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.pelnodor.mcrp_student.AppResources;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {
    /**
     * A failure on one code is logged and the loop moves to the next match; the loop ends when
     * matches run out or a span reaches the string's end.
     */
    public static void addEmojiSpans(Context context, Matcher matcher, SpannableString spannableString, Pattern pattern) throws Exception {
        int start = 0;

        while (matcher.find()) {
            try {
                String key = matcher.group();
                if (matcher.start() < start) {
                    continue;
                }

                // The matched code is the name of a field holding the drawable id
                int resId = Integer.parseInt(AppResources.DrawableResources.class.getDeclaredField(key).get(null).toString());
                if (resId == 0) {
                    continue;
                }

                Drawable drawable = context.getResources().getDrawable(resId);
                int sideLength = cn.zenlatra.media.DisplayUtils.dpToPx(context, 25.0F);
                // Bounds start at 10, so the drawn width and height are the 25 dp pixel length
                // minus 10.
                drawable.setBounds(10, 10, sideLength, sideLength);
                ImageSpan imageSpan = new ImageSpan(drawable, 1);
                int end = matcher.start() + key.length();
                start = end;
                // Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE over exactly the matched characters.
                spannableString.setSpan(imageSpan, matcher.start(), end, 17);
                if (end < spannableString.length()) {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            break;
        }
    }

    public static String replaceEmojiCodes(Context context, Matcher matcher, String text, Pattern pattern) throws Exception {
        int start = 0;

        while (matcher.find()) {
            try {
                String key = matcher.group();
                if (matcher.start() < start) {
                    continue;
                }

                // The matched code is the name of a field holding the string id
                int resId = Integer.parseInt(AppResources.StringResources.class.getDeclaredField(key).get(null).toString());
                if (resId == 0) {
                    continue;
                }

                String replacement = context.getString(resId);
                int end = matcher.start() + key.length();
                start = end;
                // The matcher keeps scanning the original input while text changes length, so end
                // and regionEnd refer to original positions.
                text = text.replaceFirst(key, replacement);
                if (end < matcher.regionEnd()) {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            break;
        }

        return text;
    }

    public static SpannableString buildEmojiSpannable(Context context, String text) {
        SpannableString spannableString = new SpannableString(text);
        // Flag 2 is CASE_INSENSITIVE; the alternatives cover f000 to f099 and f100 to f107.
        Pattern pattern = Pattern.compile("f0[0-9]{2}|f10[0-7]", 2);
        Matcher matcher = pattern.matcher(spannableString);

        try {
            addEmojiSpans(context, matcher, spannableString, pattern);
        } catch (Exception e) {
        }

        return spannableString;
    }

    public static String replaceEmojiText(Context context, String text) {
        Pattern pattern = Pattern.compile("f0[0-9]{2}|f10[0-7]", 2);
        Matcher matcher = pattern.matcher(text);

        try {
            text = replaceEmojiCodes(context, matcher, text, pattern);
        } catch (Exception e) {
        }

        return text;
    }
}
