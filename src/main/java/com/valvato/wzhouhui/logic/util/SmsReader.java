/*
 * Reads the inbox through the SMS content provider and groups its messages by sender address,
 * keeping the provider's order both inside and between the groups.
 */
package com.valvato.wzhouhui.logic.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valvato.wzhouhui.bean.MMsRecordBean;

import java.util.ArrayList;

/**
 * 读取收件箱短信，按发送号码分组，用于自动填写验证码
 */
public class SmsReader {

    private static final Uri INBOX = Uri.parse("content://sms/inbox");

    /**
     * The newest messages first, one list per sender. Throws when the SMS provider cannot be read
     * (no permission); the callers treat that as no messages.
     */
    public static ArrayList<ArrayList<MMsRecordBean>> readSms(Context context) {
        ArrayList<ArrayList<MMsRecordBean>> groups = new ArrayList<ArrayList<MMsRecordBean>>();
        ArrayList<String> senders = new ArrayList<String>();
        // Only three columns are asked for, so indexes 0, 1 and 2 below are address, body and
        // date. With the newest first, each group is newest first, and the groups follow each
        // sender's latest message.
        Cursor cursor = context.getContentResolver().query(INBOX,
                new String[]{"address", "body", "date"}, null, null, "date desc");
        // When the provider returns no cursor, the result is an empty list, not an exception.
        if (cursor == null) {
            return groups;
        }
        try {
            while (cursor.moveToNext()) {
                String address = cursor.getString(0);
                MMsRecordBean record = new MMsRecordBean(cursor.getString(1), cursor.getLong(2));
                // senders and groups share their indexes: the sender at i owns the list at i.
                // indexOf is a linear search and also matches a null address, so messages without
                // an address form one group.
                int index = senders.indexOf(address);
                if (index < 0) {
                    senders.add(address);
                    groups.add(new ArrayList<MMsRecordBean>());
                    index = senders.size() - 1;
                }
                groups.get(index).add(record);
            }
        } finally {
            cursor.close();
        }
        return groups;
    }
}
