/*
 * Routes app log calls to the toolkit Logger and chooses a tag for each call. A valid tag is used
 * as given. Otherwise the tag becomes the invoking method's fully qualified name from
 * StackTraceHelper. Plain messages go out at VERBOSE, while calls with a Throwable go through the
 * Logger's e method. A null message is replaced with "null string".
 */
package com.zenderio.mia.Utils

import com.zenderio.toolkit.kotlin.Utils.StackTraceHelper
import com.zenderio.toolkit.kotlin.Utils.extensions.valid

import com.zenderio.toolkit.kotlin.Logger.Logger

class LogUtil {
    companion object {
        private val NO_TAG: String? = null
        val VERBOSE = android.util.Log.VERBOSE
        private const val DEBUG = android.util.Log.DEBUG
        private const val INFO = android.util.Log.INFO
        private const val WARN = android.util.Log.WARN
        private const val ERROR = android.util.Log.ERROR

        private const val ASSERT = android.util.Log.ASSERT
        fun log(tag: String?, msg: String?) = log(VERBOSE, tag, msg)

        /**
         * On the fallback path, this overload passes DEBUG to getInvokingMethodNameFqn. The
         * Throwable overload uses that method's default instead.
         */
        private fun log(level: Int, tag: String?, msg: String?) {
            if (tag.valid()) {
                Logger.tag(tag!!).log(level, null, msg ?: "null string")
            } else {
                Logger.tag(
                    StackTraceHelper.getInvokingMethodNameFqn(
                        DEBUG
                    )
                ).log(level, null, msg ?: "null string")
            }
        }

        /**
         * The throwable's own message becomes the log text.
         */
        fun log(tag: String?, throwable: Throwable) = log(tag, throwable.message, throwable)

        fun log(tag: String?, msg: String?, throwable: Throwable) {
            if (tag.valid()) {
                Logger.tag(tag!!).e(throwable, msg ?: "null string")
            } else {
                Logger.tag(
                    StackTraceHelper.getInvokingMethodNameFqn()
                ).e(throwable, msg ?: "null string")
            }
        }

        /**
         * Passes NO_TAG, which is null, so the tag is left to tag.valid() and the stack-derived
         * fallback.
         */
        fun log(msg: String?) = log(VERBOSE, NO_TAG, msg)

    }
}
