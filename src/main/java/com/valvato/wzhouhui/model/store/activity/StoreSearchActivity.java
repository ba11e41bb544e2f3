/*
 * Lets the user search inside one store: hot keywords and the user's saved history appear as tags,
 * typing fetches suggestion words, and any chosen keyword opens the store result list. Both
 * network requests go to the same endpoint "search.sphinxKeywords" and are told apart only by the
 * request type passed to ApiClient.request. Their results arrive in onDataLoaded or
 * onRequestFailed. Hot keywords load in initViews and again on retry through ActivityBinder, and
 * history reloads in onResume. The shouldSearch flag and the sphinxKeys cache are shared between
 * the text watcher and the response handler.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.content.DialogInterface;
import android.content.Intent;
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

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.ToastUtil;
import com.global.team.library.widget.flowlayout.CustomTagListView;
import com.global.team.library.widget.flowlayout.TagItem;
import com.global.team.library.widget.flowlayout.TagView;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.category.brand.SearchResponse;
import com.valvato.wzhouhui.logic.data.CartManager;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 店铺搜索
 */

@NBSInstrumented
public class StoreSearchActivity extends BaseActivity implements View.OnClickListener, ResponseCallback, TraceFieldInterface {

    private View leftLayout;
    private CustomTagListView hotTagView, historyTagView;
    private View deleteHistoryButton;
    private View searchButton;

    private ListView suggestionList;
    private View contentLayout;
    private View noHistoryView;
    private View clearTextButton;
    private EditText searchEdit;

    /**
     * Store context read from the launching intent and passed on unchanged to the result screen in
     * startSearch; the two doubles default to 0 when the extra is missing.
     */
    private String storeId;
    private double minLimit, minFreeShipping;
    private String storeName;

    /**
     * Type codes passed to ApiClient.request and matched in onDataLoaded and onRequestFailed; they
     * must stay distinct because both requests use the same endpoint.
     */
    private final int tagRequestType = 1;    // 热搜词 type
    private final int sphinxRequestType = 2; // 联想词 type

