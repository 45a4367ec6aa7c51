/*
 * Formats an epoch-millisecond Long with a US-locale pattern, returning null when formatting
 * throws.
 */
package com.sendbird.android.internal.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal fun Long.toDateString(pattern: String): String? {
    return try {
        SimpleDateFormat(pattern, Locale.US).format(Date(this))
    } catch (ignored: Exception) {
        null
    }
}
