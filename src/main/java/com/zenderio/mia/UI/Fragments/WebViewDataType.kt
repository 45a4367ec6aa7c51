/*
 * Marks whether WebViewData.data is a URL or inline content.
 */
package com.zenderio.mia.UI.Fragments

enum class WebViewDataType {
	URL, CONTENT
}
