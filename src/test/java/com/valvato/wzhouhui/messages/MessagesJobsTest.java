/*
 * Follows the message centre's user paths against the server set up by ServerTestBase: sign in,
 * open MainActivity's mine tab, press its message button, then open each kind from the home list.
 * Each step takes the intent the app started through nextScreen and builds that activity from it,
 * because Robolectric only records started activities and does not launch them. The home's
 * controller is kept in a field so a test can pause and resume it and check that unread counts
 * were reloaded after a message was read in a second screen. A separate test feeds a
 * notification-opened broadcast straight into JpushReceiver.
 */
package com.valvato.wzhouhui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.Phone;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.JpushReceiver;
import com.valvato.wzhouhui.model.mine.activity.MessageCenterHomeActivity;
import com.valvato.wzhouhui.model.mine.activity.MessageSecondActivity;
import com.valvato.wzhouhui.modelPersonal.MessageCenterXitongTongzhi;
import com.valvato.wzhouhui.modelPersonal.MessageFansFollowActivity;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.ui.mine.MessageCenterActvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;

/** The message part's jobs: from the mine tab's message button to each kind of message, and a tapped push. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest extends MessagesTestBase {

    /**
     * Kept after openHome so that tests can pause and resume the home to make it reload its
     * counts.
     */
    private ActivityController<MessageCenterHomeActivity> homeController;
    private RecyclerView homeList;

    /** Main screen, mine tab, message button: the message centre's home with its five kinds. */
    private void openHome() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.wzh_tab).performClick();
        // The mine fragment and its view exist only after the tab switch has been processed, so
        // the message button can be looked up only once both are there.
        waitFor(() -> main.getMineFragment() != null && main.getMineFragment().getView() != null);
        Phone.tap(main.getMineFragment().getView().findViewById(R.id.img_sms));
        Intent home = nextScreen();
        assertEquals(MessageCenterHomeActivity.class.getName(), home.getComponent().getClassName());
        homeController = Robolectric.buildActivity(MessageCenterHomeActivity.class, home).setup();
        homeList = (RecyclerView) homeController.get().findViewById(R.id.recycle_message);
        // The kinds arrive from the server after setup, so the home list is usable only once all
        // five rows are in the adapter.
        waitFor(() -> homeList.getAdapter().getItemCount() == 5);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a kind on the home and opens the list it starts. */
    private <T extends android.app.Activity> T openKind(int position, Class<T> screen) throws Exception {
        row(homeList, position).performClick();
        Intent intent = nextScreen();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void homeShowsEachKindWithItsNewestMessageAndUnreadCount() throws Exception {
        openHome();
        View orders = row(homeList, 0);
        assertEquals("订单消息", text(orders, R.id.message_title));
        assertEquals("订单已完成，欢迎评价", text(orders, R.id.message_content));
        // The order kind's unread badge shows 3 because none of its three messages has been read
        // yet.
        assertEquals("3 orders, none read", "3", text(orders, R.id.message_unread));
        assertEquals("12 月 20 日 02:00-04:00 系统维护，期间暂停下单。", text(row(homeList, 2), R.id.message_content));
    }

    @Test
    public void orderMessagesListAndATapMarksOneRead() throws Exception {
        openHome();
        MessageSecondActivity second = openKind(0, MessageSecondActivity.class);
        RecyclerView list = (RecyclerView) second.findViewById(R.id.recycle_message);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        View order = row(list, 0);
        assertEquals("订单 WZ2026120130001", text(order, R.id.message_title));
        assertTrue(text(order, R.id.message_content).contains("订单号：30001"));
        order.performClick();
        // Tapping an order records a read on the server under msg_id o30001; the test waits on the
        // server's message_reads rows rather than on the screen, then checks that the row's badge
        // is hidden.
        waitFor(() -> server.state().find("message_reads", "msg_id", "o30001") != null);
        assertEquals(View.GONE, order.findViewById(R.id.message_unread).getVisibility());
        // back on the home, the kind has one unread message less
        homeController.pause().resume();
        waitFor(() -> "2".equals(text(row(homeList, 0), R.id.message_unread)));
    }

    @Test
    public void fansAndFollowMessagesOpenThePerson() throws Exception {
        openHome();
        MessageFansFollowActivity fans = openKind(1, MessageFansFollowActivity.class);
        RecyclerView list = (RecyclerView) fans.findViewById(R.id.home_goods_listView);
        // newest first: a post of 10002 (whom 10001 follows), 10002 following 10001, an older post; then the footer
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        View fan = row(list, 1);
        assertEquals("宝妈阿琳", text(fan, R.id.name));
        assertEquals("关注了你", text(fan, R.id.status_text));
        assertTrue(text(row(list, 0), R.id.status_text).startsWith("发布了新帖子"));
        // Tapping the follow row must open PersonZoneCenterActivity with that person's id, 10002,
        // in the fid extra.
        fan.performClick();
        Intent person = nextScreen();
        assertEquals(PersonZoneCenterActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("10002", person.getStringExtra("fid"));
    }

    @Test
    public void systemNoticesListNewestFirst() throws Exception {
        openHome();
        MessageCenterXitongTongzhi notices = openKind(2, MessageCenterXitongTongzhi.class);
        RecyclerView list = (RecyclerView) notices.findViewById(R.id.home_goods_listView);
        // Three notices listed newest first; the second row's text is read from text_2, a
        // different view from the first row's text_1.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("12 月 20 日 02:00-04:00 系统维护，期间暂停下单。", text(row(list, 0), R.id.text_1));
        assertEquals("春节期间仓库照常发货，物流可能延迟 1-2 天。", text(row(list, 1), R.id.text_2));
        // listed notices count as read: back on the home, the kind has none unread
        homeController.pause().resume();
        waitFor(() -> "0".equals(text(row(homeList, 2), R.id.message_unread)));
    }

    @Test
    public void aTappedPushNotificationShowsTheAnnouncement() throws Exception {
        // onReceive is called directly with a notification-opened intent carrying a title and an
        // alert, and the receiver must start MessageCenterActvity showing the alert text.
        new JpushReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                        .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "发货公告")
                        .putExtra(JPushInterface.EXTRA_ALERT, "春节期间仓库照常发货"));
        Intent intent = nextScreen();
        assertEquals(MessageCenterActvity.class.getName(), intent.getComponent().getClassName());
        MessageCenterActvity announcement = Robolectric.buildActivity(MessageCenterActvity.class, intent).setup().get();
        assertEquals("春节期间仓库照常发货", ((TextView) announcement.findViewById(R.id.content_message)).getText().toString());
        // leaving a pushed announcement goes to the main screen
        announcement.findViewById(R.id.left_layout).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }
}
