/*
 * Builds analytics event names from screen titles and writes them to the log under the
 * ANALYTICS_EVENT tag. Each public method lowercases the title, turns spaces into hyphens and adds
 * a type prefix, then hands off to the private trackScreen overload. Null or empty titles log
 * nothing.
 */
package com.zenderio.mia.Net;

import com.zenderio.mia.Utils.LogUtil;

public class Analytics {


    private static void trackScreen(String screen, String text, String type_text) {

        String msg = screen;

        if (text != null || type_text != null) {
            // Example: trackArticleScreen("Top News", "x", "tag") logs "screen_article_top-news -
            // tag: x"; with both extras null, only the prefixed name is logged.
            msg += " - " + type_text + (text != null ? ": " + text : "");
        }

        LogUtil.Companion.log("ANALYTICS_EVENT", msg);
    }

    public static void trackArticleScreen(String screen, String text, String type_text) {
        if (screen != null && !screen.isEmpty()) {
            String screenFormatted = screen.toLowerCase();
            // Only plain spaces are replaced; tabs or other whitespace stay in the name.
            screenFormatted = screenFormatted.replace(" ", "-");
            trackScreen("screen_article_" + screenFormatted, text, type_text);
        }
    }

    public static void trackListScreen(String screen) {
        if (screen != null && !screen.isEmpty()) {
            String screenFormatted = screen.toLowerCase();
            screenFormatted = screenFormatted.replace(" ", "-");
            trackScreen("screen_list_" + screenFormatted, null, null);
        }
    }

    public static void trackModuleScreen(String screen) {
        if (screen != null && !screen.isEmpty()) {
            String screenFormatted = screen.toLowerCase();
            screenFormatted = screenFormatted.replace(" ", "-");
            trackScreen("screen_module_" + screenFormatted, null, null);
        }
    }

    public static void trackScreen(String screen) {
        if (screen != null && !screen.isEmpty()) {
            String screenFormatted = screen.toLowerCase();
            screenFormatted = screenFormatted.replace(" ", "-");
            trackScreen("screen_" + screenFormatted, null, null);
        }
    }

}
