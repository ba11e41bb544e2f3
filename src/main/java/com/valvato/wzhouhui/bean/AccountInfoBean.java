/*
 * Holds one package-private name field, with no accessors.
 */
package com.valvato.wzhouhui.bean;

public class AccountInfoBean {

    String name;
}
