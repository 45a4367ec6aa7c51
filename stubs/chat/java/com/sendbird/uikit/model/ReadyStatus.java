// Stand-in for the chat UI kit (com.sendbird.uikit), which is not served here; written from the app's calls.
package com.sendbird.uikit.model;

/** Whether a screen has its connected user (READY) or not (ERROR). */
public enum ReadyStatus { READY, ERROR }
