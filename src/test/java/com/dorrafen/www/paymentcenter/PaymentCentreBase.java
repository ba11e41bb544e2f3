/*
 * Gives each payment-centre test its own ShopServer on a free loopback port and a fresh
 * application state. Before each test the API base system property is pointed at the server and
 * the AppContext runtime cache is emptied; after each test the server stops. Tests fill the
 * server's tables through add or seed, drive screens on the main looper, and read the tables back
 * through server.state(). seed links its rows: the order and the user share id u1, and the user's
 * defaultPactNo matches the card's pactNo.
 */
package com.dorrafen.www.paymentcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorrafen.www.paymentcenter.util.PasswordEncryptUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Starts the shop server stand-in on a free loopback port for each test, points the API base at it and
 * starts the payment centre as its entry does; seed() gives payer u1 an order, a certified real name, a
 * payment password and a bound card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class PaymentCentreBase {
    /**
     * seed stores only the encrypted form of this value, so tests type it as is and compare
     * encrypted values.
     */
    protected static final String PASSWORD = "123456";
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the property is set afterwards because baseUrl
        // depends on that port.
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
        AppContext.setInstance(RuntimeEnvironment.getApplication());
        // Cleared so that cache entries put by one test are not seen by the next.
        AppContext.clearAllRuntimeCache();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void seed() {
        add("orders", "{order_sn:'T1001',user_id:'u1',order_amount:'100.00'}");
        add("pc_users", "{partnerUserId:'u1',realName:'张三',certNo:'110101199001011234',mobile:'13800000000',"
                + "certifyStatus:'CERTIFIED',defaultPactNo:'P1',payPassword:'" + PasswordEncryptUtil.encrypt(PASSWORD) + "'}");
        add("pc_cards", "{pactNo:'P1',partnerUserId:'u1',bankCode:'ICBC',bankName:'工商银行',cardType:'DEBIT_CARD',"
                + "cardNo:'6222020000001234',mobileNo:'13800000000',signed:true}");
    }

    protected JsonObject add(String table, String json) {
        // JsonParser.parseString is lenient, which lets the rows use unquoted keys and single
        // quotes.
        JsonObject row = JsonParser.parseString(json).getAsJsonObject();
        server.state().table(table).add(row);
        return row;
    }

    /** Runs the main looper (and its clock) until the condition holds; the answers come from server threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds of wall-clock time. Each round advances the main looper by 100
        // ms and runs its due tasks, then sleeps 10 ms so server threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The right-hand text of a PaymentCenterBarItem. */
    protected static String rightText(Activity activity, int itemId) {
        return text(activity.findViewById(itemId), R.id.paymentcenter_widget_baritem_right_tv);
    }

    protected static Intent waitForStarted(Activity activity, Class<?> screen) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Consumes the started intent, so a later call waits for the next start rather than seeing
        // this one again.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return intent;
    }
}
