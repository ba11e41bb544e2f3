package com.valvato.wzhouhui.modelPersonal.bean;

import java.io.Serializable;

/**
 * 消息中心首页的推送设置（MessageCenterListBean 的 push）
 */
public class PushBean implements Serializable {
}
