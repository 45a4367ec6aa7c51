/*
 * Hooks BaseActivity forwards results, back presses and menu selections to, plus a cleanup call
 * made on removal or destroy.
 */
package com.zenderio.toolkit.kotlin

import android.content.Intent
import android.view.MenuItem

interface LifecycleCallbacks {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    )

    fun onBackPressed(code: Int = 0): Boolean

    fun onOptionsItemSelected(item: MenuItem): Boolean

    fun clearResources()

}
