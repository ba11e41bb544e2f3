/*
 * Exercises the zone tab against the server that ServerTestBase provides, along with its waitFor
 * and signIn. Most tests open MainActivity, click the zone tab and wait for the feed presenter's
 * items. They then act on the presenter or a page view and check both the in-memory posts and the
 * server's tables. The head test swaps one server command through reflection on ShopServer's
 * commands map. The pager and flow-layout tests use a plain activity with no server calls and read
 * Fresco's private cache key to see which picture a page was given.
 */
package com.valvato.wzhouhui.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.BitmapMemoryCacheKey;

import com.valvato.wzhouhui.ServerTestBase;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.zone.activity.BbsPostDetailsActivity;
import com.valvato.wzhouhui.model.zone.activity.RecommendListActivity;
import com.valvato.wzhouhui.modelZone.adapter.RecommendImagePagerAdapter;
import com.valvato.wzhouhui.modelZone.customview.FlowLayout;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.modelZone.fragment.ZoneFragment;
import com.valvato.wzhouhui.modelZone.view.ZoneFeedPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import shopserver.Handler;
import shopserver.ShopServer;

/** Rules the zone tab rests on: what a guest sees, the list without its head, how a like reaches every list of the post, a post's pictures, the flow layout's rows. */
@RunWith(RobolectricTestRunner.class)
public class ZoneRulesTest extends ServerTestBase {

