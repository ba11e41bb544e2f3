/*
 * Drives message screens through MessagesTestBase, which supplies signIn, waitFor, nextScreen and
 * a server whose tables a test may fill before building a screen. Each test changes data first,
 * then builds its activity, then waits for the asynchronous load to change the views before
 * asserting. nextScreen gives the Intent of the next screen the code under test started. Sign-in
 * state carries over to activities built later in the same test, which the notification test
 * relies on.
 */
package com.valvato.wzhouhui.modelPersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.messages.MessagesTestBase;
import com.valvato.wzhouhui.model.mine.activity.MessageCenterHomeActivity;
import com.valvato.wzhouhui.model.mine.activity.NotificationActivity;
import com.valvato.wzhouhui.model.mine.activity.ServiceWebViewActivity;
import com.valvato.wzhouhui.ui.mine.MessageCenter;
import com.valvato.wzhouhui.ui.mine.MessageCenterActvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Paging of the fans list, the home's failure state, the older message centre's links, the push screen's sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesRulesTest extends MessagesTestBase {

    @Test
    public void fansListLoadsTheNextPageUntilTheLast() throws Exception {
        signIn();
        // These twelve follows of user 10001 come on top of the rows the server already holds,
        // which together make the 15 messages the counts below assume.
        for (int i = 0; i < 12; i++) {
            JsonObject follow = new JsonObject();
            follow.addProperty("user_id", "2000" + i);
            follow.addProperty("follow_id", "10001");
            follow.addProperty("dateline", "1765160000");
            server.state().table("follows").add(follow);
        }
        MessageFansFollowActivity fans = Robolectric.buildActivity(MessageFansFollowActivity.class,
                new Intent().putExtra("ctype", "4").putExtra("title", "粉丝与关注")).setup().get();
        RecyclerView list = (RecyclerView) fans.findViewById(R.id.home_goods_listView);
        // 15 messages, 10 a page: the first page and the footer, then the second page
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // onLoadMore is called directly on the activity's scrollListener, so the test decides
        // exactly when the next page is requested, without scrolling.
        fans.scrollListener.onLoadMore();
        waitFor(() -> list.getAdapter().getItemCount() == 16);
        fans.scrollListener.onLoadMore();
        waitFor(() -> true);
        // A third request after the last page must leave the count at 16, so a short page ends
        // paging.
        assertEquals("no page after the last", 16, list.getAdapter().getItemCount());
    }

    @Test
    public void homeSignedOutShowsTheFailureState() throws Exception {
        // The screen is built without signIn, so its load takes the failure path.
        MessageCenterHomeActivity home = Robolectric.buildActivity(MessageCenterHomeActivity.class).setup().get();
        View state = home.findViewById(R.id.tlib_state_view);
        // The message list turning GONE is the sign that the failure handling has run; only then
        // is the state view checked.
        waitFor(() -> home.findViewById(R.id.recycle_message).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, state.getVisibility());
    }

    @Test
    public void olderMessageCentreOpensALinkOrTheAnnouncement() throws Exception {
        signIn();
        MessageCenter centre = Robolectric.buildActivity(MessageCenter.class).setup().get();
        ListView list = (ListView) centre.findViewById(R.id.message_listview);
        // The wait needs both a set adapter and three entries, because the adapter is attached
        // only once the load answers.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // a notice opens the announcement screen with its text
        list.getAdapter().getView(0, null, list).performClick();
        Intent notice = nextScreen();
        assertEquals(MessageCenterActvity.class.getName(), notice.getComponent().getClassName());
        assertEquals("春节期间仓库照常发货，物流可能延迟 1-2 天。", notice.getStringExtra("content"));
        // a promotion carries its page in brackets
        list.getAdapter().getView(2, null, list).performClick();
        Intent page = nextScreen();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The expected url starts with the server's base URL, so the page path carried by the
        // promotion is resolved against whatever address the server bound.
        assertEquals(server.baseUrl() + "/page/promo-601", page.getStringExtra("url"));
    }

    @Test
    public void notificationScreenNeedsASignedInUser() throws Exception {
        // Signed out, merely building the screen starts the login screen.
        Robolectric.buildActivity(NotificationActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        signIn();
        NotificationActivity signedIn = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Signed in, the screen forwards to ServiceWebViewActivity and finishes itself, which the
        // next assertion checks.
        assertEquals(ServiceWebViewActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(signedIn.isFinishing());
    }
}
