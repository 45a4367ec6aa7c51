/*
 * An image model with full-size and thumbnail URIs from the JSON keys "src" and "thumbnail".
 * Subclasses may override validate to add their own rules.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.toolkit.kotlin.Utils.extensions.valid

open class ObjectModelImage (
        @Expose @SerializedName("src")
        var  imageUri: String? = null,

        @Expose @SerializedName("thumbnail")
        var thumbUri: String? = null
) : GlobalModel() {

    /**
     * Judges an image usable from imageUri alone, through the valid() extension. thumbUri plays no
     * part.
     */
    open fun validate(): Boolean
        = imageUri.valid()
}
