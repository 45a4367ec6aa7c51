package com.zenderio.toolkit.kotlin.Global

import android.content.Context

public interface ToolkitApp {
    /**
     * Function used by [LoggerTree] to log out to the external caller.
     */
    public fun externalLog(priority: Int, tag: String?, message: String, throwable: Throwable?)

    /**
     * Both properties are lateinit; reading either before ToolkitAppClass.init runs throws
     * UninitializedPropertyAccessException.
     */
    public companion object {
        /**
         * Constants supplied by the application.
         */
        public lateinit var constants: Constants
            // Only this module can assign the property.
            internal set

        /**
         * return the application context
         */
        public lateinit var context: Context
            internal set
    }

}
