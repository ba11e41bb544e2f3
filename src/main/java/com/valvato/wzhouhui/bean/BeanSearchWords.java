/*
 * Parses a search-words JSON response in its constructor into two lists: plain keyword strings
 * taken from sphinxKey, and structured HotKey entries taken from hotKey. Parsing only proceeds
 * when the top-level code is 0; otherwise both lists stay empty. Both lists are created before
 * parsing starts, so the getters never return null, even for a malformed response. HotKey is an
 * inner class, so creating one needs an enclosing BeanSearchWords instance.
 */
package com.valvato.wzhouhui.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeanSearchWords {
    private ArrayList<HotKey> hotKeys;

    public ArrayList<HotKey> getHotKeys() {
        return hotKeys;
    }

    public ArrayList<String> getSphinxKeys() {
        return sphinxKeys;
    }

    private ArrayList<String> sphinxKeys;

    /**
     * Any exception while parsing, such as a JSON syntax error or a missing data object, is caught
     * and printed, and the lists keep whatever entries were added before it.
     */
    public BeanSearchWords(String response) {
        hotKeys = new ArrayList<>();
        sphinxKeys = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt falls back to -1 when code is absent or not a number, so such responses are
            // skipped just like any nonzero code.
            if(jsonObject.optInt("code", -1) == 0) {//数据是正确的
                JSONObject dataObject = jsonObject.optJSONObject("data");
                // sphinxKey may arrive either as an object of objects or as an array of objects;
                // both branches read it, and only the one matching its actual JSON type finds
                // anything.
                JSONObject sphinxJSONObject = dataObject.optJSONObject("sphinxKey");
                if(sphinxJSONObject != null && sphinxJSONObject.length()> 0) {
                    Iterator<String> keys = sphinxJSONObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject jsonObject1 = sphinxJSONObject.optJSONObject(key);
                        String keyword = jsonObject1.optString("keyword");
                        // optString gives an empty string for a missing keyword, so entries
                        // without one are dropped here.
                        if(!TextUtils.isEmpty(keyword)) {
                            sphinxKeys.add(keyword);
                        }
                    }
                }
                JSONArray sphinxArray = dataObject.optJSONArray("sphinxKey");
                if(sphinxArray != null && sphinxArray.length()>0) {
                    for(int i=0; i<sphinxArray.length(); i++) {
                        String keyword = sphinxArray.optJSONObject(i).optString("keyword");
                        if(!TextUtils.isEmpty(keyword)) {
                            sphinxKeys.add(keyword);
                        }
                    }
                }
                JSONArray userKeyArray = dataObject.optJSONArray("userKey");
                if(userKeyArray != null && userKeyArray.length() > 0) {
                    //用户最近的搜索数据

                }
                JSONArray hotKeyArray = dataObject.optJSONArray("hotKey");
                if(hotKeyArray != null && hotKeyArray.length() > 0) {
                    for(int i=0; i<hotKeyArray.length(); i++) {
                        JSONObject hotObject = hotKeyArray.optJSONObject(i);
                        if(hotObject != null) {
                            int id = hotObject.optInt("id", -1);
                            String word = hotObject.optString("word");//关键字
                            String url = hotObject.optString("url");//跳转
                            // Each flag is true only when the field equals 1; a missing field
                            // falls back to -1 and so reads as false, as does any other number.
                            boolean is_display = hotObject.optInt("is_display", -1) == 1 ? true : false;
                            String sort = hotObject.optString("sort");
                            boolean is_default = hotObject.optInt("is_default", -1) == 1 ? true : false;
                            boolean is_highlight = hotObject.optInt("is_highlight", -1) == 1 ? true : false;
                            // An entry is kept only with an id and a non-empty word and url; for
                            // example {id:3, word:shoes} with no url is dropped, while sort may be
                            // empty.
                            if(id != -1 && !TextUtils.isEmpty(word) && !TextUtils.isEmpty(url)) {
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds one hot keyword as filled by the parsing constructor; its flag getters are named
     * is_default and is_highlight rather than following the getIs_ form used by getIs_display.
     */
    public class HotKey{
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
