/*
 * Keeps one XMPP client connection for the app and moves chat, group chat, receipts and file
 * transfers between the server, the local database and the open screen. getInstance builds the
 * singleton, which creates its listeners and configures the shared static connection. connect()
 * then opens the socket in the background, the connection listener's connected callback logs in,
 * and its authenticated callback registers the receipt, chat, file and room handlers. Outgoing
 * messages go through sendMessage and sendFile, which mark rows in msginfo_tb as sent. Incoming
 * stanzas are parsed from JSON bodies, decrypted and handed to MessageController on the main
 * thread. Connection state lives in static fields such as connected, status and connection, which
 * other classes read.
 */
package org.garmeren;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.utils.Converter;
import com.galvera.bm.vanividhyashram.utils.StaticValues;
import com.galvera.bm.vanividhyashram.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.Calralio.ReadReceiptListener;
import org.landerix.Attachment;
import org.landerix.MessageBean;
import org.landerix.MsgInfo;
import org.landerix.MsgLoader;
import org.landerix.Participant;
import org.calvaVel.ReadReceipt;
import org.calvaVel.ReadReceiptManager;
import org.calvaVel.ReadReceiptRequest;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

/**
 * The constructor is private and getInstance creates the object once; most connection state is
 * static so the static senders can reach the connection without holding the instance.
 */
public class Connector {

    /**
     * Last connection event as a lowercase tag: "success", "connectionclosed",
     * "connectionclosedonerror" or "reconnectionfailed", written by the listener below; it is
     * empty until the first event.
     */
    public static String status = "";
    /**
     * Set true by a successful connect, a successful login, and the connected and
     * reconnectionSuccessful callbacks; set false when login finds no socket and after any close
     * or failed reconnection.
     */
    public static boolean connected = false;
    /**
     * Becomes true the first time getInstance builds the singleton and is never reset in this
     * class.
     */
    public static boolean instanceCreated = false;
    /**
     * When true, the close and reconnection callbacks also send an unavailable presence or show a
     * toast; nothing in this class sets it.
     */
    public static boolean isToasted;
    /**
     * Set true while connect's background task is attempting connection.connect(), and reset to
     * false on both success and failure.
     */
    public static boolean isconnecting = false;
    public Chat userChat;
    public MultiUserChat multiUserChat;
    /**
     * Set true only in authenticated; every close and reconnection callback sets it back to false.
     */
    public boolean loggedin = false;
    /**
     * Shared by every method, including the static senders; it stays null until the constructor
     * runs initialiseConnection, so getInstance must be called before any of them.
     */
    public static AbstractXMPPConnection connection;
    /**
     * A single shared stanza that sendReadReceipt fills in place, so each call overwrites the id,
     * sender and type set by the previous one.
     */
    static Message message = new Message();
    /**
     * Assigned in authenticated once the session exists.
     */
    static ReadReceiptManager readReceiptManager;

    /**
     * directoryPath and fileType are set for each incoming transfer by FileListener and read again
     * later in the same transfer, so they carry the last transfer's values between requests.
     */
    private String directoryPath, fileType, serverAddress;
    /**
     * Static so that the credentials passed to the first getInstance call stay available to login
     * after reconnections.
     */
    public static String loginUser, passwordUser;

    Gson gson;

    public static Connector instance;
    VaniVidhyashramConnectorService context;

    MMessageListener mMessageListener;
    DeliveryReceiptListner deliveryReceiptListner;
    ChatManagerListenerImpl mChatManagerListener;
    ReadReceiptListener readReceiptListener;
    MUCChatMessageListner mucChatMessageListner;

    /**
     * Cache of recent messages looked up by user name, which updateMsgStatus keeps in step with
     * status changes.
     */
    MsgLoader msgLoader = MsgLoader.getInstance();
    /**
     * Rooms actually joined, keyed by room JID; sendMessage looks up group messages here, so a
     * room missing from the map cannot be sent to.
     */
    HashMap<String, MultiUserChat> mucChatHashMap = new HashMap<>();

    private static String TAG = "Connector";
    DeliveryReceiptManager deliveryReceiptManager;
    /**
     * Set by FileListener's constructor when the connection is already authenticated.
     */
    private FileTransferManager manager;

