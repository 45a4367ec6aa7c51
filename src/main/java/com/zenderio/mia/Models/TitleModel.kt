/*
 * Pairs an optional article with an insideArticle flag as a list item type.
 */
package com.zenderio.mia.Models

import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType

data class TitleModel(
    val data: ObjectModelArticle?,
    val insideArticle : Boolean = false
) : GlobalModel(), ItemViewType
