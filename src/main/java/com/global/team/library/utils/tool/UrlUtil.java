/*
 * Finds a query value in a link string by plain string scanning, without decoding.
 */
package com.global.team.library.utils.tool;

/**
 * Reads the query parameters of a link.
 */
public class UrlUtil {

    /**
     * Value of the first query parameter called name, or null when the link has none. E.g.
     * "app://productDetail?productId=12&a=b" and "productId" give "12".
     */
    public static String getParam(String url, String name) {
        if (url == null || name == null) {
            return null;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return null;
        }
        // Anything after '#' is the fragment, not the query: "a?x=1#y" yields the query "x=1".
        int end = url.indexOf('#', start);
        String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                // A key with no '=' counts as present with an empty value, so "a?x&y=1" and "x"
                // give "". Values come back undecoded.
                return eq < 0 ? "" : pair.substring(eq + 1);
            }
        }
        return null;
    }
}
