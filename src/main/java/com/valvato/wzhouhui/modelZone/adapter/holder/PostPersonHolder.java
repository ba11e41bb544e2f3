/*
 * Shows the author of a post on its detail screen, with an avatar, a name and two follow buttons.
 * The constructor wires every tap. The avatar opens the author's zone page, and each follow button
 * runs a FollowClickListener that checks login and network before asking the host activity's
 * follow presenter to send the request. Taps read the post at click time through the stored
 * reference.
 */
package com.valvato.wzhouhui.modelZone.adapter.holder;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.model.zone.activity.BbsPostDetailsActivity;
import com.valvato.wzhouhui.modelZone.bean.BbsPostData;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class PostPersonHolder extends RecyclerView.ViewHolder {
    /**
     * Must be a BbsPostDetailsActivity for follow taps to work, because FollowClickListener casts
     * it to reach followPresenter.
     */
    private Activity activity;
    private BbsPostData post;
    public ImageView iconView;
    public TextView nameView;
    public TextView followText;
    public TextView followingText;

    public PostPersonHolder(Activity acticity, View itemView, BbsPostData post) {
        super(itemView);
        this.activity = acticity;
        this.post = post;
        iconView = (ImageView) itemView.findViewById(R.id.post_person_icon);
        nameView = (TextView) itemView.findViewById(R.id.post_person_name);
        followText = (TextView) itemView.findViewById(R.id.post_follow_text);
        followingText = (TextView) itemView.findViewById(R.id.post_following_text);

        // The two buttons differ only in the type string they send: "1" from followingText and "0"
        // from followText.
        followingText.setOnClickListener(new FollowClickListener("1"));
        followText.setOnClickListener(new FollowClickListener("0"));


        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(activity, PersonZoneCenterActivity.class);
                // uid and nickname go to the zone page under "fid" and "name", the same keys
                // LikeAvatarAdapter uses.
                intent.putExtra("fid", PostPersonHolder.this.post.detail.uid);
                intent.putExtra("name", PostPersonHolder.this.post.detail.nickname);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    class FollowClickListener implements View.OnClickListener {
        private String followType;

        public FollowClickListener(String followType) {
            this.followType = followType;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Logged-out users are sent to login; logged-in users who are offline get a toast and
            // nothing is sent; only logged-in, connected users reach the request.
            if (LoginManager.getInstance().isLoggedIn()) {
                if (!DisplayUtils.isNetworkConnected(activity)) {
                    Toast.makeText(activity, "网络已断开!", Toast.LENGTH_SHORT).show();
                } else {
                    ((BbsPostDetailsActivity) (activity)).followPresenter.requestFollow(followType, post.detail.uid, null);
                }
            } else {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
