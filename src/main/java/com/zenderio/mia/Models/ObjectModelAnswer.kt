/*
 * Holds one answer option: body and is_custom_answer are mapped to JSON keys with @Expose, while
 * isSelected and freeTextAnswer carry no such annotations.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType

data class ObjectModelAnswer (

	@Expose
	@SerializedName("body")
	var answer                  : String?           = null

	,@Expose
	@SerializedName("is_custom_answer")
	var isCustomAnswer			: Boolean?          = false

	,var isSelected				: Boolean           = false

	,var freeTextAnswer         : String?           = null

) : GlobalModel(), ItemViewType
