/*
 * Checks, without any server, the rules the store screens rely on. These are how StoreInfo chooses
 * between a location fix and a chosen address, how the store cart counts goods per store and flags
 * goods beyond their stock, and how failed or malformed answers parse to null. Each test builds
 * its own objects; only the cart test goes through CartManager, with a set-up Activity as its
 * context.
 */
package com.valvato.wzhouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.valvato.wzhouhui.model.store.adapter.helper.AfterSaleParser;
import com.valvato.wzhouhui.model.store.bean.AddressBean2;
import com.valvato.wzhouhui.model.store.bean.GoodsDetailResponse;
import com.valvato.wzhouhui.model.store.bean.StoreCartItem;
import com.valvato.wzhouhui.model.store.data.StoreInfo;
import com.valvato.wzhouhui.model.store.helper.StoreCartHelper;
import com.valvato.wzhouhui.support.db.CartManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the store jobs rest on: where the section delivers to, the store cart, the answers read. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    private static StoreCartItem goods(String storeId, String goodsId, double price, int stock) {
        // Only store, goods, price and stock are set, which is all the cart rules below read.
        StoreCartItem item = new StoreCartItem();
        item.setStoreId(storeId);
        item.setGoodsId(goodsId);
        item.setPrice(price);
        item.setStock(stock);
        return item;
    }

    @Test
    public void aChosenAddressWinsOverTheLocationFix() {
        StoreInfo info = new StoreInfo();
        // A fresh StoreInfo with no fix counts as failed.
        assertTrue(info.isLocationFailed());
        BDLocation fix = new BDLocation();
        // A GPS fix type makes the info count as located, and the fix's longitude is what
        // getLongitude then reports.
        fix.setLocType(BDLocation.TypeGpsLocation);
        fix.setLatitude(30.2);
        fix.setLongitude(120.2);
        info.setLocation(fix);
        assertFalse(info.isLocationFailed());
        assertEquals(120.2, info.getLongitude(), 0);
        AddressBean2 home = new AddressBean2();
        home.setCityName("杭州市");
        home.setAddressLine("文三路 20 号");
        home.setLongitude(120.13);
        info.setAddress(home);
        assertEquals("杭州市", info.getCity());
        // The chosen address takes over city and longitude, so 120.13 replaces 120.2.
        assertEquals(120.13, info.getLongitude(), 0);
        assertEquals(home, info.getShippingAddress());
        info.setAddress(null);
        // Clearing the address with null falls back to the fix's 120.2, so the fix is kept
        // underneath the address rather than replaced.
        assertEquals(120.2, info.getLongitude(), 0);
        assertEquals("", info.buildCityAreaName("无此城", "某区")); // not in the region tree
    }

    @Test
    public void storeCartCountsPerStoreAndSettlesOnlyWithinStock() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CartManager cart = CartManager.getInstance(activity);
        cart.clearStoreCart("501");
        // Both stores are cleared first, so every count below starts from zero.
        cart.clearStoreCart("502");
        cart.saveGoods(goods("501", "1001", 189, 2)); // viewing a goods puts nothing in the cart
        assertEquals(0, cart.getStoreGoodsCount("501"));
        StoreCartHelper helper = new StoreCartHelper(activity, null, "501", null);
        helper.addGoods(goods("501", "1001", 189, 2));
        helper.addGoods(goods("501", "1001", 189, 2));
        cart.addGoods(goods("502", "1001", 199, 5));
        assertEquals(2, cart.getGoodsCount("501", "1001"));
        // Two adds of the same goods in 501 give a count of 2 and a total of 2 x 189 = 378; the
        // add to 502 under the same goods id changes neither.
        assertEquals(378, helper.getTotalPrice("501"), 0.001);
        assertFalse(helper.isCollected("501"));
        cart.saveGoods(goods("501", "1001", 189, 1)); // the stock fell under the count
        // isCollected is false while stock 2 covers count 2, and becomes true once saveGoods
        // lowers the stock to 1.
        assertTrue(helper.isCollected("501"));
        cart.setGoodsCount("501", "1001", 0);
        assertEquals(0, cart.getStoreGoodsCount("501"));
        // A count of 0 removes the goods from 501, while 502 keeps its single unit.
        assertEquals(1, cart.getStoreGoodsCount("502"));
    }

    @Test
    public void failedAnswersReadAsNothing() {
        // A non-success code with empty data and text that is not JSON both give null rather than
        // throwing; the after-sale parser does the same for a 404 without data.
        assertNull(new GoodsDetailResponse().parse("{\"code\":404,\"msg\":\"门店没有该商品\",\"data\":{}}"));
        assertNull(new GoodsDetailResponse().parse("not json"));
        assertNull(new AfterSaleParser().parseOrderDetail("{\"code\":404,\"msg\":\"订单不存在\"}"));
    }
}
