package com.zenderio.mia.UI.chat

import android.content.Context
import android.view.View
import androidx.appcompat.widget.SearchView
import com.zenderio.mia.UI.Elements.ChatSearchView

/**
 * Wraps a ChatSearchView and forwards every query change to onQueryChange; onCreateView must run
 * before the view is used.
 */
class SearchBarComponent {

    private lateinit var searchView: ChatSearchView

    var onQueryChange: ((query: String?) -> Unit)? = null

    fun onCreateView(context: Context): View {
        searchView = ChatSearchView(context).apply {
            searchView?.setSubmitButtonEnabled(false)
            searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(s: String?): Boolean = false
                // Returning false leaves the default SearchView handling in place. Every
                // keystroke, including clearing, reaches onQueryChange, which may get null.
                override fun onQueryTextChange(s: String?): Boolean = false.also {
                    onQueryChange?.invoke(s)
                }
            })
        }

        return searchView
    }
}
