/*
 * A section header row for a contact list, carrying only its title.
 */
package com.zenderio.mia.Models

import androidx.annotation.Keep
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType

@Keep
data class ObjectModelContactHeader (
	val headerTitle: String? = null
) : ItemViewType
