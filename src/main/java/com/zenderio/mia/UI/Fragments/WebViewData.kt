/*
 * Serializable web view input: a string plus how to treat it.
 */
package com.zenderio.mia.UI.Fragments

import java.io.Serializable

data class WebViewData(
	val data: String?,
	val dataType: WebViewDataType
): Serializable
