/*
 * Drives the login, registration, feedback, ID-card and mine screens under Robolectric against the
 * server that AccountTestBase starts. Each test checks the error a screen shows and, through
 * server.state(), that refused input left the server's tables as they were. Tests that need a user
 * call signIn first. Where the answer has to come back from the server, waitFor runs the main
 * looper until the toast or view appears; checks made on click are asserted right after the click.
 */
package com.valvato.wzhouhui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.activity.RegisterActivity;
import com.valvato.wzhouhui.model.mine.activity.FeedBack;
import com.valvato.wzhouhui.model.mine.activity.IdCardAddOrEditActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.modelPersonal.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The checks the account screens make before and after asking the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AccountTestBase {

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysSignedOut() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.editTextUName_account, "13800138000");
        type(root, R.id.editTextPwd_account, "not-it");
        root.findViewById(R.id.buttonLogin_count).performClick();
        // The wrong password does go to the server, so the toast only appears once its answer is
        // handled on the main looper; waitFor keeps the looper running until then.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginManager.getInstance().isLoggedIn());
        // A failed login must leave the screen open; the test treats the activity finishing as the
        // sign of a successful login.
        assertFalse(login.isFinishing());

        // a phone that is no mobile number never reaches the server
        type(root, R.id.editTextUName_account, "12345");
        root.findViewById(R.id.buttonLogin_count).performClick();
        // This error is read straight after the click with no waitFor, so the phone check has to
        // set it synchronously on the click itself.
        assertEquals(login.getString(R.string.input_realtel),
                ((EditText) root.findViewById(R.id.editTextUName_account)).getError().toString());
    }

    @Test
    public void registerAndFeedbackRefuseBadInputBeforeSending() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View root = register.getWindow().getDecorView();
        type(root, R.id.editTextUName, "13900002222");
        type(root, R.id.editTextPwd, "123456");
        // The two passwords differ only in their last character, so the mismatch error lands on
        // the repeat field.
        type(root, R.id.editPwd, "abcdef1");
        type(root, R.id.editPwdAgain, "abcdef2");
        root.findViewById(R.id.buttonLogin_count).performClick();
        assertEquals(register.getString(R.string.repwd_wrong),
                ((EditText) root.findViewById(R.id.editPwdAgain)).getError().toString());
        // These passwords match but are only three characters long, so they pass the match check
        // and the error moves to editPwd.
        type(root, R.id.editPwd, "abc");
        type(root, R.id.editPwdAgain, "abc");
        root.findViewById(R.id.buttonLogin_count).performClick();
        assertEquals(register.getString(R.string.input_newpwd),
                ((EditText) root.findViewById(R.id.editPwd)).getError().toString());
        // Neither click created a user for this phone number.
        assertNull(server.state().find("users", "phone", "13900002222"));

        FeedBack feedback = Robolectric.buildActivity(FeedBack.class).setup().get();
        // Text made only of spaces counts as empty feedback, so the toast is shown and no feedback
        // row is stored.
        type(feedback.getWindow().getDecorView(), R.id.edit_feedback, "   ");
        feedback.findViewById(R.id.btn_commit).performClick();
        assertEquals(feedback.getString(R.string.inputfeedback), ShadowToast.getTextOfLatestToast());
        assertTrue(server.state().table("feedbacks").isEmpty());
    }

    @Test
    public void idCardEditorChecksNameAndNumber() throws Exception {
        signIn();
        IdCardAddOrEditActivity editor = Robolectric.buildActivity(IdCardAddOrEditActivity.class).setup().get();
        View root = editor.getWindow().getDecorView();
        type(root, R.id.et_name, "王先生");
        // This is an 18-digit number, so the refusal on this click comes from the name check.
        type(root, R.id.et_card, "110101199003077774");
        editor.findViewById(R.id.tv_title_right).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_name, "王小明");
        // With ten digits the name now passes and the refusal comes from the number check.
        type(root, R.id.et_card, "1101011990");
        editor.findViewById(R.id.tv_title_right).performClick();
        assertEquals("请填写正确的身份证号码", ShadowToast.getTextOfLatestToast());
        // The user still has exactly one realnames row, so neither refused save added one.
        assertEquals(1, server.state().findAll("realnames", "user_id", "10001").size());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void mineTabOrderBadgeCapsAt99() throws Exception {
        signIn();
        // The test seeds 120 unpaid orders for the signed-in user, more than 99, so the badge has
        // to show the capped text instead of the count.
        for (int i = 0; i < 120; i++) {
            JsonObject order = new JsonObject();
            order.addProperty("order_id", "t" + i);
            order.addProperty("user_id", "10001");
            order.addProperty("pay_status", 0);
            server.state().table("orders").add(order);
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        MineFragment mine = new MineFragment(host);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        TextView unpaid = (TextView) mine.getView().findViewById(R.id.txt_num_daifukuan);
        // The badge stays hidden until the order counts come back from the server.
        waitFor(() -> unpaid.getVisibility() == View.VISIBLE);
        assertEquals("99+", unpaid.getText().toString());
    }
}
