// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.vm;

import androidx.lifecycle.ViewModelProvider;

/** Builds a view model through its constructor without arguments. */
public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
}
