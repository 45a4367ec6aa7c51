/*
 * Serializable base for Gson models that supplies the id field and helpers converting colors
 * between strings and Android color ints.
 */
package com.zenderio.mia.Models

import android.graphics.Color
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.mia.Utils.toHexString
import java.io.Serializable

abstract class GlobalModel : Serializable {
    @SerializedName("id")
    @Expose
    open var ID: String? = null

    protected fun parseColor(color: Int): String {
        return color.toHexString()
    }

    /**
     * A null, empty or unparseable string falls back to GlobalParameters.COLOR_MIA_DEFAULT, which
     * is the company color or the default red.
     */
    protected fun parseColor(color: String?): Int {
        return tryParseColor(color) ?: GlobalParameters.COLOR_MIA_DEFAULT
    }

    /**
     * Color.parseColor throws on strings it cannot read, so the exception is logged and null is
     * returned, the same as for empty input.
     */
    protected fun tryParseColor(color: String?): Int? {
        try {
            if (!color.isNullOrEmpty())
                return Color.parseColor(color)
        } catch (e: Exception) {
            LogUtil.log("COLOR get Exception", color + " - " + e.message)
        }
        return null
    }
}
