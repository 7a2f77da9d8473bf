// THROWAWAY (helper issue 6): to be deleted; not a project test.
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.utils.Converter;
import com.galvera.bm.vanividhyashram.utils.Util;

import org.calvaVel.ReadReceipt;
import org.garmeren.ChatMessage;
import org.garmeren.Connector;
import org.garmeren.VaniVidhyashramConnectorService;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5Proxy;
import org.jivesoftware.smackx.filetransfer.*;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class Vv6ScratchTest {
    static void waitFor(String what, Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.call()) { System.out.println("VV6 OK " + what); return; }
            Thread.sleep(100);
        }
        System.out.println("VV6 FAIL " + what);
    }
    static String sel(Context ctx, String sql, String arg) {
        return DBHandler.selectHandler("msginfo_tb", null, sql, new String[]{arg}, "RAW", true, false, false, ctx);
    }

    @Test
    public void path() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        final Context ctx = RuntimeEnvironment.getApplication();
        Socks5Proxy.getSocks5Proxy().replaceLocalAddresses(Collections.singletonList("127.0.0.1"));
        for (String d : new String[]{"/Images", "/Documents", "/Database", "/Videos", "/Audio"}) Util.createDirIfNotExists(d);
        Util.storeIntoSharedPrefrence(ctx, "PARTICIPANT", "{\"id\":\"P101\",\"name\":\"Ravi Kumar\",\"username\":\"ravi.kumar\",\"password\":\"ravi2024\",\"jid\":\"ravi.kumar@messaging.example\",\"type\":\"U\",\"client_id\":\"VVS001\"}");
        DBHandler.insertHandler("participant_tb", "{\"id\":\"G401\",\"name\":\"Class 5A\",\"jid\":\"class-5a@conference.messaging.example\",\"type\":\"G\",\"client_id\":\"VVS001\"}", ctx);
        DBHandler.insertHandler("participant_tb", "{\"id\":\"T301\",\"name\":\"Lakshmi\",\"jid\":\"lakshmi.teacher@messaging.example\",\"type\":\"U\",\"client_id\":\"VVS001\"}", ctx);

        Robolectric.buildService(VaniVidhyashramConnectorService.class).create().startCommand(0, 1);
        waitFor("parent logged in", () -> Connector.connection != null && Connector.connection.isAuthenticated());

        // school side
        XMPPTCPConnectionConfiguration.Builder c = XMPPTCPConnectionConfiguration.builder();
        c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        c.setServiceName("messaging.example"); c.setHost("messaging.example"); c.setPort(5222); c.setResource("Android");
        final XMPPTCPConnection school = new XMPPTCPConnection(c.build());
        school.connect();
        school.login("lakshmi.teacher", "lakshmi2024");
        final CopyOnWriteArrayList<String> got = new CopyOnWriteArrayList<>();
        DeliveryReceiptManager.getInstanceFor(school).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        DeliveryReceiptManager.getInstanceFor(school).autoAddDeliveryReceiptRequests();
        DeliveryReceiptManager.getInstanceFor(school).addReceiptReceivedListener(new ReceiptReceivedListener() {
            public void onReceiptReceived(String f, String t, String id, Stanza p) { got.add("receipt:" + id); }});
        ChatManager.getInstanceFor(school).addChatListener(new ChatManagerListener() {
            public void chatCreated(Chat ch, boolean local) { ch.addMessageListener(new ChatMessageListener() {
                public void processMessage(Chat ch, Message m) { if (m.getBody() != null) got.add("msg:" + m.getStanzaId() + ":" + m.getBody()); }}); }});
        final CopyOnWriteArrayList<String> files = new CopyOnWriteArrayList<>();
        FileTransferManager.getInstanceFor(school).addFileTransferListener(new FileTransferListener() {
            public void fileTransferRequest(FileTransferRequest r) {
                try { IncomingFileTransfer t = r.accept(); File f = File.createTempFile("vv6", ".png"); f.delete(); t.recieveFile(f);
                    while (!t.isDone()) Thread.sleep(100); files.add(r.getDescription() + ":" + f.length()); } catch (Exception e) { e.printStackTrace(); } }});

        // 1:1
        ChatMessage cm = new ChatMessage("lakshmi.teacher@messaging.example", "ravi.kumar@messaging.example",
                "{\"title\":\"Hi\",\"description\":\"Hello parent\",\"senderName\":\"Lakshmi\"}", "m-1", false, "MSG", "TXT", false, null);
        cm.Date = "2026-01-10"; cm.Time = "10:00:00"; cm.setType(Message.Type.chat);
        Chat chat = ChatManager.getInstanceFor(school).createChat("ravi.kumar@messaging.example", null);
        Message m = new Message(); m.setStanzaId("m-1"); m.setType(Message.Type.chat); m.setBody(Converter.gson.toJson(cm));
        chat.sendMessage(m);
        waitFor("1:1 stored", () -> sel(ctx, "select msgid from msginfo_tb where msgid=?", "m-1").contains("m-1"));
        waitFor("delivery receipt to school", () -> got.contains("receipt:m-1"));

        // group
        MultiUserChat room = MultiUserChatManager.getInstanceFor(school).getMultiUserChat("class-5a@conference.messaging.example");
        room.join("T301");
        ChatMessage gm = new ChatMessage("lakshmi.teacher@messaging.example", "class-5a@conference.messaging.example",
                "{\"title\":\"Room\",\"description\":\"Hello class\",\"senderName\":\"Lakshmi\"}", "g-1", false, "MSG", "TXT", false, null);
        gm.Date = "2026-01-10"; gm.Time = "10:01:00"; gm.setType(Message.Type.groupchat);
        Message g = room.createMessage(); g.setStanzaId("g-1"); g.setBody(Converter.gson.toJson(gm)); room.sendMessage(g);
        waitFor("group stored", () -> sel(ctx, "select msgid from msginfo_tb where msgid=?", "g-1").contains("g-1"));

        // outgoing text (row N -> sync -> sendTextMessage)
        DBHandler.insertHandler("msginfo_tb", "{\"msgid\":\"o-1\",\"message\":\"{\\\"description\\\":\\\"from parent\\\"}\",\"sender\":\"ravi.kumar@messaging.example\",\"receiver\":\"lakshmi.teacher@messaging.example\",\"type\":\"TXT\",\"source\":\"MSG\",\"msgStatus\":\"N\"}", ctx);
        waitFor("school got o-1", () -> { for (String s : got) if (s.startsWith("msg:o-1")) return true; return false; });
        waitFor("o-1 marked D", () -> sel(ctx, "select msgStatus from msginfo_tb where msgid=?", "o-1").contains("D"));
        // read receipt
        Message rr = new Message("ravi.kumar@messaging.example/Android", Message.Type.chat); rr.addExtension(new ReadReceipt("o-1"));
        school.sendStanza(rr);
        waitFor("o-1 marked R", () -> sel(ctx, "select msgStatus from msginfo_tb where msgid=?", "o-1").contains("R"));

        // incoming file
        File src = File.createTempFile("pic", ".png"); try (FileOutputStream o = new FileOutputStream(src)) { o.write(new byte[5000]); }
        OutgoingFileTransfer out = FileTransferManager.getInstanceFor(school).createOutgoingFileTransfer("ravi.kumar@messaging.example/Android");
        out.sendFile(src, "f-1");
        waitFor("attachment f-1", () -> DBHandler.selectHandler("attachment_tb", null, "SELECT * FROM attachment_tb where msgid = ?", new String[]{"f-1"}, "RAW", true, false, false, ctx).contains("f-1"));
        System.out.println("VV6 out status " + out.getStatus() + " " + out.getError() + " " + out.getException());

        // outgoing file
        File mine = File.createTempFile("mine", ".png"); try (FileOutputStream o = new FileOutputStream(mine)) { o.write(new byte[3000]); }
        DBHandler.insertHandler("attachment_tb", "{\"msgid\":\"o-2\",\"jid\":\"lakshmi.teacher@messaging.example\",\"filePath\":\"" + mine.getAbsolutePath() + "\",\"fileExtension\":\"image/png\",\"fileSize\":3000}", ctx);
        DBHandler.insertHandler("msginfo_tb", "{\"msgid\":\"o-2\",\"sender\":\"ravi.kumar@messaging.example\",\"receiver\":\"lakshmi.teacher@messaging.example\",\"type\":\"IMG\",\"source\":\"MSG\",\"msgStatus\":\"N\"}", ctx);
        waitFor("school got file o-2", () -> files.contains("o-2:3000"));
        waitFor("o-2 marked Y", () -> sel(ctx, "select msgStatus from msginfo_tb where msgid=?", "o-2").contains("Y"));
        System.out.println("VV6 rows " + DBHandler.selectHandler("msginfo_tb", null, "select msgid,msgStatus from msginfo_tb where msgid like ?", new String[]{"%"}, "RAW", true, false, false, ctx));
        System.out.println("VV6 got " + got + " files " + files);
        school.disconnect();
    }
}
