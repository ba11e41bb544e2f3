/*
 * Lists the bank cards bound to a user in a single-choice ListView. The cards are fetched through
 * QueryBindCardsRequest when the view is built and whenever reload is called. A successful reply
 * replaces the cards list and the adapter's labels together, writes the list as JSON to the
 * runtime cache under r_bind_cards, and checks the row whose pactNo matches the one given at
 * creation. Tapping a row hands the matching BindCard to the listener, and because reload cancels
 * the previous query first, only one query is live at a time.
 */
package com.dorrafen.www.paymentcenter.bindcard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.listener.RequestErrorListener;
import com.dorrafen.www.data.framework.model.ResultCodeEnum;
import com.dorrafen.www.data.model.BindCard;
import com.dorrafen.www.data.model.QueryBindCardsResponseModel;
import com.dorrafen.www.data.request.QueryBindCardsRequest;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.cache.ModelCacheManager;
import com.dorrafen.www.paymentcenter.util.BankCardUtils;
import com.yj.www.frameworks.request.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户已绑定的银行卡列表（从服务器查询）；点选一张卡时通知监听
 */
public class BankCardListFragment extends Fragment {
    /**
     * This list is kept in step with the adapter, so row i shows the name of cards.get(i). The
     * click handler relies on this to map a position back to its card.
     */
    private final List<BindCard> cards = new ArrayList<BindCard>();
    private ArrayAdapter<String> adapter;
    /**
     * Height of the list in pixels. It is used only if set before onCreateView, and a value of 0
     * or less keeps the ListView's default layout.
     */
    private int listHeight;
    private OnCardSelectedListener cardSelectedListener;
    /**
     * The query in flight, if any, kept so that reload can cancel it before starting another.
     */
    private QueryBindCardsRequest request;

    /**
     * selectedPactNo：选中显示的卡，可为null
     */
    public static BankCardListFragment newInstance(String partnerUserId, String selectedPactNo) {
        BankCardListFragment fragment = new BankCardListFragment();
        Bundle args = new Bundle();
        args.putString("partnerUserId", partnerUserId);
        args.putString("selectedPactNo", selectedPactNo);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListHeight(int listHeight) {
        this.listHeight = listHeight;
    }

    public void setOnCardSelectedListener(OnCardSelectedListener listener) {
        this.cardSelectedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView listView = new ListView(getActivity());
        if (listHeight > 0) {
            listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice,
                new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (cardSelectedListener != null) {
                    cardSelectedListener.onCardSelected(cards.get(position));
                }
            }
        });
        // The first load uses the partnerUserId from the arguments. Later reloads may pass another
        // id, but the row to check still comes from the selectedPactNo argument.
        reload(getArguments().getString("partnerUserId"));
        return listView;
    }

    public void reload(String partnerUserId) {
        if (request != null) {
            // Cancelling the old request stops a slower earlier reply from replacing a newer list.
            request.cancel();
        }
        try {
            request = QueryBindCardsRequest.create(partnerUserId, new Response.Listener<QueryBindCardsResponseModel>() {
                @Override
                public void onResponse(QueryBindCardsResponseModel response) {
                    // A null or failed reply leaves the current list unchanged and shows no
                    // message.
                    if (response == null || !ResultCodeEnum.EXECUTE_SUCCESS.toString().equals(response.getResultCode())) {
                        return;
                    }
                    showCards(response.getCardList());
                }
            }, new RequestErrorListener(getActivity()));
            RequestManager.add(request, getActivity());
        } catch (RequestNetworkException e) {
            // 无网络时保持当前列表
        }
    }

    private void showCards(List<BindCard> list) {
        cards.clear();
        adapter.clear();
        if (list != null) {
            cards.addAll(list);
        }
        // A null card list is cached as an empty JSON array, because the list was cleared before
        // it is serialized.
        AppContext.putRuntimeCache("r_bind_cards", ModelCacheManager.bindCardsCache().serialize(cards));
        String selectedPactNo = getArguments().getString("selectedPactNo");
        ListView listView = (ListView) getView();
        for (int i = 0; i < cards.size(); i++) {
            adapter.add(BankCardUtils.getCardName(cards.get(i)));
            // getView is null once the view is gone, and then no row is checked. A null
            // selectedPactNo matches no card.
            if (listView != null && cards.get(i).getPactNo().equals(selectedPactNo)) {
                listView.setItemChecked(i, true);
            }
        }
    }

    public interface OnCardSelectedListener {
        void onCardSelected(BindCard card);
    }
}
