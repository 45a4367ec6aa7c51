// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// local cache (com.sendbird.android.internal.caching). The calls are those of the tree's SendbirdChat.kt
// and MessageCollection.kt. The chat service is in the app's process, so nothing is cached beyond the
// preferences kept here.
package com.sendbird.android.internal.caching

import android.content.Context
import android.content.SharedPreferences
import com.sendbird.android.message.BaseMessage

internal enum class ClearCache { DB_ONLY, DB_AND_MEMORY }

/** The chat data is not stored on the device, so there are no database files to delete. */
internal object DatabaseFileManager {
    fun deleteDatabase(context: Context): Boolean = true
}

/** Preferences the chat keeps across starts, such as the app id the cache belongs to. */
internal object LocalCachePrefs {
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.getSharedPreferences("sendbird_local_cache", Context.MODE_PRIVATE)
    }

    fun getString(key: String): String? = prefs?.getString(key, null)

    fun putString(key: String, value: String) {
        prefs?.edit()?.putString(key, value)?.apply()
    }

    fun remove(key: String) {
        prefs?.edit()?.remove(key)?.apply()
    }

    fun clearAll() {
        prefs?.edit()?.clear()?.apply()
    }

    fun clearAllLocalCachePrefs() = clearAll()
}

internal data class MessageUpsertResult(
    val deletedMessage: BaseMessage?,
    val upsertedMessage: BaseMessage,
    val type: UpsertType,
) {
    enum class UpsertType {
        NOTHING, PENDING_CREATED, PENDING_TO_FAILED, FAILED_TO_PENDING, PENDING_TO_SUCCEEDED,
        FAILED_TO_SUCCEEDED, TRANSLATED,
    }
}
