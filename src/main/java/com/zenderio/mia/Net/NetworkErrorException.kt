/*
 * Throwable carrying an optional message and the parsed backend error model.
 */
package com.zenderio.mia.Net

import com.zenderio.mia.Models.ObjectModelNetworkError

data class NetworkErrorException(val detailMessage: String? = null, val errorResponse: ObjectModelNetworkError? = null) : Throwable(detailMessage)
