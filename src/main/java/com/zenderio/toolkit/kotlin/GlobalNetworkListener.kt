/*
 * Success and failure callbacks with optional data or error, both defaulting to null.
 */
package com.zenderio.toolkit.kotlin

interface GlobalNetworkListener<T, U> {

    fun onSuccess(data: T? = null)

    fun onFailure(error: U? = null)

}
