/*
 * Groups a list of message entries, in the field messgae, with one PushBean. Both start null, and
 * the getters return the stored objects, so changes made through them affect this instance.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息
 */
public class MessageCenterListBean implements Serializable {
    ArrayList<MessageListBean> messgae;
    PushBean push;

    public ArrayList<MessageListBean> getMessgae() {
        return messgae;
    }

    public void setMessgae(ArrayList<MessageListBean> messgae) {
        this.messgae = messgae;
    }

    public PushBean getPush() {
        return push;
    }

    public void setPush(PushBean push) {
        this.push = push;
    }
}
