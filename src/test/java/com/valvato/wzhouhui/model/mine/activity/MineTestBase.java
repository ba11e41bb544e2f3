package com.valvato.wzhouhui.model.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.valvato.wzhouhui.Session;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * The setup of the mine screens' job tests (orders, after-sale, addresses): the server stand-in, the signed-in seeded
 * user, and following the screens.
 */
public abstract class MineTestBase {

    protected ShopServer server;

    @Before
    public void start() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
        Session.signIn();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("wzh.api.base");
    }

    /** A row of the user's addresses on the server, as address.add would keep it. */
    protected void seed(String id, String name, String isDefault) {
        JsonObject row = new JsonObject();
        row.addProperty("address_id", id);
        row.addProperty("user_id", "10001");
        row.addProperty("username", name);
        row.addProperty("tel", "13800138000");
        row.addProperty("province", "浙江省");
        row.addProperty("provinceId", "330000");
        row.addProperty("city", "杭州市");
        row.addProperty("cityId", "330100");
        row.addProperty("district", "西湖区");
        row.addProperty("regionId", "330106");
        row.addProperty("addressline", "文三路 20 号");
        row.addProperty("is_default_address", isDefault);
        server.state().table("addresses").add(row);
    }

    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen that from started, which must be of the given class, created and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
