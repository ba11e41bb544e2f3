/*
 * Exercises the library's custom widgets under Robolectric on a plain activity. Each case builds
 * one widget, sizes it through layout() or feeds it single-pointer events through touch(), and
 * then checks its state or the callbacks it reports. The pull-to-refresh, looping pager and picker
 * wheel cases idle the main looper for a set time, so their animations and timed scrolls run
 * before the assertions. Listeners write into one-element arrays or lists so that the anonymous
 * classes can record results.
 */
package com.global.team.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.global.team.library.widget.CustomFitListView;
import com.global.team.library.widget.loopviewpager.CustomLoopViewPager;
import com.global.team.library.widget.loopviewpager.LoopPagerItem;
import com.global.team.library.widget.loopviewpager.PagerClickListener;
import com.global.team.library.widget.pulltorefresh.CustomPullToRefreshView;
import com.global.team.library.widget.recyclerview.CustomRecyclerView;
import com.global.team.library.widget.recyclerview.LoadMoreAdapter;
import com.global.team.library.widget.sortablelist.CustomSortableListView;
import com.global.team.library.widget.sortablelist.ItemClickListener;
import com.global.team.library.widget.sortablelist.SideBar;
import com.global.team.library.widget.sortablelist.SortableItem;
import com.global.team.library.widget.webview.CustomWebView;
import com.global.team.library.widget.webview.JsInterface;
import com.global.team.library.widget.wheelwiew.CustomWheelView;
import com.global.team.library.widget.wheelwiew.OnWheelChangedListener;
import com.global.team.library.widget.wheelwiew.adapter.ArrayTextWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library's widgets: pull to refresh, looping pager, sortable list, recycler view, fit list, web view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BasicFrameTest.App.class)
public class LibraryWidgetsTest {
    /**
     * JUnit makes a new test instance per case, so each case gets a fresh activity as the widgets'
     * context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Measures with exact specs and then lays out at the origin, so the widget has a real size
     * before touches arrive. Without it, heights stay zero and touch positions have nothing to map
     * to.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Builds each event with the same down time and event time, x fixed at 100 and no meta state.
     * The event is recycled once it has been dispatched.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullingFarEnoughRefreshesAndAShortPullDoesNot() {
        CustomPullToRefreshView refreshView = new CustomPullToRefreshView(activity, null);
        View content = new View(activity);
        content.setClickable(true);
        refreshView.addView(content);
        layout(refreshView, 480, 800);
        final int[] refreshes = {0};
        refreshView.setOnRefreshListener(new CustomPullToRefreshView.PullRefreshListener() {
            @Override public void onRefresh() {
                refreshes[0]++;
            }
        });
        // Read after layout, because the threshold is then known for the measured view.
        int distance = refreshView.getTotalDragDistance();

        touch(refreshView, MotionEvent.ACTION_DOWN, 10);
        touch(refreshView, MotionEvent.ACTION_MOVE, 40);
        // The first gesture travels exactly getTotalDragDistance() in raw pixels, from y 10 to 10
        // + distance, and must not refresh.
        touch(refreshView, MotionEvent.ACTION_MOVE, 10 + distance);
        touch(refreshView, MotionEvent.ACTION_UP, 10 + distance);
        assertEquals(0, refreshes[0]);

        // Two seconds of looper time let the view settle after the first gesture before the second
        // one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(refreshView, MotionEvent.ACTION_DOWN, 10);
        touch(refreshView, MotionEvent.ACTION_MOVE, 40);
        // The second gesture travels 10 + 3 × distance, from y 10 to 20 + 3 × distance. That is
        // expected to give exactly one refresh.
        touch(refreshView, MotionEvent.ACTION_MOVE, 20 + 3 * distance);
        touch(refreshView, MotionEvent.ACTION_UP, 20 + 3 * distance);
        assertEquals(1, refreshes[0]);
    }

    /**
     * The smallest LoopPagerItem possible: it only carries the image URL the pager asks for.
     */
    static class Banner implements LoopPagerItem {
        final String url;

