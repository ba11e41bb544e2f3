/*
 * Runs a search screen with three parts: a text field whose edits fetch suggestion keywords and
 * filter them into a dropdown list, a tag cloud of hot keywords loaded at start, and a tag cloud
 * of the current user's search history. requestData sends an ApiClient request tagged TYPE_HOT or
 * TYPE_SUGGEST, and onSuccess and onError branch on that same tag. Hot results fill hotTagView,
 * while suggestion results merge into the static sphinxKeys cache before filterSuggestions runs.
 * Every way of searching (keyboard action, button, either tag cloud, suggestion row) goes through
 * search(), which records the key in history and opens GoodsListActivity.
 */
package com.valvato.wzhouhui.model.category.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.ToastUtil;
import com.global.team.library.widget.flowlayout.CustomTagListView;
import com.global.team.library.widget.flowlayout.TagItem;
import com.global.team.library.widget.flowlayout.TagView;
import com.valvato.wzhouhui.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.category.bean.SearchKeywordResult;
import com.valvato.wzhouhui.logic.data.CartManager;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@NBSInstrumented
public class SearchActivity extends BaseActivity implements View.OnClickListener, ResponseCallback, TraceFieldInterface {

    private EditText searchEdit;
    private ListView suggestionList;
    private View clearTextButton, contentLayout, clearHistoryButton, noHistoryView;
    private View backLayout, searchButton;
    private CustomTagListView hotTagView;
    private CustomTagListView historyTagView;

    /**
     * Request codes handed to ApiClient.request and echoed back as the type argument of the
     * callbacks, so the two values must stay distinct.
     */
    private final int TYPE_HOT = 1;
    private final int TYPE_SUGGEST = 2;

