/*
 * Parses a search-words JSON response, entirely in the constructor, into suggested keyword strings
 * from data.sphinxKey and HotKey entries from data.hotKey. Parsing only proceeds when the
 * top-level code is 0. Otherwise, or on any exception, the two lists stay empty or keep what was
 * added before the failure. The getters hand out the lists themselves and never return null.
 */
package com.valvato.wzhouhui.modelOthers.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeanSearchWords {

    /**
     * Holds only entries that had an id, a non-empty word and a non-empty url, in response order.
     */
    private ArrayList<HotKey> hotKeys;
    /**
     * Non-empty keyword values from sphinxKey, taken from whichever of the object or array form
     * was present.
     */
    private ArrayList<String> sphinxKeys;

    public ArrayList<HotKey> getHotKeys() {
        return hotKeys;
    }

    public ArrayList<String> getSphinxKeys() {
        return sphinxKeys;
    }

    public BeanSearchWords(String data) {
        // Both lists are created before any parsing, so a failed or rejected response still yields
        // empty lists rather than null.
        hotKeys = new ArrayList<>();
        sphinxKeys = new ArrayList<>();
        try {
            JSONObject all = new JSONObject(data);
            // A missing code reads as -1 and is treated like any non-zero code: nothing is parsed.
            int code = all.optInt("code", -1);
            if (code == 0) { // 成功
                JSONObject resultJson = all.optJSONObject("data");
                // data:sphinxKey
                JSONObject sphinxKeyObj = resultJson.optJSONObject("sphinxKey");
                // sphinxKey may be an object whose values are objects with a keyword field. The
                // key names themselves are ignored, and iteration follows JSONObject key order,
                // which is not necessarily the order in the text.
                if (sphinxKeyObj != null && sphinxKeyObj.length() > 0) {
                    Iterator iterator = sphinxKeyObj.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        // Each value must be a JSON object; otherwise optJSONObject gives null,
                        // the call throws and the catch below ends all further parsing.
                        String keyword = sphinxKeyObj.optJSONObject(key).optString("keyword");
                        if (!TextUtils.isEmpty(keyword)) {
                            sphinxKeys.add(keyword);
                        }
                    }
                }
                // The same field may instead be an array. Since the opt lookups return null for
                // the other type, at most one of these two blocks adds keywords.
                JSONArray sphinxKeyArray = resultJson.optJSONArray("sphinxKey");
                if (sphinxKeyArray != null && sphinxKeyArray.length() > 0) {
                    for (int i = 0; i < sphinxKeyArray.length(); i++) {
                        String keyword = sphinxKeyArray.optJSONObject(i).optString("keyword");
                        if (!TextUtils.isEmpty(keyword)) {
                            sphinxKeys.add(keyword);
                        }
                    }
                }
                // data:userKey
                JSONArray recentArray = resultJson.optJSONArray("userKey");
                if (recentArray != null && recentArray.length() > 0) {

                }
                // data:hotKey
                JSONArray hotKeyArray = resultJson.optJSONArray("hotKey");
                if (hotKeyArray != null && hotKeyArray.length() > 0) {
                    for (int i = 0; i < hotKeyArray.length(); i++) {
                        JSONObject gridInfo = hotKeyArray.optJSONObject(i);
                        if (gridInfo != null) {
                            int id = gridInfo.optInt("id", -1);// 主键
                            String word = gridInfo.optString("word");// 关键词
                            String url = gridInfo.optString("url");// 跳转链接
                            // Only the value 1 gives true; 0, a missing field (read as -1) or any
                            // other number give false.
                            boolean is_display = gridInfo.optInt("is_display", -1) == 1;// 是否显示 1-显示 0-不显示
                            String sort = gridInfo.optString("sort");// 排序
                            boolean is_default = gridInfo.optInt("is_default", -1) == 1;// 是否默认显示 1-默认显示 0-非默认
                            boolean is_highlight = gridInfo.optInt("is_highlight", -1) == 1;// 是否显示高亮 1-高亮 0-正常
                            // Example: {"id":5,"word":"tea","url":""} is dropped because url is
                            // empty, and an entry without id reads -1 and is dropped too. sort is
                            // allowed to be empty.
                            if (id != -1 && !TextUtils.isEmpty(word) && !TextUtils.isEmpty(url)) {
                                HotKey hotKey = new HotKey();
                                hotKey.setId(id);
                                hotKey.setWord(word);
                                hotKey.setUrl(url);
                                hotKey.setIs_display(is_display);
                                hotKey.setSort(sort);
                                hotKey.setIs_default(is_default);
                                hotKey.setIs_highlight(is_highlight);
                                hotKeys.add(hotKey);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-static inner class, so every instance keeps a reference to the BeanSearchWords that
     * created it.
     */
    public class HotKey {

        private int id;
        private String word;
        private String url;
        private boolean is_display;
        private String sort;
        private boolean is_default;
        private boolean is_highlight;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean getIs_display() {
            return is_display;
        }

        public void setIs_display(boolean is_display) {
            this.is_display = is_display;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public boolean is_default() {
            return is_default;
        }

        public void setIs_default(boolean is_default) {
            this.is_default = is_default;
        }

        public boolean is_highlight() {
            return is_highlight;
        }

        public void setIs_highlight(boolean is_highlight) {
            this.is_highlight = is_highlight;
        }
    }

}
