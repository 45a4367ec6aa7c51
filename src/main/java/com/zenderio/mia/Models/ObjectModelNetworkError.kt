/*
 * Carries an API error body with a code, an HTTP status and a nested Message whose fields are
 * mapped to NetworkErrorType values on every read.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelNetworkError (
  @Expose @SerializedName("code") val codeType: String? = null,
  @Expose @SerializedName("http_code") val httpCode: Int? = 0,
  @Expose @SerializedName("message") val message: Message? = null
) {

  val errorType: NetworkErrorType? get() = NetworkErrorType.from(message?.error)

  /**
   * The loginCodePrefix entries are joined with the platform line separator into one string before
   * mapping.
   */
  val companyLoginErrorType: NetworkErrorType?  get() = NetworkErrorType.from(message?.loginCodePrefix?.joinToString(separator = System.lineSeparator()))

  val supportContact: String? get() = message?.supportContact

}
