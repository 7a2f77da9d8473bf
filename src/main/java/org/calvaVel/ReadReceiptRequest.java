package org.calvaVel;

import java.io.IOException;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A request for a read notification of a message.
 * Use the {@link #addTo(Message message)} of this request to add an XMPP Message.
 * <p>
 * To decode from a stanza use {@link #from(org.jivesoftware.smack.packet.Stanza)}.
 * </p>
 * 
 */
public class ReadReceiptRequest implements ExtensionElement {

	public static final String ELEMENT = "readreq";

	@Deprecated
	public static ReadReceiptRequest getFrom(Stanza packet) {
		return from(packet);
	}
	
	public static ReadReceiptRequest from(Stanza packet) {
		// Matched on element name and namespace; yields null when the stanza carries no such
		// extension.
		return (ReadReceiptRequest) packet.getExtension(ELEMENT, "urn:xmpp:read");
	}
	
	/**
	 * Add a request for a read receipt to a message.
	 * 
	 * Requests for a unique (Stanza) ID that allows for a read receipt to be transmitted.
	 * 
	 * @param message the message to add the request to
	 * @return the message ID to be sent or used in a store-and-forward request
	 */
	public static String addTo(Message message) {
		// An existing ID is kept, so the returned ID is the one actually sent and later matched
		// against receipts.
		if (message.getStanzaId() == null)
			message.setStanzaId(StanzaIdUtil.newStanzaId());
		
		message.addExtension(new ReadReceiptRequest());
		return message.getStanzaId();
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return "urn:xmpp:read";
	}
	
	@Override
	public String toXML() {
		// Empty element; the namespace here must stay equal to getNamespace and the one used in
		// from.
		return '<' + ELEMENT + " xmlns='urn:xmpp:read'/>";
	}

	public static class Provider extends ExtensionElementProvider<ReadReceiptRequest> {

		@Override
		public ReadReceiptRequest parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
			// The element has no attributes or children, so every parse yields a fresh empty
			// request.
			return new ReadReceiptRequest();
		}

	}

}