    /**
     * Static, so the cache is shared by every instance of this activity and outlives it; only adds
     * are made here, with duplicates skipped in onSuccess.
     */
    private static ArrayList<String> sphinxKeys;
    /**
     * True lets a non-empty edit fetch and filter suggestions; onSuccess sets it false when it
     * applies a default hint, so only the next edit skips the request, because afterTextChanged
     * resets it to true each time.
     */
    private boolean ignoreTextChange = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_search;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        clearTextButton = findViewById(R.id.v_deltext);
        hotTagView = (CustomTagListView) findViewById(R.id.tagview);
        historyTagView = (CustomTagListView) findViewById(R.id.tagview_history);
        backLayout = findViewById(R.id.left_layout);
        clearHistoryButton = findViewById(R.id.v_delete_history);
        searchButton = findViewById(R.id.tv_search);
        suggestionList = (ListView) findViewById(R.id.lv_thinkingwords);
        noHistoryView = findViewById(R.id.tv_nohistory);
        contentLayout = findViewById(R.id.layout_content);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty, which hides the list and
                // the clear button.
                String text = s.toString().trim();
                if (TextUtils.isEmpty(text)) {
                    hideSuggestions();
                    clearTextButton.setVisibility(View.GONE);
                } else {
                    clearTextButton.setVisibility(View.VISIBLE);
                    if (ignoreTextChange) {
                        requestData(text, TYPE_SUGGEST, false);
                        // Filters the cached keys right away; the same filter runs again in
                        // onSuccess once the server's keys for this text arrive.
                        filterSuggestions();
                    }
                }
                // Reset after every change so a skip set in onSuccess covers a single edit only.
                ignoreTextChange = true;
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });

        hotTagView.setOnTagClickListener(new CustomTagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView view, TagItem tagItem) {
                search(tagItem.getValue());
            }
        });
        historyTagView.setOnTagClickListener(new CustomTagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView view, TagItem tagItem) {
                search(tagItem.getValue());
            }
        });

        backLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        clearTextButton.setOnClickListener(this);

        // Clicking the view bound through ActivityBinder repeats the hot keyword request with
        // loading shown.
        ActivityBinder.with(this).bind(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                requestData("", TYPE_HOT, true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // An empty keyword passes the guard in requestData only because showLoading is true.
        requestData("", TYPE_HOT, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is rebuilt on every resume, so keys added by search() appear when the user comes
        // back from the results screen.
        refreshHistory();
    }

    /**
     * Matches are case-insensitive substrings of the trimmed field text: "Tea" matches a cached
     * "green tea". The list is shown only while the app is in the foreground, the field is on
     * screen and at least one key matches; otherwise the normal content returns. The adapter and
     * its click listener are rebuilt on each call.
     */
    private void filterSuggestions() {
        Logger.debug("sphinxKeys all:" + sphinxKeys);
        final String text = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) return;
        ArrayList<String> matchList = new ArrayList<String>();
        if (sphinxKeys != null) {
            for(String k : sphinxKeys) {
                if (k.toLowerCase().contains(text.toLowerCase())) {
                    matchList.add(k);
                }
            }
        }
        Logger.debug("sphinxKeys match:" + matchList);

        if (AppUtils.isForeground(context) && searchEdit.isShown() && matchList.size() != 0 ) {
            suggestionList.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, matchList);
            suggestionList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    String key = adapter.getItem(position);
                    // setText fires the text watcher, whose filter shows the list again since the
                    // key matches itself, so hideSuggestions must come after it.
                    searchEdit.setText(key);
                    hideSuggestions();
                    search(key);
                    NBSEventTraceEngine.onItemClickExit();
                }
            });
        } else {
            hideSuggestions();
        }
    }

    private void hideSuggestions() {
        suggestionList.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    private void showClearHistoryDialog() {
        new AlertDialogBuilder(this).setMessage(R.string.sure_clear_hissearch).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears only the history stored under the current user's id, then rebuilds the
                // tags so the empty-history view appears.
                CartManager.getInstance(context).clearHistory(UserSession.getUserId());
                refreshHistory();
            }
        }).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    private void refreshHistory() {
        List<TagItem> items = new ArrayList<>();
        // Each history string becomes both the title and the value of a tag, and the tag id is its
        // position in the list.
        ArrayList<String> list = CartManager.getInstance(context).getHistory(UserSession.getUserId());
        for (int i = 0; i < list.size(); i++) {
            TagItem item1 = new TagItem();
            item1.setId(i);
            item1.setTextColor(R.color.text_color_black);
            item1.setChecked(false);
            item1.setTitle(list.get(i));
            item1.setValue(list.get(i));
            items.add(item1);
        }
        historyTagView.setTags(items);

        // Visibility follows the tag view's child count after setTags, so an empty history swaps
        // in noHistoryView.
        if (historyTagView.getChildCount() == 0) {
            historyTagView.setVisibility(View.GONE);
            noHistoryView.setVisibility(View.VISIBLE);
        } else {
            historyTagView.setVisibility(View.VISIBLE);
            noHistoryView.setVisibility(View.GONE);
        }
    }

    /**
     * TextUtils.isEmpty also treats null as empty, so a null or empty key shows a tip instead of
     * searching.
     */
    private void search(String key) {
        if (TextUtils.isEmpty(key)) {
            ToastUtil.show(context, R.string.search_tip2);
        } else {
            if (!TextUtils.isEmpty(key)) {
                CartManager.getInstance(context).addHistory(UserSession.getUserId(), key);
            }
            GoodsListActivity.launch(context, key, null, null, key, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Routes the four views registered with this listener in initViews.
        switch (v.getId()) {
            case R.id.tv_search:
                search(searchEdit.getText().toString().trim());
                break;
            case R.id.left_layout:
                finish();
                break;
            case R.id.v_deltext:
                // Clearing the text fires afterTextChanged, which hides the suggestion list and
                // this clear button.
                searchEdit.setText("");
                break;
            case R.id.v_delete_history:
                showClearHistoryDialog();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Empty keyword with showLoading false shows the tip and sends nothing; the hot request passes
     * "" with showLoading true. Only hot requests switch the screen to its loading state, and
     * storeId is always sent as 0.
     */
    private void requestData(String keyword, int type, boolean showLoading) {
        if (TextUtils.isEmpty(keyword) && !showLoading) {
            ToastUtil.show(context, R.string.search_tip2);
            return;
        }

        if (type == TYPE_HOT) {
            ActivityBinder.with(this).showLoading();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("storeId", 0);
        ApiClient.request(type, "search.sphinxKeywords", params, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open suggestion list first and consumes the key; only a second press
        // reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && suggestionList.isShown()) {
            hideSuggestions();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard for searchEdit before the activity is torn down.
        AppUtils.hideSoftInput(this, searchEdit);
        super.onDestroy();
    }

    @Override
    public void onSuccess(int type, Object tag, String response) {
        // One parsed result serves both request types; the type echoed from requestData picks
        // which part is read.
        SearchKeywordResult res = new SearchKeywordResult(response);
        switch (type) {
            case TYPE_HOT :
                ArrayList<SearchKeywordResult.HotKeyword> hots = res.getHotKeywords();
                List<TagItem> items1 = new ArrayList<>();
                for (SearchKeywordResult.HotKeyword item : hots) {
                    // Hidden keywords are skipped; highlighted ones get the accent colour, the
                    // rest black.
                    if (item.isVisible()) {
                        TagItem item1 = new TagItem();
                        item1.setId(item.getId());
                        item1.setTextColor(item.isHighlight()? R.color.colorAccent : R.color.text_color_black);
                        item1.setChecked(false);
                        item1.setTitle(item.getName());
                        item1.setValue(item.getValue());
                        items1.add(item1);

                        Logger.debug("is_default:" + item.getName() + "=" + item.isDefault());
                        // While the field is empty, a default keyword's name becomes the hint; if
                        // several are marked default, the last one processed wins.
                        if (searchEdit != null && TextUtils.isEmpty(searchEdit.getText().toString()) && item.isDefault()) {
                            ignoreTextChange = false;
                            searchEdit.setHint(item.getName());
                        }
                    }
                }
                hotTagView.setTags(items1);
                // Leaves the loading state entered in requestData.
                ActivityBinder.with(this).showContent();
                break;
            case TYPE_SUGGEST :
                // Merges without duplicates: a cache of [a, b] and a response of [b, c] gives [a,
                // b, c]. filterSuggestions then uses the field's current text, which may differ
                // from the keyword that was requested.
                if (sphinxKeys == null) {
                    sphinxKeys = new ArrayList<String>();
                }
                ArrayList<String> tmp = res.getSphinxKeys();
                Logger.debug("getSphinxKeys list:" + tmp);
                if (tmp.size() > 0) {
                    for(String item : tmp) {
                        if (!sphinxKeys.contains(item)) {
                            sphinxKeys.add(item);
                        }
                    }
                }
                filterSuggestions();
                break;
        }
    }

    @Override
    public void onError(int type, Object tag) {
        // Only hot keyword failures show the error state; a failed suggestion request leaves the
        // screen unchanged.
        switch (type) {
            case TYPE_HOT:
                ActivityBinder.with(this).showError();
                break;
        }
    }

    /**
     * Nothing to do here: the loading state is ended by showContent in onSuccess or showError in
     * onError.
     */
    @Override
    public void onComplete(int type, Object tag) {

    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    /**
     * Tracing starts after the base class has created the activity; the lifecycle hooks below
     * report to the NBS engines before calling super.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    /**
     * The state monitor is told about start and stop before the base class handles them.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
