/*
 * Describes one article being added to or removed from a module's count.
 */
package com.zenderio.mia.Models

import com.zenderio.mia.Data.Enums.ModuleFeaturesType

data class ArticleCountChange(
    val moduleType: ModuleFeaturesType,
    val article: ObjectModelArticleListItem,
    val add: Boolean // If false, remove
)
