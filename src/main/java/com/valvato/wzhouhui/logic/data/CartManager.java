/*
 * A single process-wide instance that passes search history and downline records through to
 * LocalDataDao, clears the shared pre-login cart list and keeps a footmark list of goods ids in
 * memory. Several methods are different names for one DAO call.
 */
package com.valvato.wzhouhui.logic.data;

import android.content.Context;

import com.valvato.wzhouhui.logic.config.AppConfig;
import com.valvato.wzhouhui.logic.storage.LocalDataDao;
import com.valvato.wzhouhui.modelCart.bean.BeanDownline;

import java.util.ArrayList;

/**
 * The screens' access to the local database ({@link LocalDataDao}): the search history and the goods a
 * user came to from a store, and the cart kept before sign-in ({@link AppConfig#cartProducts}).
 */
public class CartManager {

    private static CartManager instance;
    private final LocalDataDao dao;
    /** The browsing footmark kept on the device until it is sent to the server: ids of goods viewed. */
    private final ArrayList<String> footmarkGoodsIds = new ArrayList<String>();

    private CartManager(Context context) {
        // The DAO is fetched once; getInstance hands in the application context, so no screen's
        // context is given to it.
        dao = LocalDataDao.getInstance(context);
    }

    /**
     * Synchronized so that two threads calling at once still create only one instance; the context
     * of the first call is the one used from then on.
     */
    public static synchronized CartManager getInstance(Context context) {
        if (instance == null) {
            instance = new CartManager(context.getApplicationContext());
        }
        return instance;
    }

    public static CartManager get(Context context) {
        return getInstance(context);
    }

    /**
     * addHistory, addSearchHistory and saveKeyword all make the same saveSearchHistory call;
     * likewise the two getters and the two clearers below.
     */
    public void addHistory(String uid, String keyword) {
        dao.saveSearchHistory(uid, keyword);
    }

    public void addSearchHistory(String uid, String keyword) {
        dao.saveSearchHistory(uid, keyword);
    }

    public void saveKeyword(String uid, String keyword) {
        dao.saveSearchHistory(uid, keyword);
    }

    public ArrayList<String> getHistory(String uid) {
        return dao.getSearchHistory(uid);
    }

    public ArrayList<String> getSearchHistory(String uid) {
        return dao.getSearchHistory(uid);
    }

    public void clearHistory(String uid) {
        dao.clearSearchHistory(uid);
    }

    public void clearSearchHistory(String uid) {
        dao.clearSearchHistory(uid);
    }

    /** The goods the user opened from a store's QR code; from is the JSON of its source. */
    public void addGoods(String uid, String goodsId, String from) {
        dao.saveDownline(uid, goodsId, from);
    }

    public void recordDownline(String uid, String goodsId, String from) {
        dao.saveDownline(uid, goodsId, from);
    }

    public ArrayList<BeanDownline> getDownlines(String uid) {
        return dao.getDownlineList(uid);
    }

    public void removeDownline(String uid, String goodsId) {
        dao.deleteDownline(uid, goodsId);
    }

    /** Empties the cart kept before sign-in. */
    public void clearCart() {
        // Clears the list object in place rather than replacing it, so every holder of a reference
        // to it sees it empty.
        AppConfig.cartProducts.clear();
    }

    /** The ids of the goods in the local browsing footmark. */
    public synchronized ArrayList<String> getGoodsIds() {
        // Returns a copy made under the lock, so the caller can walk it while deleteGoodsIds
        // changes the real list.
        return new ArrayList<String>(footmarkGoodsIds);
    }

    /** Drops the goods sent to the server from the local footmark. */
    public synchronized void deleteGoodsIds(ArrayList<String> goodsIds) {
        // Removes every occurrence of each given id; ids not present are ignored, and a null list
        // throws.
        footmarkGoodsIds.removeAll(goodsIds);
    }

    /** Empties the local browsing footmark. */
    public synchronized void clear() {
        footmarkGoodsIds.clear();
    }
}
