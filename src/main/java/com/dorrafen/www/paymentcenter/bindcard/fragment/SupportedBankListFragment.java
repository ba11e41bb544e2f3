/*
 * Shows the names of supported banks in a plain ListView. The bank list lives in the fragment
 * arguments, so setBanks works both before and after the view exists. Before, it only stores the
 * list there for onCreateView to read; after, it also refills the adapter.
 */
package com.dorrafen.www.paymentcenter.bindcard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorrafen.www.data.model.SupportedBank;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持的银行列表
 */
public class SupportedBankListFragment extends Fragment {
    private ArrayAdapter<String> adapter;

    public static SupportedBankListFragment newInstance(ArrayList<SupportedBank> banks) {
        SupportedBankListFragment fragment = new SupportedBankListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("banks", banks);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // Missing arguments or a missing banks entry give null, which setBanks shows as an empty
        // list.
        List<SupportedBank> banks = getArguments() == null ? null
                : getArguments().<SupportedBank>getParcelableArrayList("banks");
        setBanks(banks);
        return listView;
    }

    public void setBanks(List<SupportedBank> banks) {
        if (adapter == null) {
            // With no view yet, the list is only stored, copied into an ArrayList because the
            // Bundle needs one. onCreateView shows it later.
            getArguments().putParcelableArrayList("banks", banks == null ? null : new ArrayList<SupportedBank>(banks));
            return;
        }
        if (getArguments() != null) {
            // Updating the arguments as well means a recreated view shows the latest banks, not
            // the first ones.
            getArguments().putParcelableArrayList("banks", banks == null ? null : new ArrayList<SupportedBank>(banks));
        }
        adapter.clear();
        if (banks != null) {
            for (SupportedBank bank : banks) {
                adapter.add(bank.getBankName());
            }
        }
    }
}
