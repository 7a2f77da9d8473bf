/*
 * Checks that rows the parent stores go out over XMPP to a real server, and that their msgStatus
 * moves on as receipts come back. A second XMPP connection stands in for the school and collects
 * chat bodies and incoming file transfers. A text row becomes Y when stored, then D and R after
 * the receipts. A picked document is recorded in attachment_tb and sent whole as a file transfer.
 * After the app leaves the class room, a text to the class stays N.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.galvera.bm.vanividhyashram.activity.ChatAct;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.calvaVel.ReadReceipt;
import org.garmeren.Connector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 12: the parent's stored rows go out over XMPP (the real prosody) and are marked sent. */
public class SendTest extends AppHost {

    @Test
    public void textAndPickedDocumentAreSentAndMarked() throws Exception {
        loginWithConnector();

        XMPPTCPConnection school = school();
        // These lists are copy-on-write because Smack's listener threads add to them while the
        // test thread reads them.
        List<String> texts = new CopyOnWriteArrayList<>(), files = new CopyOnWriteArrayList<>();
        school.addAsyncStanzaListener(stanza -> texts.add(((Message) stanza).getBody()), MessageTypeFilter.CHAT);
        File inbox = Files.createTempDirectory("school").toFile();
        FileTransferManager.getInstanceFor(school).addFileTransferListener(request -> {
            try {
                // The name is listed once the receive call returns, which may come before the last
                // byte arrives. The test later waits for the full length.
                request.accept().recieveFile(new File(inbox, request.getFileName()));
                files.add(request.getFileName());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // FROM and TO set the parent and the teacher as the two ends of the chat screen being
        // opened.
        ChatAct chat = Robolectric.buildActivity(ChatAct.class, new Intent(app, ChatAct.class).putExtra("FROM", PARENT_JID).putExtra("TO", TEACHER_JID)
                .putExtra("NAME", "Lakshmi Narayanan").putExtra("ID", "T301").putExtra("TYPE", "U")).setup().get();

        String id = "txt" + System.nanoTime();
        storeText(id, TEACHER_JID, "Anika will be late");
        // The row is already Y as soon as insertHandler returns, so storing it with the connector
        // logged in sends it.
        assertEquals(1, rows("msginfo_tb", "msgid=? and msgStatus=?", id, "Y"));
        waitFor("the text at the school", () -> texts.stream().anyMatch(t -> t.contains(id) && t.contains("Anika will be late")));
        waitFor("the school's delivery receipt", () -> rows("msginfo_tb", "msgid=? and msgStatus=?", id, "D") == 1);
        // The receipt is addressed to the parent's Android resource and names the sent message's
        // id, so the app can set that row to R.
        Message read = new Message(PARENT_JID + "/Android", Message.Type.chat);
        read.addExtension(new ReadReceipt(id));
        school.sendStanza(read);
        waitFor("the school's read receipt", () -> rows("msginfo_tb", "msgid=? and msgStatus=?", id, "R") == 1);

        // nanoTime makes a fresh file name, so each run's attachment_tb and transfer checks match
        // only this document.
        File doc = new File(Environment.getExternalStorageDirectory(), "Download/fees" + System.nanoTime() + ".pdf");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "%PDF-1.4 fee schedule".getBytes());
        // Request code 2 with RESULT_OK and a file Uri is handled as a picked document.
        chat.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        assertEquals(1, rows("attachment_tb", "jid=? and filePath=? and fileName=?", TEACHER_JID, doc.getAbsolutePath(), doc.getName()));
        waitFor("the document marked sent", () -> rows("msginfo_tb", "type=? and msgStatus=?", "DOC", "Y") == 1);
        assertTrue(files.contains(doc.getName()));
        waitFor("the whole file at the school", () -> new File(inbox, doc.getName()).length() == doc.length());

        // Out of the class room, a text to the class stays unsent (N) for a later sync.
        MultiUserChatManager.getInstanceFor(Connector.connection).getMultiUserChat(CLASS_ROOM).leave();
        String toClass = "grp" + System.nanoTime();
        storeText(toClass, CLASS_ROOM, "Sports day kit");
        assertEquals(1, rows("msginfo_tb", "msgid=? and msgStatus=?", toClass, "N"));
        school.disconnect();
    }

    /** Stores the parent's text as the chat screen does: a msginfo_tb row with msgStatus N. */
    private void storeText(String id, String to, String text) {
        // The message column holds JSON nested as a string, so its quotes are escaped twice. The
        // text must not contain quotes or backslashes.
        DBHandler.insertHandler("msginfo_tb", "{\"msgid\":\"" + id + "\",\"message\":\"{\\\"description\\\":\\\"" + text + "\\\"}\",\"type\":\"TXT\","
                + "\"sender\":\"" + PARENT_JID + "\",\"receiver\":\"" + to + "\",\"source\":\"MSG\",\"msgDate\":\"" + DatePickerUtil.getCurrentDateOnly()
                + "\",\"msgTime\":\"" + DatePickerUtil.getCurrentTime() + "\",\"msgStatus\":\"N\"}", app);
    }

}
