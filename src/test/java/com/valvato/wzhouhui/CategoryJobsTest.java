/*
 * Runs the category screens with Robolectric against a ShopServer started fresh for each test. It
 * checks what each screen lists and which screen it starts next. Loading is asynchronous, so every
 * check polls through Phone.waitUntil with a timeout. Navigation is checked on the intent the
 * shadow activity records, without building the next screen. Expected counts and prices rest on
 * the server's seeded tables, which some tests extend by copying a goods row.
 */
package com.valvato.wzhouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valvato.wzhouhui.logic.data.CartManager;
import com.valvato.wzhouhui.logic.widget.taglistview.TagListView;
import com.valvato.wzhouhui.model.category.activity.BrandZoneActivity;
import com.valvato.wzhouhui.model.category.activity.GoodsListActivity;
import com.valvato.wzhouhui.modelCategory.AllBrandActivity;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandItem;
import com.valvato.wzhouhui.modelOthers.SearchActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/**
 * The category part's jobs against the shop server stand-in, each from where the program opens it: the
 * category tab of the main screen, all brands, a brand's zone, search, the goods list.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {

    /**
     * Reassigned by the tests that restart the server, so stopServer stops the latest instance.
     */
    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
    }

    @After
    public void stopServer() {
        // Tests that stop the server mid-way start a new one before they finish, so that this call
        // has a server to stop.
        server.stop();
    }

    private static int count(View recycler) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) recycler).getAdapter();
        // Returns -1 while no adapter is set; no awaited count is -1, so waits keep polling
        // instead of failing on a null adapter.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** The pager's page that holds the "see all brands" link (brands) or not (categories). */
    private static View page(ViewPager pager, boolean brands) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Both pages hold a view with id recyclerview, so the pages are told apart by whether
            // they contain tv_seeall; the result is null if the pager has not created its pages
            // yet.
            if ((pager.getChildAt(i).findViewById(R.id.tv_seeall) != null) == brands) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The view of the main screen's category tab, once it is shown. */
    private static View categoryTab(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The fragment counts only once it is visible after the tab switch, which is why
            // callers poll this until it is non-null.
            if (f instanceof com.valvato.wzhouhui.modelCategory.fragment.CategoryFragment && f.isVisible()) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void categoryTabShowsTheCategoriesAndTheBrandsAndOpensAllBrands() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.find(main, "classfiy_tab").performClick();
        Phone.waitUntil(() -> categoryTab(main) != null, 3000);
        View tab = categoryTab(main);
        ViewPager pager = (ViewPager) tab.findViewById(R.id.viewPager);
        View categories = page(pager, false).findViewById(R.id.recyclerview);
        // Three rows are expected from the server's seeded categories.
        assertTrue(Phone.waitUntil(() -> count(categories) == 3, 8000));

        tab.findViewById(R.id.layout_brand).performClick();
        // Clicking the brand header moves the pager to page index 1 at once, with no wait.
        assertEquals(1, pager.getCurrentItem());
        View brandPage = page(pager, true);
        assertTrue(Phone.waitUntil(() -> count(brandPage.findViewById(R.id.recyclerview)) == 3, 8000));

        brandPage.findViewById(R.id.tv_seeall).performClick();
        // getNextStartedActivity takes the recorded intent; AllBrandActivity itself is never built
        // here.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AllBrandActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void allBrandsAreSortedByTheirLetterAndOpenTheBrandZone() throws Exception {
        Activity screen = Robolectric.buildActivity(AllBrandActivity.class).setup().get();
        ListView list = (ListView) Phone.find(screen, "listview");
        assertTrue(Phone.waitUntil(() -> list.getAdapter().getCount() == 3, 8000));
        // The list is expected in order of sort letter, with the third brand filed under "V".
        assertEquals("Babycare", ((BeanBrandItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Lanmei", ((BeanBrandItem) list.getAdapter().getItem(1)).getTitle());
        assertEquals("V", ((BeanBrandItem) list.getAdapter().getItem(2)).getSortLetter());

        // Clicks position 1 with no view; that brand's id "11" must travel as the brandId extra.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrandZoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11", next.getStringExtra("brandId"));
    }

    @Test
    public void brandZoneShowsTheBrandAndItsGoodsSortsFiltersAndCaresForIt() throws Exception {
        // a third goods of the brand, in another category, for the price order and the filter
        JsonObject extra = server.state().find("goods", "goods_id", "3001").deepCopy();
        // deepCopy keeps goods 3001 unchanged while the copy gets a new id, brand 11 and price
        // 500.00.
        extra.addProperty("goods_id", "3002");
        extra.addProperty("brand_id", "11");
        extra.addProperty("shop_price", "500.00");
        server.state().table("goods").add(extra);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandZoneActivity.class)
                .putExtra("brandId", "11").putExtra("brandName", "Lanmei");
        BrandZoneActivity zone = Robolectric.buildActivity(BrandZoneActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) Phone.find(zone, "recyclerview");
        // the head, two rows of goods in pairs (three goods), the footer
        assertTrue(Phone.waitUntil(() -> count(list) == 4, 8000));
        // The list needs laid-out children before findViewById on it can reach the head's banner
        // name.
        Phone.waitUntil(() -> list.getChildCount() >= 2, 3000);
        assertEquals("Lanmei", ((TextView) list.findViewById(R.id.tv_bannername)).getText().toString());

        // price: the first tap keeps the high-to-low order, the second turns it to low-to-high
        list.findViewById(R.id.layout_sortby_price).performClick();
        // The condition never holds, so this only lets the first sort request run for about a
        // second before the second tap.
        Phone.waitUntil(() -> false, 1000);
        list.findViewById(R.id.layout_sortby_price).performClick();
        // Row 1 is the first row of goods, so its left price must become the lowest once the order
        // is low-to-high; getPriceOrder then reads 0.
        assertTrue(Phone.waitUntil(() -> "¥89.00".equals(price(row(list, 1))), 8000));
        assertEquals(0, zone.getPriceOrder());
        // Three goods need two rows, so row 2 has a real left goods.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.layout_goods_left).getVisibility());

        // the filter offers the brand's categories; choosing one keeps its two goods (and a placeholder)
        list.findViewById(R.id.tv_chooser).performClick();
        ListView options = (ListView) list.findViewById(R.id.listview);
        assertEquals(3, options.getAdapter().getCount());
        // Picks the second of the three filter entries before confirming with tv_sure.
        options.performItemClick(null, 1, 1);
        list.findViewById(R.id.tv_sure).performClick();
        assertTrue(Phone.waitUntil(() -> row(list, 2) != null
                && row(list, 2).findViewById(R.id.layout_goods_left).getVisibility() == View.INVISIBLE, 8000));

        // caring needs the user: signed in, the brand is cared for and the button says so
        signIn();
        row(list, 0).findViewById(R.id.tv_care).performClick();
        // A brand_cares row for brand 11 on the server proves the care request arrived; the button
        // text is checked only after that.
        assertTrue(Phone.waitUntil(() -> server.state().findAll("brand_cares", "brand_id", "11").size() == 1, 8000));
        assertTrue(Phone.waitUntil(() -> zone.getString(R.string.cared).equals(
                ((TextView) row(list, 0).findViewById(R.id.tv_care)).getText().toString()), 3000));
    }

    @Test
    public void brandZoneShowsItsGoodsOnRetryAfterANetworkFailure() throws Exception {
        // The server is stopped before the screen is built, so the first load fails and the retry
        // button of the state view appears.
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandZoneActivity.class)
                .putExtra("brandId", "11").putExtra("brandName", "Lanmei");
        BrandZoneActivity zone = Robolectric.buildActivity(BrandZoneActivity.class, intent).setup().get();
        View retry = Phone.find(zone, "tlib_state_retry");
        assertTrue(Phone.waitUntil(retry::isShown, 15000));
        server = ShopServer.start(0);
        // The new server may have another URL, so the property is updated before the retry is
        // clicked.
        System.setProperty("wzh.api.base", server.baseUrl());
        retry.performClick();
        RecyclerView list = (RecyclerView) Phone.find(zone, "recyclerview");
        // the head, the brand's two goods in one row padded to two rows, the footer
        assertTrue(Phone.waitUntil(() -> count(list) == 4, 8000));
    }

    /** The row at that adapter position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // scrollToPosition takes effect only at the next layout, so the list is measured and laid
        // out at a fixed 1080 by 1920 to bind that position's holder; positions not bound give
        // null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String price(View row) {
        // A null row gives a null price, so waits can poll before the row exists.
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_goods_price_l)).getText().toString();
    }

    private static void signIn() throws Exception {
        Session.signIn();
        // Waits until LoginManager reports signed in; its result is ignored, and the care check
        // then fails on its own if sign-in never happened.
        Phone.waitUntil(() -> LoginManager.getInstance().isLoggedIn(), 8000);
    }

    @Test
    public void searchShowsTheHotWordsKeepsTheHistoryAndListsTheResults() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.find(main, "classfiy_tab").performClick();
        Phone.waitUntil(() -> categoryTab(main) != null, 3000);
        categoryTab(main).findViewById(R.id.search_edit).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());

        Activity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        TagListView hot = (TagListView) Phone.find(search, "tagview");
        // the hidden hot word is left out; the default one becomes the hint
        assertTrue(Phone.waitUntil(() -> hot.getChildCount() == 2, 8000));
        // The default hot word is the one shown as the hint and used when searching with an empty
        // field.
        assertEquals("面霜", ((EditText) Phone.find(search, "search_edit")).getHint().toString());

        Phone.find(search, "tv_search").performClick();
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("面霜", results.getStringExtra("search"));
        // The searched word is stored in the history under key "0" by the time the results screen
        // is started.
        assertTrue(CartManager.getInstance(search).getHistory("0").contains("面霜"));

        Activity list = Robolectric.buildActivity(GoodsListActivity.class, results).setup().get();
        View grid = Phone.find(list, "recyclerview");
        // one goods and the "loading more" footer
        assertTrue(Phone.waitUntil(() -> count(grid) == 2, 8000));
    }

    @Test
    public void goodsListSortsByPriceAndLoadsTheNextPage() throws Exception {
        // twelve goods in category 1: two pages of ten
        for (int i = 0; i < 10; i++) {
            JsonObject more = server.state().find("goods", "goods_id", "1002").deepCopy();
            // Ids 1100 to 1109 with prices 10.00 to 19.00 stay below the seeded ¥199.00 goods that
            // the sort check expects first.
            more.addProperty("goods_id", String.valueOf(1100 + i));
            more.addProperty("shop_price", String.valueOf(10 + i) + ".00");
            server.state().table("goods").add(more);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
                .putExtra("id", "1").putExtra("type", "1");
        Activity list = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) Phone.find(list, "recyclerview");
        // Eleven items are the first page of ten goods plus the footer.
        assertTrue(Phone.waitUntil(() -> count(grid) == 11, 8000));

        // the first tap on price lists the dearest first
        Phone.find(list, "layout_sortby_price").performClick();
        assertTrue(Phone.waitUntil(() -> count(grid) == 11 && grid.getChildCount() > 0 && "¥199.00".equals(
                ((TextView) grid.getChildAt(0).findViewById(R.id.tv_goods_price)).getText().toString()), 8000));

        // scrolled to the end, the list asks for page 2
        grid.scrollToPosition(10);
        Phone.waitUntil(() -> false, 300);
        // scrollToPosition does not change the scroll state, so the private
        // dispatchOnScrollStateChanged is called with IDLE to fire the listener that asks for the
        // next page.
        java.lang.reflect.Method scrolled = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        scrolled.setAccessible(true);
        scrolled.invoke(grid, RecyclerView.SCROLL_STATE_IDLE);
        // Thirteen items are all twelve goods plus the footer.
        assertTrue(Phone.waitUntil(() -> count(grid) == 13, 8000));
    }

    /** Nothing in the program opens the classify screen; it is started here as the manifest declares it. */
    @Test
    public void classifyShowsRootsTheirGroupsAndSearchResults() throws Exception {
        Activity screen = Robolectric.buildActivity(com.valvato.wzhouhui.ui.ClassifyActivity.class).setup().get();
        ListView roots = (ListView) Phone.find(screen, "left_classify");
        // Three root categories are expected in the left list.
        assertTrue(Phone.waitUntil(() -> roots != null && roots.getAdapter() != null && roots.getAdapter().getCount() == 3, 8000));
        android.view.ViewGroup right = (android.view.ViewGroup) Phone.find(screen, "classify_right");
        Phone.waitUntil(() -> right.getChildCount() > 0, 3000);
        roots.performItemClick(null, 1, 1);
        Phone.waitUntil(() -> false, 500);
        android.view.ViewGroup pane = (android.view.ViewGroup) right.getChildAt(0);
        // The last child of the first pane on the right is the brand label for the second root.
        TextView brand = (TextView) pane.getChildAt(pane.getChildCount() - 1);
        assertEquals("Babycare", brand.getText().toString());
        brand.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("id"));
        // Type "2" marks a brand list here, where the goods-list test passes type "1" with
        // category 1.
        assertEquals("2", next.getStringExtra("type"));

        EditText edit = (EditText) Phone.find(screen, "search_edit");
        edit.setText("面霜");
        // The search runs as from the keyboard's search key, through the editor action and not a
        // button.
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // getRefreshableView gives the GridView inside the pull-to-refresh wrapper, which holds
        // the results adapter.
        android.widget.GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) Phone.find(screen, "searchresult")).getRefreshableView();
        assertTrue(Phone.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1, 8000));
    }

    /** A category's banner in the category tab opens its theme hall. */
    @Test
    public void themeHallShowsTheBrandsOfTheCategoryAndTheirGoods() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.valvato.wzhouhui.model.category.activity.ThemeHomeActivity.class)
                .putExtra("zhutiguanID", "1");
        Activity hall = Robolectric.buildActivity(com.valvato.wzhouhui.model.category.activity.ThemeHomeActivity.class, intent).setup().get();
        android.widget.GridView brands = (android.widget.GridView) Phone.find(hall, "classify_gv");
        assertTrue(Phone.waitUntil(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 1, 8000));
        ViewPager pages = (ViewPager) Phone.find(hall, "view_pager");
        // The condition never holds; the pause gives the pager time to create its first page
        // before getChildAt(0).
        Phone.waitUntil(() -> false, 1500);
        View goods = pages.getChildAt(0).findViewById(R.id.recyclerview);
        assertTrue(Phone.waitUntil(() -> count(goods) == 3, 8000));
    }

    @Test
    public void goodsListTellsNothingFoundApartFromANetworkFailure() throws Exception {
        // Searches for a word with no goods; the empty-state message must quote the word.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class).putExtra("search", "不存在");
        Activity none = Robolectric.buildActivity(GoodsListActivity.class, search).setup().get();
        assertTrue(Phone.waitUntil(() -> ((TextView) Phone.find(none, "tlib_state_message")).getText().toString()
                .contains("没有找到与“不存在”相关的商品"), 8000));

        server.stop();
        // The same intent is reused with the server down, and the message must now be the network
        // error string rather than the not-found text.
        Activity offline = Robolectric.buildActivity(GoodsListActivity.class, search).setup().get();
        assertTrue(Phone.waitUntil(() -> offline.getString(R.string.tlib_network_error).equals(
                ((TextView) Phone.find(offline, "tlib_state_message")).getText().toString()), 15000));
        // Started again so stopServer has a running server to stop.
        server = ShopServer.start(0);
    }
}
