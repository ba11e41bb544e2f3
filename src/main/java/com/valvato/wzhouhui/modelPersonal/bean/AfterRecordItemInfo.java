/*
 * Describes one entry in an after-sales handling log: who logged it, when, a description, a list
 * of proof image strings, and a list of name/value pairs. The getters return the stored lists
 * themselves, not copies, so edits made through them change this object; either list stays null
 * until set.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 售后处理记录item信息
 */
public class AfterRecordItemInfo implements Serializable{
    private String log_owner;
    private String log_time;
    private ArrayList<String> proof_images;
    private String log_desc;
    private ArrayList<RecordItem> log_list;

    public String getLog_owner() {
        return log_owner;
    }

    public void setLog_owner(String log_owner) {
        this.log_owner = log_owner;
    }

    public String getLog_time() {
        return log_time;
    }

    public void setLog_time(String log_time) {
        this.log_time = log_time;
    }

    public ArrayList<String> getProof_images() {
        return proof_images;
    }

    public void setProof_images(ArrayList<String> proof_images) {
        this.proof_images = proof_images;
    }

    public String getLog_desc() {
        return log_desc;
    }

    public void setLog_desc(String log_desc) {
        this.log_desc = log_desc;
    }

    public ArrayList<RecordItem> getLog_list() {
        return log_list;
    }

    public void setLog_list(ArrayList<RecordItem> log_list) {
        this.log_list = log_list;
    }

    /**
     * RecordItem is an inner, non-static class, so creating one needs an enclosing
     * AfterRecordItemInfo instance. It has no setters; name and value come from the constructor.
     */
    public class RecordItem implements Serializable {
        String name;
        String value;

        public RecordItem(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
