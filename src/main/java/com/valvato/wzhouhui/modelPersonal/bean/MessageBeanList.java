/*
 * Holds a message list that starts as an empty ArrayList, so getMessageList returns null only if
 * null is passed to the setter.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

import java.util.ArrayList;

/**
 * 消息bean
 */
public class MessageBeanList {
    ArrayList<MessageCenterBean> messageList=new ArrayList<>();

    public ArrayList<MessageCenterBean> getMessageList() {
        return messageList;
    }

    public void setMessageList(ArrayList<MessageCenterBean> messageList) {
        this.messageList = messageList;
    }
}
