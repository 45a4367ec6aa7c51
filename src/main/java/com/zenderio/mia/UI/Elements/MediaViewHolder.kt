package com.zenderio.mia.UI.Elements

import android.view.ViewGroup
import com.zenderio.mia.R
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Models.ObjectModelMedia
import com.zenderio.mia.databinding.MediaElementItemBinding
import com.zenderio.toolkit.kotlin.UI.simplerv.TypedViewHolder

/**
 * List view holder for a media file, showing its type and name.
 */
class MediaViewHolder(parent: ViewGroup) :
    TypedViewHolder<ObjectModelMedia>(R.layout.media_element_item, parent) {

    /**
     * Bound lazily on first use and then reused for every later bind of this holder.
     */
    private val binding: MediaElementItemBinding by lazy {
        MediaElementItemBinding.bind(itemView)
    }

    override fun onDataReady(data: ObjectModelMedia) {
        // Shows the format with a leading dot. An unrecognised link gives a null format, which
        // shows no type.
        binding.tvMediaType.setText(
                Enums.MediaItemType.getMediaTypeFromUrl(data.mediaLink)?.fileFormat?.let { ".$it" } ?: "")
        binding.tvMediaElementTitle.setText(data.fileName)
    }
}
