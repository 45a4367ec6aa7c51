// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.modules;

import android.content.Context;

/** The invite-user screen: the users who are not members yet, and an 'Invite' button. */
public class InviteUserModule extends UserSelectModule {
    public InviteUserModule(Context context) {
        super(context, "Invite users", "Invite");
    }
}
