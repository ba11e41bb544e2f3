/*
 * Holds one step of a parcel's way as text, or a notice line when notice is true. notice has only
 * a setter and starts false.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

import java.io.Serializable;

/**
 * One step of a parcel's way: what happened (context), when (time, and the friendly time ftime), or a
 * notice line shown above the steps.
 */
public class BeanShippingInfo implements Serializable {
    private String context;
    /**
     * time and ftime are both kept exactly as given; neither is parsed or checked here.
     */
    private String time;
    private String ftime;
    private boolean notice;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFtime() {
        return ftime;
    }

    public void setFtime(String ftime) {
        this.ftime = ftime;
    }

    public void setNotice(boolean notice) {
        this.notice = notice;
    }
}
