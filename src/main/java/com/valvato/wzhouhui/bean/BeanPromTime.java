/*
 * Holds a name with two long offsets, one to a start and one to an end, filled by the
 * three-argument constructor or by the setters.
 */
package com.valvato.wzhouhui.bean;

public class BeanPromTime {

    private long toStart;//距离开始的时间
    private long toEnd;//距离结束的时间
    private String name;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Leaves both offsets at 0 and name null until they are set.
     */
    public BeanPromTime(){

    }

    public BeanPromTime(long toStart, long toEnd, String name){
        this.toStart = toStart;
        this.toEnd = toEnd;
        this.name = name;
    }
    public long getToStart() {
        return toStart;
    }
    public void setToStart(long toStart) {
        this.toStart = toStart;
    }
    public long getToEnd() {
        return toEnd;
    }
    public void setToEnd(long toEnd) {
        this.toEnd = toEnd;
    }


}
