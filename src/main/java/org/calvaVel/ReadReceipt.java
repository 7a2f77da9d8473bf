/*
 * Models an empty read element in the urn:xmpp:read namespace that carries one id attribute, and
 * converts it both ways. toXML writes it into an outgoing stanza, Provider builds it from the
 * parsed attributes of an incoming one, and from takes it back out of a received stanza.
 */
package org.calvaVel;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Represents a <b>read receipt</b> entry: the message with the ID {@link #getId()} was read.
 * 
 */
public class ReadReceipt implements ExtensionElement {

	public static final String NAMESPACE = "urn:xmpp:read";
	public static final String ELEMENT = "read";

	private final String id;

	public ReadReceipt(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * The cast throws ClassCastException if an extension with this name and namespace was parsed
	 * into a class other than ReadReceipt.
	 */
	public static ReadReceipt from(Stanza packet) {
		return (ReadReceipt) packet.getExtension(ELEMENT, NAMESPACE);
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public XmlStringBuilder toXML() {
		XmlStringBuilder xml = new XmlStringBuilder(this);
		xml.attribute("id", id);
		xml.closeEmptyElement();
		return xml;
	}

	public static class Provider extends EmbeddedExtensionProvider<ReadReceipt> {

		@Override
		protected ReadReceipt createReturnExtension(String currentElement, String currentNamespace,
				Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
			// A missing id attribute gives a receipt whose id is null.
			return new ReadReceipt(attributeMap.get("id"));
		}

	}

}
