/*
 * Eagerly created singleton that holds one ArrayList of Area for the whole process. load replaces
 * the list, and getAreas hands out that same list.
 */
package com.valvato.wzhouhui.model.cart.manager;

import com.valvato.wzhouhui.model.mine.bean.Area;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The region tree the address editor's wheels pick from (provinces, their cities and districts), read from
 * the answer of "address.tree" and kept for the process.
 */
public class AreaManager {

    private static final AreaManager instance = new AreaManager();

    private ArrayList<Area> areas;

    public static AreaManager getInstance() {
        return instance;
    }

    public ArrayList<Area> getAreas() {
        return areas;
    }

    /** Reads the tree from the answer's data (the array itself, or its "list"); a text that can't be read changes nothing. */
    public void load(String json) {
        try {
            // opt returns null for a missing key, so an answer without data falls through both
            // checks and leaves the old tree. Malformed text throws JSONException, which is caught
            // below.
            Object data = new JSONObject(json).opt("data");
            if (data instanceof JSONObject) {
                data = ((JSONObject) data).opt("list");
            }
            if (data instanceof JSONArray) {
                ArrayList<Area> tree = new Gson().fromJson(data.toString(), new TypeToken<ArrayList<Area>>() {
                }.getType());
                // Only a parsed list replaces the tree, so a failed read keeps the previous one.
                // An empty array still replaces it, after which AddressCache.hasAddress returns
                // false.
                if (tree != null) {
                    areas = tree;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
