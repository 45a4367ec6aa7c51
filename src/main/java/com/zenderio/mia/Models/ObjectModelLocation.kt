/*
 * A named map point from the JSON keys "lat", "long" and "name". The coordinates are non-null
 * floats with no defaults, and name may be null.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelLocation(
        @Expose @SerializedName("lat")
        val latitude: Float,

        @Expose @SerializedName("long")
        val longitude: Float,

        @Expose @SerializedName("name")
        val name: String?
)
