/*
 * Tests one-to-one chat with 李四 against the test server and a Peer that reads and writes the
 * server's tab-separated message lines. Before each test, the app logs in and waits for the
 * connection, then 李四 is connected and his chat opened. Afterwards the app's services are stopped
 * and the peer closed. The helpers scroll a message into view, pick long-press menu items, write a
 * small photo and pick a file through the 更多 panel. The tests cover text, deletion, close
 * broadcasts, the no-network bar, pictures, location, voice, camera photos, video and the refusal
 * of a file that is not an image.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.TestSupport.Peer;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.pelnodor.mcrp_student.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import campusserver.Store;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Peer lisi; // user 1002 on the IM server
    private Chat chat; // my chat with 李四

    @Before
    public void logInConnectAPeerAndOpenTheirChat() throws Exception {
        TestSupport.startServer();
        TestSupport.logIn("20150001", "123456");
        // Waits for the connection to report state 5, which the test takes as logged in, before
        // the peer or chat is set up.
        TestSupport.waitFor("the log-in", () -> MCRPStudentApplication.getInstance().getConnectKMsgObject().GetKMsgCurrentState() == 5);
        lisi = new Peer("20150002");
        // The chat opens as a one-to-one chat (groupId 0) with 李四's IM id.
        chat = Robolectric.buildActivity(Chat.class, new Intent().putExtra("groupId", 0).putExtra("kid", Peer.kid(1002)).putExtra("userName", "李四"))
                .setup().get();
    }

    @After
    public void endProcess() throws Exception {
        // Stops the background services the log-in started. The peer can still be null if setup
        // failed before creating it.
        Device.stopAppServices();
        if (lisi != null) lisi.close();
    }

    @Test
    public void textReachesThePeerItsReplyShowsAndBothAreDeleted() throws Exception {
        ((EditText) chat.findViewById(R.id.chat_input)).setText("晚上一起去图书馆吗");
        chat.findViewById(R.id.chat_send_message).performClick();

        String[] d = lisi.await(l -> l.startsWith("D\t") && l.contains("\t晚上一起去图书馆吗\t")).split("\t"); // D msgId type src des body ...
        // Field 3 is the sender, so the message must come from my id, 1001.
        assertEquals(Peer.kid(1001), d[3]);

        // 李四 answers user 1001 in chat 0 with a text.
        lisi.say(1001, 0, "好的，七点见");
        ListView list = chat.findViewById(R.id.chat_messages);
        TestSupport.waitFor("the reply in the chat", () -> TestSupport.showsText(list, "好的，七点见"));

        menu(chat, 0, "删除"); // then the reply too
        // Tapping the reply's bubble adds it to the messages chosen for deletion.
        row(list, 1).findViewById(R.id.msg_bg).performClick();
        chat.findViewById(R.id.btn_delete).performClick();
        // Both messages are gone, leaving the adapter empty.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void clearingAnotherChatLeavesThisOneOpen() {
        // A close request for another peer, 1003, is ignored. Only the one matching this chat's
        // group and id finishes it. Each broadcast is delivered only once the main looper is
        // idled.
        chat.sendBroadcast(new Intent("CloseChatAction").putExtra("groupId", 0).putExtra("kid", Peer.kid(1003)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chat.isFinishing());
        chat.sendBroadcast(new Intent("CloseChatAction").putExtra("groupId", 0).putExtra("kid", Peer.kid(1002)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void theNoNetworkBarShowsWhileTheNetworkIsDown() {
        ConnectivityManager cm = chat.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored afterwards.
        NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Clearing the active network and broadcasting the change makes the network look down. The
        // second broadcast, with the network back, must hide the bar.
        chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        TestSupport.waitFor("the no-network bar", () -> noNetworkBar(chat));
        shadowOf(cm).setActiveNetworkInfo(on);
        chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor("the bar to go", () -> !noNetworkBar(chat));
    }

    /** Whether the screen shows its no-network bar (the ViewStub tabbar_viewstub, once inflated). */
    public static boolean noNetworkBar(Activity screen) {
        // Until the stub is inflated this id finds nothing, so null counts as no bar. isShown also
        // needs every ancestor to be visible.
        View bar = screen.findViewById(R.id.viewstub_message);
        return bar != null && bar.isShown();
    }

    /** The row that the list shows for a message, scrolled to and laid out. */
    static View row(ListView list, int position) {
        // setSelection only asks for a scroll. The wait lets layout finish and bring the position
        // between the first and last visible rows.
        list.setSelection(position);
        TestSupport.waitFor("the row of message " + position, () -> !list.isLayoutRequested() && list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        // Children are numbered from the first visible row: with rows 3 to 8 shown, position 5 is
        // child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Long-presses a message of the chat and picks an item of the menu that opens. */
    static void menu(Chat chat, int position, String item) {
        // The long press on the message bubble opens the menu dialog.
        row(chat.findViewById(R.id.chat_messages), position).findViewById(R.id.msg_bg).performLongClick();
        ArrayList<View> found = new ArrayList<>();
        // Collects the views showing the item's text. get(0) below throws if the menu has no such
        // item.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        // The click goes to the text's parent, the menu row. Idling then runs on the main thread
        // whatever the choice posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a photo, a small JPEG, to the file. */
    static File photo(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64 by 48 bitmap compressed as JPEG at quality 90. The file is returned so the call
            // can be nested, as in photo(new File(...)).
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Picks the file in the gallery that 图片 opens, among the attachment buttons that 更多 shows. */
    static void pick(Chat chat, File file) {
        View image = chat.findViewById(R.id.btimage);
        // The picture button stays hidden until 更多 (changeNext) opens the attachment panel.
        assertFalse(image.isShown());
        chat.findViewById(R.id.changeNext).performClick();
        assertTrue(image.isShown());
        image.performClick();
        // The gallery never runs. Its result is handed straight to the chat as a file URI, for the
        // request the chat started.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void aPictureMyLocationAndMyVoiceReachThePeer() throws Exception {
        pick(chat, photo(new File(chat.getCacheDir(), "library.jpg")));
        // A picture arrives as a line with type field 2, and field 6 holds its url.
        String[] d = lisi.await(l -> l.startsWith("D\t") && l.split("\t")[2].equals("2")).split("\t"); // its url: where the upload is served
        // A 200 from that url shows the server really stores the upload.
        assertEquals(200, ((HttpURLConnection) new URL(d[6]).openConnection()).getResponseCode());

        chat.findViewById(R.id.changeNext).performClick(); // 更多
        chat.findViewById(R.id.btlocation).performClick(); // where the device's location stand-in says I am
        // A location arrives with type field 5, with the coordinates in its body, field 5.
        assertEquals("30.5131,114.4203", lisi.await(l -> l.startsWith("D\t") && l.split("\t")[2].equals("5")).split("\t")[5]);

        View voice = chat.findViewById(R.id.ly), text = chat.findViewById(R.id.chat_input);
        // The text box shows and the voice button is hidden until 语音 is tapped.
        assertEquals("true false", text.isShown() + " " + voice.isShown());
        TestSupport.tap(chat.getWindow().getDecorView(), "语音"); // the voice button instead of the text box
        assertEquals("false true 键盘", text.isShown() + " " + voice.isShown() + " " + ((TextView) chat.findViewById(R.id.change)).getText());
        // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState) makes a press at the
        // origin. The real-time wait below keeps it down for 1.5 seconds before the release.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)); // held for a second and a half
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor("the recording", () -> System.currentTimeMillis() > end);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The recording arrives with type field 3 and its own upload url.
        d = lisi.await(l -> l.startsWith("D\t") && l.split("\t")[2].equals("3")).split("\t");
        assertEquals(200, ((HttpURLConnection) new URL(d[6]).openConnection()).getResponseCode());
    }

    @Test
    public void aVoiceFromThePeerShowsAndTheThreadsThatFetchedItEnd() {
        lisi.send(3, 1001, "2", Store.get().saveUpload("voice.amr", new byte[] {1, 2, 3})); // two seconds, uploaded from 李四's phone
        ListView list = chat.findViewById(R.id.chat_messages);
        TestSupport.waitFor("the voice in the chat", () -> list.getAdapter().getCount() == 1);
        // Passes once no thread is both running code of one of Chat's nested or anonymous classes
        // (names starting with Chat$) and inside Looper.loop, that is, once every such looper
        // thread has quit.
        TestSupport.waitFor("the threads to end", () -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(Chat.class.getName() + "$"))
                && Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(Looper.class.getName()) && f.getMethodName().equals("loop"))));
    }

    @Test
    public void aPhotoTheCameraTakesAndAVideoIRecordReachThePeer() throws Exception {
        chat.findViewById(R.id.changeNext).performClick();
        // The camera button starts a capture intent whose EXTRA_OUTPUT names the file the chat
        // expects the photo in.
        chat.findViewById(R.id.btcameraImage).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        // The test writes the photo to that path itself.
        photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The returned intent is empty, so the chat must find the photo at the path it chose.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
        String[] d = lisi.await(l -> l.startsWith("D\t") && l.split("\t")[2].equals("2")).split("\t");
        assertEquals(200, ((HttpURLConnection) new URL(d[6]).openConnection()).getResponseCode());

        chat.findViewById(R.id.changeNext).performClick(); // 更多
        chat.findViewById(R.id.btvideo).performClick();
        Intent video = shadowOf(chat).getNextStartedActivity();
        RecordVideoActivity camcorder = Robolectric.buildActivity(RecordVideoActivity.class, video).setup().get();
        // The first press starts recording; the second stops it and sets the screen's result.
        camcorder.findViewById(R.id.btn_record).performClick(); // start
        camcorder.findViewById(R.id.btn_record).performClick(); // done
        // Writes 100 zero bytes to the file the result names, before the chat uploads it.
        Files.write(Path.of(shadowOf(camcorder).getResultIntent().getStringExtra("filePath")), new byte[100]); // what the camera filmed
        // The chat receives the recording screen's own result code and intent, as if they had come
        // back from it.
        shadowOf(chat).receiveResult(video, shadowOf(camcorder).getResultCode(), shadowOf(camcorder).getResultIntent());
        // A video arrives with type field 4.
        d = lisi.await(l -> l.startsWith("D\t") && l.split("\t")[2].equals("4")).split("\t");
        assertEquals(200, ((HttpURLConnection) new URL(d[6]).openConnection()).getResponseCode());
    }

    @Test
    public void aFileThatIsNoPictureIsNotSent() throws Exception {
        File notes = new File(chat.getCacheDir(), "notes.txt");
        // A plain text file given as the pick must be refused with a toast rather than sent.
        Files.writeString(notes.toPath(), "第三章");
        pick(chat, notes);
        assertEquals("选择文件不是图片", ShadowToast.getTextOfLatestToast());
    }
}
