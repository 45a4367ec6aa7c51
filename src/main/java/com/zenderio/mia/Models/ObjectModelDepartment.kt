/*
 * Carries a department name read from the JSON "name" key, null by default.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelDepartment(
        @Expose @SerializedName("name")
        var name: String? = null
) : GlobalModel()
