package com.zenderio.toolkit.kotlin.Logger

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import java.util.IllegalFormatConversionException
import java.util.UnknownFormatConversionException

abstract class LoggerTree {
    /**
     * Return whether a message at `priority` should be logged.
     */
    open fun isLoggable(priority: Int): Boolean {
        return true
    }

    /**
     * Per-thread tag, consumed by the next getTag call on that thread.
     */
    internal val explicitTag = ThreadLocal<String>()

    open fun getTag(): String? {
        // Reading clears the tag, so it applies to one log call only.
        val tag = explicitTag.get()
        explicitTag.remove()
        return tag
    }

    // Verbose log level
    open fun v(t: Throwable?, message: String, vararg args: Any?) = prepareLog(Log.VERBOSE, t, message, *args)

    // Error log level
    open fun e(t: Throwable?, message: String, vararg args: Any?) = prepareLog(Log.ERROR, t, message, *args)

    // Logs at the given priority
    open fun log(priority: Int, t: Throwable?, message: String, vararg args: Any?) = prepareLog(priority, t, message, *args)


    /**
     * Early returns happen before getTag, so an explicit tag stays set for the next call on this
     * thread.
     */
    fun prepareLog(priority: Int, t: Throwable?, message: String, vararg args: Any?) {
        if (!isLoggable(priority)) {
            // Skip log message if it's not in a loggable level.
            return
        }
        var errorMessage = message
        // An empty message is logged only when a throwable is given, and then as its stack trace.
        if (errorMessage.isEmpty()) {
            // handles empty string logging.
            if (t == null) {
                return
            } else {
                errorMessage = getStackTraceString(t)
            }
        } else {
            // Without args the message is used verbatim, so a literal "%d" is kept as written.
            if (args.isNotEmpty()) {
                // Only these two conversion errors are replaced; other format exceptions propagate
                // to the caller. For example, String.format("%d", "x") throws
                // IllegalFormatConversionException.
                try {
                    errorMessage = String.format(errorMessage, *args)
                } catch (e: UnknownFormatConversionException) {
                    errorMessage = "Number format conversion error, please check the supplied variable types match the format strings"
                } catch (e: IllegalFormatConversionException) {
                    errorMessage = "Number format conversion error, please check the supplied variable types match the format strings"
                }
            }
            if (t != null) {
                errorMessage += "\n" + getStackTraceString(t)
            }
        }

        // Resolves to the abstract log overload, because the second argument is a String? rather
        // than a Throwable?.
        log(priority, getTag(), errorMessage, t)
    }

    /**
     * Write a log message to its destination. Called for all level-specific methods by default.
     *
     * @param priority Log level. See [Log] for constants.
     * @param tag Explicit tag. May be `null`.
     * @param message Formatted log message.
     * @param t Accompanying exception. May be `null`.
     */
    abstract fun log(priority: Int, tag: String?, message: String, t: Throwable?)

    private fun getStackTraceString(t: Throwable): String {
        val sw = StringWriter(256)
        // The writer must be flushed before the buffer is read; 256 is only the starting capacity.
        val pw = PrintWriter(sw, false)
        t.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }
}
