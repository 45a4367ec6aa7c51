/*
 * Event holding a single mutable parent size for the article list.
 */
package com.zenderio.mia.Models

data class ArticleListScrollEvent(
    var parentSize : Int
)
