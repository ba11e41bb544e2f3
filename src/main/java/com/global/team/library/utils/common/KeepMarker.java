package com.global.team.library.utils.common;

/**
 * Marks a class whose members a web page calls by name (a JavaScript interface, a chrome client),
 * so that a code shrinker keeps them.
 */
public interface KeepMarker {
}
