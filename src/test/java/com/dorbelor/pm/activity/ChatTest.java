package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.util.AppInitializer;
import com.message.data.TextMessage;
import com.pelnodor.mcrp_student.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import cn.zenlatra.kmsg.data.KID;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Socket peer; // user 1002 on the IM server, speaking its line protocol (campusserver.ImServer)
    private BufferedReader fromServer;
    private PrintWriter toServer;

    @Before
    public void logInAndConnectAPeer() throws Exception {
        TestSupport.startServer();
        TestSupport.logIn("20150001", "123456");
        TestSupport.waitFor("the log-in", () -> MCRPStudentApplication.getInstance2().getConnectKMsgObject().GetKMsgCurrentState() == 5);
        peer = new Socket(AppInitializer.getConfigValue("IM_Server_Host"), Integer.parseInt(AppInitializer.getConfigValue("IM_Server_Port")));
        peer.setSoTimeout(10000);
        fromServer = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
        toServer = new PrintWriter(peer.getOutputStream(), true, StandardCharsets.UTF_8);
        toServer.println("V\t1\t1\tsign\t\t1");
        toServer.println("L\t2\t20150002\t123456\t\t1");
        awaitLine(l -> l.startsWith("L\t2\t1002\t"));
    }

    @After
    public void endProcess() throws Exception {
        Device.stopAppServices();
        if (peer != null) peer.close();
    }

    @Test
    public void textReachesThePeerAndItsReplyShowsInTheChat() throws Exception {
        int appId4 = MCRPStudentApplication.getInstance2().getAppId();
        String me = new KID(appId4, 1001, (short) 0).toString(), other = new KID(appId4, 1002, (short) 0).toString();
        Chat chat = Robolectric.buildActivity(Chat.class, new Intent().putExtra("groupId", 0).putExtra("kid", other).putExtra("userName", "李四"))
                .setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("晚上一起去图书馆吗");
        chat.findViewById(R.id.chat_send_message).performClick();

        String[] d = awaitLine(l -> l.startsWith("D\t") && l.contains("\t晚上一起去图书馆吗\t")).split("\t"); // D msgId type src des body ...
        assertEquals(me, d[3]);

        toServer.println(String.join("\t", "M", "3", "" + appId4, "0", "1", "1001", "0", other, me, "好的，七点见", "", "", "0", "0", "0"));
        ListView list = chat.findViewById(R.id.chat_messages);
        TestSupport.waitFor("the reply in the chat", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (list.getAdapter().getItem(i) instanceof TextMessage m && "好的，七点见".equals(m.text)) return true;
            return false;
        });
    }

    /** Reads the server's lines to the peer until one is as wanted (lines kept for it earlier are skipped). */
    private String awaitLine(Predicate<String> wanted) throws Exception {
        for (String l; (l = fromServer.readLine()) != null; ) if (wanted.test(l)) return l;
        throw new AssertionError("the IM server closed the connection");
    }
}
