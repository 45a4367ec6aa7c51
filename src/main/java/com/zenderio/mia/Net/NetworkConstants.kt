package com.zenderio.mia.Net

import com.zenderio.toolkit.kotlin.Global.Constants

object NetworkConstants:Constants {

    /**
     * Getter form means the value is read each time rather than stored. The setting mia.baseUrl
     * points the app at another server (the backend replacement, for runs and tests).
     */
    val BASE_URL: String
        get() = System.getProperty("mia.baseUrl") ?: "https://app.backend.example"

    /**
     * Disables forcing log output to the system log.
     */
    override val forceLogToSystem: Boolean
        get() = false
}
