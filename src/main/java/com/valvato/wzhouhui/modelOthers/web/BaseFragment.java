package com.valvato.wzhouhui.modelOthers.web;

import android.support.v4.app.Fragment;

/**
 * The common base of the main tabs' fragments (home, category, cart, zone, mine, web pages).
 */
public class BaseFragment extends Fragment {
}
