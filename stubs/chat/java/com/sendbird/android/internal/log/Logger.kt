// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// logger. The calls are those of the tree's SDK files; it writes to the Android log.
package com.sendbird.android.internal.log

import android.util.Log
import com.sendbird.android.LogLevel

internal object Logger {
    private const val TAG = "SendbirdChat"
    private var level = LogLevel.WARN

    fun setLogLevel(logLevel: LogLevel) {
        level = logLevel
    }

    private fun log(at: LogLevel, message: String?, e: Throwable? = null) {
        if (at < level) return
        val text = (message ?: "") + (e?.let { "\n" + Log.getStackTraceString(it) } ?: "")
        Log.println(if (at == LogLevel.DEV) Log.VERBOSE else at.ordinal + 1, TAG, text)
    }

    fun dev(message: String?, vararg args: Any?) = log(LogLevel.DEV, if (args.isEmpty()) message else message?.format(*args))
    fun dev(e: Throwable) = log(LogLevel.DEV, null, e)
    fun d(message: String?) = log(LogLevel.DEBUG, message)
    fun i(message: String?) = log(LogLevel.INFO, message)
    fun w(message: String?) = log(LogLevel.WARN, message)
    fun w(e: Throwable) = log(LogLevel.WARN, null, e)
    fun e(message: String?) = log(LogLevel.ERROR, message)
    fun e(e: Throwable) = log(LogLevel.ERROR, null, e)
}
