/*
 * Holds one meal entry read from JSON title, description and price fields; currency has no Gson
 * annotations and is filled in separately.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType
import java.io.Serializable

/**
 * Price defaults to an empty string, while title and description default to null.
 */
data class ObjectModelMealMenuItem(
  var currency: String?,
  @Expose @SerializedName("title") val title: String? = null,
  @Expose @SerializedName("description") val description: String? = null,
  @Expose @SerializedName("price") val price: String? = ""
): ItemViewType, Serializable
