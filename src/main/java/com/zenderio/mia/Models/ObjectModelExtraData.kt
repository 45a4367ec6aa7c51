/*
 * Pairs a name with an image source, read from the JSON keys "name" and "src". Either may be null.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelExtraData(
        @Expose @SerializedName("name")
        var name: String? = null,

        @Expose @SerializedName("src")
        var imageSrc: String? = null
) : GlobalModel()
