package com.zenderio.mia.Net

import com.zenderio.toolkit.kotlin.Global.Constants

object NetworkConstants:Constants {

    /**
     * Getter form means the value is read each time rather than stored.
     */
    val BASE_URL: String
        get() = "https://app.backend.example"

    /**
     * Disables forcing log output to the system log.
     */
    override val forceLogToSystem: Boolean
        get() = false
}
