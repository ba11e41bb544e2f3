/*
 * Checks the refusals and edge cases behind the home flows, each against a fresh ShopServer, with
 * the same teardown of static login and countdown state as the home job tests. signIn opens the
 * stored preferences, signs in and waits for the login flag; shows searches a dialog's whole view
 * tree for a text. The cases are joining a team as a guest and with an unknown code, a team buy
 * the server no longer offers, the web tab's URL once signed in, and seckill with no sales.
 */
package com.valvato.wzhouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.activity.SeckillGoods;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.model.home.activity.SanRenBuyActivity;
import com.valvato.wzhouhui.model.home.activity.SanRenBuyDetailsActivity;
import com.valvato.wzhouhui.modelHome.adapter.HomeTabPagerAdapter;
import com.valvato.wzhouhui.modelHome.head.HeadPromptViewHolder;
import com.valvato.wzhouhui.modelPersonal.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/** Rules the home part's jobs rest on: who may join a team and why a code is refused, a team buy that is gone, the signed-in web tab, an empty seckill. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    private ShopServer server;

    @Before
    public void start() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
    }

    @After
    public void stop() {
        HeadPromptViewHolder.running = false;
        LoginManager.getInstance().setLoggedIn(false);
        server.stop();
        System.clearProperty("wzh.api.base");
    }

    /**
     * Preferences must be opened before Session.signIn; setup fails unless the login flag turns
     * true within 10 seconds.
     */
    private static void signIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.init(app);
        Session.signIn();
        assertTrue(Phone.waitUntil(() -> LoginManager.getInstance().isLoggedIn(), 10000));
    }

    private static boolean shows(Dialog dialog, String text) {
        // A match anywhere in the dialog's view tree counts, whatever view holds the text.
        return Phone.viewTree(dialog.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void joiningATeamNeedsSignInAndAKnownCode() throws Exception {
        Activity list = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), SanRenBuyActivity.class));
        // A guest's tap on layout_join goes to LoginActivity instead of opening the code prompt.
        Phone.find(list, "layout_join").performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // The same screen, tapped again after sign-in, now opens the code prompt.
        Phone.find(list, "layout_join").performClick();
        final AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.edittext)).setText("000000");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.waitUntil(() -> shows(ShadowDialog.getLatestDialog(), "团口令不存在"), 10000));
        // A refused code opens no screen; the refusal is only shown in a dialog.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void teamBuyThatIsGoneShowsTheErrorAndBuyingAloneWaits() throws Exception {
        // Goods 9999 is not offered, so the details request fails and the screen shows its network
        // error text.
        final Activity details = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), SanRenBuyDetailsActivity.class)
                .putExtra("goods_id", "9999")); // a team buy no longer on offer
        assertTrue(Phone.waitUntil(() -> Phone.viewTree(details.getWindow().getDecorView()).contains("网络错误，请重试"), 10000));
        // Buying alone with no details loaded opens nothing.
        Phone.tap(Phone.find(details, "goumai_oldprice")); // 单独购买, with no details loaded
        assertEquals(null, shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void webTabCarriesTheSignedInUser() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) Phone.find(main, "viewPager");
        assertTrue(Phone.waitUntil(() -> pager.getAdapter() != null, 10000));
        pager.setCurrentItem(2);
        // A fixed 300 ms pause lets the web tab load its URL.
        Phone.waitUntil(() -> false, 300);
        HomeTabPagerAdapter tabs = (HomeTabPagerAdapter) pager.getAdapter();
        // Once signed in, the web tab's URL carries the user as a uid query.
        assertEquals(server.baseUrl() + "/page/home-activity?uid=10001",
                shadowOf(tabs.getTabPages().get(2).getWebTab().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void seckillWithoutSalesSaysSo() throws Exception {
        // Removing the sales array from the server's seckill object before launch makes the screen
        // find no goods.
        server.state().object("seckill").remove("sales");
        Phone.launch(new Intent(RuntimeEnvironment.getApplication(), SeckillGoods.class));
        // The tips dialog opens only after the server's answer, so it is waited for before its
        // text is read.
        assertTrue(Phone.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(shows(tips, "暂未获取到秒杀商品信息"));
    }
}
