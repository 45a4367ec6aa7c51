// Stand-in for the chat SDK, which is not served here, written from the app's calls: classes of its
// package com.sendbird.android. The calls are those of the tree's SendbirdChat.kt and
// MessageCollection.kt; declaration only where nothing in the app uses them.
package com.sendbird.android

public class AppInfo

/**
 * This stub has only CLOSED; the SDK's ConnectionState also has CONNECTING and OPEN.
 */
public enum class ConnectionState { CLOSED }

public enum class SortOrder { ASC, DESC }

/** How much the chat SDK writes to the Android log; DEV is the most. */
public enum class LogLevel { DEV, VERBOSE, DEBUG, INFO, WARN, ERROR }
