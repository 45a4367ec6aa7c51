package com.zenderio.toolkit.kotlin.Global

import android.app.Application
import com.zenderio.toolkit.kotlin.Logger.DebugTree
import com.zenderio.toolkit.kotlin.Logger.LoggerTree
import com.zenderio.toolkit.kotlin.Logger.Logger

/**
 * A class applications using this library must extend to immediately configure details that are required throughout this library,
 * namely, the companion objects [ToolkitApp.context] and [ToolkitApp.constants].
 */
public abstract class ToolkitAppClass : Application(), ToolkitApp {
    /**
     * Override this to plant your own log tree.
     */
    open val externalLogTree: LoggerTree by lazy {
        // Forwards every entry to externalLog, bypassing the system log.
        object : LoggerTree() {
            override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
                externalLog(priority, tag, message, throwable)
            }
        }
    }

    /**
     * Override this to change the default value for [Constants] in your implementation of this class.
     */
    open val constants: Constants = object : Constants {}

    /**
     * Assigns [constants] to the companion object of this class
     */
    override fun onCreate() {
        // super.onCreate runs first so applicationContext is available to init.
        super.onCreate()
        init()
    }

    open fun init() {
        // Context and constants are set before any tree is planted, so a tree may read them.
        ToolkitApp.context = applicationContext
        ToolkitApp.constants = constants

        // When forceLogToSystem is true, the lazy externalLogTree is never built.
        if (!constants.forceLogToSystem) {
            Logger.plantLogTree(externalLogTree)
        } else {
            Logger.plantLogTree(DebugTree())
        }
    }
}
