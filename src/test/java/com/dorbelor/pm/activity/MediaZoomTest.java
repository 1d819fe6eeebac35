/*
 * Tests how the chat handles a shared location, video and voice message. Before each test the
 * student logs in over IM, a chat with user 1002 is opened, and a Peer signs in as that user to
 * send messages. After each test the services stop and the Peer closes. Files are put in the
 * server's Store under a name built from their MD5 sum, and each message carries a sum and the
 * file's URL. The tests check that the location opens the map, that the video is fetched and
 * played, that the voice is saved, and that a video stored under another sum's name is not played.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.VideoView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.util.FileUtils;
import com.message.data.AttachedMessage;
import com.message.data.BaseMessage;
import com.message.util.tools.FileUtil;
import com.pelnodor.mcrp_student.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import campusserver.Store;
import device.Device;

/** What a chat partner (1002, a socket speaking the IM line protocol) shares: a location, a video, a voice message. */
@RunWith(RobolectricTestRunner.class)
public class MediaZoomTest {
    private TestSupport.Peer lisi;
    private Chat chat;
    private ListView list;

    @Before
    public void chatWithAPeer() throws Exception {
        TestSupport.startServer();
        LoginByNumberActivity login = TestSupport.logIn("20150001", "123456");
        MCRPStudentApplication app = MCRPStudentApplication.getInstance();
        // The wait needs both the connection's state to be 5 and an activity to have started.
        // Clearing the started intents afterwards leaves only the chat's own starts to be read.
        TestSupport.waitFor("the main screen", () -> app.getConnectKMsgObject().GetKMsgCurrentState() == 5 && shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(login).clearNextStartedActivities();
        chat = Robolectric.buildActivity(Chat.class, new Intent().putExtra("groupId", 0).putExtra("kid", TestSupport.Peer.kid(1002)).putExtra("userName", "李四")).setup().get();
        list = chat.findViewById(R.id.chat_messages);
        lisi = new TestSupport.Peer("20150002");
    }

    @After
    public void endProcess() throws Exception {
        Device.stopAppServices();
        if (lisi != null) lisi.close();
    }

    @Test
    public void theLocationShowsOnTheMapAndTheVideoAndVoiceAreFetchedFromTheServer() throws Exception {
        byte[] video = "a short film".getBytes(), voice = "#!AMR\nhello".getBytes();
        // Type 5 carries the coordinates as its text and has no attachment URL.
        lisi.send(5, 1001, "30.52, 114.36", "");
        String url = Store.get().saveUpload("im-" + FileUtil.Md5sum(video) + ".mp4", video); // the files as the peer uploaded them
        lisi.send(4, 1001, FileUtil.Md5sum(video), url);
        lisi.send(3, 1001, FileUtil.Md5sum(voice), Store.get().saveUpload("im-" + FileUtil.Md5sum(voice) + ".amr", voice));
        File sound = new File(FileUtils.getMediaDir(1001), FileUtil.Md5sum(voice) + ".amr"); // where FileDownloader keeps it
        // All three conditions are polled together. The voice file is downloaded without a tap, so
        // its length reaching the original size shows the download has finished.
        TestSupport.waitFor("the messages and the voice", () -> find(5, null) >= 0 && find(4, url) >= 0 && sound.length() == voice.length);
        assertArrayEquals(voice, Files.readAllBytes(sound.toPath()));

        tap(5, null);
        MediaZoom zoom = Robolectric.buildActivity(MediaZoom.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        MapStatus map = ((MapView) zoom.findViewById(R.id.bmapView)).getMap().getMapStatus();
        assertEquals(30.52, map.target.latitude, 1e-9);
        assertEquals(114.36, map.target.longitude, 1e-9);
        assertEquals(16f, map.zoom, 0);

        tap(4, url);
        // Tapping the video downloads it first and starts the player only afterwards, so the test
        // polls for the started intent.
        TestSupport.waitFor("the video fetched", () -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent play = shadowOf(chat).getNextStartedActivity();
        // The intent's path extra names the downloaded file, which must hold exactly the uploaded
        // bytes.
        File file = new File(play.getStringExtra("path"));
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        assertEquals(Uri.fromFile(file).toString(), shadowOf((VideoView) player.findViewById(R.id.videoView1)).getVideoURIString());
    }

    @Test
    public void aVideoThatDoesNotMatchItsChecksumIsNotPlayed() throws Exception {
        byte[] video = "a short film".getBytes();
        // The upload's name carries the sum of other bytes than the ones stored and announced in
        // the message.
        String url = Store.get().saveUpload("im-" + FileUtil.Md5sum("another film".getBytes()) + ".mp4", video);
        lisi.send(4, 1001, FileUtil.Md5sum(video), url);
        TestSupport.waitFor("the video message", () -> find(4, url) >= 0);
        tap(4, url);
        TestSupport.waitFor("the failure", () -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    /** The position of the first message of that type (with that attachment URL, if given), or -1; the chat also lists earlier tests' messages. */
    private int find(int type, String url) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BaseMessage m = (BaseMessage) list.getAdapter().getItem(i);
            // The cast to AttachedMessage runs only when a URL is given and the type has already
            // matched.
            if (m.type == type && (url == null || url.equals(((AttachedMessage) m).mUrl))) return i;
        }
        return -1;
    }

    /**
     * Clicks the bubble view in the row ChatTest.row returns for the first match. The message must
     * already be listed.
     */
    private void tap(int type, String url) {
        ChatTest.row(list, find(type, url)).findViewById(R.id.msg_bg).performClick();
    }
}
