/*
 * Event holding a single mutable parent size for the calendar list.
 */
package com.zenderio.mia.Models

data class CalendarListScrollEvent(
    var parentSize: Int
)
