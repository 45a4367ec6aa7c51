/*
 * One titled phone number of a contact, parsed from JSON. It is Serializable so it can go inside a
 * serialized ObjectModelContact.
 */
package com.zenderio.mia.Models

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType
import java.io.Serializable

@Keep
data class ObjectModelContactNumber (
	@Expose @SerializedName("title") val title: String? = null,
	@Expose @SerializedName("phone") val phone: String? = null
) : ItemViewType, Serializable