    static {
        try {
            // Loading the class by name runs its static initializer before initialiseConnection
            // builds any connection; a missing class is only logged.
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (ClassNotFoundException ex) {
            // problem loading reconnection manager
            Log.d(TAG, ex.getMessage());
        }
    }

    /**
     * Stores the address and credentials, then init() creates the listeners and builds the
     * connection; nothing connects yet.
     */
    private Connector(VaniVidhyashramConnectorService ctxt, String serverAddr, String login, String password) {
        this.serverAddress = serverAddr;
        loginUser = login;
        passwordUser = password;
        this.context = ctxt;
        init();
    }

    /**
     * Only the first call's arguments are used; later calls return the existing instance even when
     * they pass a different server or login.
     */
    public static Connector getInstance(VaniVidhyashramConnectorService context, String serverAddr, String login, String password) {
        // Return the instance
        if (instance == null) {
            instance = new Connector(context, serverAddr, login, password);
            instanceCreated = true;
        }
        return instance;
    }

    /**
     * Reports a task state to the server as a presence update posted to the main thread. For
     * status "DONE" and msgID "m1", the presence carries status text "TASK-DONE" and stanza id
     * "m1", so the receiver can match it to that message. A NotConnectedException is printed and
     * the update is dropped without retry.
     */
    public static void sendTaskStatus(final String status, final String msgID) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Presence packet = new Presence(Presence.Type.available);
                packet.setMode(Presence.Mode.chat);
                packet.setStatus("TASK-" + status);
                packet.setStanzaId(msgID);
                try {
                    connection.sendStanza(packet);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like sendTaskStatus but with the "PAY-" prefix, so a status "OK" becomes presence text
     * "PAY-OK"; receivers can tell the two kinds apart only by that prefix.
     */
    public static void sendPaymentStatus(final String status, final String msgID) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Presence packet = new Presence(Presence.Type.available);
                packet.setMode(Presence.Mode.chat);
                packet.setStatus("PAY-" + status);
                packet.setStanzaId(msgID);
                try {
                    connection.sendStanza(packet);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void sendReadReceipt(MsgInfo msgInfo) {
        message.setStanzaId(msgInfo.getMsgid());
        message.setFrom(msgInfo.getSender());
        message.setType(Message.Type.chat);
    }

    /**
     * Stores a fully received file and refreshes the screen. The request description carries the
     * message id, which becomes the attachment's first field. The branch depends on the MIME type:
     * "application/pdf" is inserted and shown as available; "image/jpeg" is inserted, and the
     * image view is updated only when TabActivity is active; any other type only updates the
     * existing attachment row and is shown as not available.
     */
    public static void processFileMessage(FileTransferRequest request, String filePath, Context context) {
        Log.d(TAG, "File Insert 1 :" + request.getDescription());
        Log.d(TAG, "File Insert 2 :" + filePath);
        Log.d(TAG, "File Insert 3 :" + request.getMimeType());
        Log.d(TAG, "File Insert 4 :" + request.getFileSize());
        Attachment attachment = new Attachment(request.getDescription(),
                null, null, filePath, null, request.getMimeType(), null,
                request.getFileSize());

        Log.d(TAG, "File Insert 5 :" + request.getDescription());

        // A null MIME type makes contains throw, which lands in the catch and takes the same
        // update path as an unrecognised type.
        try {
            if (request.getMimeType().contains("/pdf")) {
                Util.insertAttachTable(context, attachment);
                TabActivity.updateAttchmentView(request.getDescription(), true);
            } else if (request.getMimeType().contains("image/")) {
                Util.insertAttachTable(context, attachment);
                if (TabActivity.active) {
                    TabActivity.updateImageView(attachment.getMsgid(), filePath);
                }
            } else {
                Util.updateAttachmentTb(attachment, context);
                TabActivity.updateAttchmentView(request.getDescription(), false);
            }
        } catch (Exception e) {
            Util.updateAttachmentTb(attachment, context);
            TabActivity.updateAttchmentView(request.getDescription(), false);
            e.printStackTrace();
        }
    }

    /**
     * The listeners must exist before initialiseConnection, because the connection callbacks
     * register these same objects once the session is authenticated.
     */
    public void init() {
        gson = new Gson();
        mMessageListener = new MMessageListener(context);
        deliveryReceiptListner = new DeliveryReceiptListner(context);
        mChatManagerListener = new ChatManagerListenerImpl();
        readReceiptListener = new ReadReceiptListener(context);
        mucChatMessageListner = new MUCChatMessageListner(context);
        initialiseConnection();
    }

    private void initialiseConnection() {
        Log.d(TAG, "Inside connection");
        // TLS is required and the connect timeout is 30000 ms; the service name and the host are
        // both the server address, on the standard client port 5222.
        XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder();
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        config.setDebuggerEnabled(true);
        config.setConnectTimeout(30000);
        config.setServiceName(serverAddress);
        config.setHost(serverAddress);
        config.setPort(5222);
        // sendFile addresses peers at their full JID ending in "/Android", so this resource name
        // and that suffix must stay the same.
        config.setResource("Android");

        context.getResources();

        // Stream management defaults are static and are set before the connection is built, so the
        // new connection starts with stream management and resumption enabled.
        XMPPTCPConnection.setUseStreamManagementResumptiodDefault(true);
        XMPPTCPConnection.setUseStreamManagementDefault(true);

        // These providers are registered globally so that incoming delivery and read receipt
        // elements parse into these receipt classes before the receipt managers look for them.
        ProviderManager.addExtensionProvider(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE,
                new DeliveryReceipt.Provider());
        ProviderManager.addExtensionProvider(DeliveryReceiptRequest.ELEMENT, new DeliveryReceiptRequest().getNamespace(),
                new DeliveryReceiptRequest.Provider());
        ProviderManager.addExtensionProvider("read", "urn:xmpp:read", new ReadReceipt.Provider());
        ProviderManager.addExtensionProvider("readreq", new ReadReceiptRequest().getNamespace(),
                new ReadReceiptRequest.Provider());

        // A new connection object replaces the static field, so building the singleton is what
        // makes the static senders usable.
        connection = new XMPPTCPConnection(config.build());

        PingManager pingManager = PingManager.getInstanceFor(connection);
        // The interval is in seconds: 5 * 60 = 300, one server ping every five minutes.
        pingManager.setPingInterval(5 * 60);
        try {
            // The connection has only just been constructed and is not open, so a
            // NotConnectedException here is only printed and setup continues.
            pingManager.pingMyServer();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }

        XMPPConnectionListener connectionListener = new XMPPConnectionListener();
        // This listener drives the rest of the session: its connected callback logs in and its
        // authenticated callback registers all the handlers.
        connection.addConnectionListener(connectionListener);

        Log.d(TAG, "Status --------------- > " + status);
    }

    /**
     * Runs on a new thread so the network close stays off the caller's thread; if the socket is
     * already closed, nothing happens.
     */
    public void disconnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (connection.isConnected()) {
                    Log.d(TAG, "Disconnected...");
                    connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Opens the socket on an AsyncTask but does not log in itself; login follows from the
     * connection listener's connected callback. caller is used only to label log lines.
     */
    public void connect(final String caller) {
        Log.d(TAG, "Trying to connect to server.");

        AsyncTask<Void, Void, Boolean> connectionThread = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected synchronized Boolean doInBackground(Void... params) {

                // If the background service has stopped, a broadcast goes to the wakeful receiver
                // first, and the connection attempt still continues.
                if (!Util.isMyServiceRunning(VaniVidhyashramConnectorService.class, context)) {
                    Log.d(TAG, "Service not running restarting.");
                    context.sendBroadcast(new Intent(context, VaniVidhyashramWakefulServiceReceiver.class));
                }

                if (connection.isConnected()) {
                    Log.d(TAG, "Already connected to server.");
                    connected = true;
                    isconnecting = false;
                } else {
                    isconnecting = true;
                    Log.d(TAG, caller + "=>connecting....");
                    // Any IOException, SmackException or XMPPException is only logged, so on
                    // failure connected keeps its previous value and isconnecting returns to
                    // false.
                    try {
                        connection.connect();

                        if (connection.isConnected()) {
                            connected = true;
                            Log.d(TAG, "Connected to " + connection.getHost());
                        }
                    } catch (IOException e) {
                        Log.d(TAG + " (" + caller + ")", "IOException: " + e.getMessage());
                    } catch (SmackException e) {
                        Log.d(TAG + " (" + caller + ")", "SMACKException: " + e.getMessage());
                    } catch (XMPPException e) {
                        Log.d(TAG + " connect(" + caller + ")", "XMPPException: " + e.getMessage());
                    }
                    isconnecting = false;
                }
                // The result is always false and no onPostExecute reads it, so callers learn the
                // outcome only from connected and the listener callbacks.
                return false;
            }
        };
        connectionThread.execute();
    }

    /**
     * Called from the connected callback and also usable directly. With no socket, it starts
     * connect("login") asynchronously and returns; the next connected callback then calls login
     * again.
     */
    public void login() {
        Log.d(TAG, "Inside login");
        try {
            if (connection.isConnected()) {
                // These SASL settings are static: unblocking PLAIN and blocking DIGEST-MD5 leaves
                // PLAIN for negotiation, sent over the TLS channel the configuration requires.
                SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
                SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
                // On success the connection fires authenticated, which sets loggedin and registers
                // the handlers; failures are only logged.
                connection.login(loginUser, passwordUser);
                connected = true;
            } else {
                Log.d(TAG, "Currently there is no active connection");
                connected = false;
                connect("login");
            }

            Log.d(TAG, "Yey! We're connected to the Xmpp server!");

        } catch (XMPPException | SmackException | IOException e) {
            Log.e(TAG, "login exp 1 : " + e.toString());
        } catch (Exception e){
            Log.e(TAG, "login exp 2 : " + e.toString());
        }
    }

    /**
     * Rejoins every group listed in the local database, using the participant id from shared
     * preferences as the nickname, and rebuilds mucChatHashMap from scratch.
     */
    public void joinMultiUserChat() {
        try {
            MultiUserChatManager multiUserChatManager = MultiUserChatManager.getInstanceFor(connection);
            ArrayList<Participant> participants = Util.getGroups(context);
            mucChatHashMap.clear();
            // The participant is read once and its id is used as the nickname for every room.
            Participant participant = Converter.convertJsonToParticipant(Util.retrieveFromSharedPrefrence(
                    context, "PARTICIPANT"));
            for (Participant item : participants) {
                // Each room has its own try, so a failed join is printed and the loop moves on to
                // the next group.
                try {
                    multiUserChat = multiUserChatManager.getMultiUserChat(item.getJid());
                    Log.d(TAG, "MUC CHECK 1:" + item.getJid());
                    Log.d(TAG, "MUC CHECK 2:" + multiUserChat);
                    Log.d(TAG, "MUC CHECK 3:" + participant.getId());
                    multiUserChat.join(participant.getId());
                    // The listener is added before isJoined is checked, but only joined rooms
                    // enter the map that sendMessage uses.
                    multiUserChat.addMessageListener(mucChatMessageListner);
                    if (multiUserChat.isJoined()) {
                        Log.d(TAG, "JOIN SUCCESSS");
                        mucChatHashMap.put(item.getJid(), multiUserChat);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one attachment by XMPP file transfer on an AsyncTask. The message id goes as the
     * transfer description so the receiver can find the matching attachment row, and the message
     * is marked "Y" only when the transfer completes.
     */
    public void sendFile(final Attachment incomingFile) {
        Log.d(TAG, "Inside send file");
        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {
            private OutgoingFileTransfer outgoingFileTransfer;
            private Attachment attachment = incomingFile;
            private File file = new File(attachment.getFilePath());

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    Log.d(TAG, "doInBackground 1" + attachment.getJid());
                    // With a null or empty JID, or when the server does not offer file transfer,
                    // nothing is sent and onPostExecute finds no transfer.
                    if (attachment.getJid() != null && !attachment.getJid().equals("")) {

                        if (FileTransferNegotiator.isServiceEnabled(connection)) {
                            FileTransferManager fileTransferManager = FileTransferManager.getInstanceFor(connection);
                            outgoingFileTransfer = fileTransferManager
                                    .createOutgoingFileTransfer(attachment.getJid() + "/Android");
                            Log.d(TAG, "doInBackground 2 " + file.getAbsolutePath());
                            Log.d(TAG, "File doInBackground 2 1 " + attachment.getFilePath());


                            outgoingFileTransfer.sendFile(file, attachment.getMsgid());
                            // Polls every 100 ms until isDone; an error status is logged on each
                            // pass but does not end the loop by itself.
                            while (outgoingFileTransfer != null) {
                                if (outgoingFileTransfer.isDone()) {
                                    Log.d(TAG, "doInBackground 4 :file transfer completed");
                                    break;
                                } else {
                                    if (outgoingFileTransfer.getStatus().equals(FileTransfer.Status.error)) {
                                        Log.d(TAG, "ERROR!!! " + outgoingFileTransfer.getError());

                                    } else {
                                        Log.d(TAG, "File transfer Byte Status" + outgoingFileTransfer.getStatus());
                                        Log.d(TAG, "File transfer Byte " + outgoingFileTransfer.getBytesSent());
                                        Log.d(TAG, "" + outgoingFileTransfer.getStatus());
                                        Log.d(TAG, "" + outgoingFileTransfer.getProgress());
                                    }
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (SmackException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPreExecute() {
                Log.d(TAG, "onPreExecute");
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onCancelled(Boolean aBoolean) {
                super.onCancelled(aBoolean);
            }

            // Runs on the main thread after the loop; only a complete status marks the message as
            // sent, and when no transfer was created the resulting exception is caught and logged.
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                try {
                    Log.d(TAG, "onPostExecute" + outgoingFileTransfer.getStatus());
                    if (outgoingFileTransfer.getStatus().equals(FileTransfer.Status.complete)) {
                        Log.d(TAG, "File Transfer Completed");
                        updateMsgStatus(incomingFile.getMsgid(), "Y", incomingFile.getJid(), false);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        };
        task.execute();
    }

    /**
     * Serialises the whole ChatMessage to JSON as the stanza body and uses its msgId as the stanza
     * id, so delivery receipts that come back carry the same id into updateMsgStatus.
     */
    public void sendMessage(ChatMessage message) {
        MultiUserChat muc = null;
        String messageJson = gson.toJson(message);

        // Group messages go to the joined room stored under the receiver JID; one-to-one messages
        // get a new Chat on each call, whose listener handles replies in that chat.
        if (message.getType() == Message.Type.groupchat)
            muc = mucChatHashMap.get(message.getReceiver());
        else {
            if (userChat != null) {
                message.receiver.equals(userChat.getParticipant());
            }
            userChat = ChatManager.getInstanceFor(connection).createChat(message.receiver, mMessageListener);
        }

        Message cMessage = new Message();
        cMessage.setBody(messageJson);
        cMessage.setStanzaId(message.msgId);
        cMessage.setType(message.getType());

        try {
            // When the session is not authenticated, nothing is sent and the status stays
            // unchanged, with no error raised to the caller.
            if (connection.isAuthenticated()) {
                Log.d(TAG, "CHAT MSG 2:" + gson.toJson(cMessage));
                if (message.getType() == Message.Type.groupchat)
                    if (muc != null && muc.isJoined()) {
                        muc.sendMessage(cMessage);
                    } else {
                        // A room that is missing or not joined ends the call before the status
                        // update, so the row in msginfo_tb keeps its earlier status.
                        Log.d(TAG, "Not join into the chat room");
                        return;
                    }
                else
                    userChat.sendMessage(cMessage);

                // "Y" marks the row as sent; a later delivery receipt moves it to "D".
                updateMsgStatus(message.getMsgId(), "Y", message.getReceiver(), message.isReply);
            }
        } catch (Exception e) {
            Log.e(TAG, "sendMessage exp : " + e.toString());
        }
    }

    /**
     * Writes only the new status into the msginfo_tb row whose msgid matches; for example, a
     * receipt for id "m7" from "bob@host" gives action "D" for that row. The open screen
     * (refreshed on the main thread) and the cached recent message stored under userName are
     * updated only after the database update succeeds.
     */
    public void updateMsgStatus(final String msgId, final String action, final String userName, boolean isReply) {
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.setMsgStatus(action);
        String[] whereArgs = {msgId};

        Log.d(TAG, "updateMsgStatus  : " + Converter.convertMsgInfoToJson(msgInfo));

        if (DBHandler.updateAndDeleteHandler("msginfo_tb", Converter.convertMsgInfoToJson(msgInfo), "msgid=?", whereArgs, true, context)) {
            if (TabActivity.active) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        TabActivity.recentMessageStatus(context, msgId);
                        msgLoader.updateMessageStatus(msgId, action);
                    }
                });
            }
            MsgInfo recentMsgInfo = msgLoader.getMsgHashmap().get(userName);
            // Replies leave the cached recent message for userName untouched; only non-reply
            // messages change its status.
            if (recentMsgInfo != null && isReply == false) {
                recentMsgInfo.setMsgStatus(action);
                Log.d(TAG, "updateMsgStatus called : msg id : " + recentMsgInfo.getMsgid());
                Log.d(TAG, "updateMsgStatus called : msg id : " + recentMsgInfo.getMessage());
                msgLoader.storeRecentMsgFromHashmap(recentMsgInfo.getReceiver(), recentMsgInfo);
            }
        }
    }

    /**
     * Handles one-to-one chat stanzas: the JSON body becomes a ChatMessage, and storage happens on
     * the main thread.
     */
    private class MMessageListener implements ChatMessageListener {

        public MMessageListener(Context context) {
        }

        @Override
        public void processMessage(Chat chat, final Message message) {
            Log.d(TAG, "Xmpp message received: '" + message);

            // Only chat stanzas with a body are handled; other types and empty messages are
            // ignored.
            if (message.getType() == Message.Type.chat
                    && message.getBody() != null) {
                Log.d(TAG, "Xmpp Message Body: '" + message.getBody());
                // The raw JSON body is also kept in StaticValues.DELETEMESSAGE, which each
                // incoming chat message overwrites.
                StaticValues.DELETEMESSAGE = message.getBody();

                final ChatMessage chatMessage = gson.fromJson(message.getBody(), ChatMessage.class);
                Log.d(TAG, "chat message : " + chatMessage.msgId);

                // Posting moves decryption and database work off the Smack listener thread onto
                // the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        processMessage(chatMessage);
                    }
                });

                DeliveryReceiptManager.receiptMessageFor(message);
                Log.d(TAG, "Delivery receipt: delivery receipt for this message is: " + message.getStanzaId());
            }
        }

        /**
         * An attachmentType of "DEL" marks a deletion request whose body is not decrypted and
         * which goes to deleteMessage; any other body is decrypted with the shared AES helper and
         * inserted.
         */
        private void processMessage(ChatMessage message) {
            message.isMine = false;
            Log.d(TAG, "processMessage Message received Enc: " + message.body);
            if (!message.attachmentType.equals("DEL")) {
                String decreptString = StaticValues.securityAES_RES.getDecryptData(message.body);
                Log.d(TAG, "processMessage Message received Dec: " + decreptString);
                message.setBody(decreptString);
            }

            try {
                Log.d(TAG, "processMessage handler");
                // setMessage is called before insertMessage or deleteMessage, which take no
                // message argument themselves.
                MessageController controller = MessageController.getInstance();
                Log.d(TAG, "processMessage JSON Value :  " + Converter.gson.toJson(message));
                controller.setMessage(message, context);
                if (message.attachmentType.equals("DEL")) {
                    controller.deleteMessage();
                } else {
                    controller.insertMessage();
                }
            } catch (Exception e) {
                Log.d(TAG, "processMessage exp : " + e.toString());
            }
            Log.d(TAG, "processMessage handler outside on connector");
        }
    }

    /**
     * Handles room messages; unlike the one-to-one listener it has no "DEL" branch, so every body
     * is decrypted and inserted.
     */
    private class MUCChatMessageListner implements MessageListener {

        public MUCChatMessageListner(Context context) {
        }

        @Override
        public void processMessage(Message message) {
            Log.d(TAG, "group chat message received: '" + message);
            if (message.getType() == Message.Type.groupchat
                    && message.getBody() != null) {
                Log.d(TAG, "group chat Message Body: '" + message.getBody());
                this.processMessage(gson.fromJson(message.getBody(), ChatMessage.class));

                Message sendMsg = DeliveryReceiptManager.receiptMessageFor(message);
                Log.d(TAG, "send a delivery receipt body : " + sendMsg.getBody());
                Log.d(TAG, "Delivery receipt: group chat delivery receipt for this message is: " + message.getStanzaId());
            }
        }

        /**
         * Decryption runs on the listener thread, and only the controller calls are posted to the
         * main thread.
         */
        private void processMessage(final ChatMessage chatMessage) {
            chatMessage.isMine = false;
            Log.d(TAG, "Group Message received Enc: " + chatMessage.body);
            String decreptString = StaticValues.securityAES_RES.getDecryptData(chatMessage.body);
            chatMessage.setBody(decreptString);
            Log.d(TAG, "Group Message received Dec: " + chatMessage.body);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        MessageController controller = MessageController.getInstance();
                        controller.setMessage(chatMessage, context);
                        controller.insertMessage();
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }
            });
        }
    }

    /**
     * Chats opened by a peer get the one-to-one listener here; chats created locally in
     * sendMessage already get it through createChat.
     */
    private class ChatManagerListenerImpl implements ChatManagerListener {
        @Override
        public void chatCreated(final Chat chat, final boolean createdLocally) {
            Log.d(TAG, " -- Inside ChatManagerListenerImpl --- ");
            if (!createdLocally) {
                Log.d(TAG, " -- Inside IF  --- : " + createdLocally);
                chat.addMessageListener(mMessageListener);
            }
        }
    }

    /**
     * Receives delivery receipts for outgoing messages; msgid is the stanza id that sendMessage
     * set from the ChatMessage msgId.
     */
    private class DeliveryReceiptListner implements ReceiptReceivedListener {
        public DeliveryReceiptListner(Context context) {
        }

        @Override
        public void onReceiptReceived(final String fromid, final String toid, final String msgid, final Stanza packet) {
            Log.d(TAG, "From ID: " + fromid);
            Log.d(TAG, "To ID: " + toid);
            Log.d(TAG, "msg ID: " + msgid);

            // fromid is the receipt sender and becomes the userName key for the recent-message
            // cache.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateMsgStatus(msgid, "D", fromid, false);
                }
            });
            Log.d(TAG, "Packet received : " + packet);
        }
    }

    /**
     * Turns connection events into the static state fields, the toolbar subtitle, and the session
     * setup done after login.
     */
    public class XMPPConnectionListener implements ConnectionListener {
        @Override
        public void connected(final XMPPConnection connection) {
            Log.d(TAG, "Connected!");
            Connector.connected = true;
            // A fresh socket from connect() gets logged in here; a connection that is already
            // authenticated skips this step.
            if (!connection.isAuthenticated()) {
                login();
            }
            status = "success";
            if (TabActivity.active) {
                TabActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TabActivity.toolbar.setSubtitle(Html.fromHtml("<small>Online</small>"));
                    }
                });
            }
        }

        /**
         * Runs after each login, including logins after a reconnect, so the handler registration
         * below is repeated each time a session is authenticated.
         */
        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            Log.d(TAG, "Authenticated!");
            loggedin = true;

            // Announces the user as available, posted to the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Presence packet = new Presence(Presence.Type.available);
                    packet.setMode(Presence.Mode.available);
                    packet.setStatus("Available...");
                    try {
                        Connector.connection.sendStanza(packet);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
            });

