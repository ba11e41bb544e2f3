/*
 * Runs the account screens end to end under Robolectric and checks both what the app keeps and
 * what the server state holds. Each test builds a real activity, types into its views through the
 * type helper and clicks. It then polls with waitFor until the screen, LoginManager,
 * AppPreferences or a server table (users, realnames, footmarks, feedbacks) shows the result.
 * Tests that need a session call signIn first and then act as user 10001. SMS codes are put into
 * the server state before the screen submits them, so the typed code matches what the server
 * checks.
 */
package com.valvato.wzhouhui.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.activity.RegisterActivity;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.model.mine.activity.AboutActivity;
import com.valvato.wzhouhui.model.mine.activity.BindMobileActivity;
import com.valvato.wzhouhui.model.mine.activity.CaredBrandActivity;
import com.valvato.wzhouhui.model.mine.activity.FeedBack;
import com.valvato.wzhouhui.model.mine.activity.ForgotPwdActivity;
import com.valvato.wzhouhui.model.mine.activity.ForgotPwdAlterActivity;
import com.valvato.wzhouhui.model.mine.activity.IdCardAddOrEditActivity;
import com.valvato.wzhouhui.model.mine.activity.IdCardCheckActivity;
import com.valvato.wzhouhui.model.mine.activity.MineHistoryActivity;
import com.valvato.wzhouhui.model.mine.activity.ModifyBindMobileActivity;
import com.valvato.wzhouhui.model.mine.activity.PersonInfoCollectionActivity;
import com.valvato.wzhouhui.model.mine.activity.PersonalInfoActivity;
import com.valvato.wzhouhui.model.mine.activity.ServiceWebImageActivity;
import com.valvato.wzhouhui.model.mine.activity.ServiceWebViewActivity;
import com.valvato.wzhouhui.model.mine.manager.ActivityChromeClient;
import com.valvato.wzhouhui.model.mine.activity.SettingActivity;
import com.valvato.wzhouhui.model.mine.activity.StorageGoodsActivity;
import com.valvato.wzhouhui.modelPersonal.CaredUserActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.modelPersonal.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;
import shopserver.Json;

