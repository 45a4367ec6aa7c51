/*
 * Turns a stored JSON string back into a typed stat. It parses the JSON object, reads its "type"
 * field, and lets Gson build the class that matches that type. It returns null whenever parsing,
 * the type lookup or deserialization fails.
 */
package com.sendbird.android.internal.stats

import com.sendbird.android.internal.GsonHolder
import com.sendbird.android.internal.log.Logger
import com.sendbird.android.internal.utils.getAsOrNull
import com.sendbird.android.internal.utils.parseAsJsonObject

internal fun String.toDefaultStat(): DefaultStat? {
    val jsonObject = parseAsJsonObject() ?: return null
    val type = StatType.from(jsonObject.getAsOrNull<String>("type")) ?: return null
    return try {
        // Only the types listed in each branch are accepted; any other type gives null.
        when (type) {
            StatType.WS_CONNECT -> GsonHolder.gson.fromJson<WebSocketConnectionStat>(
                this,
                WebSocketConnectionStat::class.java
            )

            StatType.API_RESULT -> GsonHolder.gson.fromJson<ApiResultStat>(
                this,
                ApiResultStat::class.java
            )

            else -> null
        }
    } catch (e: Exception) {
        // A Gson failure is logged and yields null, so callers that use mapNotNull simply drop the
        // entry.
        Logger.d(e)
        null
    }
}

internal fun String.toDailyRecordStat(): DailyRecordStat? {
    val jsonObject = parseAsJsonObject() ?: return null
    val type = StatType.from(jsonObject.getAsOrNull<String>("type")) ?: return null
    return try {
        when (type) {
            StatType.FEATURE_LOCAL_CACHE -> GsonHolder.gson.fromJson<LocalCacheStat>(
                this,
                LocalCacheStat::class.java
            )

            else -> null
        }
    } catch (e: Exception) {
        Logger.d(e)
        null
    }
}
