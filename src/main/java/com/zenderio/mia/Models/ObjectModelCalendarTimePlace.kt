/*
 * Calendar article item pairing an event name, a timestamp and a location.
 */
package com.zenderio.mia.Models

data class ObjectModelCalendarTimePlace(
    val eventName: String?,
    val timestamp: Long,
    val location: ObjectModelLocation?) : ObjectModelArticleItem()
