/*
 * Carries the favourite flag from the JSON "favourite" key. It starts false but may also be null.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelFavorites(
        @Expose @SerializedName("favourite")
        var favorited: Boolean? = false
) : GlobalModel()
