package org.calvaVel;

import org.jivesoftware.smack.packet.Stanza;

/**
 * The ReadReceiptReceivedListener interface is to be implemented by entities willing to be notified
 * when receipt for read correspondence have been received.
 * 
 */
public interface ReadReceiptReceivedListener {

	/**
	 * Receives the sender and recipient JIDs and the ID of the acknowledged message.
	 */
	public void onReceiptReceived(String fromJid, String toJid, String receiptId, Stanza packet);

}
