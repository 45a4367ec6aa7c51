/*
 * Keeps one daily-record stat per key in a private SharedPreferences file. New values are merged
 * into the stored one, and removed entries are replaced with a "deleted" marker. Upload candidates
 * are the keys whose name lacks today's date formatted as yyyyMMdd, so only stats from earlier
 * days are handed out, parsed back with toDailyRecordStat.
 */
package com.sendbird.android.internal.stats

import android.content.Context
import android.content.SharedPreferences
import com.sendbird.android.internal.GsonHolder
import com.sendbird.android.internal.utils.toDateString

internal class DailyRecordStatPrefs(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)

    @Synchronized
    internal fun upsert(stat: DailyRecordStat) {
        // A key marked as deleted is never written again.
        val existingStat = preferences.getString(stat.key, null)?.let { json ->
            if (json == DELETED) return
            json.toDailyRecordStat()
        }
        // If the stored entry does not parse, the new stat overwrites it instead of being merged.
        val merged = existingStat?.update(stat) ?: stat
        val json = GsonHolder.gson.toJson(merged)
        preferences.edit().putString(stat.key, json).apply()
    }

    @Synchronized
    internal fun remove(stats: List<DailyRecordStat>) {
        val keys = stats.map(DailyRecordStat::key).toSet()
        preferences.edit().let { editor ->
            keys.forEach {
                // Keys are overwritten with the marker rather than removed, so upsert still finds
                // them and skips later writes for the same key. Duplicate keys collapse through
                // the set.
                editor.putString(it, DELETED)
            }
            editor.apply()
        }
    }

    // Keys that don't contain today's date are upload candidates.
    internal fun getUploadCandidateStatCount(): Int {
        return preferences.all.keys.let { keys ->
            if (keys.isEmpty()) return 0

            // If the date string is null, no key qualifies and the count is 0. The count is taken
            // over keys, so keys holding the deleted marker are included.
            keys.filter { key ->
                System.currentTimeMillis().toDateString("yyyyMMdd")?.let { currentKey ->
                    key.contains(currentKey).not()
                } ?: false
            }.size
        }
    }

    internal fun getUploadCandidateStats(): List<DailyRecordStat> {
        return preferences.all.keys.let { keys ->
            if (keys.isEmpty()) return emptyList()

            keys.filter { key ->
                System.currentTimeMillis().toDateString("yyyyMMdd")?.let { currentKey ->
                    key.contains(currentKey).not()
                } ?: false
            }
        }.mapNotNull { key ->
            preferences.getString(key, null)?.toDailyRecordStat()
        }
    }

    @Synchronized
    internal fun clearAll() {
        preferences.edit().clear().apply()
    }

    companion object {
        private const val PREFERENCE_KEY = "com.sendbird.sdk.messaging.daily_record_stats_preference"
        private const val DELETED = "deleted"
    }
}
