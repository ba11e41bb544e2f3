/*
 * Pairs a list of message entries with a push bean in one serializable holder; both fields stay
 * null until their setters run.
 */
package com.valvato.wzhouhui.bean;

import java.io.Serializable;
import java.util.ArrayList;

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
