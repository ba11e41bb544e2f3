/*
 * Global debug switch read by Logger.debug. Any nonzero value turns debug output on, and it starts
 * at 0.
 */
package com.yj.www.frameworks.config;

/**
 * 调试标志，0表示全部关闭
 */
public class DebugConfig {
    public static int debugFlags;
}
