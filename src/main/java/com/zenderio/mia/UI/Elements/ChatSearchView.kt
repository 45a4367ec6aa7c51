/*
 * Inflates the chat search layout into this ConstraintLayout and exposes its SearchView, looked up
 * on each read.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenderio.mia.R

class ChatSearchView: ConstraintLayout{

    constructor(context : Context): super(context){
        LayoutInflater.from(context).inflate(R.layout.element_chat_search,this,true)
    }

    /**
     * Null when the layout has no view with that ID.
     */
    public val searchView: SearchView?
        get() {
            return  findViewById<SearchView>(R.id.svSearchView)
        }

}