    /**
     * Keywords gathered from the sphinx responses of this screen instance only, so each store's
     * screen starts with an empty list.
     */
    private ArrayList<String> sphinxKeys;
    /**
     * Set false in onDataLoaded when a default hot word becomes the hint; the next
     * afterTextChanged call then skips the suggestion request and sets it back to true.
     */
    private boolean shouldSearch = true;     // 是否根据内容进行搜索

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_search;
    }

    @Override
    protected void readIntentExtras() {
        storeId = getIntent().getStringExtra("storeId");
        // startSearch reuses these same extra keys when it forwards the values to
        // StoreSearchListActivity.
        minLimit = getIntent().getDoubleExtra("min_limint", 0);
        minFreeShipping = getIntent().getDoubleExtra("min_freeshipping", 0);
        storeName = getIntent().getStringExtra("storeName");
    }

    @Override
    protected void initViews() {
        clearTextButton = findViewById(R.id.v_deltext);
        hotTagView = (CustomTagListView) findViewById(R.id.tagview);
        historyTagView = (CustomTagListView) findViewById(R.id.tagview_history);
        leftLayout = findViewById(R.id.left_layout);
        deleteHistoryButton = findViewById(R.id.v_delete_history);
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
                // Trimmed, so whitespace-only input counts as empty: it hides the suggestions and
                // the clear button instead of sending a request.
                final String content = s.toString().trim();
                if (TextUtils.isEmpty(content)) {
                    hideSuggestions();
                    clearTextButton.setVisibility(View.GONE);
                } else {
                    clearTextButton.setVisibility(View.VISIBLE);
                    if (shouldSearch) {    // 自动设置默认的热词时，不进行联想搜索
                        // Sends the request and at once filters the keywords cached so far; when
                        // the response arrives, showMatchingKeywords runs again with the merged
                        // list.
                        requestSuggestions(content, sphinxRequestType, false);
                        showMatchingKeywords();
                    }
                }

                shouldSearch = true;
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is handled, and it passes the untrimmed text,
                // unlike the search button in onClick.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyWord = searchEdit.getText().toString();
                    startSearch(keyWord);
                    return true;
                }
                return false;
            }
        });

        // The search uses the tag value, which for hot words comes from a different field than the
        // displayed title.
        hotTagView.setOnTagClickListener(new CustomTagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tagView, TagItem tagItem) {

                startSearch(tagItem.getValue());
            }
        });

        historyTagView.setOnTagClickListener(new CustomTagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tagView, TagItem tagItem) {
                startSearch(tagItem.getValue());
            }
        });

        leftLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        deleteHistoryButton.setOnClickListener(this);
        clearTextButton.setOnClickListener(this);

        // Retry action for the error state shown by onRequestFailed; it repeats the hot word
        // request.
        ActivityBinder.get(this).bind(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSuggestions("", tagRequestType, true);
            }
        });

        // An empty keyword with isNeedRefresh true passes the guard in requestSuggestions, so the
        // hot word list loads when the screen first opens.
        requestSuggestions("", tagRequestType, true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume so that a keyword saved by startSearch before the results screen
        // opened is listed when the user comes back.
        loadHistoryTags();
    }

    /**
     * 显示联想的搜索词
     */
    private void showMatchingKeywords() {
        Logger.log("sphinxKeys all:" + sphinxKeys);
        // Case-insensitive substring filter over every cached keyword. For example, input "ab"
        // matches "Abc" and "xAB". The current field text is used, so input typed since the
        // request was sent is what gets matched.
        String key = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(key)) return;
        final ArrayList<String> matches = new ArrayList<String>();
        if (sphinxKeys != null) {
            for (String match : sphinxKeys) {
                if (match.toLowerCase().contains(key.toLowerCase())) {
                    matches.add(match);
                }
            }
        }

        Logger.log("sphinxKeys match:" + matches);

        // The list appears only while the app is in the foreground, the field is visible and at
        // least one match exists; otherwise the normal content comes back.
        if (AppUtils.isForeground(context) && searchEdit.isShown() && matches.size() != 0) {
            suggestionList.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            final ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, matches);
            suggestionList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // setText runs the text watcher synchronously and may show the list again, so the
            // hideSuggestions call after it is what leaves the list hidden before searching.
            suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String keywords = (String) adapter.getItem(position);
                    searchEdit.setText(keywords);
                    hideSuggestions();
                    startSearch(keywords);

                }
            });
        } else {
            hideSuggestions();
        }

    }

    /**
     * Suggestions and the hot/history content share one area, and these two calls keep exactly one
     * of them visible.
     */
    private void hideSuggestions() {
        suggestionList.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    private void showClearHistoryDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        AlertDialogBuilder builder1 = builder.setMessage(R.string.sure_clear_hissearch);
        AlertDialogBuilder builder2 = builder1.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // History is stored per user id through CartManager; the tag view is rebuilt
                // afterwards because clearing the store does not touch it.
                CartManager.getInstance(context).clearSearchHistory(UserSession.getUserId());
                loadHistoryTags();
            }
        });
        builder2.setNegativeButton(R.string.dialog_cancel, null).show();
    }

    // 根据获取到的词组 显示历史tag
    private void loadHistoryTags() {
        // Tag ids are list positions and every history tag uses black text; title and value are
        // both the saved keyword.
        List<TagItem> tags = new ArrayList<TagItem>();
        ArrayList<String> historyList = CartManager.getInstance(context).getSearchHistory(UserSession.getUserId());
        for (int i = 0; i < historyList.size(); i++) {
            TagItem item = new TagItem();
            item.setId(i);
            item.setTextColor(R.color.text_color_black);
            item.setChecked(false);
            item.setTitle(historyList.get(i));
            item.setValue(historyList.get(i));
            tags.add(item);
        }
        historyTagView.setTags(tags);

        // Checks the child views the tag view built rather than the list, and when there are none
        // the placeholder text shows instead of the tags.
        if (historyTagView.getChildCount() == 0) { // 展示无历史记录的View
            historyTagView.setVisibility(View.GONE);
            noHistoryView.setVisibility(View.VISIBLE);
        } else {
            historyTagView.setVisibility(View.VISIBLE);
            noHistoryView.setVisibility(View.GONE);
        }
    }

    private void startSearch(String key) {
        // Shared entry point for tags, suggestions, the keyboard action and the search button. A
        // non-empty keyword is saved to history before the results screen opens.
        if (TextUtils.isEmpty(key)) {
            ToastUtil.show(context, R.string.input_keyword);
        } else {
            if (!TextUtils.isEmpty(key)) CartManager.getInstance(context).addSearchHistory(UserSession.getUserId(), key);
            Intent intent = new Intent(StoreSearchActivity.this, StoreSearchListActivity.class);
            intent.putExtra("keyword", key);
            intent.putExtra("storeId", storeId);
            intent.putExtra("storeName", storeName);
            intent.putExtra("min_limint", minLimit);
            intent.putExtra("min_freeshipping", minFreeShipping);
            startActivity(intent);
        }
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

                // Typed text wins; otherwise the hint is used, which onDataLoaded may have set to
                // a default hot word. If nothing is typed and the hint is still the stock prompt
                // R.string.search_tip2, a toast asks for input instead.
                String input = searchEdit.getText().toString().trim();
                String placeHolder = searchEdit.getHint().toString().trim();
                if (TextUtils.isEmpty(input) && getString(R.string.search_tip2).equals(placeHolder)) {// 请输入搜索关键字
                    ToastUtil.show(this, R.string.input_keyword);
                    return;
                }
                String key = "";
                if (!TextUtils.isEmpty(input)) {    // 如果输入本身存在,则依据输入的值进行搜索
                    key = input;
                } else { // 不存在的话,使用hint值进行搜索
                    key = placeHolder;
                }
                startSearch(key);
                break;

            case R.id.v_deltext:
                searchEdit.setText("");
                break;

            default:
                break;
        }
    }

    private void requestSuggestions(String keyWord, int type, boolean isNeedRefresh) {
        // Suggestion requests need a non-empty keyword, while hot word requests pass an empty
        // keyword with isNeedRefresh true. Only the hot word request shows the loading state and
        // hides the keyboard.
        if (!TextUtils.isEmpty(keyWord) || isNeedRefresh) {
            if (type == tagRequestType) ActivityBinder.get(this).showLoading();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("keyword", keyWord);
            map.put("storeId", storeId);
            ApiClient.request(type, "search.sphinxKeywords", map, this);
            if (type == tagRequestType) DeviceUtils.hideSoftInput(StoreSearchActivity.this, searchEdit);
        } else {
            ToastUtil.show(context, R.string.input_keyword);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open suggestion list and consumes the key; only a later back
            // press reaches the default handling.
            if (suggestionList.isShown()) {
                hideSuggestions();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.hideSoftInput(this, searchEdit);
    }

    @Override
    public void onDataLoaded(int requestType, Object object, String json) {
        // Responses that arrive once the activity is finishing are ignored, so the views of a
        // closing screen are not updated.
        if (!isFinishing()) {
            SearchResponse response = new SearchResponse(json);
            switch (requestType) {
                case tagRequestType:
                    ArrayList<SearchResponse.HotWordItem> tagList = response.getHotWords();
                    List<TagItem> tags = new ArrayList<TagItem>();
                    for (SearchResponse.HotWordItem item : tagList) {
                        // Hidden items are skipped and highlighted ones get the accent colour. A
                        // visible default item becomes the hint only while the field is empty, and
                        // if several are marked default, the last one in the list wins.
                        if (item.isVisible()) {
                            TagItem item1 = new TagItem();
                            item1.setId(item.getId());
                            item1.setTextColor(item.isHighlight() ? R.color.colorAccent : R.color.text_color_black);
                            item1.setChecked(false);
                            item1.setTitle(item.getName());
                            item1.setValue(item.getValue());
                            tags.add(item1);
                            Logger.log("is_default:" + item.getName() + "=" + item.isDefault());
                            if (searchEdit != null && TextUtils.isEmpty(searchEdit.getText().toString()) && item.isDefault()) {
                                shouldSearch = false;
                                searchEdit.setHint(item.getName());
                            }
                        }
                    }


                    hotTagView.setTags(tags);
                    ActivityBinder.get(this).showContent();
                    break;
                case sphinxRequestType:
                    // Merges new keywords into the cache without duplicates. The cache only grows
                    // during the screen's life, so later input can match words fetched for earlier
                    // input.
                    if (sphinxKeys == null) sphinxKeys = new ArrayList<String>();
                    ArrayList<String> sphinxList = response.getSphinxKeys();
                    Logger.log("getSphinxKeys list:" + sphinxList);
                    if (sphinxList.size() > 0) {
                        for (String value : sphinxList) {
                            if (!sphinxKeys.contains(value)) sphinxKeys.add(value);
                        }
                    }
                    showMatchingKeywords();
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onRequestFailed(int requestType, Object param) {
        // Only a failed hot word request switches to the error view with its retry action; a
        // failed suggestion request changes nothing.
        if (!isFinishing()) {
            switch (requestType) {
                case tagRequestType:
                    ActivityBinder.get(this).showError();
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onRequestFinished(int requestType, Object param) {

    }
}
