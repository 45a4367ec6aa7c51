/*
 * Wraps a ScheduledExecutorService and passes it to CancelableExecutorService as its executor.
 * Only the Callable form of schedule records its future, adding it to the inherited futures
 * collection while holding that collection's lock. Every other ExecutorService and
 * ScheduledExecutorService method forwards to the wrapped service and returns its result
 * unchanged. The companion builds an instance over a single-thread scheduled executor from
 * NamedExecutors.
 */
package com.sendbird.android.internal.utils

import com.sendbird.android.internal.log.Logger
import com.sendbird.android.utils.NamedExecutors
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * [ScheduledExecutorService] which cancels and shuts down the queued tasks.
 */
public class CancelableScheduledExecutorService internal constructor(
    private val scheduledExecutorService: ScheduledExecutorService,
) : CancelableExecutorService(scheduledExecutorService), ScheduledExecutorService {
    /**
     * Schedules through the inherited executorService reference, not the constructor field. If
     * that reference is not a ScheduledExecutorService, nothing is scheduled and null is returned.
     * Otherwise the future is recorded through addFuture.
     */
    override fun <T : Any> schedule(
        callable: Callable<T>,
        delay: Long,
        unit: TimeUnit
    ): ScheduledFuture<T>? {
        Logger.dev("submit callable: $callable")

        return if (executorService is ScheduledExecutorService) {
            addFuture(executorService.schedule(callable, delay, unit))
        } else {
            null
        }
    }

    /**
     * Adds while holding the lock on futures, so concurrent schedule calls do not modify the
     * collection at the same time. It returns the same future so the caller can hand it straight
     * back.
     */
    private fun <T> addFuture(future: ScheduledFuture<T>): ScheduledFuture<T> {
        synchronized(futures) {
            futures.add(future)
        }

        return future
    }

    override fun awaitTermination(timeout: Long, unit: TimeUnit): Boolean {
        return scheduledExecutorService.awaitTermination(timeout, unit)
    }

    /**
     * Runs the command without a Future, so nothing from this call is recorded in futures.
     */
    override fun execute(command: Runnable) {
        scheduledExecutorService.execute(command)
    }

    override fun <T : Any?> invokeAll(tasks: MutableCollection<out Callable<T>>): MutableList<Future<T>> {
        return scheduledExecutorService.invokeAll(tasks)
    }

    override fun <T : Any?> invokeAll(
        tasks: MutableCollection<out Callable<T>>,
        timeout: Long,
        unit: TimeUnit,
    ): MutableList<Future<T>> {
        return scheduledExecutorService.invokeAll(tasks, timeout, unit)
    }

    override fun <T : Any?> invokeAny(tasks: MutableCollection<out Callable<T>>): T? {
        return scheduledExecutorService.invokeAny(tasks)
    }

    override fun <T : Any?> invokeAny(
        tasks: MutableCollection<out Callable<T>>,
        timeout: Long,
        unit: TimeUnit
    ): T? {
        return scheduledExecutorService.invokeAny(tasks, timeout, unit)
    }

    override fun isShutdown(): Boolean {
        return scheduledExecutorService.isShutdown
    }

    override fun isTerminated(): Boolean {
        return scheduledExecutorService.isTerminated
    }

    /**
     * The Runnable overload, like the fixed-rate and fixed-delay variants below, calls the wrapped
     * service directly and never reaches addFuture. Its futures are not kept in futures.
     */
    override fun schedule(
        command: Runnable,
        delay: Long,
        unit: TimeUnit
    ): ScheduledFuture<*> {
        return scheduledExecutorService.schedule(command, delay, unit)
    }

    override fun scheduleAtFixedRate(
        command: Runnable,
        initialDelay: Long,
        period: Long,
        unit: TimeUnit,
    ): ScheduledFuture<*> {
        return scheduledExecutorService.scheduleAtFixedRate(command, initialDelay, period, unit)
    }

    override fun scheduleWithFixedDelay(
        command: Runnable,
        initialDelay: Long,
        delay: Long,
        unit: TimeUnit,
    ): ScheduledFuture<*> {
        return scheduledExecutorService.scheduleWithFixedDelay(
            command,
            initialDelay,
            delay,
            unit
        )
    }

    /**
     * Acts only on the wrapped service. The futures collection is not read or cleared here.
     */
    override fun shutdown() {
        scheduledExecutorService.shutdown()
    }

    override fun shutdownNow(): MutableList<Runnable> {
        return scheduledExecutorService.shutdownNow()
    }

    override fun submit(task: Runnable): Future<*> {
        return scheduledExecutorService.submit(task)
    }

    override fun <T : Any?> submit(task: Runnable, result: T?): Future<T>? {
        return scheduledExecutorService.submit(task, result)
    }

    override fun <T : Any?> submit(task: Callable<T>): Future<T> {
        return scheduledExecutorService.submit(task)
    }

    internal companion object {
        /**
         * threadNamePrefix is passed unchanged to NamedExecutors, which creates the single worker
         * thread.
         */
        fun newSingleThreadScheduledExecutor(threadNamePrefix: String): CancelableScheduledExecutorService {
            return CancelableScheduledExecutorService(
                NamedExecutors.newSingleThreadScheduledExecutor(threadNamePrefix)
            )
        }
    }
}
