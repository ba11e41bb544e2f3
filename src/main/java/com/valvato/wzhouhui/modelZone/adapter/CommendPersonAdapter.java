/*
 * Shows a list of comments in a RecyclerView, one row per CommendPerson, with author name, comment
 * text, time and a round avatar. setPersons replaces the whole list and redraws it, and each bind
 * reads the item at the bound position. A tap on a row is reported by position to the
 * OnCommendClickListener given at construction. A tap on the avatar starts
 * PersonZoneCenterActivity for that comment's author.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.modelZone.bean.CommendPerson;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CommendPersonAdapter extends RecyclerView.Adapter{

    /**
     * Starts as an empty list, so getItemCount returns 0 before setPersons is first called.
     */
    private ArrayList<CommendPerson> persons = new ArrayList<>();
    private Context context;
    private OnCommendClickListener clickListener;

    public CommendPersonAdapter(Context context,OnCommendClickListener clickListener) {
        this.context = context;
        this.clickListener=clickListener;
    }

    /**
     * Empties the list held before adopting the new one, so a list passed in earlier and still
     * referenced elsewhere is cleared too. The new list is then held by reference, not copied.
     */
    public void setPersons(ArrayList<CommendPerson> persons) {
        if (this.persons != null) {
            this.persons.clear();
        }
        this.persons = persons;
        notifyDataSetChanged();
    }

    public ArrayList<CommendPerson> getPersons(){
        return persons;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.item_zone_recomment_comment, parent, false);
        CommendViewHolder holder = new CommendViewHolder(rootView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CommendViewHolder history = (CommendViewHolder) holder;
        final CommendPerson person = persons.get(position);

        // Author and comment are both parsed as HTML, so markup in them renders as styled text.
        // Empty values show blank text.
        history.nameView.setText(TextUtils.isEmpty(person.getAuthor()) ? "" : Html.fromHtml(person.getAuthor()));
        String content = person.getComment();
        String at=person.getAt();
        // When both the reply target's name and its id are present, the comment is prefixed with a
        // fixed label and the target's name in a colored font tag before HTML parsing. For
        // example, at "x" and comment "ok" gives the label, "x" in color, then "ok".
        if(!TextUtils.isEmpty(at)&&!TextUtils.isEmpty(person.getAtid()))
            content="回复<font color='#e61773'>"+at+"</font>："+content;
        history.contentView.setText(TextUtils.isEmpty(content) ? "" : Html.fromHtml(content));
        // Each space in the dateline becomes a line break, so a date and a time separated by a
        // space show on two lines.
        history.timeView.setText(person.getDateline().replace(" ","\n"));
        // Avatars with a URL load through Glide cropped to a circle, with the default account icon
        // shown while loading and on error. Without a URL the empty photo drawable is set, which
        // also replaces any image left in a recycled row.
        if(!StringUtils.isEmpty(person.avatar))
            Glide.with(context).load(person.getAvatar()).bitmapTransform(new CropCircleTransformation(context))
                    .error(R.drawable.account_defaulticon).placeholder(R.drawable.account_defaulticon).into(history.avatarView);
        else
            history.avatarView.setImageResource(R.drawable.empty_photo);
        history.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Reports the position captured when this row was bound.
                clickListener.onItemClick(position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        history.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent jumpIntent = new Intent(context, PersonZoneCenterActivity.class);
                jumpIntent.putExtra("fid", person.getAuthorid());
                jumpIntent.putExtra("name", person.getAuthor());
                // NEW_TASK is required because the activity is started from a plain Context, which
                // may not be an Activity.
                jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(jumpIntent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binds do not repeat findViewById.
     */
    class CommendViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        ImageView avatarView;
        TextView nameView;
        TextView contentView;
        TextView timeView;

        public CommendViewHolder(View rootView) {
            super(rootView);
            this.rootView =rootView;
            this.avatarView=(ImageView)rootView.findViewById(R.id.person_icon);
            this.nameView=(TextView)rootView.findViewById(R.id.person_name);
            this.contentView=(TextView)rootView.findViewById(R.id.content);
            this.timeView=(TextView)rootView.findViewById(R.id.time);

        }
    }
    public interface OnCommendClickListener{
        void onItemClick(int position);
    }
}
