package com.zenderio.toolkit.kotlin.Logger

import android.util.Log

/**
 * Writes every entry to the system log; an entry without a tag is logged under [DEFAULT_TAG].
 */
class DebugTree : LoggerTree() {

    /**
     * Priority is an android.util.Log level. A null tag is logged under DEFAULT_TAG.
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Log.println(priority, tag ?: DEFAULT_TAG, message)
    }

    companion object {
        const val DEFAULT_TAG = "Toolkit"
    }
}
