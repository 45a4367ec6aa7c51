// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.log;

import android.util.Log;

public class Logger {
    public static void e(Throwable t) {
        Log.e("SendbirdUIKit", String.valueOf(t.getMessage()), t);
    }
}
