/* Stand-in for the APM trace engine, which no registry serves: hands each call on to the platform, records nothing. */
package com.networkbench.agent.impl.instrumentation;

public class NBSEventTraceEngine {
    public static void onClickEventEnter(Object view, Object owner) {
    }

    public static void onClickEventExit() {
    }

    public static void onItemClickEnter(Object view, int position, Object owner) {
    }

    public static void onItemClickExit() {
    }

    public static void onItemClickExit(Object view, int position) {
    }

    public static void onPageSelectedEnter(int position, Object owner) {
    }

    public static void onPageSelectedExit() {
    }

    public static void onPageSelectedExit(int position) {
    }

    public static void onPostCreateEvent(String name) {
    }

    public static void onPostResumeEvent(String name) {
    }
}
