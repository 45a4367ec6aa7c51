/*
 * Factory lambda building a ToolkitRvLoadingView for a layout id.
 */
package com.zenderio.toolkit.kotlin.UI.RecyclerView

import android.content.Context

val getView: (context: Context, layoutId: Int) -> ToolkitRvLoadingView = { context, layoutId -> ToolkitRvLoadingView(context, layoutId) }