        Banner(String url) {
            this.url = url;
        }

        @Override public String getImageUrl() {
            return url;
        }
    }

    @Test
    public void loopPagerStartsOnFirstItemAndScrollsByItself() {
        CustomLoopViewPager loopPager = new CustomLoopViewPager(activity);
        activity.setContentView(loopPager);
        loopPager.setData(Arrays.asList(new Banner("/a.jpg"), new Banner("/b.jpg"), new Banner("/c.jpg")));
        layout(loopPager, 480, 200);
        ViewPager pager = loopPager.findViewById(R.id.viewpager);
        // Three items give five pages and a start on page 1: the adapter count is two more than
        // the items, and the first real item sits at index 1. The dots follow the real items,
        // three of them.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, ((LinearLayout) loopPager.findViewById(R.id.layout_dots)).getChildCount());

        final LoopPagerItem[] clicked = {null};
        loopPager.setOnPagerClickListener(new PagerClickListener() {
            @Override public void onPagerClick(int position, LoopPagerItem item) {
                clicked[0] = item;
            }
        });
        // Five seconds of looper time with no touch move the pager on by one page, from 1 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, pager.getCurrentItem());
        // Every child page is clicked, because which child holds the current page is not fixed.
        // Any click must report an item.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        assertNotNull(clicked[0]);
    }

    /**
     * The only name source for sorting; the sort letter is read back from SortableItem.
     */
    static class Brand extends SortableItem {
        final String name;

        Brand(String name) {
            this.name = name;
        }

        @Override public String getName() {
            return name;
        }
    }

    @Test
    public void sortableListOrdersByPinyinGroupsByLetterAndReportsClicks() {
        CustomSortableListView list = new CustomSortableListView(activity);
        // Mixes Chinese names, a Latin name and one that starts with a digit, so that pinyin
        // ordering, letter grouping and the # group are all covered.
        List<Brand> brands = new ArrayList<Brand>(Arrays.asList(new Brand("资生堂"), new Brand("3M"),
                new Brand("Apple"), new Brand("百雀羚"), new Brand("爱他美")));
        list.setData(brands);
        ListView listView = list.getListView();
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            order.append(((SortableItem) listView.getAdapter().getItem(i)).getSortLetter());
        }
        // The letters read 爱他美 A, Apple A, 百雀羚 B, 资生堂 Z, 3M #: pinyin order, with the digit-led
        // name last. 爱他美 comes before Apple, since ai sorts before apple.
        assertEquals("AABZ#", order.toString());
        assertEquals("爱他美", ((SortableItem) listView.getAdapter().getItem(0)).getName());
        // B first appears at index 2. A letter with no items, such as Q, gives -1.
        assertEquals(2, list.getPositionForLetter("B"));
        assertEquals(-1, list.getPositionForLetter("Q"));

