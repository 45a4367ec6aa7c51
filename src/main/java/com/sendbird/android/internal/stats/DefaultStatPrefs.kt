/*
 * Persists stats and their bookkeeping in a private SharedPreferences file. It stores a device id
 * created on first read, the last send time, a running stat count, and the stats themselves as a
 * set of JSON strings. Writers serialize stats with Gson, readers parse them back with
 * toDefaultStat, and the writing methods are synchronized on the instance.
 */
package com.sendbird.android.internal.stats

import android.content.Context
import android.content.SharedPreferences
import com.sendbird.android.internal.GsonHolder
import com.sendbird.android.internal.log.Logger
import java.util.LinkedHashSet
import java.util.UUID

/**
 * Data will not be internally cleared, must be cleared manually.
 */
internal class DefaultStatPrefs(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)

    internal val deviceId: String
        get() = preferences.getString(PREFERENCE_KEY_DEVICE_ID, null).let { deviceId ->
            if (deviceId == null) {
                // A random UUID is created and saved the first time the id is read, then returned
                // unchanged until clearAll wipes it.
                val newDeviceId = UUID.randomUUID().toString()
                preferences.edit().putString(PREFERENCE_KEY_DEVICE_ID, newDeviceId).apply()
                newDeviceId
            } else {
                deviceId
            }
        }

    internal val lastSentAt: Long
        get() = preferences.getLong(PREFERENCE_KEY_LAST_SENT_AT, 0L)

    internal val statCount: Int
        get() = preferences.getInt(PREFERENCE_KEY_STAT_COUNT, 0)

    private val statsAsString: Set<String>
        get() = preferences.getStringSet(PREFERENCE_KEY_STATS, LinkedHashSet())
            .let { it ?: LinkedHashSet() }
            .toMutableSet()

    internal val stats: List<DefaultStat>
        get() = statsAsString.mapNotNull(String::toDefaultStat)

    @Synchronized
    internal fun putStat(stat: DefaultStat) {
        Logger.d("putStat(stat: $stat)")
        // Existing stats are parsed and serialized again, so stored strings that fail to parse are
        // dropped when the set is rewritten.
        val newStats = stats + stat
        // The counter grows by one per call even when the new JSON duplicates a set entry, so it
        // can exceed the set size.
        val newCnt = statCount + 1

        preferences.edit().let {
            val statsAsString = newStats.mapNotNull { newStat ->
                GsonHolder.gson.toJson(newStat) ?: return@mapNotNull null
            }.toSet()
            it.putStringSet(PREFERENCE_KEY_STATS, statsAsString)
            it.putInt(PREFERENCE_KEY_STAT_COUNT, newCnt)
            it.apply()
        }
    }

    @Synchronized
    internal fun putStats(stats: List<DefaultStat>) {
        preferences.edit().let { editor ->
            val statsAsString = stats.map { stat -> GsonHolder.gson.toJson(stat) }.toSet()
            // The given list replaces the stored set while its size is added to the count. With a
            // count of 3 and two stats passed, the set holds just those two and the count becomes
            // 5.
            editor.putStringSet(PREFERENCE_KEY_STATS, statsAsString)
            editor.putInt(PREFERENCE_KEY_STAT_COUNT, statCount + stats.size)
            editor.apply()
        }
    }

    @Synchronized
    internal fun clearStats() {
        Logger.d("clearStats()")
        preferences.edit().let {
            // Only the stats and the count are reset; the device id and the last send time stay.
            it.remove(PREFERENCE_KEY_STATS)
            it.putInt(PREFERENCE_KEY_STAT_COUNT, 0)
            it.apply()
        }
    }

    @Synchronized
    internal fun updateLastSentAt(sentAt: Long = System.currentTimeMillis()) {
        Logger.d("updateLastSentAt()")
        // The timestamp only moves forward. With 1000 stored, a call with 900 or 1000 changes
        // nothing.
        if (lastSentAt >= sentAt) return

        preferences.edit().let {
            it.putLong(PREFERENCE_KEY_LAST_SENT_AT, sentAt)
            it.apply()
        }
    }

    @Synchronized
    internal fun clearAll() {
        Logger.d("clearAll()")
        preferences.edit().let {
            it.clear()
            it.apply()
        }
    }

    companion object {
        private const val PREFERENCE_KEY = "com.sendbird.sdk.messaging.default_stats_preference"

        private const val PREFERENCE_KEY_DEVICE_ID = "PREFERENCE_KEY_DEVICE_ID"
        private const val PREFERENCE_KEY_LAST_SENT_AT = "PREFERENCE_KEY_LAST_SENT_AT"
        private const val PREFERENCE_KEY_STAT_COUNT = "PREFERENCE_KEY_STAT_COUNT"
        private const val PREFERENCE_KEY_STATS = "PREFERENCE_KEY_STATS"
    }
}
