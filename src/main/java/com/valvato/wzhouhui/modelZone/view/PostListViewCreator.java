/*
 * Builds and caches one view controller per post tab for a ZoneFragment and returns that
 * controller's view for a given tab position.
 */
package com.valvato.wzhouhui.modelZone.view;

import android.view.View;

import com.valvato.wzhouhui.modelZone.bean.FollowedPostList;
import com.valvato.wzhouhui.modelZone.bean.MinePostList;
import com.valvato.wzhouhui.modelZone.bean.RecommendPostList;
import com.valvato.wzhouhui.modelZone.fragment.ZoneFragment;
import com.valvato.wzhouhui.modelZone.posts.FollowTabController;
import com.valvato.wzhouhui.modelZone.posts.MinePostsView;
import com.valvato.wzhouhui.modelZone.posts.RecommendPostsView;

public class PostListViewCreator {
    public ZoneFragment listener;
    public RecommendPostsView recommendView;

    /**
     * Matches the three positions handled in createView.
     */
    public final int TAB_COUNT = 3;


    public FollowTabController followedView;


    public MinePostsView mineView;

    public PostListViewCreator(ZoneFragment out_put){
        this.listener = out_put;
    }


    /**
     * Positions 1 to 3 map to recommend, followed and mine. Each controller is created only on the
     * first call for its tab, so data passed later is ignored and the cached view is returned. On
     * that first call the data must be the tab's list type, or the cast throws ClassCastException.
     */
    public View createView(int tabPos,Object data)
    {
        View view = null;
        switch (tabPos){
            case 1:
                if(recommendView == null){
                    RecommendPostList data1 = (RecommendPostList) data;
                    recommendView = new RecommendPostsView(listener,data1);
                }
                view = recommendView.getView();

                break;
            case 2:
                if(followedView == null){
                    FollowedPostList people = (FollowedPostList) data ;
                    followedView = new FollowTabController(listener,people);
                }
                    view = followedView.getView();
                break;
            case 3:
                if(mineView == null){
                    MinePostList list = (MinePostList) data;
                    mineView = new MinePostsView(listener,list);
                }
                view = mineView.getView();
                break;

        }
        // Unknown tab positions yield null
       return view;
    }

}
