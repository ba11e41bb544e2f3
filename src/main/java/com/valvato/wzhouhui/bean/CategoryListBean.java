/*
 * Holds five String fields (code, msg, cmd, uid and time) plus a list of ClassifyRootBean entries
 * under data. Equality and hashing cover the five String fields only, so the data list never
 * affects whether two beans match.
 */
package com.valvato.wzhouhui.bean;

import java.util.ArrayList;

public class CategoryListBean {
    private String code;
    private String msg;
    private String cmd;
    private String uid;
    private String time;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public ArrayList<ClassifyRootBean> getData() {
        return data;
    }

    public void setData(ArrayList<ClassifyRootBean> data) {
        this.data = data;
    }

    /**
     * Declared after its accessors but behaves like any other field; it is null until setData is
     * called.
     */
    private ArrayList<ClassifyRootBean> data;

    /**
     * Folds the five String fields in the order cmd, code, msg, time, uid, starting at 1 and
     * multiplying by 31 before adding each one, with 0 for null; for example, with all five null
     * the result is 31^5 = 28629151.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cmd == null) ? 0 : cmd.hashCode());
        result = prime * result + ((code == null) ? 0 : code.hashCode());
        result = prime * result + ((msg == null) ? 0 : msg.hashCode());
        result = prime * result + ((time == null) ? 0 : time.hashCode());
        result = prime * result + ((uid == null) ? 0 : uid.hashCode());
        return result;
    }

    /**
     * Compares the same five fields as hashCode, treating two nulls as equal, and requires the
     * exact same runtime class, so a subclass instance never equals a CategoryListBean.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CategoryListBean other = (CategoryListBean) obj;
        if (cmd == null) {
            if (other.cmd != null)
                return false;
        } else if (!cmd.equals(other.cmd))
            return false;
        if (code == null) {
            if (other.code != null)
                return false;
        } else if (!code.equals(other.code))
            return false;
        if (msg == null) {
            if (other.msg != null)
                return false;
        } else if (!msg.equals(other.msg))
            return false;
        if (time == null) {
            if (other.time != null)
                return false;
        } else if (!time.equals(other.time))
            return false;
        if (uid == null) {
            if (other.uid != null)
                return false;
        } else if (!uid.equals(other.uid))
            return false;
        return true;
    }
}
