package com.stats.agent;

import android.content.Context;

/**
 * Stand-in for the page-statistics SDK (not served by any registry): it counts nothing and sends
 * nothing; the pages call it as they would the real one.
 */
public class PageStats {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
