/*
 * Parses a keyword answer eagerly in the constructor into two lists that are only ever filled,
 * never replaced. Each hotKey entry becomes a HotWordItem and each sphinxKey entry a string; any
 * exception is printed and leaves whatever was read up to that point.
 */
package com.valvato.wzhouhui.model.category.brand;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The answer of "search.sphinxKeywords": the hot words (data.hotKey) and the suggested keywords
 * (data.sphinxKey); empty lists when the answer can't be read.
 */
public class SearchResponse {
    private final ArrayList<HotWordItem> hotWords = new ArrayList<>();
    private final ArrayList<String> sphinxKeys = new ArrayList<>();

    public SearchResponse(String json) {
        try {
            // Invalid JSON throws here and both lists stay empty; a missing or non-object data
            // returns early with the same result.
            JSONObject data = new JSONObject(json).optJSONObject("data");
            if (data == null) {
                return;
            }
            JSONArray words = data.optJSONArray("hotKey");
            for (int i = 0; words != null && i < words.length(); i++) {
                // An entry that is not an object gives null and the next call throws, ending
                // parsing with the words read so far and no sphinx keys.
                JSONObject w = words.optJSONObject(i);
                HotWordItem item = new HotWordItem();
                item.id = w.optInt("id");
                item.name = w.optString("word");
                // value always equals name here.
                item.value = item.name;
                // Shown unless is_display is present and not 1; highlight and isDefault need an
                // explicit 1.
                item.visible = w.optInt("is_display", 1) == 1;
                item.highlight = w.optInt("is_highlight") == 1;
                item.isDefault = w.optInt("is_default") == 1;
                hotWords.add(item);
            }
            JSONArray keys = data.optJSONArray("sphinxKey");
            for (int i = 0; keys != null && i < keys.length(); i++) {
                JSONObject key = keys.optJSONObject(i);
                // Entries may be objects or bare strings: ["a", {"keyword":"b"}] yields "a" then
                // "b".
                sphinxKeys.add(key != null ? key.optString("keyword") : keys.optString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<HotWordItem> getHotWords() {
        return hotWords;
    }

    public ArrayList<String> getSphinxKeys() {
        return sphinxKeys;
    }

    /** A hot word: shown or not, highlighted or not, the default search or not. */
    public static class HotWordItem {
        private int id;
        private String name;
        private String value;
        private boolean visible;
        private boolean highlight;
        private boolean isDefault;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isHighlight() {
            return highlight;
        }

        public boolean isDefault() {
            return isDefault;
        }
    }
}
