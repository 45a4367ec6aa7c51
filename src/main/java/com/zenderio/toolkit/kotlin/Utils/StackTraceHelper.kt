package com.zenderio.toolkit.kotlin.Utils

/**
 * Names of methods and classes on the current call stack, for log tags and messages.
 * "Current" is the method that calls the helper; "invoking" is the method that called that one.
 */
object StackTraceHelper {

    /**
     * Name of the method that called this helper.
     */
    fun getCurrentMethodName(): String = frame(1).methodName

    /**
     * Simple name of the class whose method calls this.
     */
    fun getCurrentClassName(): String = frame(1).className.substringAfterLast('.')

    /**
     * Depths count from the public helpers, so the names are right only when these are called
     * directly; a wrapper shifts every frame by one.
     */
    fun getInvokingMethodName(): String = frame(2).methodName

    /**
     * Fully qualified name (class.method) of the method that invoked the caller.
     */
    fun getInvokingMethodNameFqn(): String = frame(2).let { "${it.className}.${it.methodName}" }

    /**
     * Fully qualified name of the method [depth] frames above this helper: 1 is its caller, 2 the
     * method that invoked the caller, and so on.
     */
    fun getInvokingMethodNameFqn(depth: Int): String = frame(depth).let { "${it.className}.${it.methodName}" }

    /**
     * The frame [depth] levels above the public helper method that asks; past the bottom of the
     * stack the outermost frame is returned.
     */
    private fun frame(depth: Int): StackTraceElement {
        // [0] is this function, [1] the public helper method.
        val trace = Throwable().stackTrace
        // For depth 1 this is index 2, the caller of the public helper. A depth past the stack
        // gives the outermost frame.
        return trace.getOrElse(depth + 1) { trace.last() }
    }
}
