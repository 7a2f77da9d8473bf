/*
 * Callback that receives a jid's online flag and status text.
 */
package org.landerix;

public interface OnlineListener {
    void updateStatus(String jid,boolean online,String status);
}
