// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.consts;

/** The kind of channel the create-channel screen makes; the stand-in makes plain group channels. */
public enum CreatableChannelType { Normal }
