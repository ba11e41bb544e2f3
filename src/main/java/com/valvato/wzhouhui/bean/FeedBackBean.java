/*
 * Groups six String fields visible only inside this package, with no accessors and no logic.
 */
package com.valvato.wzhouhui.bean;

public class FeedBackBean {
	String code;
	String msg;
	String data;
	String time;
	String uid;
	String cmd;
}
