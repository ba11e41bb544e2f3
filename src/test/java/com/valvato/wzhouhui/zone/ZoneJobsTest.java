/*
 * Exercises the community screens end to end. Each test fills or reads tables of the server state
 * from ServerTestBase, signs in where the screen needs a user, and builds the activity with the
 * extras it reads. It then waits for asynchronous loads before asserting on adapters, view holders
 * or server rows. Clicks are checked either through the next started activity's Intent or through
 * the server rows the action changed, and often through both. zoneTabSignedIn is the shared way
 * into the main screen's zone tab.
 */
package com.valvato.wzhouhui.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvato.wzhouhui.ServerTestBase;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.Phone;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.zone.activity.ActDetailsActivity;
import com.valvato.wzhouhui.model.zone.activity.BbsPostDetailsActivity;
import com.valvato.wzhouhui.model.zone.activity.CommentDetailActivity;
import com.valvato.wzhouhui.model.zone.activity.CommentListActivity;
import com.valvato.wzhouhui.model.zone.adapter.CommentAdapter;
import com.valvato.wzhouhui.model.zone.activity.FollowersActivity;
import com.valvato.wzhouhui.model.zone.activity.RecommendBangActivity;
import com.valvato.wzhouhui.model.zone.activity.RecommendListActivity;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.modelPersonal.adapter.PersonZoneCenterAdaoter;
import com.valvato.wzhouhui.modelZone.activity.RecommentRecycleActivity;
import com.valvato.wzhouhui.modelZone.activity.TagPostListActivity;
import com.valvato.wzhouhui.modelZone.adapter.BbsPostDetailsAdapter;
import com.valvato.wzhouhui.modelZone.adapter.CommendPersonAdapter;
import com.valvato.wzhouhui.modelZone.adapter.FollowersAdapter;
import com.valvato.wzhouhui.modelZone.adapter.TagPostListAdapter;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.modelZone.bean.RecommendHead;
import com.valvato.wzhouhui.modelZone.fragment.ZoneFragment;
import com.valvato.wzhouhui.modelZone.view.ZoneFeedPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The zone part's jobs, each on its screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZoneJobsTest extends ServerTestBase {

    /** Signed in, the main screen's zone tab once its feed (head and three posts) is listed. */
    private ZoneFragment zoneTabSignedIn() throws Exception {
        // Signing in first matters: the followed and my-posts pages read later depend on the
        // signed-in user 10001.
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The zone tab is opened by clicking its bottom-bar layout, the same path a user takes,
        // before the fragment is read.
        main.findViewById(R.id.layout_zone).performClick();
        ZoneFragment zone = main.getZoneFragment();
        // dataLoader and feedItems are checked for null in turn because both appear only during
        // loading. A size of 4 is the head plus three posts.
        waitFor(() -> zone.dataLoader != null && zone.dataLoader.feedItems != null && zone.dataLoader.feedItems.size() == 4);
        return zone;
    }

    @Test
    public void zoneTabListsRecommendedFollowedAndMyPosts() throws Exception {
        ZoneFragment zone = zoneTabSignedIn();
        ZoneFeedPresenter feed = zone.dataLoader;
        assertTrue("the head comes first", feed.feedItems.get(0) instanceof RecommendHead);
        // Index 0 holds the head, so the newest post sits at index 1.
        assertEquals("newest first", "9003", ((RecommendData) feed.feedItems.get(1)).getPid());
        // The post at index 2 carries followed "1"; its author is someone the signed-in user
        // follows.
        assertEquals("1", ((RecommendData) feed.feedItems.get(2)).getFollowed());
        // a post's comment button opens its comments
        RecyclerView list = (RecyclerView) zone.tabCache.recommendView.getView().findViewById(R.id.home_goods_listView);
        // A view holder for row 1 exists only after the RecyclerView has laid that row out, so the
        // wait must come before the click.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.comment_textview).performClick();
        // The comment button starts RecommentRecycleActivity, carrying the post's pid so that
        // screen knows which post's comments to load.
        Intent comments = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecommentRecycleActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("9003", comments.getStringExtra("pid"));

        // Each page's list is awaited only after its page is selected, because followedPostList
        // and minePostList stay null or empty until then.
        zone.selectPage(1);
        waitFor(() -> feed.followedPostList != null && feed.followedPostList.getHotPostList() != null);
        assertEquals("posts of the one person 10001 follows", 2, feed.followedPostList.getHotPostList().size());

        zone.selectPage(2);
        waitFor(() -> feed.minePostList != null && feed.minePostList.getHotPostList() != null);
        assertEquals(1, feed.minePostList.getHotPostList().size());
        // The signed-in user's only post is 9001, the one other users do not see under their own
        // centre.
        assertEquals("9001", feed.minePostList.getHotPostList().get(0).getPid());
    }

    @Test
    public void herCentreListsHerPostsWithoutDeleteWhileMineKeepsIt() throws Exception {
        ZoneFragment zone = zoneTabSignedIn();
        RecyclerView feed = (RecyclerView) zone.tabCache.recommendView.getView().findViewById(R.id.home_goods_listView);
        waitFor(() -> feed.findViewHolderForAdapterPosition(1) != null);
        // Tapping the author's icon on post 9003 opens that author's centre, passing the author's
        // user id as the "fid" extra.
        Phone.tap(feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.person_icon)); // 宝妈阿琳's post 9003
        Intent person = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("10002", person.getStringExtra("fid"));

        // The Intent captured from the tap is handed straight to the new centre, so it loads
        // exactly the author the tap chose.
        RecyclerView hers = centreRows(Robolectric.buildActivity(PersonZoneCenterActivity.class, person).setup().get());
        assertEquals(Arrays.asList("9003", "9002"), pids(hers));
        assertEquals("her post offers no 删除", View.GONE,
                hers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cancel_textview).getVisibility());

        // Built without a "fid" extra, the centre shows the signed-in user's own posts instead.
        RecyclerView mine = centreRows(Robolectric.buildActivity(PersonZoneCenterActivity.class).setup().get());
        assertEquals(Arrays.asList("9001"), pids(mine));
        assertTrue("my post keeps 删除", Phone.reachable(mine.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cancel_textview)));
    }

    /**
     * Waits until the adapter has data and row 1 is laid out, since callers read holder 1 directly
     * and would otherwise get null.
     */
    private RecyclerView centreRows(PersonZoneCenterActivity centre) throws Exception {
        RecyclerView list = (RecyclerView) centre.findViewById(R.id.home_goods_listView);
        waitFor(() -> !((PersonZoneCenterAdaoter) list.getAdapter()).getData().isEmpty() && list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }

    /**
     * Reads the adapter's data list rather than the laid-out rows, so posts scrolled off screen
     * are still counted, in adapter order.
     */
    private static List<String> pids(RecyclerView centreList) {
        List<String> pids = new ArrayList<>();
        for (RecommendData post : ((PersonZoneCenterAdaoter) centreList.getAdapter()).getData()) {
            pids.add(post.getPid());
        }
        return pids;
    }

    @Test
    public void postDetailsLikeCommentShareAndUnfollowTheAuthor() throws Exception {
        signIn();
        BbsPostDetailsActivity details = Robolectric.buildActivity(BbsPostDetailsActivity.class,
                new Intent().putExtra("pid", "9002")).setup().get();
        RecyclerView body = (RecyclerView) details.findViewById(R.id.bbs_post_rv_body);
        // The adapter fills only after the post's details arrive, so the cast and the field reads
        // wait for a non-empty count.
        waitFor(() -> body.getAdapter().getItemCount() > 0);
        BbsPostDetailsAdapter adapter = (BbsPostDetailsAdapter) body.getAdapter();
        assertEquals("纸尿裤很透气，宝宝不红屁屁。", adapter.postData.detail.message);

        // Liking is checked in two places: a post_likes row for 9002 on the server, then islike
        // becoming 1 in the adapter's data. This covers both the request and the local update.
        details.findViewById(R.id.layout_like_button).performClick();
        waitFor(() -> server.state().findAll("post_likes", "pid", "9002").size() == 1);
        waitFor(() -> adapter.postData.detail.islike == 1);

        ((EditText) details.findViewById(R.id.comment_edit)).setText("我家也用这个");
        // Sending stores the typed text in post_comments for 9002, and the adapter's own comment
        // list must gain it without reloading the post.
        details.findViewById(R.id.tv_send_comment).performClick();
        waitFor(() -> server.state().findAll("post_comments", "pid", "9002").size() == 1);
        assertEquals("我家也用这个", server.state().find("post_comments", "pid", "9002").get("comment").getAsString());
        waitFor(() -> adapter.postData.comments != null && adapter.postData.comments.size() == 1);
        assertEquals("the sent comment shows at once", "我家也用这个", adapter.postData.comments.get(0).comment);

        details.findViewById(R.id.share_icon).performClick();
        // getLatestDialog returns the most recently created dialog. It is dismissed before the
        // follow step.
        assertTrue("the share dialog opens", ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        waitFor(() -> adapter.headerHolder != null);
        // headerHolder exists only once the header row is bound. The signed-in user already
        // follows the author, so this click unfollows: the user's follows rows go and followed
        // drops to 0.
        adapter.headerHolder.followingText.performClick();
        waitFor(() -> server.state().findAll("follows", "user_id", "10001").isEmpty());
        waitFor(() -> adapter.postData.detail.followed == 0);
    }

    @Test
    public void aPostWithoutPicturesCanBeShared() throws Exception {
        signIn();
        BbsPostDetailsActivity details = Robolectric.buildActivity(BbsPostDetailsActivity.class,
                new Intent().putExtra("pid", "9003")).setup().get(); // 求推荐好吃的辅食。, no pictures
        // The send button turning enabled is the sign that post 9003 has loaded; sharing is then
        // tried on a post with no pictures.
        waitFor(() -> details.findViewById(R.id.tv_send_comment).isEnabled()); // the post has loaded
        details.findViewById(R.id.share_icon).performClick();
        assertTrue("the share dialog opens", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void commentListShowsTheCommentsAndSendsOne() throws Exception {
        signIn();
        RecommentRecycleActivity comments = Robolectric.buildActivity(RecommentRecycleActivity.class,
                new Intent().putExtra("pid", "9001")).setup().get();
        ((EditText) comments.findViewById(R.id.search_edit)).setText("冬天必备");
        // The text typed into search_edit is sent with tv_search. The list then holds exactly one
        // entry, the new comment under the signed-in user's nickname.
        comments.findViewById(R.id.tv_search).performClick();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.home_goods_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        CommendPersonAdapter adapter = (CommendPersonAdapter) list.getAdapter();
        assertEquals("冬天必备", adapter.getPersons().get(0).getComment());
        assertEquals("小洲", adapter.getPersons().get(0).getAuthor());
    }

    @Test
    public void commentListShowsASentCommentAtOnce() throws Exception {
        // Another user's comment on 9001 is stored before the screen loads, so the list starts
        // with one entry.
        server.state().table("post_comments").add(JsonParser.parseString("{\"id\":\"30002\",\"tid\":\"30002\",\"pid\":\"9001\","
                + "\"user_id\":\"10002\",\"comment\":\"好用吗？\",\"dateline\":\"1765300000\"}").getAsJsonObject());
        signIn();
        CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, new Intent().putExtra("pid", "9001")).setup().get();
        CommentAdapter adapter = (CommentAdapter) ((RecyclerView) comments.findViewById(R.id.ry_comment_list)).getAdapter();
        waitFor(() -> adapter.getList() != null && adapter.getList().size() == 1);
        ((EditText) comments.findViewById(R.id.comment_edit)).setText("很暖和");
        comments.findViewById(R.id.tv_send_comment).performClick();
        waitFor(() -> adapter.getList().size() == 2);
        // The just-sent comment lands at index 0, ahead of the older one, so the list shows newest
        // first without a reload.
        assertEquals("很暖和", adapter.getList().get(0).getComment());
    }

    @Test
    public void followersOfAPostAreItsLikers() throws Exception {
        JsonObject like = new JsonObject();
        like.addProperty("id", "1");
        like.addProperty("pid", "9002");
        like.addProperty("user_id", "10001");
        // A like of 9002 by user 10001 is stored directly. Type 2 makes the screen list the post's
        // likers, and two adapter items show for this one like.
        server.state().table("post_likes").add(like);
        FollowersActivity followers = Robolectric.buildActivity(FollowersActivity.class,
                new Intent().putExtra("pid", "9002").putExtra("type", 2)).setup().get();
        RecyclerView list = (RecyclerView) followers.findViewById(R.id.diazanger_listView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("小洲", ((FollowersAdapter) list.getAdapter()).followList.likeList.get(0).nickname);
    }

    @Test
    public void postsOfATag() throws Exception {
        TagPostListActivity tag = Robolectric.buildActivity(TagPostListActivity.class,
                new Intent().putExtra("tag", "母婴")).setup().get();
        RecyclerView list = (RecyclerView) tag.findViewById(R.id.home_goods_listView);
        // getData is checked for null first because it stays null until the tag's posts arrive.
        waitFor(() -> ((TagPostListAdapter) list.getAdapter()).getData() != null
                && ((TagPostListAdapter) list.getAdapter()).getData().size() == 2);
        // Of the tag's two posts, 9003 comes first, newest first as in the feed.
        assertEquals("9003", ((TagPostListAdapter) list.getAdapter()).getData().get(0).getPid());
    }

    @Test
    public void hotListAndPopularityRanking() throws Exception {
        signIn();
        RecommendListActivity hot = Robolectric.buildActivity(RecommendListActivity.class,
                new Intent().putExtra("title", "本周热门")).setup().get();
        // recommendItems fills after the hot list loads, so the wait ends once all three posts are
        // in.
        waitFor(() -> hot.recommendItems.size() == 3);

        RecommendBangActivity ranking = Robolectric.buildActivity(RecommendBangActivity.class,
                new Intent().putExtra("type", 0).putExtra("title", "人气榜")).setup().get();
        TextView place = (TextView) ranking.findViewById(R.id.tv_ranking);
        // The ranking text is set only after the ranking loads, so its place is awaited before the
        // points are read.
        waitFor(() -> "2".equals(place.getText().toString()));
        assertEquals("13", ((TextView) ranking.findViewById(R.id.tv_points)).getText().toString());
    }

    @Test
    public void activityDetailsShowItsHeadAndThePhotosOfItsTag() throws Exception {
        // actId is passed as an int extra, not a string, matching how the screen reads it.
        ActDetailsActivity act = Robolectric.buildActivity(ActDetailsActivity.class,
                new Intent().putExtra("actId", 1)).setup().get();
        RecyclerView body = (RecyclerView) act.findViewById(R.id.act_details_rv_body);
        // Row 0 is the activity's header, and its holder exists only after layout, hence the wait.
        waitFor(() -> body.getAdapter() != null && body.findViewHolderForAdapterPosition(0) != null);
        TextView title = (TextView) body.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_act_detail_header_title);
        assertEquals("晒出宝宝好物", title.getText().toString());
        TextView pictures = (TextView) body.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_act_detail_header_picnum);
        // The picture count in the header reflects the one photo carrying the activity's tag.
        assertEquals("图片:1张", pictures.getText().toString());
    }

    @Test
    public void commentDetailShowsTheThreadAndRepliesToItsAuthor() throws Exception {
        JsonObject question = new JsonObject();
        // at and atid are empty strings, so the only user this comment points to is its author,
        // 10002, which the reply below must target.
        for (String[] kv : new String[][]{{"id", "30001"}, {"tid", "30001"}, {"pid", "9002"}, {"user_id", "10002"},
                {"comment", "好用吗？"}, {"at", ""}, {"atid", ""}, {"dateline", "1765300000"}}) {
            question.addProperty(kv[0], kv[1]);
        }
        server.state().table("post_comments").add(question);
        signIn();
        CommentDetailActivity thread = Robolectric.buildActivity(CommentDetailActivity.class,
                new Intent().putExtra("tid", "30001").putExtra("pid", "9002")).setup().get();
        RecyclerView list = (RecyclerView) thread.findViewById(R.id.ry_comment_detail);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("好用吗？", ((CommentAdapter) list.getAdapter()).getList().get(0).getComment());

        // Clicking the first comment picks its author as the reply target. The sent reply becomes
        // the second row of thread 30001 with atid 10002.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((EditText) thread.findViewById(R.id.comment_edit)).setText("很好用");
        thread.findViewById(R.id.tv_send_comment).performClick();
        waitFor(() -> server.state().findAll("post_comments", "tid", "30001").size() == 2);
        assertEquals("10002", server.state().findAll("post_comments", "tid", "30001").get(1).get("atid").getAsString());
    }
}
