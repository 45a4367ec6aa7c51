// Stand-in for the chat SDK, which is not served here, written from the app's calls: helpers of the chat
// SDK (com.sendbird.android.internal.utils). The calls are those of the tree's SendbirdChat.kt,
// MessageCollection.kt and CancelableScheduledExecutorService.kt; declaration only where nothing in the
// app uses them.
package com.sendbird.android.internal.utils

import android.os.Handler
import android.os.Looper
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.internal.caching.MessageUpsertResult
import com.sendbird.android.message.BaseMessage
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/** Runs block with this (when not null) on the main thread: at once when already there, else posted. */
internal fun <T> T?.runOnThreadOption(block: (T) -> Unit) {
    val target = this ?: return
    if (Looper.myLooper() == Looper.getMainLooper()) block(target)
    else Handler(Looper.getMainLooper()).post { block(target) }
}

@JvmName("runOnThreadOptionWith")
internal fun <T> runOnThreadOption(target: T?, block: (T) -> Unit) = target.runOnThreadOption(block)

internal fun <T> runOnUiThread(target: T?, block: (T) -> Unit): Unit = TODO()

/** Strict mode is for the SDK's own debug builds; this is not one. */
internal fun enabledStrictModeIfDebug() {}

internal sealed class Either<out L, out R> {
    data class Left<out L>(val value: L) : Either<L, Nothing>()
    data class Right<out R>(val value: R) : Either<Nothing, R>()
}

internal sealed class Response<out T> {
    data class Success<out T>(val value: T) : Response<T>()
    data class Failure(val e: SendbirdException) : Response<Nothing>()
}

internal fun List<MessageUpsertResult>.filterMapToSentMessages(): List<BaseMessage> = TODO()

@Suppress("UNUSED_PARAMETER")
internal class AtomicLongEx(initialValue: Long) {
    fun get(): Long = TODO()
    fun set(value: Long): Unit = TODO()
    fun setIfBigger(value: Long): Unit = TODO()
    fun setIfSmaller(value: Long): Unit = TODO()
}

/** An executor whose queued tasks can be cancelled; the tree's CancelableScheduledExecutorService extends it. */
public abstract class CancelableExecutorService internal constructor(
    protected val executorService: ExecutorService,
) : ExecutorService {
    protected val futures: MutableList<Future<*>> = mutableListOf()

    internal val isEnabled: Boolean
        get() = TODO()

    internal companion object {
        fun newSingleThreadExecutor(threadNamePrefix: String): CancelableExecutorService = TODO()
    }
}
