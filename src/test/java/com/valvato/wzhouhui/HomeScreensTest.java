/*
 * Drives four home screens against a ShopServer started for each test: the ad page, the splash,
 * the seckill page, and the team-buy list with its details. Each test launches a screen through
 * Phone and lets the main looper run while the server answers. It then checks the next started
 * screen or the views the answers filled. start() publishes the server's base URL as the
 * wzh.api.base system property before any screen is launched, and stop() clears it once the server
 * is down.
 */
package com.valvato.wzhouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.wzhouhui.activity.SeckillGoods;
import com.valvato.wzhouhui.activity.SplashActivity;
import com.valvato.wzhouhui.model.home.activity.AdvierActivity;
import com.valvato.wzhouhui.model.home.activity.GuideViewpageActivity;
import com.valvato.wzhouhui.modelHome.TeamBuyActivity;
import com.valvato.wzhouhui.modelHome.TeamBuyDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** The home part's other screens: the ad page, the old splash, seckill and the older team-buy list. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    private ShopServer server;

    @Before
    public void start() throws Exception {
        // Port 0 leaves the choice of port to ShopServer, so every test talks to a new server of
        // its own.
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("wzh.api.base");
    }

    private static String next(Activity a) {
        // Each call takes one started intent off Robolectric's record, the latest first, so a
        // second call sees the screen started before it; it gives null when none is left.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void adPageOpensItsLinkOrCountsDownToMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent ad = new Intent(app, AdvierActivity.class).putExtra("img", server.baseUrl() + "/img/ad-spring.png")
                .putExtra("advUrl", server.baseUrl() + "/page/spring").putExtra("advTitle", "春季美妆节");
        Activity page = Phone.launch(ad);
        // performClick calls the listener directly, without Phone.tap's reach check; the click
        // starts two screens, and the first read below takes the later one.
        Phone.find(page, "advier_photo").performClick();
        Intent web = shadowOf(page).getNextStartedActivity(); // the main screen, then the ad's page over it
        assertEquals(server.baseUrl() + "/page/spring", web.getStringExtra("url"));
        assertEquals(MainActivity.class.getName(), next(page));

        // Without advUrl and untouched, the page only counts down. nextScreen moves the looper
        // clock 100 ms per round for up to 10 s of real time, which is enough for the countdown to
        // start MainActivity, and the page is then finishing.
        Activity waiting = Phone.launch(new Intent(app, AdvierActivity.class).putExtra("img", server.baseUrl() + "/img/ad-spring.png"));
        assertEquals(MainActivity.class.getName(), Phone.nextScreen(waiting, 10000).getComponent().getClassName());
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void splashShowsTheGuideOnFirstUseOnly() throws Exception {
        // Both launches share the app's stored data within one test, so what the first launch
        // records about first use makes the second skip the guide.
        Activity first = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertEquals(GuideViewpageActivity.class.getName(), Phone.nextScreen(first, 10000).getComponent().getClassName());
        Activity again = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertEquals(MainActivity.class.getName(), Phone.nextScreen(again, 10000).getComponent().getClassName());
    }

    @Test
    public void seckillShowsTheDaysFourSales() throws Exception {
        Activity seckill = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), SeckillGoods.class));
        final TextView fourth = (TextView) Phone.find(seckill, "textView4");
        // The fourth sale time appears only once the server's answer is applied, so the label is
        // polled rather than read right after launch.
        assertTrue(Phone.waitUntil(() -> "18:00".equals(fourth.getText().toString()), 10000));
        ListView goods = (ListView) Phone.find(seckill, "listview");
        assertEquals(1, goods.getAdapter().getCount());
    }

    @Test
    public void olderTeamBuyListAndDetails() throws Exception {
        Activity list = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), TeamBuyActivity.class));
        // the page of all team buys (the "mine" page has a list too)
        final RecyclerView goods = (RecyclerView) ((android.view.View) Phone.find(list, "layout_join").getParent().getParent()).findViewById(R.id.recyclerview);
        // The adapter is set only after the answer arrives, hence the null check before counting
        // the four items.
        assertTrue(Phone.waitUntil(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 4, 10000));

        Activity details = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), TeamBuyDetailsActivity.class)
                .putExtra("goods_id", "3001"));
        final TextView settle = (TextView) Phone.find(details, "text_botton_jiesu");
        // The bottom label stays empty until the details answer is shown; waiting for any text
        // first keeps the exact-text check from racing it.
        assertTrue(Phone.waitUntil(() -> settle.getText().length() > 0, 10000));
        assertEquals("团购已结束", settle.getText().toString()); // its time is up
        assertEquals("129", ((TextView) Phone.find(details, "nowprice")).getText().toString());
    }
}
