/*
 * A meal menu payload: a currency that defaults to an empty string and a nullable list of menus.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelMealMenu(
        @Expose @SerializedName("currency")
        val currency: String? = "",

        @Expose @SerializedName("menus")
        val menus: List<ObjectModelMealMenuList>? = null
)
