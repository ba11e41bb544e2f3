/*
 * Keeps the province list in a static field for the life of the process; the instance itself holds
 * no state. parse fills the list and the getters read it.
 */
package com.valvato.wzhouhui.region;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The older address screens' region tree: the provinces read from an "address.tree" answer, kept for the
 * process.
 */
public class RegionData {

    private static final RegionData instance = new RegionData();

    /**
     * Null until a parse succeeds; each successful parse replaces the whole list.
     */
    private static ArrayList<Region> provinces;

    public static RegionData getInstance() {
        return instance;
    }

    public static ArrayList<Region> getProvinces() {
        return provinces;
    }

    public static boolean isLoaded() {
        // An empty list counts as not loaded.
        return provinces != null && !provinces.isEmpty();
    }

    /** Reads the tree from the answer's data (the array itself, or its "list"); a text that can't be read changes nothing. */
    public static void parse(String json) {
        try {
            // Both {"data": [...]} and {"data": {"list": [...]}} are accepted; any other shape
            // leaves provinces as it was.
            Object data = new JSONObject(json).opt("data");
            if (data instanceof JSONObject) {
                data = ((JSONObject) data).opt("list");
            }
            if (data instanceof JSONArray) {
                ArrayList<Region> tree = new Gson().fromJson(data.toString(), new TypeToken<ArrayList<Region>>() {
                }.getType());
                if (tree != null) {
                    provinces = tree;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
