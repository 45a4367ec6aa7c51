/*
 * Holds one search hit: its text and an optional category object, both read from JSON.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType

/**
 * searchTerm has no Gson annotations, unlike text and category.
 */
class ObjectModelSearch(

        @Expose
        @SerializedName("text")
        var text: String? = null,


        var searchTerm : String? = null,

        @Expose
        @SerializedName("category")
        var category: ObjectModelCategory? = null

) : GlobalModel(), ItemViewType
