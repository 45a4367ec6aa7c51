/*
 * Serializable bundle of an id and a launch source, passed between modules.
 */
package com.zenderio.mia.Models

import com.zenderio.mia.Data.Enums.LaunchedFromType
import java.io.Serializable

data class ModuleDataPass(
    private val id: String? = null,

    val launchedFrom: LaunchedFromType? = null
) : Serializable {
    // For Notification Launches
    val notificationID: String?
        get() {
            // The private id is exposed only when launchedFrom is NOTIFICATION. Any other source,
            // or a null one, yields null.
            return when (launchedFrom) {
                LaunchedFromType.NOTIFICATION -> {
                    id
                }
                else -> null
            }
        }
}
