/*
 * Helpers that the message job tests add to ServerTestBase's server and waitFor: reading a list
 * row once it exists, and taking the next recorded screen start.
 */
package com.valvato.wzhouhui.messages;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvato.wzhouhui.ServerTestBase;

import org.robolectric.RuntimeEnvironment;

/** The shared server setup, and the rows and screens the messages job tests follow. */
public abstract class MessagesTestBase extends ServerTestBase {

    /** The row at a position of a list once it is laid out. */
    protected static View row(RecyclerView list, int position) throws Exception {
        // A RecyclerView has a view holder for a position only after it has laid out that row, so
        // the lookup returns null until then and is retried through waitFor.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen started last from anywhere in the app. */
    protected static Intent nextScreen() {
        // getNextStartedActivity removes the intent it returns from Robolectric's record, so
        // calling it twice never gives the same start, and it answers null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
