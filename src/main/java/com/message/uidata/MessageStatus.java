/*
 * Nine named message states, ending with three error states.
 */
package com.message.uidata;

public  enum MessageStatus{
    sending,
    sendToServer,
    storeAtServer,
    sendToPhone,
    sendToApp,
    readed,
    senderror,
    apperror,
    deleterror
};
