/*
 * Guards task submission on executors that may already be stopped. The helpers return null instead
 * of a Future when the executor is shut down or terminated, or when submitting throws.
 */
package com.sendbird.android.internal.utils

import com.sendbird.android.internal.log.Logger
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * Logs only when the executor is disabled. A true result can be stale by the time submit runs, and
 * the try blocks below turn any resulting exception into null.
 */
internal fun ExecutorService.isEnabled(): Boolean {
    if (isShutdown || isTerminated) {
        Logger.dev("isEnabled $this: shutdown=$isShutdown, terminated=$isTerminated")
    }

    return !isShutdown && !isTerminated
}

internal inline fun <T> ExecutorService.submitIfEnabled(task: Callable<T>): Future<T>? {
    return try {
        if (isEnabled()) {
            submit(task)
        } else {
            null
        }
    } catch (ignored: Exception) {
        null
    }
}

/**
 * Non-extension form for Java callers, exposed on the JVM as submitIfEnabledOn.
 */
@JvmName("submitIfEnabledOn")
internal inline fun <T> submitIfEnabled(executor: ExecutorService, task: Callable<T>): Future<T>? =
    executor.submitIfEnabled(task)

/**
 * Applies the same null-on-disabled-or-exception rule to CancelableExecutorService receivers.
 */
internal inline fun <T> CancelableExecutorService.submitIfEnabled(task: Callable<T>): Future<T>? {
    return try {
        if (isEnabled()) {
            submit(task)
        } else {
            null
        }
    } catch (ignored: Exception) {
        null
    }
}

/**
 * Calls the Callable schedule overload, so the future is recorded in futures. A null from that
 * overload is returned as null.
 */
internal inline fun <T : Any> CancelableScheduledExecutorService.scheduleIfEnabled(
    task: Callable<T>,
    delay: Long,
    unit: TimeUnit,
): Future<T>? {
    return try {
        if (isEnabled()) {
            schedule(task, delay, unit)
        } else {
            null
        }
    } catch (ignored: Exception) {
        null
    }
}
