/*
 * Holds the contacts list read from a phonebook JSON response.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObjectModelPhonebook(
  @Expose @SerializedName("contacts") val contacts: List<ObjectModelContact>? = null
) { }