            deliveryReceiptManager = DeliveryReceiptManager.getInstanceFor(Connector.connection);
            // The always mode answers every receipt request from peers, and
            // autoAddDeliveryReceiptRequests asks for a receipt on outgoing messages, which is
            // what feeds DeliveryReceiptListner.
            deliveryReceiptManager.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
            deliveryReceiptManager.autoAddDeliveryReceiptRequests();
            deliveryReceiptManager.addReceiptReceivedListener(deliveryReceiptListner);

            readReceiptManager = ReadReceiptManager.getInstanceFor(Connector.connection);
            // Read receipts use the same setup as delivery receipts, with readReceiptListener
            // taking incoming read receipts.
            readReceiptManager.setAutoReceiptMode(ReadReceiptManager.AutoReceiptMode.always);
            readReceiptManager.autoAddReadReceiptRequests();
            readReceiptManager.addReadReceiptReceivedListener(readReceiptListener);

            ChatManager.getInstanceFor(Connector.connection).addChatListener(mChatManagerListener);

            // File transfer features before the rooms: Smack re-sends the last presence (a room join) when features change.
            FileTransferManager fileTransferManager = FileTransferManager.getInstanceFor(Connector.connection);
            fileTransferManager.addFileTransferListener(new FileListener(context, Connector.connection));

