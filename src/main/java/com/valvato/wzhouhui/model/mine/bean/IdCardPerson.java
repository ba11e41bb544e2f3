/*
 * Holds one identity from real-name verification in public fields with no logic. Because it is
 * Serializable, it can be passed whole between screens in an Intent.
 */
package com.valvato.wzhouhui.model.mine.bean;

import java.io.Serializable;

/**
 * 实名认证的一条身份信息
 */
public class IdCardPerson implements Serializable {
    public String id;
    /** 真实姓名 */
    public String name;
    /** 显示用的身份证号（中间隐去） */
    public String displayCardId;
    /** 完整的身份证号 */
    public String cardId;
    public String frontImageUrl;
    public String backImageUrl;
    public String cardImgFrontOrig;
    public String cardImgBackOrig;
}
