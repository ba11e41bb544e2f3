package com.global.team.library.utils.text;

/**
 * The library's text helpers, as the store address editor imports them (it calls none of them).
 */
public class StringUtil {
}
