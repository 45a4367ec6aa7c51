/*
 * Carries an optional backend status code and message as a Throwable, and two instances are equal
 * when both values match.
 */
package com.zenderio.mia.Net

/**
 * It extends Throwable, not Exception, so a catch block for Exception does not catch it.
 */
class GenericBackendException(
    val code: Int? = null, private val errorMessage: String? = null
) : Throwable(errorMessage) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GenericBackendException) return false
        if (code != other.code) return false
        if (errorMessage != other.errorMessage) return false
        return true
    }

    override fun hashCode(): Int {
        var result = code?.hashCode() ?: 0
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GenericBackendException(code=$code, errorMessage=$errorMessage)"
    }
}
