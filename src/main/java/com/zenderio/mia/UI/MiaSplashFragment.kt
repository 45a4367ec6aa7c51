/*
 * Splash fragment that fills the shared splash layout with this app's background and logo once the
 * base fragment has created its view.
 */
package com.zenderio.mia.UI

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenderio.mia.R
import com.zenderio.mia.UI.Fragments.BaseSplashFragment

class MiaSplashFragment : BaseSplashFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // set background and logo
        view.findViewById<ConstraintLayout>(R.id.splashRoot)
            ?.setBackgroundResource(R.drawable.login_background)
        view.findViewById<AppCompatImageView>(R.id.ivSplashLogo)
            ?.setImageResource(R.drawable.ic_mia_logo)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
