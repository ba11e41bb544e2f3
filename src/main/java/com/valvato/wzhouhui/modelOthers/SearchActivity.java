/*
 * Drives the product search screen: a text box with live suggestions, a tag list of hot words from
 * the server, and a tag list of the user's stored search history. Typing sends a keyword request
 * whose results are merged into a static cache, and showSuggestions filters that cache against the
 * current text. The hot-word request runs once at creation and again from the retry button. Both
 * request types go through the base class's sendRequestWithData and come back in onRequestSuccess
 * or onRequestFailure, keyed by request type. Every search path ends in openSearch, which records
 * history and opens the goods list.
 */
package com.valvato.wzhouhui.modelOthers;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.bean.BeanSearchWords;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.data.CartManager;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.util.Logger;
import com.valvato.wzhouhui.logic.widget.taglistview.Tag;
import com.valvato.wzhouhui.logic.widget.taglistview.TagListView;
import com.global.team.library.widget.flowlayout.TagView;
import com.valvato.wzhouhui.model.category.activity.GoodsListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements OnClickListener {

    private View searchView;
    private View leftLayout;
    private EditText searchEdit;
    private ListView suggestionList;
    private View deleteTextView;
    private TagListView hotTagList;
    private TagListView historyTagList;
    private View deleteHistoryView;
    private View contentLayout;
    private View noHistoryView;

    // layout to show loading ui
    private View emptyView;
    /**
     * emptyView holds loadingLayout and refreshLayout; showLoading and showRefreshRetry switch
     * between those two while hiding contentLayout, and showContent hides the whole overlay.
     */
    private View loadingLayout;
    private View refreshLayout;
    private View refreshButton;

    /**
     * These values double as the request codes passed to sendRequestWithData and matched in the
     * success and failure callbacks, so they must stay distinct.
     */
    private final int requestTypeHot = 1;
    private final int requestTypeSphinx = 2;

    /**
     * When false, the next text change skips the keyword request and the suggestion display.
     * afterTextChanged sets it back to true after every change, so a false value suppresses at
     * most one change. onRequestSuccess clears it when it applies a default hint.
     */
    private boolean searchEnabled;
    /**
     * Static, so suggestion words accumulate across every instance of this screen for the life of
     * the process. Entries are added without duplicates and are never removed here. It stays null
     * until the first keyword response arrives.
     */
    private static ArrayList<String> sphinxKeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchEnabled = true;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads history on every resume, so a keyword that openSearch recorded before opening
        // the goods list is shown when the user comes back.
        refreshHistoryTags();
    }

    private void initViews() {
        deleteTextView = findViewById(R.id.v_deltext);

        // initialize tagview
        hotTagList = (TagListView) findViewById(R.id.tagview);
        historyTagList = (TagListView) findViewById(R.id.tagview_history);

        leftLayout = findViewById(R.id.left_layout);
        deleteHistoryView = findViewById(R.id.v_delete_history);
        searchView = findViewById(R.id.tv_search);
        suggestionList = (ListView) findViewById(R.id.lv_thinkingwords);
        noHistoryView = findViewById(R.id.tv_nohistory);

        contentLayout = findViewById(R.id.layout_content);
        emptyView = findViewById(R.id.empty_view);
        loadingLayout = findViewById(R.id.loading_data_layout);
        refreshLayout = findViewById(R.id.click_to_refresh_layout);
        refreshButton = findViewById(R.id.click_to_refresh_button);

        // initialize search edit
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                // Trimmed, so input made only of spaces counts as empty and hides both the
                // suggestions and the clear button.
                String keyword = edit.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    hideSuggestions();
                    deleteTextView.setVisibility(View.GONE);
                } else {
                    deleteTextView.setVisibility(View.VISIBLE);
                    if (searchEnabled) {
                        // The request answers later. showSuggestions runs now against words cached
                        // from earlier responses, and it runs again when the new words are merged.
                        requestSearchWords(keyword, requestTypeSphinx, false);
                        showSuggestions();
                    }
                }
                searchEnabled = true;
            }
        });

        hotTagList.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tag, Tag entity) {
                // Hot tags hold a URL in their tag field, but a click searches by the title text,
                // as it does for history tags.
                openSearch(entity.getTitle());
            }
        });

        historyTagList.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tag, Tag entity) {
                openSearch(entity.getTitle());
            }
        });

        leftLayout.setOnClickListener(this);
        searchView.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        deleteHistoryView.setOnClickListener(this);
        deleteTextView.setOnClickListener(this);

        // Hot words are requested once with an empty keyword, which allowEmptyKeyword=true lets
        // through; this request also shows the loading overlay.
        requestSearchWords("", requestTypeHot, true);
    }

    /**
     * Filters the cached words by case-insensitive substring match: with text "ab" and cache
     * ["Abc", "xyz"], only "Abc" is listed. The list replaces contentLayout only while the app is
     * in the foreground, the edit box is on screen and at least one word matches; otherwise the
     * suggestions are hidden. Empty text leaves the views as they are.
     */
    private void showSuggestions() {
        Logger.log("sphinxKeys all:" + sphinxKeys);
        String keyword = searchEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            ArrayList<String> matchkeyList = new ArrayList<String>();
            if (sphinxKeys != null) {
                for (String key : sphinxKeys) {
                    if (key.toLowerCase().contains(keyword.toLowerCase())) {
                        matchkeyList.add(key);
                    }
                }
            }
            Logger.log("sphinxKeys match:" + matchkeyList);

            if (AppUtils.isForeground(activityContext) && searchEdit.isShown() && matchkeyList.size() != 0) {
                suggestionList.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                final ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                                matchkeyList);
                suggestionList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // setText runs afterTextChanged synchronously, which sends another keyword request
                // and may show the list again. hideSuggestions therefore has to come after it.
                suggestionList.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String keyword = adapter.getItem(position);
                        searchEdit.setText(keyword);
                        hideSuggestions();
                        openSearch(keyword);
                    }
                });
            } else {
                hideSuggestions();
            }
        }
    }

    private void hideSuggestions() {
        suggestionList.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * show clear history dialog
     */
    private void showClearHistoryDialog() {

        // Only the confirm button gets a listener. It clears this user's stored history and
        // redraws the tags, which then shows the no-history text.
        DialogUtils.showDialog(this, 0, R.string.sure_clear_hissearch, R.string.dialog_ok, 0,
                R.string.dialog_cancel, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CartManager.getInstance(activityContext).clearHistory(userId);
                        refreshHistoryTags();
                    }
                }, null, null);
    }

    /**
     * add tags for search history
     */
    private void refreshHistoryTags() {
        // Tag ids are positions in the stored history list, and both title and tag hold the
        // keyword. Visibility is then decided from the tag view's child count after setTags.
        List<Tag> tagList = new ArrayList<Tag>();
        Tag tg;
        ArrayList<String> keywords = CartManager.getInstance(activityContext).getHistory(userId);
        for (int i = 0; i < keywords.size(); i++) {
            tg = new Tag();
            tg.setId(i);
            tg.setColor(R.color.text_color_black);
            tg.setChecked(false);
            tg.setTitle(keywords.get(i));
            tg.setTag(keywords.get(i));
            tagList.add(tg);
        }
        historyTagList.setTags(tagList);

        // judge if the history is empty
        if (historyTagList.getChildCount() == 0) {
            historyTagList.setVisibility(View.GONE);
            noHistoryView.setVisibility(View.VISIBLE);
        } else {
            historyTagList.setVisibility(View.VISIBLE);
            noHistoryView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty keywords are ignored. Otherwise the keyword is stored in history before the goods list
     * is started with only the keyword argument set.
     */
    private void openSearch(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            CartManager.getInstance(activityContext).addHistory(userId, keyword);
            GoodsListActivity.start(activityContext, null, null, null, keyword, null);
        }
    }

    private void showLoading() {
        emptyView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    private void showRefreshRetry() {
        emptyView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;

            case R.id.v_delete_history:
                showClearHistoryDialog();
                break;

            case R.id.tv_search:
                // The hint may hold a default word from the hot-word response. Search is refused
                // with an error only when the box is empty and the hint is still the stock search
                // text. Otherwise typed text wins and the hint is the fallback: for example, an
                // empty box with hint "shoes" searches "shoes".
                String keyword = searchEdit.getText().toString().trim();
                String hint = searchEdit.getHint().toString().trim();
                if (TextUtils.isEmpty(keyword) && getString(R.string.search).equals(hint)) {
                    searchEdit.setError(getString(R.string.input_keyword));
                    break;
                }
                openSearch(!TextUtils.isEmpty(keyword) ? keyword : hint);
               
                break;
            case R.id.v_deltext:
                searchEdit.setText("");
                break;

            case R.id.click_to_refresh_button:
                requestSearchWords("", requestTypeHot, true);
                break;
        }
    }

    /**
     * Empty keywords are rejected with a toast unless allowEmptyKeyword is set. Only the hot
     * request shows the loading overlay. Both types send the user id and keyword under the same
     * command.
     */
    private void requestSearchWords(String keyword, int requestType, boolean allowEmptyKeyword) {
        if (TextUtils.isEmpty(keyword) && !allowEmptyKeyword) {
            Toast.makeText(activityContext, R.string.input_keyword, Toast.LENGTH_SHORT).show();
        } else {
            if (requestType == requestTypeHot) {
                showLoading();
            }
            HashMap<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("uid", userId);
            dataMap.put("keyword", keyword);
            this.sendRequestWithData(requestType, ApiCommands.SEARCH_WORDS, dataMap);
        }
    }

    @Override
    protected void onRequestSuccess(int reqType, String resultJson) {
        super.onRequestSuccess(reqType, resultJson);
        // Runs for both request types, so any success removes the loading or retry overlay.
        showContent();
        BeanSearchWords searchWords = new BeanSearchWords(resultJson);

        switch (reqType) {
            case requestTypeHot:
                ArrayList<BeanSearchWords.HotKey> list = searchWords.getHotKeys();
                Tag tg;
                List<Tag> tagList = new ArrayList<Tag>();
                for (BeanSearchWords.HotKey key : list) {
                    // Hidden keys are skipped. A key marked default becomes the hint only while
                    // the box is empty, and it also clears searchEnabled. If several keys are
                    // default, the last one wins.
                    if (key.getIs_display()) {
                        tg = new Tag();
                        tg.setId(key.getId());
                        tg.setColor(key.is_highlight() ? R.color.text_color_red_yellow
                                : R.color.text_color_black);
                        tg.setChecked(false);
                        tg.setTitle(key.getWord());
                        tg.setTag(key.getUrl());
                        tagList.add(tg);
                        Logger.log("is_default:" + key.getWord() + "=" + key.is_default());
                        if (searchEdit != null && TextUtils.isEmpty(searchEdit.getText().toString())
                                && key.is_default()) {
                            searchEnabled = false;
                            searchEdit.setHint(key.getWord());
                        }
                    }
                }
                hotTagList.setTags(tagList);
                break;

            case requestTypeSphinx:
                // The cache is created lazily and merged without duplicates, so earlier words stay
                // available for later filtering. The result is then shown through showSuggestions.
                if (sphinxKeys == null) {
                    sphinxKeys = new ArrayList<String>();
                }
                ArrayList<String> tempList = searchWords.getSphinxKeys();
                Logger.log("getSphinxKeys list:" + tempList);
                if (tempList.size() > 0) {
                    for (String key : tempList) {
                        if (!sphinxKeys.contains(key)) {
                            sphinxKeys.add(key);
                        }
                    }
                }
                showSuggestions();
                break;
        }
    }

    @Override
    protected void onRequestFailure(int reqType, String resultJson) {
        super.onRequestFailure(reqType, resultJson);

        // Only a failed hot-word request changes the screen, swapping to the retry overlay. Failed
        // keyword requests leave the view as it is.
        switch (reqType) {
            case requestTypeHot:
                showRefreshRetry();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the suggestion list. Only when the list is not shown does the key
        // reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && suggestionList.isShown()) {
            hideSuggestions();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden before the base class tears the activity down.
        AppUtils.hideSoftInput(SearchActivity.this, searchEdit);
        super.onDestroy();
    }
}
