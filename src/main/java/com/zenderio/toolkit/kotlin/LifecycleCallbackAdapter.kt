/*
 * Gives empty or false defaults for each LifecycleCallbacks method except
 * onRequestPermissionsResult, which implementers must still supply.
 */
package com.zenderio.toolkit.kotlin

import android.content.Intent
import android.view.MenuItem

interface LifecycleCallbackAdapter : LifecycleCallbacks {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onBackPressed(code: Int): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }

    override fun clearResources() {
    }

}
