/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves: hears suggestion search answers. */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
