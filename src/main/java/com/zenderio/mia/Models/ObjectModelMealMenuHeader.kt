/*
 * Wraps a nullable title as an ItemViewType for meal menu lists.
 */
package com.zenderio.mia.Models

import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType

data class ObjectModelMealMenuHeader(
        var title: String?
): ItemViewType
