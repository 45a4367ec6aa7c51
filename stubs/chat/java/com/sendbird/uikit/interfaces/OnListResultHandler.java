// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.interfaces;

import androidx.annotation.Nullable;

import com.sendbird.android.exception.SendbirdException;

import java.util.List;

public interface OnListResultHandler<T> {
    void onResult(@Nullable List<T> result, @Nullable SendbirdException e);
}
