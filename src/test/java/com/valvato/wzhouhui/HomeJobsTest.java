/*
 * Exercises the home screens under Robolectric against a ShopServer started per test on a free
 * port, its address passed through wzh.api.base. Sign-in happens only in tests that need it, and
 * teardown resets the state the app keeps across tests: the static HeadPromptViewHolder.running
 * flag, the LoginManager singleton's login flag and the system property. The tests check the home
 * tab's rows by their bean types, links from the icons, the timed sale cell and the web tab, then
 * team buy from the home icon to joining by code, and the first-use guide.
 */
package com.valvato.wzhouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.model.category.activity.ThemeHomeActivity;
import com.valvato.wzhouhui.model.home.activity.GuideViewpageActivity;
import com.valvato.wzhouhui.model.home.activity.SanRenBuyActivity;
import com.valvato.wzhouhui.model.home.activity.SanRenBuyDetailsActivity;
import com.valvato.wzhouhui.modelHome.adapter.HomeAdapter;
import com.valvato.wzhouhui.modelHome.adapter.HomeTabPagerAdapter;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadBanner;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadBrand1;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadIcons;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPromp;
import com.valvato.wzhouhui.modelHome.bean.BeanItemType1;
import com.valvato.wzhouhui.modelHome.bean.BeanItemType2;
import com.valvato.wzhouhui.modelHome.head.HeadPromptViewHolder;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.modelPersonal.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * The home part's jobs against the shop server stand-in: the home tab (modules, goods, the web tab),
 * the first-use guide, and team buy from the home tab's icon to joining a team by its code.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private ShopServer server;

    @Before
    public void start() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
    }

    @After
    public void stop() {
        // The flag is static; left true, a later test's wait on it would pass before its own
        // countdown had started.
        HeadPromptViewHolder.running = false;
        // LoginManager is one instance for the whole run, so a sign-in here would otherwise carry
        // into the next test.
        LoginManager.getInstance().setLoggedIn(false);
        server.stop();
        // Cleared so nothing later reaches a server that has already stopped.
        System.clearProperty("wzh.api.base");
    }

    @Test
    public void homeTabShowsModulesGoodsAndWebTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) Phone.find(main, "viewPager");
        // The pager gets its adapter only once the home tabs have loaded.
        assertTrue(Phone.waitUntil(() -> pager.getAdapter() != null, 10000));
        HomeTabPagerAdapter tabs = (HomeTabPagerAdapter) pager.getAdapter();
        assertEquals(3, tabs.getCount()); // the tab without a title is left out
        assertEquals("母婴", tabs.getPageTitle(1).toString());

        // The first tab page's own RecyclerView, reached through the adapter's tab pages rather
        // than a search of the screen.
        final RecyclerView list = (RecyclerView) tabs.getTabPages().get(0).getView().findViewById(R.id.recyclerview);
        assertTrue(Phone.waitUntil(() -> list.getAdapter().getItemCount() == 7, 10000));
        HomeAdapter rows = (HomeAdapter) list.getAdapter();
        for (BeanHeadBanner.Item banner : ((BeanHeadBanner) rows.getItem(0)).getItems()) {
            // Banner 83 exists on the server but is hidden, so it must be filtered out of the
            // banner row.
            assertFalse("hidden banner", "83".equals(banner.getId()));
        }
        assertEquals(5, ((BeanHeadIcons) rows.getItem(1)).getItems().size());
        assertEquals(2, ((BeanHeadPromp) rows.getItem(2)).getItems().size());
        assertTrue(((BeanHeadBrand1) rows.getItem(3)).getItems().get(3).isEmptyItem()); // 3 brands, then "see more"
        BeanItemType1 goods = (BeanItemType1) rows.getItem(4);
        assertEquals("1001", goods.getGoods_id());
        // The first goods row shows its module's name and carries a favourite count of 1.
        assertTrue(goods.isShow_moudle_name());
        assertEquals(1, goods.getFavorite_count());

        // the icons' fifth link opens a theme hall
        Phone.waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 3000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_board5).performClick();
        Intent theme = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeHomeActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals("1", theme.getStringExtra("zhutiguanID"));

        // a 限时特卖 cell held 300 ms, while the countdown sets its digits, opens its goods
        list.scrollToPosition(2);
        // Waits for both the sale row being bound and its countdown thread running, since the cell
        // is pressed while the countdown changes its digits.
        assertTrue(Phone.waitUntil(() -> list.findViewHolderForAdapterPosition(2) != null && HeadPromptViewHolder.running, 5000));
        android.view.View cell = ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.gridview)).getChildAt(0);
        int[] at = new int[2];
        // Window coordinates, because the touch events are dispatched to the whole activity, 10 px
        // inside the cell.
        cell.getLocationInWindow(at);
        long down = android.os.SystemClock.uptimeMillis();
        main.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        // Each step advances the main looper by 10 ms and also sleeps 10 ms of real time, so the
        // countdown thread and the main thread both move on through about 300 ms between down and
        // up.
        for (int ms = 0; ms < 300; ms += 10) { // the ticker runs on its own thread, every 10 ms
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The up event keeps the down time, so the pair reads as one press lasting about 300 ms.
        main.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        Intent sale = Phone.nextScreen(main, 1000);
        // "nothing" gives a readable failure when no screen starts instead of a
        // NullPointerException.
        assertEquals(GoodsDetailsActivity.class.getName(), sale == null ? "nothing" : sale.getComponent().getClassName());
        assertEquals(((BeanHeadPromp) rows.getItem(2)).getItems().get(0).getGoods_id(), sale.getStringExtra("goodsId"));

        // 母婴 loads its goods once selected
        pager.setCurrentItem(1);
        final HomeAdapter baby = (HomeAdapter) ((RecyclerView) tabs.getTabPages().get(1).getView().findViewById(R.id.recyclerview)).getAdapter();
        assertTrue(Phone.waitUntil(() -> baby.getItemCount() == 3, 10000)); // the advert, the goods, the footer
        assertEquals("2001", ((BeanItemType2) baby.getItem(1)).getGoods_id());

        pager.setCurrentItem(2);
        // A fixed 300 ms pause lets the web tab load before its last URL is read.
        Phone.waitUntil(() -> false, 300);
        android.webkit.WebView web = tabs.getTabPages().get(2).getWebTab().getWebView();
        // A guest's URL has no uid query; compare the signed-in case with ?uid=10001.
        assertEquals(server.baseUrl() + "/page/home-activity", shadowOf(web).getLastLoadedUrl());

        // a guest taps the page's coupon, logs in, and the coupon is claimed
        String page = new String(new java.net.URL(server.baseUrl() + "/page/home-activity").openStream().readAllBytes(), "UTF-8");
        // True means the web client handles the app link itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.replaceAll("(?s).*href=\"(callApp://getCoupon[^\"]*)\".*", "$1")));
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        Session.signIn();
        // The login result comes back with code 888 and no data; the toast wait below shows this
        // answer leads to the claim.
        shadowOf(main).receiveResult(login.intent, 888, null);
        assertTrue(Phone.waitUntil(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
    }

    @Test
    public void teamBuyFromTheHomeIconToJoiningATeam() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Preferences are opened before Session.signIn, as the splash does at start.
        AppPreferences.init(app);
        Session.signIn();
        assertTrue(Phone.waitUntil(() -> LoginManager.getInstance().isLoggedIn(), 10000));

        // A plain Activity is enough as the context that opens the link.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Link type 7 with its title and "three" must start SanRenBuyActivity.
        CommonUtils.openLink(home, 7, "三人团", "three"); // the home tab's team-buy icon
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SanRenBuyActivity.class.getName(), next.getComponent().getClassName());
        Activity list = Phone.launch(next);
        // the page of all team buys (the "mine" page has a list too)
        final RecyclerView goods = (RecyclerView) ((android.view.View) Phone.find(list, "layout_join").getParent().getParent()).findViewById(R.id.recyclerview);
        // The all-team-buys page shows 4 items once loaded.
        assertTrue(Phone.waitUntil(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 4, 10000));

        Phone.find(list, "layout_join").performClick();
        // The newest dialog is the code prompt opened by tapping layout_join.
        AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.edittext)).setText("520520");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success is read from the newest dialog's whole view tree, which is a different dialog
        // from the prompt.
        assertTrue(Phone.waitUntil(() -> Phone.viewTree(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("参团成功"), 10000));

        Activity details = Phone.launch(new Intent(app, SanRenBuyDetailsActivity.class).putExtra("goods_id", "2001"));
        final TextView waiting = (TextView) Phone.find(details, "chengtuan_botton_text");
        assertTrue(Phone.waitUntil(() -> waiting.getText().length() > 0, 10000));
        // Goods 2001's team still lacks one member; the old price is shown with ¥ and two
        // decimals, the team price as a bare 89.
        assertEquals("还差1人成团，大家赶紧拉朋友过来", waiting.getText().toString());
        assertEquals("¥129.00", ((TextView) Phone.find(details, "oldprice")).getText().toString());
        assertEquals("89", ((TextView) Phone.find(details, "nowprice")).getText().toString());
    }

    @Test
    public void guideOnFirstUseThenSkipToMain() throws Exception {
        Activity guide = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), GuideViewpageActivity.class));
        // The guide has three pages; skipping starts MainActivity and finishes the guide.
        assertEquals(3, ((ViewPager) Phone.find(guide, "viewpager")).getAdapter().getCount());
        Phone.find(guide, "tv_skip").performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
