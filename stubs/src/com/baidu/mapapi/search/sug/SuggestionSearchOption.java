/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves: the keyword and city a suggestion search asks with. */
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
    String keyword;
    String city;

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }
}
