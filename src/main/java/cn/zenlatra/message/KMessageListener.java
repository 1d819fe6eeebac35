/*
 * Listener for KMessage events: received, received with an index, sent and read.
 */
package cn.zenlatra.message;

import cn.zenlatra.kmsg.service.KMessage;

public interface KMessageListener {
    void onMessage(KMessage kMessage);

    void onMessageIndexed(KMessage kMessage, int index);

    void onMessageSent(KMessage kMessage);

    void onMessageRead(KMessage kMessage);

}
