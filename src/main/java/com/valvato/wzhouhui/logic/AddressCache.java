/*
 * Keeps the region tree in one static instance. load parses an answer and swaps in the new list,
 * getInstance().getAddresses() hands that list out, and isLoaded tells whether a non-empty tree is
 * held. Gson maps each node onto BeanAddr. No locking is used around the swap or the reads.
 */
package com.valvato.wzhouhui.logic;

import com.valvato.wzhouhui.modelPersonal.bean.BeanAddr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The region tree ("address.tree": countries, provinces, cities, each a code c, a name n and its
 * childs), read once from the server's answer and kept for the process.
 */
public class AddressCache {

    private static final AddressCache instance = new AddressCache();
    private ArrayList<BeanAddr> addresses;

    public static AddressCache getInstance() {
        return instance;
    }

    /**
     * False both before any load and after an empty tree was loaded, since an empty array read by
     * load still replaces the old tree.
     */
    public static boolean isLoaded() {
        return instance.addresses != null && !instance.addresses.isEmpty();
    }

    /** Reads the tree from the answer's data (the array itself, or its "list"); a text that can't be read changes nothing. */
    public static void load(String json) {
        try {
            // opt gives null for a missing key instead of throwing.
            Object data = new JSONObject(json).opt("data");
            if (data instanceof JSONObject) {
                data = ((JSONObject) data).opt("list");
            }
            // Anything other than an array, including a missing list, leaves the held tree as it
            // was.
            if (data instanceof JSONArray) {
                ArrayList<BeanAddr> tree = new Gson().fromJson(data.toString(),
                        new TypeToken<ArrayList<BeanAddr>>() {
                        }.getType());
                if (tree != null) {
                    instance.addresses = tree;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The held list itself, null before any load succeeds.
     */
    public ArrayList<BeanAddr> getAddresses() {
        return addresses;
    }
}
