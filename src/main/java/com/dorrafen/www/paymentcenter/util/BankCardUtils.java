package com.dorrafen.www.paymentcenter.util;

import com.dorrafen.www.data.model.BindCard;

import java.util.List;

/**
 * 银行卡的显示与判断
 */
public class BankCardUtils {

    /** 如：工商银行储蓄卡(1234) */
    public static String getCardName(BindCard card) {
        return String.format("%s%s(%s)", card.getBankName(), getCardTypeName(card.getCardType()),
                getTailNumber(card.getCardNo()));
    }

    public static String getCardTypeName(String cardType) {
        if ("CREDIT_CARD".equals(cardType)) {
            return "信用卡";
        } else if ("DEBIT_CARD".equals(cardType)) {
            return "储蓄卡";
        }
        return "";
    }

    /** 卡号去掉空格后的后四位 */
    public static String getTailNumber(String cardNo) {
        String no = normalizeCardNo(cardNo);
        return no.length() <= 4 ? no : no.substring(no.length() - 4);
    }

    public static String normalizeCardNo(String cardNo) {
        return cardNo == null ? "" : cardNo.replace(" ", "");
    }

    /** 信用卡支付和绑卡需要cvv2和有效期 */
    public static boolean isCreditCard(String bankCode, String cardType) {
        return "CREDIT_CARD".equals(cardType);
    }

    /** 按签约号找卡，没有时返回null */
    public static BindCard findCard(String pactNo, List<BindCard> cards) {
        if (pactNo == null || cards == null) {
            return null;
        }
        for (BindCard card : cards) {
            if (card != null && pactNo.equals(card.getPactNo())) {
                return card;
            }
        }
        return null;
    }
}