    /**
     * The feed counts as ready at 4 items. When the head command fails it holds 3, so the head
     * accounts for one of the four, and item 2 is post 9002.
     */
    private ZoneFragment openZoneTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_zone).performClick();
        ZoneFragment zone = main.getZoneFragment();
        waitFor(() -> zone.dataLoader != null && zone.dataLoader.feedItems != null && zone.dataLoader.feedItems.size() == 4);
        return zone;
    }

    @Test
    public void aGuestGetsTheRecommendedPostsAndASignInPromptOnFollowedAndMine() throws Exception {
        ZoneFragment zone = openZoneTab();
        // For a guest, item 1 comes back with islike "0".
        assertEquals("0", ((RecommendData) zone.dataLoader.feedItems.get(1)).getIslike());
        // Pages 1 and 2 hold the followed and mine lists, and for a guest each must show its login
        // view.
        zone.selectPage(1);
        waitFor(() -> zone.tabCache.followedView != null
                && zone.tabCache.followedView.getView().findViewById(R.id.login).getVisibility() == View.VISIBLE);
        zone.selectPage(2);
        waitFor(() -> zone.tabCache.mineView != null
                && zone.tabCache.mineView.getView().findViewById(R.id.login).getVisibility() == View.VISIBLE);
        // followedPostList keeps a null hot list, which shows that no followed list was requested.
        assertEquals("no list is asked for without a user", null, zone.dataLoader.followedPostList.getHotPostList());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theRecommendedPostsShowWhenTheirHeadFails() throws Exception {
        // commands is private, so reflection is used to replace the handler for post/recommendhead
        // with one that throws.
        Field commands = ShopServer.class.getDeclaredField("commands");
        commands.setAccessible(true);
        ((Map<String, Handler.Command>) commands.get(server)).put("post/recommendhead", req -> {
            throw new IllegalStateException("the head is down");
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_zone).performClick();
        ZoneFragment zone = main.getZoneFragment();
        // Without the head the feed drops to 3 items and starts with post 9003.
        waitFor(() -> zone.dataLoader != null && zone.dataLoader.feedItems != null && zone.dataLoader.feedItems.size() == 3);
        assertEquals("9003", ((RecommendData) zone.dataLoader.feedItems.get(0)).getPid());
        // The recommended page's list view must still become visible despite the failure.
        waitFor(() -> zone.tabCache.recommendView.getView().findViewById(R.id.home_goods_main).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLikePutsTheUserFirstAmongTheLikersAndAnUnlikeTakesThemOut() throws Exception {
        signIn();
        ZoneFragment zone = openZoneTab();
        ZoneFeedPresenter feed = zone.dataLoader;
        RecommendData post = (RecommendData) feed.feedItems.get(2);
        assertEquals("9002", post.getPid());

        // Action 0 on item 2 likes post 9002. The wait watches the post object the feed already
        // holds, so the update must change that object rather than replace it.
        feed.onRecommendItemAction(0, 2, null, null, 0);
        waitFor(() -> "1".equals(post.getIslike()));
        assertEquals("10001", post.getLikes().get(0).getUid());
        // The server keeps exactly one post_likes row for 9002 after the like and none after the
        // unlike.
        assertEquals(1, server.state().findAll("post_likes", "pid", "9002").size());

        // Action 1 on the same item takes the like back.
        feed.onRecommendItemAction(1, 2, null, null, 0);
        waitFor(() -> "0".equals(post.getIslike()));
        assertTrue(post.getLikes().isEmpty());
        assertTrue(server.state().findAll("post_likes", "pid", "9002").isEmpty());
    }

    @Test
    public void aLikeOnThePostDetailsReachesTheHotListBehindIt() throws Exception {
        signIn();
        RecommendListActivity hot = Robolectric.buildActivity(RecommendListActivity.class).setup().get();
        // The hot list is loaded before the details screen opens, and its item 0 is the post
        // checked after the like.
        waitFor(() -> hot.recommendItems.size() == 3);
        BbsPostDetailsActivity details = Robolectric.buildActivity(BbsPostDetailsActivity.class,
                new Intent().putExtra("pid", "9003")).setup().get();
        waitFor(() -> details.findViewById(R.id.tv_send_comment).isEnabled()); // the post has loaded
        // The click happens only on the details screen, so item 0 of the hot list changing shows
        // the like reaches another screen's list.
        details.findViewById(R.id.layout_like_button).performClick();
        RecommendData post = hot.recommendItems.get(0);
        waitFor(() -> "1".equals(post.getIslike()));
        assertEquals("10001", post.getLikes().get(0).getUid());
    }

    @Test
    public void aPostsPicturePagerGivenAnotherPostShowsThatPostsPicture() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(screen);
        RecommendImagePagerAdapter pictures = new RecommendImagePagerAdapter(screen);
        pager.setAdapter(pictures);
        screen.setContentView(pager);
        // Each call gives a post with one picture. The looper is idled afterwards so the pager
        // rebuilds its page.
        pictures.setRecommendData(postWithPicture("9002", "http://127.0.0.1/img/9002.jpg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/img/9002.jpg", shownPicture(pager.getChildAt(0)));

        pictures.setRecommendData(postWithPicture("9003", "http://127.0.0.1/img/9003.jpg"));
        shadowOf(Looper.getMainLooper()).idle();
        // Page 0 is the same child both times, so the adapter must rebind the picture for the new
        // post rather than keep the first one.
        assertEquals("http://127.0.0.1/img/9003.jpg", shownPicture(pager.getChildAt(0)));
    }

    @Test
    public void aFlowLayoutsDefaultChildrenSpanTheRowOnEveryRow() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // wide keeps the default layout params and must span the full 300. Its minimum height of
        // 40 makes the first row 40 tall, so small, 50 by 40, starts the second row at top 40.
        FlowLayout flow = new FlowLayout(screen);
        View wide = new View(screen);
        wide.setMinimumHeight(40);
        flow.addView(wide);
        View small = new View(screen);
        flow.addView(small, new FlowLayout.LayoutParams(50, 40));
        // The width is exactly 300 and the height is unspecified.
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 300, flow.getMeasuredHeight());
        assertEquals(300, wide.getWidth());
        assertEquals(40, small.getTop());
    }

    /**
     * Builds a post with only a pid and a single picture address.
     */
    private static RecommendData postWithPicture(String pid, String picture) {
        RecommendData post = new RecommendData();
        post.setPid(pid);
        post.setPictures(new ArrayList<>(Arrays.asList(picture)));
        return post;
    }

    /** The address of the picture the page's view was last given. */
    private static String shownPicture(View page) throws Exception {
        // Reads the controller's private mCacheKey by reflection, whose source URI is the address
        // last set on the view. The page must be a SimpleDraweeView with a
        // PipelineDraweeController.
        Field key = Class.forName("com.facebook.drawee.backends.pipeline.PipelineDraweeController").getDeclaredField("mCacheKey");
        key.setAccessible(true);
        return ((BitmapMemoryCacheKey) key.get(((SimpleDraweeView) page).getController())).getSourceUriString();
    }
}
