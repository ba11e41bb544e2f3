/*
 * Extends the async HTTP library's RequestParams with getParam, which reads back one stored URL
 * parameter by key, or null when there are none.
 */
package com.valvato.wzhouhui.logic;

import com.loopj.android.http.RequestParams;

import java.util.Map;

public class MyRequestParams extends RequestParams {

    public MyRequestParams() {
        // The cast selects the Map constructor, so null is not taken as an empty varargs array.
        super((Map<String, String>) null);
    }

    public MyRequestParams(Map<String, String> source) {
        super(source);
    }

    public MyRequestParams(Object... keysAndValues) {
        super(keysAndValues);
    }
    
    public String getParam(String key){
    	return urlParams != null ? urlParams.get(key) : null;
    }

}
