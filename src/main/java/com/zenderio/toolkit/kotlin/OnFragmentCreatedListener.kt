/*
 * Fragment creation and destruction notices; BaseActivity unregisters the destroyed fragment's
 * callbacks.
 */
package com.zenderio.toolkit.kotlin

import com.zenderio.toolkit.kotlin.UI.BaseClasses.BaseFragment

interface OnFragmentCreatedListener {

    fun onFragmentCreated(created: Boolean)

    fun onFragmentDestroyed(fragment: BaseFragment?)

}
