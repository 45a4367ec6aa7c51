package com.zenderio.toolkit.kotlin.Logger

/**
 * Entry point for logging: every call is handed on to each planted [LoggerTree].
 * [tag] sets the tag of the next log call on this thread in every planted tree.
 */
object Logger : LoggerTree() {

    /**
     * Copy-on-write, so a log call keeps iterating its own snapshot while a tree is planted.
     */
    @Volatile
    private var trees = listOf<LoggerTree>()

    fun plantLogTree(tree: LoggerTree) {
        // This builds a new list instead of adding in place, so a log call already iterating keeps
        // an unchanged snapshot.
        trees = trees + tree
    }

    fun tag(tag: String): LoggerTree {
        // The tag is set in every tree planted so far; a tree planted later does not get it.
        trees.forEach { it.explicitTag.set(tag) }
        return this
    }

    /**
     * Overloads without a throwable forward a null throwable.
     */
    fun v(message: String, vararg args: Any?) = v(null, message, *args)

    fun e(message: String, vararg args: Any?) = e(null, message, *args)

    override fun v(t: Throwable?, message: String, vararg args: Any?) = trees.forEach { it.v(t, message, *args) }

    override fun e(t: Throwable?, message: String, vararg args: Any?) = trees.forEach { it.e(t, message, *args) }

    override fun log(priority: Int, t: Throwable?, message: String, vararg args: Any?) =
        trees.forEach { it.log(priority, t, message, *args) }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) =
        trees.forEach { it.log(priority, tag, message, t) }
}
