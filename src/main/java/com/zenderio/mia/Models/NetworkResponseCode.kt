/*
 * Named constants for HTTP status codes 401 and 403.
 */
package com.zenderio.mia.Models

object NetworkResponseCode {
    const val HTTP_401 = 401
    const val HTTP_403 = 403
}
