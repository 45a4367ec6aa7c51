/*
 * Implements the login-code intent handler with an empty body, so handling a login intent does
 * nothing and never calls setPendingLoginCode.
 */
package com.zenderio.mia

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.zenderio.mia.Models.ActivityLoginCodeHandler

class ActivityLoginCodeHandlerImpl : ActivityLoginCodeHandler {

    override fun handleLoginIntent(intent: Intent, activity: AppCompatActivity, requestCode: Int, setPendingLoginCode: (String) -> Unit) {}
}
