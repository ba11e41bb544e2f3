/*
 * Turns one JSON reply into two reason groups and a notice. parse reads the data object and hands
 * sections to parseGroup, and both that and the notice code use readLines to turn msg_list into
 * Reason objects. The getters return null until parse has run. A failed parse can leave some
 * fields set and others null, because each field is assigned as soon as it is built.
 */
package com.valvato.wzhouhui.model.mine.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The answer of aftersales.msgBox: under data, section "1" holds the cancel reasons, "2" the notice
 * shown before a refund and "3" the refund reasons. A section has a title, a subtitle, its lines
 * in msg_list (each line an object whose key is the id and whose value is the text) and its
 * button texts confirm_button and cancel_button.
 */
public class ReasonGroups {
    private ReasonGroup cancelReasonGroup;
    private ReasonGroup refundReasonGroup;
    private Notice notice;

    /**
     * True when both reason groups came with at least one reason; a missing or malformed section
     * gives false.
     */
    public boolean parse(String response) {
        try {
            // optJSONObject gives null for a missing data object, and the next line then throws a
            // NullPointerException that the catch turns into false.
            JSONObject data = new JSONObject(response).optJSONObject("data");
            cancelReasonGroup = parseGroup(data.optJSONObject("1"));
            refundReasonGroup = parseGroup(data.optJSONObject("3"));
            JSONObject noticeJson = data.optJSONObject("2");
            // The notice's lines are joined with a newline between them and none after the last,
            // so lines A and B give A, a newline, then B.
            notice = new Notice();
            StringBuilder message = new StringBuilder();
            // A missing section 2 makes noticeJson null and this call throws, so parse returns
            // false even when both groups have reasons.
            for (Reason line : readLines(noticeJson.optJSONArray("msg_list"))) {
                if (message.length() > 0) message.append("\n");
                message.append(line.getName());
            }
            notice.message = message.toString();
            notice.proceedText = noticeJson.optString("confirm_button");
            notice.dismissText = noticeJson.optString("cancel_button");
            // Only the two groups are checked; a notice with no lines still passes, with an empty
            // message.
            return cancelReasonGroup.reasons.size() > 0 && refundReasonGroup.reasons.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static ReasonGroup parseGroup(JSONObject json) throws Exception {
        ReasonGroup group = new ReasonGroup();
        group.title = json.optString("title");
        group.subtitle = json.optString("subtitle");
        group.confirmText = json.optString("confirm_button");
        group.reasons = readLines(json.optJSONArray("msg_list"));
        return group;
    }

    private static ArrayList<Reason> readLines(JSONArray array) throws Exception {
        ArrayList<Reason> reasons = new ArrayList<>();
        // A null array gives an empty list rather than an error, because the null check is part of
        // the loop condition.
        for (int i = 0; array != null && i < array.length(); i++) {
            // An element that is not an object throws here, which makes parse return false.
            JSONObject line = array.getJSONObject(i);
            Iterator<String> keys = line.keys();
            // Only the first key the iterator yields is used and any others are ignored; an empty
            // object adds no reason.
            if (keys.hasNext()) {
                Reason reason = new Reason();
                reason.setId(keys.next());
                reason.setName(line.optString(reason.getId()));
                reasons.add(reason);
            }
        }
        return reasons;
    }

    public ReasonGroup getCancelReasonGroup() {
        return cancelReasonGroup;
    }

    public ReasonGroup getRefundReasonGroup() {
        return refundReasonGroup;
    }

    public Notice getNotice() {
        return notice;
    }

    public static class ReasonGroup {
        private String title;
        private String subtitle;
        private String confirmText;
        private ArrayList<Reason> reasons;

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getConfirmText() {
            return confirmText;
        }

        public ArrayList<Reason> getReasons() {
            return reasons;
        }
    }

    public static class Notice {
        private String message;
        private String dismissText;
        private String proceedText;

        public String getMessage() {
            return message;
        }

        public String getDismissText() {
            return dismissText;
        }

        public String getProceedText() {
            return proceedText;
        }
    }
}
