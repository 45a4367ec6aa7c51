package com.zenderio.toolkit.kotlin.Global

/**
 * Implementations of this interface provide constants specific to the [ToolkitApp]; currently, only [forceLogToSystem]
 * is required.
 */
public interface Constants {

    /**
     * Override this variable to change whether logs are sent to the system log instead of the external logger.
     */
    val forceLogToSystem: Boolean
        get() = false
}
