/*
 * Shows a list of media items with an optional headline inside an inflated layout. setContent
 * stores the list, submits it to an adapter whose one factory builds a MediaViewHolder for each
 * ObjectModelMedia, and attaches that adapter to the RecyclerView. A click on an item passes its
 * media to the onClick callback given at construction.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zenderio.mia.Models.ObjectModelMedia
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.UI.simplerv.RvItemAbstractFactory
import com.zenderio.toolkit.kotlin.UI.simplerv.SimpleRvAdapter
import com.zenderio.toolkit.kotlin.UI.simplerv.TypedViewHolder
import com.zenderio.toolkit.kotlin.UI.simplerv.withClickActionData

class ArticleMediaHolder (context: Context, private val onClick: (ObjectModelMedia) -> Unit) : GlobalElementHolder(context) {
    var data : List<ObjectModelMedia>? = null
    /**
     * Built once per holder, so every setContent call reuses this adapter and its factory.
     */
    private val mediaAdapter = SimpleRvAdapter().apply {
        factories.add(object : RvItemAbstractFactory<ObjectModelMedia>(ObjectModelMedia::class.java) {
            override fun buildViewHolder(parent: ViewGroup): TypedViewHolder<ObjectModelMedia> =
                MediaViewHolder(parent).withClickActionData { media -> onClick(media) }
        })
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.article_element_media, this, true)
    }

    fun setContent(data: List<ObjectModelMedia>, headline: String?){
        this.data = data
        mediaAdapter.submitList(data)
        findViewById<RecyclerView>(R.id.rvMediaElement).adapter = mediaAdapter

        // A null headline hides the view with GONE so it takes no space; an empty string still
        // shows it.
        if(headline == null){
            findViewById<AppCompatTextView>(R.id.tvMediaElementHeadline).visibility = View.GONE
        }else{
            findViewById<AppCompatTextView>(R.id.tvMediaElementHeadline).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvMediaElementHeadline).text = headline
        }
    }
}
