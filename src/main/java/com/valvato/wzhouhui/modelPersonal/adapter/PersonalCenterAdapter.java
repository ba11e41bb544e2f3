/*
 * Drives a profile screen list made of one header row, the user's recommend posts, and a footer
 * row. Position 0 always maps to the header, positions 1 to n to the posts (shifted back by one
 * when reading the list), and n+1 to the footer when posts exist. The header binds counts, avatar
 * and follow or edit buttons from the shared personInfo, and its click handlers read that field at
 * click time, so a later setPersonInfo takes effect in them without rebinding. Footer visibility
 * follows viewMode, and follow actions go to the ZoneActionListener set through setItemListener.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.config.ApiConfig;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.model.mine.activity.PersonalInfoActivity;
import com.valvato.wzhouhui.model.zone.activity.FollowersActivity;
import com.valvato.wzhouhui.modelZone.adapter.holder.RecommendViewHolder;
import com.valvato.wzhouhui.modelZone.adapter.holder.ZoneActionListener;
import com.valvato.wzhouhui.modelZone.bean.PersonInfoBean;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class PersonalCenterAdapter extends RecyclerView.Adapter{
    private Context context;
    private Activity activity;
    /**
     * Public and mutable; setRecommendList empties this object in place before replacing it, so
     * any caller still holding it sees it cleared.
     */
    public ArrayList<RecommendData> recommendList = new ArrayList<>();
    /**
     * Starts as a fresh bean rather than null and is replaced wholesale by setPersonInfo.
     */
    private PersonInfoBean personInfo = new PersonInfoBean();
    /**
     * Appended to ApiConfig.POINTS_PAGE_URL when the points row is tapped.
     */
    private String urlSuffix;
    /**
     * Footer visibility switch: 1 shows the footer, 2 and 3 hide it, and any other value leaves
     * the view as it was.
     */
    private int viewMode;
    private ZoneActionListener itemListener;

    public PersonalCenterAdapter(Context context, Activity activity, String urlSuffix) {
        this.context = context;
        this.activity = activity;
        this.urlSuffix = urlSuffix;
    }

    public void setPersonInfo(PersonInfoBean personInfo) {
        this.personInfo = personInfo;
        notifyDataSetChanged();
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        // Mode 2 is stored without a refresh, so it only shows the next time the footer is bound
        // for another reason.
        if (viewMode != 2)
            notifyDataSetChanged();
    }

    public void setRecommendList(ArrayList<RecommendData> recommendList) {
        // A null argument is accepted and makes the list show header and footer only.
        if (this.recommendList != null) {
            this.recommendList.clear();
        }
        this.recommendList = recommendList;
        notifyDataSetChanged();
    }

    public void addRecommendList(ArrayList<RecommendData> list) {
        // Requires a non-null current list; after setRecommendList(null) this throws.
        this.recommendList.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<RecommendData> getRecommendList() {
        return recommendList;
    }

    public PersonInfoBean getPersonInfo() {
        return personInfo;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 posts: position 0 gives 3 (header), 1 to 3 give 1 (post), 4 gives 2 (footer).
        int index = 3;
        if (recommendList != null && recommendList.size() > 0) {
            if (position == 0)
                index = 3;
            else if (position == recommendList.size() + 1)
                index = 2;
            else
                index = 1;
        } else {
            // No posts (null or empty): position 0 is the header and anything after it the footer.
            if (position == 0)
                index = 3;
            else
                index = 2;
        }
        return index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 2 gets the footer holder and type 3 the header holder; every other type becomes a
        // recommend post row.
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_order_list_foot, parent, false);
            viewHolder = new OrderFootHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_mine_center_head, parent, false);
            viewHolder = new PersonalHeaderHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_zone_recommend_recycle, parent, false);
            RelativeLayout recycleLayout = (RelativeLayout) view.findViewById(R.id.recycle_layout);
            // Row height is an eighth of the screen width minus 20dp: at 1080px wide and density
            // 3, (1080 - 60) / 8 = 127px after integer division.
            recycleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (AppContext.getApp().getScreenWidth() - DisplayUtils.dipToPx(context, 20.0F)) / 8));
            RelativeLayout imgSingleLayout = (RelativeLayout) view.findViewById(R.id.image_bigpic_layout);
            // Height equals the screen width, giving a square image area.
            imgSingleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppContext.getApp().getScreenWidth()));
            viewHolder = new RecommendViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecommendViewHolder) {
            // Subtract one for the header row, so position 1 reads the first post.
            int new_position = position - 1;
            RecommendViewHolder recommendHolder = (RecommendViewHolder) holder;
            RecommendData recommendData = recommendList.get(new_position);
            recommendHolder.bindData(context, recommendData, itemListener, new_position, 3);
        } else if (holder instanceof OrderFootHolder) {
            OrderFootHolder footHolder = (OrderFootHolder) holder;
            // Only a non-null empty list forces the footer hidden; with a null list the viewMode
            // rules apply.
            if (recommendList != null && recommendList.size() == 0) {
                footHolder.footerView.setVisibility(View.GONE);
            } else {
                if (viewMode == 1) {
                    footHolder.footerView.setVisibility(View.VISIBLE);
                } else if (viewMode == 3) {
                    footHolder.footerView.setVisibility(View.GONE);
                } else if (viewMode == 2) {
                    footHolder.footerView.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof PersonalHeaderHolder) {
            final PersonalHeaderHolder headerHolder = (PersonalHeaderHolder) holder;
            headerHolder.followsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Logged-out users go to LoginActivity instead; NEW_TASK is set because
                    // starting an activity from a context that is not an Activity requires it.
                    if (LoginManager.getInstance().isLoggedIn()) {
                        // The follows list opens whenever the count is not the string "0", a null
                        // count included; for "0" the toast wording depends on whether the profile
                        // uid equals the logged-in uid.
                        if (!"0".equals(personInfo.getFollowsNum())) {
                            Intent intent = new Intent(context, FollowersActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("type", 0);
                            // The follows row sends type 0 and the fans row type 1, both keyed by
                            // the profile uid in fid.
                            intent.putExtra("fid", personInfo.getUid());
                            context.startActivity(intent);
                        } else if (personInfo.getUid().equals(AppPreferences.getUid())) {
                            Toast.makeText(context, "你暂时还没关注别人！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "ta暂时还没关注别人！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            headerHolder.fansLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLoggedIn()) {
                        // Same flow as the follows row, but reads the fans count and sends type 1.
                        if (!"0".equals(personInfo.getFansNum())) {
                            Intent intent = new Intent(context, FollowersActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("type", 1);
                            intent.putExtra("fid", personInfo.getUid());
                            context.startActivity(intent);
                        } else if (personInfo.getUid().equals(AppPreferences.getUid())) {
                            Toast.makeText(context, "暂时还没有人关注你哟！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "暂时还没有人关注ta哟！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            headerHolder.pointsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Started from the activity rather than context, so no NEW_TASK flag is set
                    // here.
                    String url = ApiConfig.POINTS_PAGE_URL + urlSuffix;
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("title", activity.getString(R.string.scores));
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Own profile (logged in and uid matches) shows the edit label and hides both follow
            // buttons; another user's profile shows follow or following depending on whether
            // getFollowed() is "0"; logged out always shows follow.
            String loginUid = AppPreferences.getUid();
            if (LoginManager.getInstance().isLoggedIn()) {
                if (loginUid.equals(personInfo.getUid())) {
                    // Set only on the own-profile path; request code 100 routes the result to the
                    // host activity's onActivityResult.
                    headerHolder.editInfoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            Intent intent = new Intent(context, PersonalInfoActivity.class);
                            activity.startActivityForResult(intent, 100);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    headerHolder.followTextView.setVisibility(View.GONE);
                    headerHolder.followingTextView.setVisibility(View.GONE);
                    headerHolder.editLabelView.setVisibility(View.VISIBLE);
                } else {
                    if ("0".equals(personInfo.getFollowed())) {
                        headerHolder.followTextView.setVisibility(View.VISIBLE);
                        headerHolder.followingTextView.setVisibility(View.GONE);
                        headerHolder.editLabelView.setVisibility(View.GONE);
                    } else {
                        headerHolder.followTextView.setVisibility(View.GONE);
                        headerHolder.followingTextView.setVisibility(View.VISIBLE);
                        headerHolder.editLabelView.setVisibility(View.GONE);
                    }
                }
            } else {
                headerHolder.followTextView.setVisibility(View.VISIBLE);
                headerHolder.followingTextView.setVisibility(View.GONE);
                headerHolder.editLabelView.setVisibility(View.GONE);
            }

            // Both follow buttons need itemListener set through setItemListener before a tap, and
            // pass the header's position, 0, together with 3.
            headerHolder.followTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLoggedIn()) {
                        // With no network only a toast is shown and the listener is not called.
                        boolean isNetConnected = DisplayUtils.isNetworkConnected(context);
                        if (isNetConnected) {
                            itemListener.onPositionChanged(position, 3);
                        } else {
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            headerHolder.followingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLoggedIn()) {
                        boolean isNetConnected = DisplayUtils.isNetworkConnected(context);
                        if (isNetConnected) {
                            // Unfollow goes through onPositionSwiped, follow through
                            // onPositionChanged.
                            itemListener.onPositionSwiped(position, 3);
                        } else {
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            headerHolder.fansCountView.setText((personInfo.getFansNum() != null) ? personInfo.getFansNum() : "");
            // A null or non-numeric points value leaves points at 0, so the raw string is shown
            // unchanged.
            int points = 0;
            try {
                points = Integer.parseInt(personInfo.getPoints());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Values above 9999 are capped in the label: "12345" shows as "9999+", "800" as "800".
            headerHolder.pointsView.setText(points <= 9999 ? personInfo.getPoints() : "9999+");
            headerHolder.followsCountView.setText((personInfo.getFollowsNum() != null) ? personInfo.getFollowsNum() : "");
            // An empty avatar URL falls back to the empty_photo drawable.
            if (!StringUtils.isEmpty(personInfo.getAvatar())) {
                headerHolder.avatarView.setImage(personInfo.getAvatar());
            } else {
                headerHolder.avatarView.setImageResource(R.drawable.empty_photo);
            }
        }
    }

    public void setItemListener(ZoneActionListener listener) {
        this.itemListener = listener;
    }

    @Override
    public int getItemCount() {
        // Header and footer add two rows to a non-empty list, so 5 posts give 7 rows; an empty
        // list gives 1 (header only) and a null list 2 (header and footer).
        int dataSize;
        if (recommendList != null) {
            dataSize = recommendList.size() > 0 ? recommendList.size() + 2 : recommendList.size() + 1;
        } else {
            dataSize = 2;
        }
        return dataSize;
    }

    /**
     * Looks up the header's counters, tap areas, buttons and avatar once per inflated view.
     */
    class PersonalHeaderHolder extends RecyclerView.ViewHolder {
        TextView followsCountView;
        TextView fansCountView;
        TextView pointsView;
        View followsLayout;
        View fansLayout;
        View pointsLayout;
        View editInfoLayout;
        TextView followTextView;
        TextView followingTextView;
        TextView editLabelView;
        DraweeView avatarView;

        public PersonalHeaderHolder(View view) {
            super(view);
            followsCountView = (TextView) view.findViewById(R.id.guanzhu);
            fansCountView = (TextView) view.findViewById(R.id.fensi);
            pointsView = (TextView) view.findViewById(R.id.jifen);
            avatarView = (DraweeView) view.findViewById(R.id.person_icon);
            editInfoLayout = view.findViewById(R.id.edit_person_info);
            followsLayout = view.findViewById(R.id.guanzhu_layout);
            fansLayout = view.findViewById(R.id.fensi_layout);
            pointsLayout = view.findViewById(R.id.jifen_layout);
            followTextView = (TextView) view.findViewById(R.id.follow_text);
            followingTextView = (TextView) view.findViewById(R.id.following_text);
            editLabelView = (TextView) view.findViewById(R.id.bianji);
        }
    }

    class OrderFootHolder extends RecyclerView.ViewHolder {
        /**
         * The whole inflated item is the footer, so hiding it hides the row.
         */
        View footerView;

        public OrderFootHolder(View view) {
            super(view);
            footerView = view;
        }
    }
}