        final String[] clicked = {null};
        list.setOnItemClickListener(new ItemClickListener() {
            @Override public void onItemClick(SortableItem item, int position) {
                clicked[0] = item.getName();
            }
        });
        // The row for index 3, 资生堂, is taken straight from the adapter; a click on its name view
        // must reach the listener with that item.
        View row = listView.getAdapter().getView(3, null, listView);
        row.findViewById(R.id.tv_sort_name).performClick();
        assertEquals("资生堂", clicked[0]);
    }

    @Test
    public void tappingALetterOnTheSideBarChoosesIt() {
        FrameLayout frame = new FrameLayout(activity);
        SideBar sideBar = new SideBar(activity);
        frame.addView(sideBar);
        // The side bar gets a parent before it is laid out at 40 × 540.
        layout(sideBar, 40, 540);
        final String[] letter = {null};
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override public void onTouchingLetterChanged(String s) {
                letter[0] = s;
            }
        });
        touch(sideBar, MotionEvent.ACTION_DOWN, 30);
        touch(sideBar, MotionEvent.ACTION_UP, 30);
        // A touch at y 30 of the 540-pixel bar is expected to choose the letter B.
        assertEquals("B", letter[0]);
    }

    /**
     * An adapter with three fixed text rows, used to check when the loading footer is counted.
     */
    static class Rows extends LoadMoreAdapter<RecyclerView.ViewHolder> {
        @Override public int getDataCount() {
            return 3;
        }

        @Override public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }
    }

    @Test
    public void recyclerShowsRowsAndAFooterWhileTheNextPageLoads() {
        CustomRecyclerView recycler = new CustomRecyclerView(activity, null);
        Rows rows = new Rows();
        recycler.setAdapter(rows);
        assertEquals(3, recycler.getAdapter().getItemCount());
        rows.setLoadingMore(true);
        // With no load-more listener yet, setLoadingMore(true) adds no footer: the count stays 3.
        assertEquals(3, rows.getItemCount());
        recycler.setOnLoaderMoreListener(new com.global.team.library.widget.recyclerview.OnLoadMoreListener() {
            @Override public void onLoadMore(int page) {
            }
        });
        // Once the listener is set, the footer is counted: 3 rows plus 1. Turning loading off
        // takes it back to 3.
        assertEquals(4, rows.getItemCount());
        rows.setLoadingMore(false);
        assertEquals(3, rows.getItemCount());
    }

    @Test
    public void fitListMeasuresAllItsRows() {
        CustomFitListView list = new CustomFitListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c", "d", "e", "f"}));
        // The height is limited to at most 50 pixels, yet the list is expected to measure tall
        // enough for all six rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.AT_MOST));
        View row = list.getAdapter().getView(0, null, list);
        // One row is measured with no height limit to give the least height per row the list must
        // reach.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(list.getMeasuredHeight() >= 6 * row.getMeasuredHeight());
    }

    @Test
    public void webViewKeepsThePageSourceAndShowsScriptAlerts() {
        CustomWebView webView = new CustomWebView(activity);
        new JsInterface(webView).showSource("<html><body>hi</body></html>");
        assertEquals("<html><body>hi</body></html>", webView.getHtmlSource());
        // Only the source was handed in and no page was loaded, so the current URL is empty.
        assertEquals("", webView.getCurrentUrl());

        android.webkit.WebView inner = webView.findViewById(R.id.webview);
        android.widget.ProgressBar progress = webView.findViewById(R.id.progress);
        // Progress reported to the inner web view's chrome client must reach the progress bar; an
        // alert from a page script must open a dialog.
        shadowOf(inner).getWebChromeClient().onProgressChanged(inner, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(inner).getWebChromeClient().onJsAlert(inner, "file:///a.html", "saved", null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pickerWheelFollowsADragAndTellsTheChange() {
        CustomWheelView wheel = new CustomWheelView(activity);
        wheel.setViewAdapter(new ArrayTextWheelAdapter<String>(activity, new String[]{"北京", "上海", "广东", "浙江", "江苏"}));
        wheel.setVisibleItems(3);
        final List<String> changes = new ArrayList<String>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override public void onChanged(CustomWheelView w, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        activity.setContentView(wheel);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        // One row's height in pixels, since three rows fill the measured height.
        int row = wheel.getHeight() / 3;

        touch(wheel, MotionEvent.ACTION_DOWN, 150);
        touch(wheel, MotionEvent.ACTION_MOVE, 140);
        // The drag moves up by two rows, from y 150 to 150 - 2 × row, after a small first move.
        touch(wheel, MotionEvent.ACTION_MOVE, 150 - 2 * row);
        touch(wheel, MotionEvent.ACTION_UP, 150 - 2 * row);
        // One second of looper time lets the wheel finish its scroll and settle on an item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, wheel.getCurrentItem());
        // Nine lies past the last index, 4, so the wheel lands on item 4.
        wheel.setCurrentItem(9);
        assertEquals(4, wheel.getCurrentItem());
        // The drag is reported once, 0 to 2, not row by row. The clamped set is reported as 2 to
        // 4.
        assertEquals("[0>2, 2>4]", changes.toString());
    }
}
