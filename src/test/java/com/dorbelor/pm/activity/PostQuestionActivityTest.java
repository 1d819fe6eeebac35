/*
 * Checks that the question form refuses empty content, both for a new question and for an existing
 * one emptied while editing. Each case shows the same toast, keeps the screen open and leaves the
 * server's questions unchanged.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.dorbelor.pm.TestSupport;
import com.pelnodor.mcrp_student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import campusserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PostQuestionActivityTest {
    @Test
    public void anEmptyQuestionIsRefused() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        // With Edit_Question false, the form opens empty for a new question.
        PostQuestionActivity poster = Robolectric.buildActivity(PostQuestionActivity.class, new Intent().putExtra("Edit_Question", false)).setup().get();
        poster.findViewById(R.id.rightButton).performClick();
        // Runs the tasks queued on the main looper so the toast can be read.
        ShadowLooper.idleMainLooper();
        assertEquals("还有内容没填哦！", ShadowToast.getTextOfLatestToast());
        assertFalse(poster.isFinishing());
        assertEquals(2, Store.get().table("questions").size());
    }

    @Test
    public void anEditedQuestionEmptiedIsRefused() {
        // Opens question 1 through QuestionDetailActivityTest's helpers, passing 1003 and 5003,
        // then opens its editor prefilled.
        PostQuestionActivity editor = QuestionDetailActivityTest.edit(QuestionDetailActivityTest.openQuestion1As(1003, 5003));
        EditText text = editor.findViewById(R.id.edtTxt_description);
        assertEquals("高等数学期中考试范围是什么？", text.getText().toString());
        text.setText("");
        editor.findViewById(R.id.rightButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("还有内容没填哦！", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // Question 1 keeps its stored content on the server.
        assertEquals("高等数学期中考试范围是什么？", Store.get().find("questions", "id", 1).get("content"));
    }
}
