/*
 * Glide URL that uses cacheKey as its cache key, or Glide's default key when cacheKey is empty. An
 * empty url is replaced by the literal INVALID_URL.
 */
package com.sendbird.uikit.internal.model

import com.bumptech.glide.load.model.GlideUrl

internal class GlideCacheKeyUrl(url: String, private val cacheKey: String) : GlideUrl(if (url.isEmpty()) "INVALID_URL" else url) {
    override fun getCacheKey(): String {
        return cacheKey.ifEmpty { super.getCacheKey() }
    }
}
