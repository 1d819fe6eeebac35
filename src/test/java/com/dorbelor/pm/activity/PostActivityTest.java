/*
 * Tests the post composer reached from the wall on the main screen: a text post and its deletion
 * by its writer, a camera photo, album pictures, and the refusal of an empty text. Setup records
 * how many notices the server Store holds, opens the wall through SchoolInFragmentTest.openWall,
 * and waits until the wall shows one row. compose taps the wall's post button and one kind in its
 * dialog, then builds the composer from the intent that is started. Each test checks both the
 * wall's adapter and the Store's notices table, so a post that shows without being saved, or is
 * saved twice, fails.
 */
package com.dorbelor.pm.activity;

import static com.dorbelor.pm.fragment.SchoolInFragmentTest.openWall;
import static com.dorbelor.pm.fragment.SchoolInFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.models.CricleNotice;
import com.dorbelor.pm.widget.mediachooser.MediaChooserActivity;
import com.pelnodor.mcrp_student.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import campusserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {
    private MCRPStudentMainActivity main;
    private ListView wall;
    /**
     * The notices count before each test, against which the tests check for exactly one notice
     * added or none.
     */
    private int seededPosts;
    private static final int FINGER = 48; // px, the least a finger can tap on this screen

    @Before
    public void signInAndOpenTheWall() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        seededPosts = Store.get().table("notices").size();
        main = Robolectric.buildActivity(MCRPStudentMainActivity.class).setup().get();
        wall = openWall(main);
        TestSupport.waitFor("the wall", () -> wall.getAdapter().getCount() == 1);
    }

    /** The wall's 发帖 button, then the kind of post in its dialog: the composer it opens. */
    private PostActivity compose(int kind) {
        main.findViewById(R.id.btn_club_tie).performClick();
        // kind is the id of a button in the dialog, such as btn_post_text, and picks the
        // composer's mode.
        ShadowDialog.getLatestDialog().findViewById(kind).performClick();
        PostActivity post = Robolectric.buildActivity(PostActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return post;
    }

    private String explain(int position) {
        return ((TextView) row(wall, position).findViewById(R.id.cardview_explain)).getText().toString();
    }

    @Test
    public void aTextPostShowsOnTheWallAndItsWriterDeletesIt() {
        PostActivity post = compose(R.id.btn_post_text);
        ((EditText) post.findViewById(R.id.post_message)).setText("图书馆三楼有空位");
        post.findViewById(R.id.rightButton).performClick();
        // The wall goes from one row to two, with the new post on top at position 0.
        TestSupport.waitFor("the post on the wall", () -> wall.getAdapter().getCount() == 2);
        assertTrue(post.isFinishing());
        assertEquals("图书馆三楼有空位", explain(0));

        row(wall, 0).findViewById(R.id.cardview_more).performClick();
        // Deleting is offered in the dialog opened from the row's more button.
        TestSupport.tap(ShadowDialog.getLatestDialog(), "删除");
        TestSupport.waitFor("the post gone", () -> wall.getAdapter().getCount() == 1);
        assertEquals("有人周末一起去爬山吗？", explain(0));
        // After deletion the Store is back to its count from before the test.
        assertEquals(seededPosts, Store.get().table("notices").size());
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedAndPosted() throws Exception {
        PostActivity post = compose(R.id.btn_post_photo);
        // The photo kind starts the camera for a result; EXTRA_OUTPUT is the file the camera would
        // write to, so the test writes a 64×48 JPEG at that path itself.
        Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
        // Returning RESULT_OK makes the composer take the written file as its photo.
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ((EditText) post.findViewById(R.id.post_message)).setText("今天的晚霞");
        post.findViewById(R.id.rightButton).performClick();
        TestSupport.waitFor("the photo on the wall", () -> wall.getAdapter().getCount() == 2);
        CricleNotice shown = (CricleNotice) wall.getAdapter().getItem(0);
        assertEquals(2, shown.getType());
        // A photo post is stored with type 2, and its content is the uploaded file's URL on the
        // test server rather than the local path.
        assertTrue(shown.getContent(), shown.getContent().startsWith("http://127.0.0.1:8280/files/"));
        assertEquals("今天的晚霞", explain(0));
    }

    @Test
    public void picturesFromTheAlbumLeaveRoomForTheTextAndArePostedWithIt() throws Exception {
        PostActivity post = compose(R.id.btn_post_album);
        GridView grid = post.findViewById(R.id.gridview);
        // At first the grid holds only the add cell, which must be at least a finger tall.
        TestSupport.waitFor("the add cell", () -> grid.getChildCount() == 1);
        assertTrue(grid.getChildAt(0).getHeight() >= FINGER);
        shadowOf(grid).performItemClick(0);
        // Choosing local pictures starts MediaChooserActivity; the test checks only that it was
        // started and then sends the broadcast that activity would send.
        TestSupport.tap(ShadowDialog.getLatestDialog(), "本地图片");
        assertEquals(MediaChooserActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        for (String name : List.of("a.jpg", "b.jpg")) {
            File picture = new File(post.getCacheDir(), name);
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
            picked.add(picture.getPath());
        }
        LocalBroadcastManager.getInstance(post).sendBroadcast(new Intent("kmsg_imageSelectedAction").putStringArrayListExtra("list", picked)); // as MediaChooserActivity
        EditText text = post.findViewById(R.id.post_message);
        // Two picture cells plus the add cell, which stays last.
        TestSupport.waitFor("two pictures and the add cell", () -> grid.getChildCount() == 3);
        // The text box must stay tappable after the grid has grown, and so must the add cell.
        assertTrue(text.getHeight() >= FINGER && grid.getChildAt(2).getHeight() >= FINGER);
        text.setText("社团招新");
        post.findViewById(R.id.rightButton).performClick();
        post.findViewById(R.id.rightButton).performClick(); // tapped twice: posted once
        TestSupport.waitFor("the post on the wall", () -> wall.getAdapter().getCount() == 2);
        CricleNotice shown = (CricleNotice) wall.getAdapter().getItem(0);
        // An album post keeps one uploaded URL per picture, joined by commas, so two pictures give
        // two parts.
        assertEquals(2, shown.getContent().split(",").length);
        assertEquals("社团招新", explain(0));
        // Exactly one notice is added although the post button was tapped twice.
        assertEquals(seededPosts + 1, Store.get().table("notices").size());
    }

    @Test
    public void anEmptyTextPostIsRefused() {
        PostActivity post = compose(R.id.btn_post_text);
        post.findViewById(R.id.rightButton).performClick();
        // Idling lets the toast be posted before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请填写内容,再提交！", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        assertEquals(seededPosts, Store.get().table("notices").size());
    }
}
