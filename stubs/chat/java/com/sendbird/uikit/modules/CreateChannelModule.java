// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.modules;

import android.content.Context;

/** The create-channel screen: the users to start a channel with, and a 'Create' button. */
public class CreateChannelModule extends UserSelectModule {
    public CreateChannelModule(Context context) {
        super(context, "New channel", "Create");
    }
}
