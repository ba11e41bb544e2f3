/*
 * Tests the yj widgets on their own: a bare Activity, under a plain Application, serves as the
 * context. Timed widgets, the countdown and the marquee, move forward by idling Robolectric's main
 * looper for a set Duration, so no real time passes.
 */
package com.yj.www.frameworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.yj.www.frameworks.app.BaseAppContext;
import com.yj.www.frameworks.imageuploader.ImageUploadView;
import com.yj.www.frameworks.views.PaoMaDeng;
import com.yj.www.frameworks.widget.Blank4EditText;
import com.yj.www.frameworks.widget.CountDownButton;
import com.yj.www.frameworks.widget.CusEditText;
import com.yj.www.frameworks.widget.DatetimeEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The yj widgets: countdown button, 4-digit-spaced and date edit texts, checked input, image uploader, marquee. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void countDownButtonCountsSixtySecondsThenComesBack() {
        CountDownButton button = new CountDownButton(activity);
        button.setText("获取验证码");
        // The countdown disables the button at once.
        button.startCountDown();
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds in, the label is the original text with the remaining count in brackets
        // after it.
        assertTrue(button.getText().toString().startsWith("获取验证码("));
        // 62 seconds have now passed in total, past the 60-second countdown, so the original text
        // and the enabled state are back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void textIsGroupedByFourAndDatesReformatted() throws Exception {
        Blank4EditText cardNo = new Blank4EditText(activity);
        // Nine digits display as groups of four separated by spaces, 4+4+1. getValue returns them
        // with the spaces taken out.
        cardNo.setText("123456789");
        assertEquals("1234 5678 9", cardNo.getText().toString());
        assertEquals("123456789", cardNo.getValue());

        DatetimeEditText date = new DatetimeEditText(activity, null);
        // With no text entered, there is no date value.
        assertNull(date.getDateValue());
        date.setText("2030-01-31");
        // formatDate writes the entered date out in the given pattern.
        assertEquals("20300131", date.formatDate("yyyyMMdd"));
    }

    @Test
    public void checkedInputToastsTheRuleMessage() {
        // Set before validate, so that CusEditText finds the static app context already there.
        BaseAppContext.instance = RuntimeEnvironment.getApplication();
        CusEditText input = new CusEditText(activity);
        input.setNotEmpty(true);
        input.setDescribeName("手机号");
        input.setRegular1("^1\\d{10}$");
        input.setRegular1Message("手机号格式不对");
        // Empty input with setNotEmpty fails, and the toast is built from the describe name.
        assertFalse(input.validate());
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        input.setText("123");
        // "123" is not empty but fails regular1 (a 1 followed by ten more digits), so that rule's
        // own message is shown.
        assertFalse(input.validate());
        assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
        input.setText("13800000000");
        // Eleven digits starting with 1 pass both checks, and validate returns true.
        assertTrue(input.validate());
    }

    @Test
    public void uploadedImageCanBeCleared() throws Exception {
        ImageUploadView view = new ImageUploadView(activity);
        File file = File.createTempFile("front", ".jpg");
        // applyImage takes a local file plus the path the server returned; the server path can be
        // read back and shows the clear icon.
        view.applyImage(file, "http://host/front.jpg");
        assertEquals("http://host/front.jpg", view.getServerPath());
        View clear = view.findViewById(R.id.common_widget_imageview_uploader_clear_iv);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clearing first asks for confirmation; only the dialog's positive button clears.
        clear.performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm click before checking that the server path is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getServerPath());
    }

    @Test
    public void marqueeTurnsEveryThreeSecondsAndLightsItsIndicator() {
        PaoMaDeng marquee = new PaoMaDeng(activity, null);
        activity.setContentView(marquee);
        // Three images give three indicator dots.
        marquee.setPaomadeng(new String[]{"http://host/a.jpg", "http://host/b.jpg", "http://host/c.jpg"});
        LinearLayout dots = marquee.findViewById(R.id.lib_common_views_paomadeng_bottom);
        assertEquals(3, dots.getChildCount());
        // After one three-second turn the pager is on page 1, and dot 1 uses the paomadeng1
        // drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, ((ViewPager) marquee.findViewById(R.id.lib_common_views_paomadeng_container)).getCurrentItem());
        assertEquals(R.drawable.lib_common_views_paomadeng1,
                shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        // Setting new images rebuilds the dots rather than adding to them: two images leave two
        // dots.
        marquee.setPaomadeng(new String[]{"http://host/d.jpg", "http://host/e.jpg"});
        assertEquals(2, dots.getChildCount());
    }
}