/** The account part's jobs, each from its screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountTestBase {

    @Test
    public void loginWithPasswordThenLogoutFromSettings() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be typed into straight away.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.editTextUName_account, "13800138000");
        type(root, R.id.editTextPwd_account, "abc12345");
        root.findViewById(R.id.buttonLogin_count).performClick();
        // The login answer is not there yet when performClick returns, so the test polls
        // LoginManager instead of asserting at once.
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
        // The phone and password typed above belong to user 10001, the same id that later
        // signed-in tests look up in the server tables.
        assertEquals("10001", AppPreferences.getUid());
        assertTrue(login.isFinishing());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.button1).performClick();
        // In this dialog the negative button is the one that logs out, as the wait that follows
        // shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !LoginManager.getInstance().isLoggedIn());
        // After logout the stored uid reads "0" rather than being removed.
        assertEquals("0", AppPreferences.getUid());
        // The server's session is dropped apart from the local logout, so this waits separately
        // until no user holds a session for 10001.
        waitFor(() -> server.state().userWithSession("10001") == null);
    }

    @Test
    public void registerWithSmsCodeAndPassword() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View root = register.getWindow().getDecorView();
        type(root, R.id.editTextUName, "13900001111");
        // The code is seeded before submit; the register screen takes the SMS code from
        // editTextPwd, which is why that field gets 246810 while the password goes into editPwd
        // and editPwdAgain.
        server.state().putSmsCode("13900001111", "246810");
        type(root, R.id.editTextPwd, "246810");
        type(root, R.id.editPwd, "newpass1");
        type(root, R.id.editPwdAgain, "newpass1");
        root.findViewById(R.id.buttonLogin_count).performClick();
        waitFor(() -> register.isFinishing());
        JsonObject user = server.state().find("users", "phone", "13900001111");
        assertEquals("newpass1", Json.str(user, "password"));
        // On success the screen finishes and starts LoginActivity with the new phone in the
        // phoneNumber extra.
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900001111", next.getStringExtra("phoneNumber"));
    }

    @Test
    public void forgotPasswordThenSetANewOne() throws Exception {
        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        type(forgot.getWindow().getDecorView(), R.id.edit_mobile, "13800138000");
        server.state().putSmsCode("13800138000", "135790");
        type(forgot.getWindow().getDecorView(), R.id.edit_code, "135790");
        forgot.findViewById(R.id.btn_next).performClick();
        // A one-element array lets the lambda keep the intent it polled, because a lambda can only
        // capture effectively final locals and getNextStartedActivity removes each intent it
        // returns, so the first non-null read has to be kept.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(forgot).getNextStartedActivity()) != null);
        // The code check answers with the user's id, passed on as the uid extra of the intent that
        // the alter screen is built from.
        assertEquals("10001", next[0].getStringExtra("uid"));

        // The alter screen is built from exactly the intent the first screen started, so it gets
        // the same uid extra.
        ForgotPwdAlterActivity alter = Robolectric.buildActivity(ForgotPwdAlterActivity.class, next[0]).setup().get();
        type(alter.getWindow().getDecorView(), R.id.edit_pwd, "fresh2026");
        type(alter.getWindow().getDecorView(), R.id.edit_pwd_again, "fresh2026");
        alter.findViewById(R.id.btn_update).performClick();
        waitFor(() -> alter.isFinishing());
        // The new password is written onto user 10001's row as typed.
        assertEquals("fresh2026", Json.str(server.state().find("users", "userId", "10001"), "password"));
    }

    @Test
    public void mineTabShowsTheSignedInUser() throws Exception {
        signIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // MineFragment takes its host in its constructor, so it is added by hand to a plain
        // FragmentActivity; commitNow attaches it synchronously, so getView is non-null on the
        // next line.
        MineFragment mine = new MineFragment(host);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        TextView name = (TextView) mine.getView().findViewById(R.id.userNameforlogin);
        // The name is filled in only after the server answers, so it is polled; the expected text
        // is user 10001's seeded nickname.
        waitFor(() -> "小洲".equals(name.getText().toString()));
        // The stored-goods count sits inside the layout_goods_store entry, which is why the lookup
        // goes through that view first.
        TextView stored = (TextView) mine.getView().findViewById(R.id.layout_goods_store).findViewById(R.id.tv_store_count);
        assertEquals("1", stored.getText().toString());
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.layout_logined).getVisibility());

        // the tab's entries open the part's screens
        int[] entries = {R.id.img_setting, R.id.layout_goods_store, R.id.layout_pinpai_care, R.id.ll_userinfo,
                R.id.aboutme, R.id.ll_about};
        Class<?>[] screens = {SettingActivity.class, StorageGoodsActivity.class, CaredBrandActivity.class,
                PersonZoneCenterActivity.class, FeedBack.class, AboutActivity.class};
        // Entries and screens are paired by index, so the two arrays must keep the same order and
        // length; each click's intent is taken off the list before the next click.
        for (int i = 0; i < entries.length; i++) {
            mine.getView().findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void personZoneCentreShowsTheUsersCounts() throws Exception {
        signIn();
        PersonZoneCenterActivity zone = Robolectric.buildActivity(PersonZoneCenterActivity.class).setup().get();
        RecyclerView list = (RecyclerView) zone.findViewById(R.id.home_goods_listView);
        // A RecyclerView has no children until it is measured and laid out, so each poll lays it
        // out at 480x1600 before reading child 0, the header row.
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            View head = list.getChildAt(0);
            return head != null && "1".equals(((TextView) head.findViewById(R.id.guanzhu)).getText().toString());
        });
        // jifen is read from the same header row that the wait has just seen bound.
        assertEquals("99+", ((TextView) list.getChildAt(0).findViewById(R.id.jifen)).getText().toString());
    }

    @Test
    public void personZoneCentreSignedOutAsksForLogin() throws Exception {
        PersonZoneCenterActivity zone = Robolectric.buildActivity(PersonZoneCenterActivity.class).setup().get();
        // Signed out, the screen starts LoginActivity during setup, so the intent is already there
        // without waiting.
        assertEquals(LoginActivity.class.getName(), shadowOf(zone).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeTheBoundMobile() throws Exception {
        signIn();
        ModifyBindMobileActivity bind = Robolectric.buildActivity(ModifyBindMobileActivity.class,
                new Intent().putExtra("phone", "13800138000")).setup().get();
        View root = bind.getWindow().getDecorView();
        // The first round checks the current number from the phone extra: the code is requested,
        // then seeded and typed once the countdown shows the send finished.
        root.findViewById(R.id.btn_get_code).performClick();
        // the code the SMS brings, which the server checks
        waitFor(() -> codeSent(root));
        server.state().putSmsCode("13800138000", "135790");
        type(root, R.id.et_code, "135790");
        root.findViewById(R.id.btn_next_step).performClick();
        // Passing the first check enables et_account for the new number, and the same get-code and
        // next-step buttons then run a second round.
        waitFor(() -> root.findViewById(R.id.et_account).isEnabled());

        type(root, R.id.et_account, "13700007777");
        root.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> codeSent(root));
        server.state().putSmsCode("13700007777", "246810");
        type(root, R.id.et_code, "246810");
        root.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> bind.findViewById(R.id.ll_bind_success).getVisibility() == View.VISIBLE);
        // Only after the second code is accepted does user 10001's row hold the new phone.
        assertEquals("13700007777", Json.str(server.state().find("users", "userId", "10001"), "phone"));
    }

    @Test
    public void bindAWeChatAccountToAMobileWithTheSmsCode() throws Exception {
        // The extras carry what a WeChat login hands over; there is no signIn here, because
        // bind-and-login signs the user in itself, as the last assertion checks.
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, new Intent()
                .putExtra("nickname", "小洲").putExtra("auth_from", "wechat").putExtra("third_login_id", "wx-1001")).setup().get();
        View root = bind.getWindow().getDecorView();
        type(root, R.id.et_account, "13800138000");
        root.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> codeSent(root));
        server.state().putSmsCode("13800138000", "135790");
        type(root, R.id.et_code, "135790");
        root.findViewById(R.id.btn_bind_and_login).performClick();
        waitFor(() -> bind.isFinishing());
        // The third-party id is written onto the existing user row that is found by the phone
        // number.
        assertEquals("wx-1001", Json.str(server.state().find("users", "phone", "13800138000"), "third_login_id"));
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void idCardListThenAddOne() throws Exception {
        signIn();
        IdCardCheckActivity list = Robolectric.buildActivity(IdCardCheckActivity.class).setup().get();
        RecyclerView cards = (RecyclerView) list.findViewById(R.id.ry_idcard_check_list);
        // The adapter fills after a server answer, so its item count is polled.
        waitFor(() -> cards.getAdapter().getItemCount() == 2);

        list.findViewById(R.id.tv_idcard_check_add).performClick();
        // The add button starts the editor, and the test builds the editor from that same intent.
        Intent add = shadowOf(list).getNextStartedActivity();
        IdCardAddOrEditActivity editor = Robolectric.buildActivity(IdCardAddOrEditActivity.class, add).setup().get();
        View root = editor.getWindow().getDecorView();
        type(root, R.id.et_name, "李小白");
        type(root, R.id.et_card, "320102198512121236");
        editor.findViewById(R.id.tv_title_right).performClick();
        waitFor(() -> editor.isFinishing());
        // The saved card is stored under the signed-in user's id, and the test counts that user's
        // realnames rows.
        assertEquals(2, server.state().findAll("realnames", "user_id", "10001").size());

        // editing the first card keeps its number and changes the name
        cards.measure(0, 0);
        cards.layout(0, 0, 480, 800);
        cards.getChildAt(0).findViewById(R.id.tv_idcard_edit).performClick();
        IdCardAddOrEditActivity edit = Robolectric.buildActivity(IdCardAddOrEditActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The editor shows the stored number masked, with the first four and last four digits
        // visible; card_id_orig below shows the full number kept unchanged after the save.
        assertEquals("1101**********7774", ((TextView) edit.findViewById(R.id.et_card)).getText().toString());
        type(edit.getWindow().getDecorView(), R.id.et_name, "张大洲");
        edit.findViewById(R.id.tv_title_right).performClick();
        waitFor(() -> edit.isFinishing());
        // Card 801 is the seeded first card that the edit row opened.
        JsonObject card = server.state().find("realnames", "id", "801");
        assertEquals("张大洲", Json.str(card, "username"));
        assertEquals("110101199003077774", Json.str(card, "card_id_orig"));
    }

    @Test
    public void feedbackIsStored() throws Exception {
        FeedBack feedback = Robolectric.buildActivity(FeedBack.class).setup().get();
        // The text is typed with spaces around it and stored trimmed, as the assertion shows.
        type(feedback.getWindow().getDecorView(), R.id.edit_feedback, "  希望多些母婴商品  ");
        feedback.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> feedback.isFinishing());
        // get(0) relies on the feedbacks table holding no row before this one.
        assertEquals("希望多些母婴商品", Json.str(server.state().table("feedbacks").get(0), "content"));
    }

    @Test
    public void caredBrandsStoredGoodsAndHistoryListTheUsersRows() throws Exception {
        signIn();
        CaredBrandActivity brands = Robolectric.buildActivity(CaredBrandActivity.class).setup().get();
        RecyclerView brandList = (RecyclerView) brands.findViewById(R.id.recyclerview);
        waitFor(() -> brandList.getAdapter().getItemCount() == 2);

        StorageGoodsActivity goods = Robolectric.buildActivity(StorageGoodsActivity.class).setup().get();
        RecyclerView goodsList = (RecyclerView) goods.findViewById(R.id.recyclerview);
        waitFor(() -> goodsList.getAdapter().getItemCount() == 2);

        // a goods viewed now joins the seeded one
        Robolectric.buildActivity(GoodsDetailsActivity.class, new Intent().putExtra("goodsId", "2001")).setup();
        waitFor(() -> server.state().findAll("footmarks", "user_id", "10001").size() == 2);
        MineHistoryActivity history = Robolectric.buildActivity(MineHistoryActivity.class).setup().get();
        RecyclerView historyList = (RecyclerView) history.findViewById(R.id.recycle_history);
        // a date row and a goods row for each day, the footer
        waitFor(() -> historyList.getAdapter().getItemCount() == 5);
    }

    @Test
    public void settingsClearCacheClearsTheHistoryAndAboutOpens() throws Exception {
        signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.qing_chu_huan_chun_rl).performClick();
        // The positive button confirms the clear, and the clear reaches the server by deleting all
        // of the user's footmarks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.state().findAll("footmarks", "user_id", "10001").isEmpty());

        settings.findViewById(R.id.txt_about_wzh).performClick();
        // The About intent is taken off the list and used to build the page, so the WebView load
        // happens during setup.
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        WebView web = (WebView) page.findViewById(R.id.about_wv_body);
        // Only the ver query marker is checked, not the full address.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("about.html?ver="));
    }

    @Test
    public void settingsClearCacheCancelledKeepsTheHistory() throws Exception {
        signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.qing_chu_huan_chun_rl).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Thread.sleep(1000); // time for a delete to reach the server
        // A fixed sleep is used instead of waitFor because the expected state is that nothing
        // changes, so there is nothing to wait for.
        assertFalse(server.state().findAll("footmarks", "user_id", "10001").isEmpty());
    }

    @Test
    public void theSilentSwitchOnSilencesTheDayAndOffAlmostNothing() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View silent = settings.findViewById(R.id.switchbutton2);
        // silenceTime is private and static, so it is read by reflection with null as the
        // receiver.
        Field silence = JPushInterface.class.getDeclaredField("silenceTime");
        silence.setAccessible(true);
        silent.performClick(); // on as first installed
        assertArrayEquals(new int[]{23, 58, 23, 59}, (int[]) silence.get(null));
        silent.performClick();
        // Turning the switch off stores the same four numbers as on, with the last two swapped.
        assertArrayEquals(new int[]{23, 59, 23, 58}, (int[]) silence.get(null));
    }

    @Test
    public void serviceWebViewOpensTheChatWithTheUser() throws Exception {
        signIn();
        ServiceWebViewActivity service = Robolectric.buildActivity(ServiceWebViewActivity.class).setup().get();
        WebView web = (WebView) service.findViewById(R.id.webview);
        // After signIn the chat page address ends with the user's id as the uid query.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?uid=10001"));

        // the page's file input: the picture is chosen on the web image screen and handed back
        final Uri[] picked = new Uri[1];
        ((ActivityChromeClient) shadowOf(web).getWebChromeClient())
                .openFileChooser(uri -> picked[0] = uri, "image/*", "");
        Intent pick = shadowOf(service).getNextStartedActivity();
        ServiceWebImageActivity image = Robolectric.buildActivity(ServiceWebImageActivity.class, pick).setup().get();
        // The web image screen starts a system chooser for a result; the test reads that request
        // rather than a plain start.
        Intent chooser = shadowOf(image).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // receiveResult hands the picked image to the image screen as if the chooser returned it;
        // the screen passes the Uri to the callback and finishes.
        shadowOf(image).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/7")));
        assertEquals("content://media/external/images/7", String.valueOf(picked[0]));
        assertTrue(image.isFinishing());
    }

    @Test
    public void personalInfoSavesTheNickname() throws Exception {
        signIn();
        // These preferences give the info screen a preset sex, birthday and interests; the saved
        // sex later equals this preset because the cancelled picker leaves it alone.
        AppPreferences.putString2("person_sex", "2");
        AppPreferences.putString2("mine_birthday", "1990-05-01");
        AppPreferences.putString2("interest", "1,");
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        type(info.getWindow().getDecorView(), R.id.editName, "洲洲");
        // the cropped avatar, as the crop screen leaves it
        File avatar = File.createTempFile("avatar", ".jpg");
        // A few bytes go into a temp file, which is compared byte for byte with what the server
        // later serves as the avatar.
        Files.write(avatar.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});
        // croppedFile is private, so it is set by reflection to make the save upload this file as
        // if the crop screen had produced it.
        Field cropped = PersonalInfoActivity.class.getDeclaredField("croppedFile");
        cropped.setAccessible(true);
        cropped.set(info, avatar);
        // the sex picker opened and cancelled keeps the shown sex (男)
        info.findViewById(R.id.ll_sex).performClick();
        ShadowDialog.getLatestDialog().cancel();
        info.findViewById(R.id.tv_title_right).performClick();
        waitFor(() -> "洲洲".equals(Json.str(server.state().find("users", "userId", "10001"), "nickName")));
        assertEquals("2", Json.str(server.state().find("users", "userId", "10001"), "sex"));
        String address = Json.str(server.state().find("users", "userId", "10001"), "avatar");
        // The avatar field holds a URL the server serves; reading it back must give exactly the
        // bytes written, which shows the upload went through unaltered.
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), new URL(address).openStream().readAllBytes());
    }

    @Test
    public void caredUsersListsWhomTheUserFollows() throws Exception {
        signIn();
        CaredUserActivity cared = Robolectric.buildActivity(CaredUserActivity.class,
                new Intent().putExtra("type", "0")).setup().get();
        RecyclerView users = (RecyclerView) cared.findViewById(R.id.recyclerview);
        // Only one followed user is seeded for 10001, so the list holds a single row.
        waitFor(() -> users.getAdapter().getItemCount() == 1);
        users.measure(0, 0);
        users.layout(0, 0, 480, 800);
        TextView follow = (TextView) users.getChildAt(0).findViewById(R.id.tv_user_follow);
        // 10002 follows the user back (seed)
        assertEquals(cared.getString(R.string.mutual_follow), follow.getText().toString());
    }

    @Test
    public void personInfoCollectionSavesSexBirthdayInterestAndNickname() throws Exception {
        signIn();
        PersonInfoCollectionActivity collect = Robolectric.buildActivity(PersonInfoCollectionActivity.class).setup().get();
        // Idling the main looper runs the work posted during setup before the first click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // rl_man picks the sex that is later saved as "2".
        collect.findViewById(R.id.rl_man).performClick();
        // what the birthday dialog writes on its confirm
        ((TextView) collect.findViewById(R.id.txt_birthday)).setText("1990-05-01");
        collect.findViewById(R.id.btn_step1).performClick();
        RecyclerView interests = (RecyclerView) collect.findViewById(R.id.recycle_cate);
        // Step one leads to the interest list, which is filled from the server with three
        // categories.
        waitFor(() -> interests.getAdapter().getItemCount() == 3);
        interests.measure(0, 0);
        interests.layout(0, 0, 480, 800);
        // Clicking the first category is what later saves interest as "1".
        interests.getChildAt(0).performClick();
        collect.findViewById(R.id.btn_step2).performClick();
        type(collect.getWindow().getDecorView(), R.id.edit_nick, "小洲洲");
        collect.findViewById(R.id.btn_complete).performClick();
        waitFor(() -> collect.isFinishing());
        JsonObject user = server.state().find("users", "userId", "10001");
        assertEquals("2", Json.str(user, "sex"));
        assertEquals("1990-05-01", Json.str(user, "birthday"));
        assertEquals("1", Json.str(user, "interest"));
        assertEquals("小洲洲", Json.str(user, "nickName"));
    }

    /** The get-code button counts down once the server has sent the code. */
    private static boolean codeSent(View root) {
        // The number before this suffix changes every second, so only the end of the text is
        // compared.
        return ((TextView) root.findViewById(R.id.btn_get_code)).getText().toString().endsWith("秒后重新获取");
    }
}
