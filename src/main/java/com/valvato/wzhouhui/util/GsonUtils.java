package com.valvato.wzhouhui.util;

import com.valvato.wzhouhui.logic.util.JsonParser;

/**
 * The older screens' name for {@link JsonParser}.
 */
public class GsonUtils extends JsonParser {
}
