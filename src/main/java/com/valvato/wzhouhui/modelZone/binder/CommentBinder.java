/*
 * Gives list code one static call for drawing a comment; each call builds a fresh
 * CommentSpanBinder from the context, so no binder state carries over between rows.
 */
package com.valvato.wzhouhui.modelZone.binder;

import android.content.Context;
import android.widget.TextView;

import com.valvato.wzhouhui.modelZone.bean.CommendPerson;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.modelZone.customview.CommentSpanBinder;

/**
 * Shows one comment of a post in a list row, through CommentSpanBinder.
 */
public class CommentBinder {

    public static void bindComment(TextView textView, CommendPerson comment, Context context, RecommendData recommendData) {
        new CommentSpanBinder(context).bindComment(textView, comment, recommendData);
    }
}
