/*
 * An abstract linear-layout holder base that passes both the plain and the XML attribute
 * constructors through to BaseLinearHolder.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.util.AttributeSet
import com.zenderio.toolkit.kotlin.UI.BaseClasses.BaseLinearHolder

abstract class GlobalElementHolder : BaseLinearHolder {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
}
