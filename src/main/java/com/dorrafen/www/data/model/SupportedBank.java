package com.dorrafen.www.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支持的银行（按卡种）
 */
public class SupportedBank implements Parcelable {
    private String bankCode;
    private String bankName;
    private String cardType;

    public String getBankCode() {
        return bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardType() {
        return cardType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankCode);
        dest.writeString(bankName);
        dest.writeString(cardType);
    }

    public static final Creator<SupportedBank> CREATOR = new Creator<SupportedBank>() {
        @Override
        public SupportedBank createFromParcel(Parcel source) {
            SupportedBank bank = new SupportedBank();
            bank.bankCode = source.readString();
            bank.bankName = source.readString();
            bank.cardType = source.readString();
            return bank;
        }

        @Override
        public SupportedBank[] newArray(int size) {
            return new SupportedBank[size];
        }
    };
}
