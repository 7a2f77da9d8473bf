/*
 * Holds one pairing of a user id with a group id.
 */
package org.landerix;

public class Linker {
    String UserJid;
    String groupJid;
}
