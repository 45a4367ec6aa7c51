/*
 * Starts a Glide load keyed by cacheKey for URLs that begin with http in any case, so https also
 * matches, by wrapping them in GlideCacheKeyUrl. Other strings go to Glide's plain String load and
 * ignore cacheKey. The two overloads apply this rule to a RequestManager and to an existing
 * RequestBuilder.
 */
package com.sendbird.uikit.internal.model

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager

object GlideCachedUrlLoader {
    @JvmStatic
    fun load(requestManager: RequestManager, url: String, cacheKey: String): RequestBuilder<Drawable> {
        return if (url.startsWith("http", ignoreCase = true)) requestManager.load(GlideCacheKeyUrl(url, cacheKey))
        else requestManager.load(url)
    }

    @JvmStatic
    fun <ResourceType> load(
        requestBuilder: RequestBuilder<ResourceType>,
        url: String,
        cacheKey: String
    ): RequestBuilder<ResourceType> {
        return if (url.startsWith("http", ignoreCase = true)) requestBuilder.load(GlideCacheKeyUrl(url, cacheKey))
        else requestBuilder.load(url)
    }
}
