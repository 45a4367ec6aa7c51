/*
 * Holds a company code and its confirmation flag; valid() requires both the toolkit's code check
 * and confirmation.
 */
package com.zenderio.mia.UI.Fragments

import com.zenderio.toolkit.kotlin.Utils.extensions.valid

data class CompanyCode(
    var code: String? = null,
    var confirmed: Boolean = false,
    val ignorePasswordField: Boolean = false
) {

    fun valid(): Boolean {
        return code.valid() && confirmed
    }

}
