/*
 * Contract for pulling a login code from an Intent for an activity and passing it to
 * handleResponse.
 */
package com.zenderio.mia.Models

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

interface ActivityLoginCodeHandler {
    fun handleLoginIntent(loginIntent: Intent, activity: AppCompatActivity, requestCodeOnBehalf: Int, handleResponse: (loginCode: String) -> Unit)
}
