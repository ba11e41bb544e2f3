/*
 * Pages through the reviews of one goods. loadPage sends ApiPaths.reviewList for the page after
 * pageNo. onSuccess then records the page number and page count the server reports, and replaces
 * or extends the adapter's rows. The scroll listener calls loadPage whenever the last row is
 * visible and pages remain. The loading flag keeps only one request out at a time. onFailure only
 * clears that flag, so the next scroll to the end asks for the same page again.
 */
package com.valvato.wzhouhui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.config.ApiPaths;
import com.valvato.wzhouhui.logic.util.HttpRequest;
import com.valvato.wzhouhui.modelCart.adapter.CommentAdapter;
import com.valvato.wzhouhui.modelCart.bean.GoodsDetail;
import com.valvato.wzhouhui.modelOthers.bean.CommentListBean;

import java.util.HashMap;

/**
 * The reviews of one goods (review.list), page by page: the share of good reviews on top, the list
 * below, the next page loaded when the list is scrolled to its end.
 */
@SuppressLint("ValidFragment")
public class GoodsCommentFragment extends Fragment implements HttpRequest.RequestCallback {

    /**
     * Rows asked for per request, sent as page_size.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Set by the two-argument constructor; the no-argument one leaves both null, and with no
     * goodsDetail loadPage never sends a request.
     */
    private final Activity activity;
    private final GoodsDetail goodsDetail;
    private CommentAdapter adapter;
    private TextView summaryText;
    /**
     * Last page received, 0 before any; the next request asks for pageNo + 1.
     */
    private int pageNo;
    /**
     * Starts at 1 so the scroll check (0 < 1) lets the first page load before the server's count
     * is known.
     */
    private int pageCount = 1;
    /**
     * True while a request is out; both callbacks clear it.
     */
    private boolean loading;

    /**
     * Lets the framework recreate the fragment; such an instance has no goods, so it loads nothing
     * and shows an empty list.
     */
    public GoodsCommentFragment() {
        this(null, null);
    }

    public GoodsCommentFragment(Activity activity, GoodsDetail goodsDetail) {
        this.activity = activity;
        this.goodsDetail = goodsDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frg_goods_comment, container, false);
        summaryText = (TextView) root.findViewById(R.id.tv_comment_summary);
        ListView listView = (ListView) root.findViewById(R.id.list_comment);
        // Falls back to the attached activity when none was passed in.
        adapter = new CommentAdapter(activity != null ? activity : getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires on every scroll event at the end, and the loading flag drops the repeats.
                // The total > 0 test keeps an empty list (0 + 0 >= 0) from triggering a load.
                // Example: 10 rows, first 5, visible 5 gives 5 + 5 >= 10, so page 2 loads if
                // pageCount is 2 or more.
                if (total > 0 && first + visible >= total && pageNo < pageCount) {
                    loadPage();
                }
            }
        });
        // Asks for the first page at once; loading stays true until a callback, so scroll events
        // before the answer add nothing.
        loadPage();
        return root;
    }

    private void loadPage() {
        if (loading || goodsDetail == null) {
            return;
        }
        loading = true;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("goodsId", goodsDetail.getGoodsId());
        params.put("page", String.valueOf(pageNo + 1));
        params.put("page_size", String.valueOf(PAGE_SIZE));
        HttpRequest.sendCommand(1, ApiPaths.reviewList, params, this);
    }

    @Override
    public void onSuccess(int requestCode, String response) {
        loading = false;
        // The fragment may have been detached while the request ran; in that case nothing is
        // drawn, though loading has already been cleared.
        if (getActivity() == null) {
            return;
        }
        // When init gives null, the page is skipped and pageNo stays the same, so the next scroll
        // asks for that page again.
        CommentListBean page = new CommentListBean().init(response);
        if (page == null) {
            return;
        }
        // Unreadable numbers fall back: the page number to the one asked for, and the count to
        // that page, so no further page loads. Example: pageNo 1 and page "x" make pageNo 2, and
        // an empty count then gives pageCount 2.
        pageNo = parse(page.getPageNo(), pageNo + 1);
        pageCount = parse(page.getPageCount(), pageNo);
        // Page 1 replaces the rows, so loading from the start again doesn't duplicate them; later
        // pages append.
        if (pageNo <= 1) {
            adapter.setComments(page.getList());
        } else {
            adapter.addComments(page.getList());
        }
        summaryText.setText("共 " + page.getResult_count() + " 条评价，好评率 " + page.getGoodPercent());
    }

    @Override
    public void onFailure(int requestCode, String response) {
        loading = false;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null too, so a missing value also takes
     * the fallback.
     */
    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
