/*
 * Wraps a single Int session value in a data class.
 */
package com.zenderio.mia.Models

data class SessionExpiredEvent(val session: Int)
