/*
 * Shows a web view filled from a WebViewData handed in before the view exists. The caller sets the
 * data through setDataToLoad, and once the layout is built the fragment loads it either as inline
 * content or as a URL.
 */
package com.zenderio.mia.UI.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.WebViewHolder

class EmptyWebViewFragment : GlobalFragment() {

    private var mData: WebViewData? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        return setView(R.layout.fragment_webview_empty, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Data set after onViewCreated is not loaded. A null data string is loaded as an empty
        // string, and a type other than CONTENT or URL loads nothing.
        mData?.let {
            if (it.dataType == WebViewDataType.CONTENT)
            {
                requireView().findViewById<WebViewHolder>(R.id.webView).loadData(it.data ?: "")
            }
            else if (it.dataType == WebViewDataType.URL)
            {
                requireView().findViewById<WebViewHolder>(R.id.webView).loadUrl(it.data ?: "")
            }
        }
    }

    fun setDataToLoad(mData: WebViewData?)
    {
        this.mData = mData
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
