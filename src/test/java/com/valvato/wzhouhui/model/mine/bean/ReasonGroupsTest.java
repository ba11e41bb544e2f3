/*
 * Checks ReasonGroups.parse against one fixed JSON answer whose data object holds three groups
 * under the keys "1", "2" and "3". Each test builds a fresh ReasonGroups and calls parse on it.
 * The getters are read only after parse has returned true. The failure test reuses the same answer
 * with only the refund list emptied, so one empty msg_list is enough to make the whole parse
 * return false.
 */
package com.valvato.wzhouhui.model.mine.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The aftersales.msgBox answer: cancel reasons in "1", the refund notice in "2", refund reasons in "3". */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReasonGroupsTest {

    /**
     * Each msg_list entry is an object with a single key. For the reason groups, that key becomes
     * the reason's id and its value becomes the reason's name. For group "2", only the values are
     * checked, as the lines of the notice.
     */
    private static final String ANSWER = "{\"code\":0,\"data\":{"
            + "\"1\":{\"title\":\"取消订单\",\"confirm_button\":\"确定\",\"msg_list\":[{\"11\":\"不想买了\"},{\"12\":\"信息填错\"}]},"
            + "\"2\":{\"confirm_button\":\"继续\",\"cancel_button\":\"再想想\",\"msg_list\":[{\"a\":\"第一行\"},{\"b\":\"第二行\"}]},"
            + "\"3\":{\"title\":\"申请退款\",\"subtitle\":\"请选择原因\",\"confirm_button\":\"提交\",\"msg_list\":[{\"31\":\"缺货\"}]}}}";

    @Test
    public void readsBothReasonGroupsAndTheNotice() {
        ReasonGroups groups = new ReasonGroups();
        assertTrue(groups.parse(ANSWER));
        assertEquals(2, groups.getCancelReasonGroup().getReasons().size());
        // Index 1 is the second entry, {"12":"信息填错"}, so getId returns its key "12" and getName
        // returns its value.
        assertEquals("12", groups.getCancelReasonGroup().getReasons().get(1).getId());
        assertEquals("信息填错", groups.getCancelReasonGroup().getReasons().get(1).getName());
        assertEquals("请选择原因", groups.getRefundReasonGroup().getSubtitle());
        assertEquals("提交", groups.getRefundReasonGroup().getConfirmText());
        // The notice message joins the values of group "2"'s entries in list order with "\n":
        // "第一行" and "第二行" become "第一行\n第二行".
        assertEquals("第一行\n第二行", groups.getNotice().getMessage());
        assertEquals("继续", groups.getNotice().getProceedText());
        assertEquals("再想想", groups.getNotice().getDismissText());
    }

    @Test
    public void failsWithoutReasonsOrData() {
        // Groups "1" and "2" stay intact, so an empty list in group "3" alone makes parse report
        // false.
        assertFalse(new ReasonGroups().parse(ANSWER.replace("[{\"31\":\"缺货\"}]", "[]")));
        // A data object with only an empty group "1" fails as well. Text that is not JSON makes
        // parse return false rather than throw.
        assertFalse(new ReasonGroups().parse("{\"code\":0,\"data\":{\"1\":{}}}"));
        assertFalse(new ReasonGroups().parse("not json"));
    }
}
