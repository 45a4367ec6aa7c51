package com.zenderio.toolkit.kotlin.UI.RecyclerView

import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType

/**
 * The loading row ToolkitDelegationAdapter adds while a page loads.
 */
class ToolkitLoadingModel : ItemViewType
