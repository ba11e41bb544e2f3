/*
 * Wraps a list of message center beans; the list starts empty, not null, and the setter replaces
 * it wholesale.
 */
package com.valvato.wzhouhui.bean;

import java.util.ArrayList;

public class MessageBeanList {

    ArrayList<MessageCenterBean> messageList = new ArrayList<MessageCenterBean>();

    public ArrayList<MessageCenterBean> getMessageList() {
        return messageList;
    }

    public void setMessageList(ArrayList<MessageCenterBean> messageList) {
        this.messageList = messageList;
    }

}
