/*
 * Listener told of each new Chat and whether it was created locally.
 */
package com.message.uidata;

public interface ChatManagerListener {

    void chatCreated(Chat chat, boolean createdLocally);

}
