/*
 * Feeds DeletePresenter.handleResult three raw answers directly, with no network involved. Each
 * callback is recorded into one StringBuilder, so the kind, order and message of every call can be
 * compared against a single expected string.
 */
package com.valvato.wzhouhui.model.zone.presenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A delete answer with code "0" is a success; any other code, or text that is no JSON, a failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeletePresenterTest {
    /**
     * Each callback appends "ok:" or "fail:", then the message and a ";". Three calls therefore
     * concatenate into one string that fixes their order.
     */
    private final StringBuilder told = new StringBuilder();

    @Test
    public void tellsSuccessAndFailureWithTheServersMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeletePresenter presenter = new DeletePresenter(activity, new DeletePresenter.CommentCallback() {
            @Override
            public void onDeleteSuccess(String message) {
                told.append("ok:").append(message).append(';');
            }

            @Override
            public void onDeleteFailure(String message) {
                told.append("fail:").append(message).append(';');
            }
        });
        presenter.handleResult(activity, "{\"code\":0,\"message\":\"已删除\"}");
        presenter.handleResult(activity, "{\"code\":385,\"message\":\"请重新登录\"}");
        presenter.handleResult(activity, "<html>");
        // The "<html>" answer still produces exactly one onDeleteFailure call. Its message is
        // null, which StringBuilder.append writes as "null".
        assertEquals("ok:已删除;fail:请重新登录;fail:null;", told.toString());
    }
}
