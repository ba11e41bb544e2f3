/*
 * Adds no behaviour: both constructors hand over to MyRequestParams, one empty and one filled from
 * the given map.
 */
package com.valvato.wzhouhui.logic;

import java.util.Map;

/**
 * Text-only form parameters of a request (the "cmd" and its JSON "data").
 */
public class MyTextRequestParams extends MyRequestParams {

    public MyTextRequestParams() {
        super();
    }

    public MyTextRequestParams(Map<String, String> source) {
        super(source);
    }
}
