package com.valvato.wzhouhui.fragment;

import android.support.v4.app.Fragment;

/**
 * The store tab's page. The main screen hides it with its other tabs when one is chosen; none of
 * its tabs opens it.
 */
public class StoreFragment extends Fragment {
}
