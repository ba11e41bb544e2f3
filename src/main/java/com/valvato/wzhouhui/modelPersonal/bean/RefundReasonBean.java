/*
 * Parses a refund-reason response string into three dialog models: a normal list of reasons, a
 * multi-line tip, and a special list of reasons, each with confirm and cancel button texts. init
 * reads the sections "1", "2" and "3" under data, builds items from each msg_list entry, then
 * stores the three inner beans in fields. It returns true only when both lists are non-empty and
 * the tip and all six button texts are non-empty. A missing section or malformed JSON throws, and
 * the catch turns that into false, so callers should check the result of init before using the
 * getters.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundReasonBean {

    private RefundNormalMsgBean refundNormalMsgBean;
    private RefundSpecialTipBean refundSpecialTipBean;
    private RefundSpecialMsgBean refundSpecialMsgBean;

    public boolean init(String data){

        try {
        JSONObject jsonObject=NBSJSONObjectInstrumentation.init(data);
        // optJSONObject returns null for a missing key. If data or any of the three sections is
        // absent, the next dereference throws a NullPointerException, and init returns false.
        JSONObject dataJson=jsonObject.optJSONObject("data");
        JSONObject normalJson=dataJson.optJSONObject("1");
        JSONObject tipJson=dataJson.optJSONObject("2");
        JSONObject specialJson=dataJson.optJSONObject("3");

        // A section without msg_list likewise gives a null array, so the loop over it throws and
        // init returns false.
        JSONArray normalArray= normalJson.optJSONArray("msg_list");
            JSONArray tipArray= tipJson.optJSONArray("msg_list");
            JSONArray specialArray= specialJson.optJSONArray("msg_list");

        // optString returns an empty string for a missing key instead of throwing, so missing
        // button texts are caught only by the emptiness check at the end.
        String normalButtonOk=normalJson.optString("confirm_button");
        String tipButtonOk=tipJson.optString("confirm_button");
        String specialButtonOk=specialJson.optString("confirm_button");

        String normalButtonCancel=normalJson.optString("cancel_button");
        String tipButtonCancel=tipJson.optString("cancel_button");
        String specialButtonCancel=specialJson.optString("cancel_button");

        ArrayList<AfterResaonItem> normalList=new ArrayList<>();
        String tip="";
        ArrayList<AfterResaonItem> specialList=new ArrayList<>();

            // Only the first key returned by keys() is read: it becomes the reason id, and its
            // value becomes the text. For example, {"5":"Wrong size"} gives id "5" with text
            // "Wrong size". Extra keys are ignored, an empty object adds nothing, and an entry
            // that is not an object makes getJSONObject throw.
            for (int i=0;i<normalArray.length();i++){
                JSONObject objtest=normalArray.getJSONObject(i);
                Iterator<String> iterator=objtest.keys();
                if(iterator.hasNext()){
                    String reason_id=iterator.next();
                    String reason_str=objtest.optString(reason_id);
                    AfterResaonItem afterResaonItem=new AfterResaonItem();
                    afterResaonItem.setReason_id(reason_id);
                    afterResaonItem.setReason_str(reason_str);
                    normalList.add(afterResaonItem);
                }
            }

            // 提示信息拼接成多行文本
            for (int i=0;i<tipArray.length();i++){
                JSONObject objtest=tipArray.getJSONObject(i);
                Iterator<String> iterator=objtest.keys();
                if(iterator.hasNext()){
                    String reason_id=iterator.next();
                    String reason_str=objtest.optString(reason_id);
                    // Each tip text is added with a trailing newline. For example, entries A and B
                    // build A, newline, B, newline.
                    tip+=reason_str+"\n";
                }
            }

            // Removes only the final newline, so the example becomes A, newline, B; a tip that is
            // still empty fails the check below.
            if(tip.endsWith("\n")){
                tip=tip.substring(0,tip.length()-1);
            }

            for (int i=0;i<specialArray.length();i++){
                JSONObject objtest=specialArray.getJSONObject(i);
                Iterator<String> iterator=objtest.keys();
                if(iterator.hasNext()){
                    String reason_id=iterator.next();
                    String reason_str=objtest.optString(reason_id);
                    AfterResaonItem afterResaonItem=new AfterResaonItem();
                    afterResaonItem.setReason_id(reason_id);
                    afterResaonItem.setReason_str(reason_str);
                    specialList.add(afterResaonItem);
                }
            }

            // The beans are assigned to the fields before validation. After a false return from
            // the check below, the getters therefore return these partly filled models. After an
            // exception, the fields keep whatever they held before the call.
            refundNormalMsgBean=new RefundNormalMsgBean();
            refundSpecialTipBean=new RefundSpecialTipBean();
            refundSpecialMsgBean=new RefundSpecialMsgBean();

            refundNormalMsgBean.setList(normalList);
            refundNormalMsgBean.setButtonOk(normalButtonOk);
            refundNormalMsgBean.setButtonCancel(normalButtonCancel);

            refundSpecialTipBean.setTip(tip);
            refundSpecialTipBean.setButtonOk(tipButtonOk);
            refundSpecialTipBean.setButtonCancel(tipButtonCancel);

            refundSpecialMsgBean.setList(specialList);
            refundSpecialMsgBean.setButtonOk(specialButtonOk);
            refundSpecialMsgBean.setButtonCancel(specialButtonCancel);

            // TextUtils.isEmpty treats null as empty too, so a null value also fails this check.
            if(normalList.size()<=0||specialList.size()<=0||TextUtils.isEmpty(tip)||TextUtils.isEmpty(normalButtonOk)||TextUtils.isEmpty(normalButtonCancel)
                    ||TextUtils.isEmpty(tipButtonOk)||TextUtils.isEmpty(tipButtonCancel)
                    ||TextUtils.isEmpty(specialButtonOk)||TextUtils.isEmpty(specialButtonCancel)){
                return false;
            }

        } catch (Exception e) {
            // Any exception, whether from parsing, a missing section or a non-object entry, is
            // printed and reported as false rather than passed on to the caller.
            e.printStackTrace();

            return false;
        }
        return true;
    }




    /**
     * Model for the normal-reasons dialog: the parsed reason list and its two button texts.
     */
    public class RefundNormalMsgBean{
        private ArrayList<AfterResaonItem> list;
        private String buttonOk;
        private String buttonCancel;

        public ArrayList<AfterResaonItem> getList() {
            return list;
        }

        public void setList(ArrayList<AfterResaonItem> list) {
            this.list = list;
        }

        public String getButtonOk() {
            return buttonOk;
        }

        public void setButtonOk(String buttonOk) {
            this.buttonOk = buttonOk;
        }

        public String getButtonCancel() {
            return buttonCancel;
        }

        public void setButtonCancel(String buttonCancel) {
            this.buttonCancel = buttonCancel;
        }
    }

    /**
     * Model for the tip dialog: the newline-joined tip text and its two button texts.
     */
    public class RefundSpecialTipBean{
        private String tip;
        private String buttonOk;
        private String buttonCancel;

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public String getButtonOk() {
            return buttonOk;
        }

        public void setButtonOk(String buttonOk) {
            this.buttonOk = buttonOk;
        }

        public String getButtonCancel() {
            return buttonCancel;
        }

        public void setButtonCancel(String buttonCancel) {
            this.buttonCancel = buttonCancel;
        }
    }

    /**
     * Same shape as RefundNormalMsgBean, but init fills it from section "3".
     */
    public class RefundSpecialMsgBean{
        private ArrayList<AfterResaonItem> list;
        private String buttonOk;
        private String buttonCancel;

        public ArrayList<AfterResaonItem> getList() {
            return list;
        }

        public void setList(ArrayList<AfterResaonItem> list) {
            this.list = list;
        }

        public String getButtonOk() {
            return buttonOk;
        }

        public void setButtonOk(String buttonOk) {
            this.buttonOk = buttonOk;
        }

        public String getButtonCancel() {
            return buttonCancel;
        }

        public void setButtonCancel(String buttonCancel) {
            this.buttonCancel = buttonCancel;
        }
    }

    /**
     * Stays null until init reaches the point where it builds the beans, unless a bean is set
     * directly.
     */
    public RefundNormalMsgBean getRefundNormalMsgBean() {
        return refundNormalMsgBean;
    }

    public void setRefundNormalMsgBean(RefundNormalMsgBean refundNormalMsgBean) {
        this.refundNormalMsgBean = refundNormalMsgBean;
    }

    public RefundSpecialTipBean getRefundSpecialTipBean() {
        return refundSpecialTipBean;
    }

    public void setRefundSpecialTipBean(RefundSpecialTipBean refundSpecialTipBean) {
        this.refundSpecialTipBean = refundSpecialTipBean;
    }

    public RefundSpecialMsgBean getRefundSpecialMsgBean() {
        return refundSpecialMsgBean;
    }

    public void setRefundSpecialMsgBean(RefundSpecialMsgBean refundSpecialMsgBean) {
        this.refundSpecialMsgBean = refundSpecialMsgBean;
    }
}
