/*
 * Renders one reply line into a TextView as the author, an optional "回复" plus the replied-to name,
 * a full-width colon and the comment text, then makes both names tappable. bindComment works out
 * the character offsets of each name once and reuses them for both the color spans and the click
 * spans, so the string layout and the offsets must change together. Each click span checks
 * LoginManager: a logged-in user is sent to RecommentRecycleActivity for that name, and anyone
 * else goes to LoginActivity. The TextView is also set up to handle taps on the spans and to show
 * at most two lines.
 */
package com.valvato.wzhouhui.modelZone.customview;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.modelZone.activity.RecommentRecycleActivity;
import com.valvato.wzhouhui.modelZone.bean.CommendPerson;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class CommentSpanBinder {
    /**
     * Used to resolve colors and to launch activities from the click spans, which keep it after
     * bindComment returns.
     */
    private Context context;

    public CommentSpanBinder(Context context) {
        this.context = context;
    }

    public void bindComment(TextView tvReply, final CommendPerson commendPerson, final RecommendData recommendData) {
        String author = commendPerson.getAuthor();
        String at = commendPerson.getAt();
        String content = commendPerson.getComment();
        String hui = "回复";
        // With no replied-to name the connector is dropped, so the text becomes author, colon and
        // content, and the offsets below shrink to match.
        if (TextUtils.isEmpty(at)) {
            hui = "";
        }
        // Example: author "Ann", at "Bob", content "hi" gives "Ann回复Bob：hi"; the author range is
        // 0–3 and the replied-to range runs from 3+2=5 to 8.
        String replyAppend = author + hui + at + "：" + content;

        SpannableString spannableString = new SpannableString(replyAppend);
        spannableString.setSpan(new ForegroundColorSpan(0xffff0000), 0, author.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if (!StringUtils.isEmpty(at)) {
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent)), author.length() + hui.length(), author.length() + hui.length() + at.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                // Both name spans use the same fixed opaque color with no underline.
                ds.setARGB(0xff, 0xe6, 0x17, 0x73);
            }

            @Override
            public void onClick(View widget) {
                // The enter and exit calls bracket the whole handler for the tracing hooks.
                NBSEventTraceEngine.onClickEventEnter(widget, this);
                final LoginManager loginManager = LoginManager.getInstance();
                if (loginManager.isLoggedIn()) {
                    Intent intent = new Intent(context, RecommentRecycleActivity.class);
                    // Needed because context may not be an Activity, and starting an activity from
                    // a non-Activity context requires the new-task flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("pid", recommendData.getPid());
                    intent.putExtra("name", commendPerson.getAuthor());
                    intent.putExtra("id", commendPerson.getAuthorid());
                    // pid and recommendData describe the post, while name and id here come from
                    // the author; the second span sends the replied-to person's name and id
                    // instead.
                    intent.putExtra("recommendData", recommendData);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        }, 0, author.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setARGB(0xff, 0xe6, 0x17, 0x73);
            }

            @Override
            public void onClick(View widget) {
                NBSEventTraceEngine.onClickEventEnter(widget, this);
                final LoginManager loginManager = LoginManager.getInstance();
                if (loginManager.isLoggedIn()) {
                    Intent intent = new Intent(context, RecommentRecycleActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("pid", recommendData.getPid());
                    intent.putExtra("name", commendPerson.getAt());
                    intent.putExtra("id", commendPerson.getAtid());
                    intent.putExtra("recommendData", recommendData);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        }, author.length() + hui.length(), author.length() + hui.length() + at.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        // Without this movement method, taps never reach ClickableSpan.onClick.
        tvReply.setMovementMethod(LinkMovementMethod.getInstance());

        tvReply.setLineSpacing(3, (float) 1.2);
        // Long comments are cut after the second line with a trailing ellipsis.
        tvReply.setMaxLines(2);
        tvReply.setEllipsize(TextUtils.TruncateAt.END);
        tvReply.setText(spannableString);
    }
}
