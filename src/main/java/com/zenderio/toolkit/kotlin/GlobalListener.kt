/*
 * Single-method functional interface, so a lambda can handle each event of type T.
 */
package com.zenderio.toolkit.kotlin

fun interface GlobalListener<T> {

    fun onEvent(event: T)

}
