/*
 * Keeps one manager per XMPP connection, which adds two asynchronous inbound listeners to that
 * connection and can also add an outbound interceptor. The first listener passes each incoming
 * receipt to every registered listener, with the sender, the recipient, the receipt id and the
 * stanza. The second listener answers incoming receipt requests with a receipt that names the
 * request's stanza id. The mode field and the listener set are shared between caller threads and
 * the connection's listener threads.
 */
package org.calvaVel;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Manager for read receipts, one per connection. Asks for read receipts on outgoing messages
 * ({@link #autoAddReadReceiptRequests()}), hands received receipts to its
 * {@link ReadReceiptReceivedListener}s and, in mode {@link AutoReceiptMode#always}, answers every
 * message that asks for a read receipt with one.
 * 
 */
public class ReadReceiptManager extends Manager {

	/**
	 * The request filter and the receipt filter both match on ReadReceipt.NAMESPACE, so a request
	 * is recognised only if it uses the receipt's namespace.
	 */
	private static final StanzaFilter MESSAGES_WITH_READ_RECEIPT_REQUEST = new AndFilter(StanzaTypeFilter.MESSAGE,
			new StanzaExtensionFilter(ReadReceiptRequest.ELEMENT, ReadReceipt.NAMESPACE));
	private static final StanzaFilter MESSAGES_WITH_READ_RECEIPT = new AndFilter(StanzaTypeFilter.MESSAGE,
			new StanzaExtensionFilter(ReadReceipt.ELEMENT, ReadReceipt.NAMESPACE));
	/**
	 * Only normal, chat and headline messages that have a body get a request added. All other
	 * stanzas pass through unchanged.
	 */
	private static final StanzaFilter MESSAGES_TO_REQUEST_RECEIPTS_FOR = new AndFilter(
			MessageTypeFilter.NORMAL_OR_CHAT_OR_HEADLINE, MessageWithBodiesFilter.INSTANCE);

	/**
	 * Keyed weakly on the connection, so an entry does not by itself keep its connection
	 * reachable. All access goes through the synchronized getInstanceFor.
	 */
	private static final Map<XMPPConnection, ReadReceiptManager> instances = new WeakHashMap<XMPPConnection, ReadReceiptManager>();

	public enum AutoReceiptMode {
		disabled, always
	}

	private AutoReceiptMode autoReceiptMode = AutoReceiptMode.disabled;

	/**
	 * Copy-on-write, so listeners can be added while a receipt is being dispatched without
	 * disturbing that loop. Adding the same listener twice keeps one entry.
	 */
	private final Set<ReadReceiptReceivedListener> receiptReceivedListeners = new CopyOnWriteArraySet<ReadReceiptReceivedListener>();

	/**
	 * One shared instance, so every call to autoAddReadReceiptRequests passes the same interceptor
	 * object.
	 */
	private static final StanzaListener AUTO_ADD_READ_RECEIPT_REQUESTS_LISTENER = new StanzaListener() {
		@Override
		public void processPacket(Stanza packet) {
			ReadReceiptRequest.addTo((Message) packet);
		}
	};

	private ReadReceiptManager(XMPPConnection connection) {
		super(connection);
		connection.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza packet) {
				ReadReceipt receipt = ReadReceipt.from(packet);
				for (ReadReceiptReceivedListener listener : receiptReceivedListeners) {
					listener.onReceiptReceived(packet.getFrom(), packet.getTo(), receipt.getId(), packet);
				}
			}
		}, MESSAGES_WITH_READ_RECEIPT);
		connection.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza packet) throws NotConnectedException {
				// A request without a stanza id gets no answer, because the receipt would have no
				// id to point at.
				if (autoReceiptMode != AutoReceiptMode.always || packet.getStanzaId() == null)
					return;
				// The receipt goes back to the requester with the request's message type: a chat
				// request gets a chat receipt.
				Message receipt = new Message(packet.getFrom(), ((Message) packet).getType());
				receipt.addExtension(new ReadReceipt(packet.getStanzaId()));
				connection().sendStanza(receipt);
			}
		}, MESSAGES_WITH_READ_RECEIPT_REQUEST);
	}

	public static synchronized ReadReceiptManager getInstanceFor(XMPPConnection connection) {
		ReadReceiptManager receiptManager = instances.get(connection);
		if (receiptManager == null) {
			receiptManager = new ReadReceiptManager(connection);
			instances.put(connection, receiptManager);
		}
		return receiptManager;
	}

	public void setAutoReceiptMode(AutoReceiptMode autoReceiptMode) {
		this.autoReceiptMode = autoReceiptMode;
	}

	public void addReadReceiptReceivedListener(ReadReceiptReceivedListener listener) {
		receiptReceivedListeners.add(listener);
	}

	/**
	 * Adds a read receipt request to every message with a body that this connection sends.
	 */
	public void autoAddReadReceiptRequests() {
		connection().addPacketInterceptor(AUTO_ADD_READ_RECEIPT_REQUESTS_LISTENER, MESSAGES_TO_REQUEST_RECEIPTS_FOR);
	}

}
