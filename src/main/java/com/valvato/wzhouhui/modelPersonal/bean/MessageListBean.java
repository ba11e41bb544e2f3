package com.valvato.wzhouhui.modelPersonal.bean;

import java.io.Serializable;

/**
 * 消息中心首页的一组消息（MessageCenterListBean 的 messgae 列表的元素）
 */
public class MessageListBean implements Serializable {
}
