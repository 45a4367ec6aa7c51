/*
 * Gson model carrying a category's article_count, plus the id inherited from GlobalModel.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CategoryUpdate(
    @SerializedName("article_count")
    @Expose
    var articleCount: Int? = 0
) : GlobalModel()
