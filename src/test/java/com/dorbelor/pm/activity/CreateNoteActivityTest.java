/*
 * Drives the note-creation screen under Robolectric with user 1001 signed in. One test saves a
 * note with a camera photo and reads it back from the first row of the note list. The other checks
 * that the content box is capped at 1000 characters. openScreen builds a fresh screen before each
 * test.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.models.Note;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CreateNoteActivityTest {
    private CreateNoteActivity screen;

    @Before
    public void openScreen() {
        // Signs the user in before the screen is built, so the screen starts with a user in place.
        TestSupport.signIn(1001, "7001");
        screen = Robolectric.buildActivity(CreateNoteActivity.class).setup().get();
    }

    @Test
    public void aNoteWithAPhotoIsKeptAndListed() throws Exception {
        ((EditText) screen.findViewById(R.id.et_note_content)).setText("第三章复习");
        // The final assertion expects the note's mark to read 事务, and this radio choice is the
        // only mark picked in the test.
        screen.findViewById(R.id.radio_createnote_right).performClick();
        ((ViewGroup) screen.findViewById(R.id.llistview_createnote_add)).getChildAt(0).performClick();
        // Choosing 拍照 in the dialog makes the screen start the camera for a result instead of
        // opening the gallery.
        TestSupport.tap(ShadowDialog.getLatestDialog(), "拍照");
        // The camera intent's EXTRA_OUTPUT holds the file the screen will read once the camera
        // returns.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes a single byte so the file exists when the result arrives.
        Files.write(photo.toPath(), new byte[] {1});
        // The result intent is null, so the screen has to find the photo from the output path it
        // chose itself.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // Saving starts NoteActivity, which is then built from that started intent.
        screen.findViewById(R.id.rightButton).performClick();

        NoteActivity notes = Robolectric.buildActivity(NoteActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView list = notes.findViewById(R.id.listview_note);
        Note note = (Note) list.getAdapter().getItem(0); // newest first
        // Joining mark, content and first image path into one string lets a single assertEquals
        // show all three on failure.
        assertEquals("事务 第三章复习 " + photo.getPath(), note.getMark() + " " + note.getContent() + " " + note.getImgPath1());
    }

    @Test
    public void textBeyondAThousandCharactersIsCut() {
        ((EditText) screen.findViewById(R.id.et_note_content)).setText("字".repeat(1005));
        // Setting 1005 characters leaves 1000, so anything past the thousandth is dropped.
        assertEquals(1000, ((EditText) screen.findViewById(R.id.et_note_content)).length());
        // At the cap the counter reads 0: 1000 allowed minus 1000 typed.
        assertEquals("0", ((TextView) screen.findViewById(R.id.tv_note_size)).getText().toString());
    }
}
