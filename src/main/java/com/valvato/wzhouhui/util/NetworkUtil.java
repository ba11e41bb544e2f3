package com.valvato.wzhouhui.util;

import com.valvato.wzhouhui.logic.util.AppUtils;

/**
 * The older screens' name for the network check and the picture loading of {@link AppUtils}.
 */
public class NetworkUtil extends AppUtils {
}
