/*
 * Describes one directory contact read from JSON, with its name, workplace, email, availability,
 * image and phone numbers. It is an ItemViewType, so it can share a list with headers and numbers.
 * It is also Serializable, so it can be written out whole with Java serialization.
 */
package com.zenderio.mia.Models

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType
import java.io.Serializable

@Keep
data class ObjectModelContact (
	@Expose @SerializedName("personal_number") val personalNumber: String? = null,
	@Expose @SerializedName("title") val title: String? = null,
	@Expose @SerializedName("first_name") val firstName: String? = null,
	@Expose @SerializedName("last_name") val lastName: String? = null,
	@Expose @SerializedName("department") val department: String? = null,
	@Expose @SerializedName("location") val location: String? = null,
	@Expose @SerializedName("room") val room: String? = null,
	@Expose @SerializedName("email") val email: String? = null,
	@Expose @SerializedName("availability") val availability: String? = null,
	@Expose @SerializedName("image") val image: ObjectModelImage? = null,
	@Expose @SerializedName("phone_numbers") val phoneNumbers: List<ObjectModelContactNumber>? = null,
	var searchTerm: String?
) : ItemViewType, Serializable