            MultiUserChatManager.getInstanceFor(Connector.connection);
            joinMultiUserChat();

            // The negotiator is obtained and the server's file transfer support is checked here
            // only to log it; sendFile checks the same condition again before each transfer.
            FileTransferNegotiator.getInstanceFor(Connector.connection);
            if (FileTransferNegotiator.isServiceEnabled(Connector.connection))
                Log.d(TAG, "File transfer service enabled after login authentication");
            else {
                Log.d(TAG, "File transfer service not enabled after login authentication");
            }

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
            status = "success";
        }

        /**
         * Clears the login state and marks the app offline; the reconnectingIn call here is this
         * listener's own method, which only logs and clears loggedin.
         */
        @Override
        public void connectionClosed() {
            if (isToasted) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Presence packet = new Presence(Presence.Type.unavailable);
                        packet.setMode(Presence.Mode.away);
                        packet.setStatus("Away...");
                        try {
                            connection.sendStanza(packet);
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            Log.d(TAG, "ConnectionCLosed!");
            reconnectingIn(10);
            connected = false;
            loggedin = false;
            status = "connectionclosed";
            TabActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TabActivity.active) {
                        TabActivity.toolbar.setSubtitle(Html.fromHtml("<small>Offline</small>"));
                    }
                }
            });
        }

        /**
         * Makes the same state changes as connectionClosed but with status
         * "connectionclosedonerror"; here the UI update is wrapped in a try, so a failure to reach
         * TabActivity is only logged.
         */
        @Override
        public void connectionClosedOnError(Exception e) {
            if (isToasted) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Presence packet = new Presence(Presence.Type.unavailable);
                        packet.setMode(Presence.Mode.away);
                        packet.setStatus("Away...");
                        try {
                            connection.sendStanza(packet);
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            Log.d(TAG, "ConnectionClosedOn Error!");
            connected = false;
            reconnectingIn(10);
            loggedin = false;
            status = "connectionclosedonerror";
            try {
                TabActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TabActivity.active) {
                            TabActivity.toolbar.setSubtitle(Html.fromHtml("<small>Offline</small>"));
                        }
                    }
                });
            }catch (Exception e1){
                Log.e(TAG, "connectionClosedOnError exp : " + e1.toString());
            }
        }

        /**
         * Called by the connection with the seconds until the next attempt, and directly with 10
         * by the close callbacks.
         */
        @Override
        public void reconnectingIn(int i) {
            Log.d(TAG, "Reconnectingin " + i);
            loggedin = false;
        }

        /**
         * The socket is back but loggedin stays false; authenticated sets it to true once the
         * session is restored.
         */
        @Override
        public void reconnectionSuccessful() {
            if (isToasted) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "ReConnected!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Log.d(TAG, "ReconnectionSuccessful");
            connected = true;
            loggedin = false;
            status = "success";
            if (TabActivity.active) {
                TabActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TabActivity.toolbar.setSubtitle(Html.fromHtml("<small>Online</small>"));
                    }
                });
            }
        }

        /**
         * Marks the app offline with status "reconnectionfailed"; when isToasted is set, it also
         * sends an away presence and shows a toast.
         */
        @Override
        public void reconnectionFailed(Exception e) {
            if (isToasted) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Presence packet = new Presence(Presence.Type.unavailable);
                        packet.setMode(Presence.Mode.away);
                        packet.setStatus("Away...");
                        try {
                            connection.sendStanza(packet);
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }

                        Toast.makeText(context, "ReconnectionFailed!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Log.d(TAG, "ReconnectionFailed!");
            connected = false;
            loggedin = false;
            status = "reconnectionfailed";
            TabActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TabActivity.active) {
                        TabActivity.toolbar.setSubtitle(Html.fromHtml("<small>Offline</small>"));
                    }
                }
            });
        }
    }

    /**
     * Receives incoming file transfers; each request is handled on a single background thread, in
     * the order requests arrive.
     */
    public class FileListener implements FileTransferListener {
        // Transfers are received one at a time, off the main thread.
        private final ExecutorService receiving = Executors.newSingleThreadExecutor();

        /**
         * Stores the outer manager field only for a connected and authenticated connection; the
         * context parameter is not kept.
         */
        public FileListener(final Context context, final AbstractXMPPConnection connection) {
            Log.d(TAG, "Connection check :  " + connection.isConnected());
            if (connection.isConnected() && connection.isAuthenticated()) {
                manager = FileTransferManager
                        .getInstanceFor(connection);
            }
        }

        @Override
        public void fileTransferRequest(final FileTransferRequest request) {
            receiving.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "File desc :" + request.getDescription());
                    Log.d(TAG, "File name :" + request.getFileName());
                    Log.d(TAG, "File mime type :" + request.getMimeType());
                    Log.d(TAG, "File requstor :" + request.getRequestor());
                    Log.d(TAG, "File Stream id :" + request.getStreamID());
                    Log.d(TAG, "File size :" + request.getFileSize());
                    // Accept it
                    IncomingFileTransfer transfer = request.accept();

                    // contentType picks the folder and type code: "video/mp4" gives "/Videos" and
                    // "VID", "audio/mpeg" gives "/Audio" and "AUD", and anything without image,
                    // audio or video in it gives "/Documents" and "DOC".
                    String contentType = "";
                    try {
                        contentType = request.getMimeType();
                        if (contentType == null) {
                            Attachment attachment;
                            Log.w("Message controller ", "line 976 " + contentType);
                            // No mime type in the request: take it from the stored attachment
                            String json = DBHandler.selectHandler(
                                    "attachment_tb",
                                    null,
                                    "SELECT * FROM attachment_tb where msgid = ?",
                                    new String[]{request.getDescription()},
                                    "RAW",
                                    true,
                                    true,
                                    false,
                                    context
                            );
                            attachment = new Attachment();
                            attachment = Converter.convertJsonToAttachment(json);
                            // Here the type comes from the stored attachment's file extension, so
                            // the substring tests below are applied to that value.
                            contentType = attachment.getFileExtension();
                        }

                        if (contentType.contains("image")) {
                            directoryPath = "/Images";
                            fileType = "IMG";
                        } else if (contentType.contains("audio")) {
                            directoryPath = "/Audio";
                            fileType = "AUD";
                        } else if (contentType.contains("video")) {
                            directoryPath = "/Videos";
                            fileType = "VID";
                        } else {
                            directoryPath = "/Documents";
                            fileType = "DOC";
                        }
                    } catch (Exception e) {
                        // If classification throws, directoryPath and fileType keep the values set
                        // by the previous transfer.
                        Log.e(TAG, "file transfer : " + e.toString());
                    }
                    // Both paths sit under "Vani Vidyaashram" on external storage; baseDir is the
                    // type folder, and file adds the sender-supplied name.
                    File baseDir = new File(Environment.getExternalStorageDirectory()
                            .getPath(), "//Vani Vidyaashram/" + directoryPath);
                    File file = new File(Environment.getExternalStorageDirectory()
                            .getPath(), "//Vani Vidyaashram/" + directoryPath + "/" + transfer.getFileName());

                    Log.d(TAG, "File path :" + file.getAbsolutePath());

                    try {
                        // Comparing canonical paths resolves "..", so a name such as "../../x"
                        // ends up outside baseDir, the transfer is cancelled and nothing is
                        // written. The trailing separator stops a sibling folder whose name only
                        // starts with the same text from matching.
                        if (!file.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
                            Log.e(TAG, "file transfer : file name outside of target folder: " + transfer.getFileName());
                            transfer.cancel();
                            return;
                        }
                        // recieveFile starts the download; the loop below waits until the transfer
                        // reports done.
                        transfer.recieveFile(file);

                        BufferedReader br = new BufferedReader(new FileReader(file.getAbsolutePath()));
                        String line;
                        while ((line = br.readLine()) != null) {
                            Log.i(TAG, "LINE " + line);
                        }
                        br.close();
                        // Checks once a second; getProgress is a fraction, so 0.425 is logged as
                        // "42.50% complete."
                        while (!transfer.isDone()) {
                            Thread loop = new Thread();
                            Log.i("FileTransferManager",
                                    "File transfer is "
                                            + String.format(
                                            "%1$,.2f",
                                            (transfer.getProgress() * 100))
                                            + "% complete.");
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (transfer.isDone()) {
                            Log.i(TAG,
                                    "FileTransferManager ----> Transfer status is:"
                                            + transfer.getStatus());
                            // A file whose length matches the announced size is stored through
                            // processFileMessage; a file of any other length falls back to
                            // downloading from the URL saved with the original message.
                            if (file.length() == request.getFileSize()) {
                                processFileMessage(request, file.getAbsolutePath(), context);
                            } else {
                                // The stored message JSON is found by message id, which arrives as
                                // the request description.
                                String json = DBHandler.selectHandler(
                                        "msginfo_tb",
                                        null,
                                        "select message from msginfo_tb where msgid = ?",
                                        new String[]{request.getDescription()},
                                        "RAW", true, true, false,
                                        context);

                                Log.d(TAG, "Message json : " + json);
                                final MessageBean bean = Converter.convertJsonToMessageBean(Converter.convertJsonToMsgInfo(json).getMessage());

                                // Videos download from the bean's video URL and keep the
                                // classified content type; other files use the plain URL and the
                                // request's MIME type. Each download runs on its own thread so the
                                // single receiving thread can take the next request.
                                if (fileType.equals("VID")) {
                                    Log.d(TAG, "------------Downloading Video------------");
                                    Log.d(TAG, "Video url : " + bean.getVidUrl());
                                    final Attachment attachment = new Attachment(request.getDescription(),
                                            null, null, file.getAbsolutePath(), null, contentType, null, request.getFileSize());
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Util.downloadFile(bean.getVidUrl(), file, context, attachment);
                                        }
                                    }).start();
                                } else {
                                    final Attachment attachment = new Attachment(request.getDescription(),
                                            null, null, file.getAbsolutePath(), null, request.getMimeType(), null, request.getFileSize());
                                    Log.d(TAG, "------------Downloading File Other than Video------------");
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Util.downloadFile(bean.getUrl(), file, context, attachment);
                                        }
                                    }).start();
                                }
                            }
                        }
                        // Transfer errors and exceptions are only logged, whichever branch ran
                        // above.
                        if (transfer.getError() != null) {
                            Log.i(TAG,
                                    "FileTransferManager ---> Transfer error occurred:"
                                            + transfer.getError().getMessage());
                        }
                        if (transfer.getException() != null) {
                            transfer.getException().printStackTrace();
                        }

                    } catch (SmackException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
