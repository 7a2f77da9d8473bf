/*
 * Acts as the school over XMPP. After a login with the connector, the school connection sends four
 * one-to-one messages of types MSG, TSK, ENT and PAY, eight messages in quick succession and a
 * group message to the class room. It then sends a delete, a leave update and a file. The checks
 * read the app's tables, TabActivity's static tempMsgInfos list, the delivery receipts the school
 * receives and the notification count. Each id ends in a nanoTime suffix, so rows left by earlier
 * runs are not counted.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.garmeren.ChatMessage;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 3: the school's messages reach the app over XMPP (the real prosody). */
public class ReceiveTest extends AppHost {
    @Test
    public void schoolMessagesAreStoredShownDeletedAndAcknowledged() throws Exception {
        loginWithConnector();

        XMPPTCPConnection school = school();
        List<String> receipts = new CopyOnWriteArrayList<>();
        // Receipts come in on the connection's own thread while the test thread reads the list, so
        // a CopyOnWriteArrayList holds the ids.
        DeliveryReceiptManager.getInstanceFor(school).addReceiptReceivedListener((from, to, id, stanza) -> receipts.add(id));
        String n = "" + System.nanoTime(), day = DatePickerUtil.getCurrentDateOnly().replace('-', '/');
        // Only the task and event carry start and end dates; the payment carries paymentDate and
        // end_date instead.
        String dates = ",\"start_date\":\"" + day + "\",\"end_date\":\"" + day + "\"";
        send(school, "txt" + n, "MSG", "{\"title\":\"Welcome\",\"description\":\"School reopens\"}");
        send(school, "tsk" + n, "TSK", "{\"title\":\"Homework\",\"description\":\"Learn the poem\"" + dates + "}");
        send(school, "ent" + n, "ENT", "{\"title\":\"Picnic\",\"description\":\"To the zoo\"" + dates + "}");
        send(school, "pay" + n, "PAY", "{\"title\":\"Term fee\",\"description\":\"Second term\",\"paymentId\":\"F" + n
                + "\",\"paymentAmount\":\"1500\",\"paymentDate\":\"" + day + "\",\"end_date\":\"" + day + "\"}");
        // All four land in msginfo_tb; the per-type tables are checked further down.
        waitFor("the four 1:1 messages", () -> rows("msginfo_tb", "msgid in (?,?,?,?)", "txt" + n, "tsk" + n, "ent" + n, "pay" + n) == 4);
        for (int i = 0; i < 8; i++) { // messages that come close together are each marked seen
            receive(schoolMessage("b" + i + n, "MSG", "TXT", "{\"title\":\"Note\",\"description\":\"Item " + i + "\"}", DatePickerUtil.getCurrentDateOnly()));
        }
        // In SQL like, an underscore matches exactly one character, so "b_" plus the suffix
        // matches b0 to b7 followed by that suffix.
        waitFor("the eight marked seen", () -> rows("msginfo_tb", "msgid like ? and msgStatus=?", "b_" + n, "R") == 8);
        MultiUserChat room = MultiUserChatManager.getInstanceFor(school).getMultiUserChat(CLASS_ROOM);
        // The school joins the class room under the nickname T301 before posting to it.
        room.join("T301");
        Message group = room.createMessage();
        group.setStanzaId("grp" + n);
        // The group body is the schoolMessage JSON, with the stanza id set to the same grp id.
        group.setBody(new Gson().toJson(schoolMessage("grp" + n, "MSG", "TXT", "{\"title\":\"Class 5A\",\"description\":\"Bring crayons\"}",
                DatePickerUtil.getCurrentDateOnly())));
        room.sendMessage(group);
        waitFor("the group message", () -> rows("msginfo_tb", "msgid=?", "grp" + n) == 1);

        assertEquals(1, rows("task_tb", "msgid=? and status=?", "tsk" + n, "N"));
        assertEquals(1, rows("event_tb", "msgid=?", "ent" + n));
        // An ENT message also adds a calendar_tb row whose user_id holds the message id, with the
        // type and the title from the bean.
        assertEquals(1, rows("calendar_tb", "user_id=? and type=? and title=?", "ent" + n, "ENT", "Picnic"));
        // A PAY message stores the amount and status N in payment_tb.
        assertEquals(1, rows("payment_tb", "msgid=? and paymentAmount=? and status=?", "pay" + n, "1500", "N"));
        waitFor("the chat tab to list them", () -> shown("txt" + n) && shown("tsk" + n) && shown("ent" + n) && shown("pay" + n) && shown("grp" + n));
        waitFor("the delivery receipt at the school", () -> receipts.contains("txt" + n));
        // Passing the stored text message to recentMessage once more stands for a second delivery;
        // the count checked later must stay at one.
        TabActivity.recentMessage(TabActivity.tempMsgInfos.stream().filter(m -> ("txt" + n).equals(m.getMsgid())).findFirst().get()); // delivered again

        // The delete names the task's id with source TSK and DEL in place of TXT, and it is sent
        // under its own stanza id.
        ChatMessage delete = new ChatMessage(TEACHER_JID, PARENT_JID, null, "tsk" + n, false, "TSK", "DEL", false, null);
        sendStanza(school, "del" + n, new Gson().toJson(delete));
        // The delete clears the message from msginfo_tb and from the list together, and task_tb
        // loses its row too.
        waitFor("the task deleted", () -> rows("msginfo_tb", "msgid=?", "tsk" + n) == 0 && !shown("tsk" + n));
        assertEquals(0, rows("task_tb", "msgid=?", "tsk" + n));
        assertEquals("the text delivered again", 1, TabActivity.tempMsgInfos.stream().filter(m -> ("txt" + n).equals(m.getMsgid())).count());

        // The leave row starts with leaveStatus 0, so the LEV message's leaveStatus 1 shows as a
        // change.
        DBHandler.insertHandler("leave_tb", "{\"leaveId\":\"L" + n + "\",\"userId\":\"P101\",\"leaveReason\":\"Fever\",\"leaveStatus\":0}", app);
        send(school, "L" + n, "LEV", "{\"leaveStatus\":1}");
        waitFor("the leave approved", () -> rows("leave_tb", "leaveId=? and leaveStatus=?", "L" + n, "1") == 1);

        File picture = File.createTempFile("notice", ".png");
        // Eight bytes are written, and the landed file's length must match them.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        FileTransferManager.getInstanceFor(school).createOutgoingFileTransfer(PARENT_JID + "/Android").sendFile(picture, "img" + n);
        // The file is expected under the app's Images folder on external storage, with the temp
        // file's own name.
        File landed = new File(Environment.getExternalStorageDirectory(), "Vani Vidyaashram/Images/" + picture.getName());
        // The file comes in while the main thread is left idle: the transfer does not run on it.
        for (long end = System.currentTimeMillis() + 20000; rows("attachment_tb", "msgid=?", "img" + n) == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertEquals(1, rows("attachment_tb", "msgid=? and filePath=?", "img" + n, landed.getAbsolutePath()));
        assertEquals(8, landed.length());
        // The school disconnects before the notification check, so only the direct receive calls
        // reach the app from here on.
        school.disconnect();

        // With the main screen closed, a message that comes twice (a resend) is notified once.
        Robolectric.buildActivity(TabActivity.class).setup().pause().stop();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String bus = "{\"title\":\"Bus\",\"description\":\"Ten minutes late\"}";
        receive(schoolMessage("bus" + n, "MSG", "TXT", bus, DatePickerUtil.getCurrentDateOnly()));
        // The first delivery of the bus message posts exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
        notifications.cancelAll();
        receive(schoolMessage("bus" + n, "MSG", "TXT", bus, DatePickerUtil.getCurrentDateOnly()));
        // After cancelAll, the second delivery of the same id posts none.
        assertEquals(0, shadowOf(notifications).size());
    }

    private static boolean shown(String msgId) {
        // Reads the static list of messages that the chat tab holds, so no view has to be laid
        // out.
        return TabActivity.tempMsgInfos.stream().anyMatch(m -> msgId.equals(m.getMsgid()));
    }

    /** Sends the parent a ChatMessage whose body is AES text of the MessageBean JSON, as the school does. */
    private static void send(XMPPTCPConnection school, String msgId, String source, String messageBean) throws Exception {
        sendStanza(school, msgId, new Gson().toJson(schoolMessage(msgId, source, "TXT", messageBean, DatePickerUtil.getCurrentDateOnly())));
    }

    private static void sendStanza(XMPPTCPConnection school, String stanzaId, String body) throws Exception {
        // Type chat makes this a one-to-one message to the parent, and the stanza id is what the
        // delivery receipt reports back.
        Message message = new Message(PARENT_JID, Message.Type.chat);
        message.setStanzaId(stanzaId);
        message.setBody(body);
        school.sendStanza(message);
    }

}
