/*
 * Base activity that fans lifecycle events out to LifecycleCallbacks held by weak references and
 * adds fragments through one transaction helper. onCreate registers the PermissionsManager
 * instance and addFragment registers each fragment it adds. Activity and permission results reach
 * every callback; for back presses and menu items the first callback returning true consumes the
 * event, otherwise the AfterDelegates hooks decide. onDestroy clears every callback's resources
 * and empties the list.
 */
package com.zenderio.toolkit.kotlin.UI.BaseClasses

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import com.zenderio.toolkit.kotlin.AnimationType
import com.zenderio.toolkit.kotlin.Global.ToolkitApp
import com.zenderio.toolkit.kotlin.LifecycleCallbacks
import com.zenderio.toolkit.kotlin.OnFragmentCreatedListener
import com.zenderio.toolkit.kotlin.Utils.permissions.PermissionDelegate
import com.zenderio.toolkit.kotlin.Utils.permissions.PermissionsManager
import com.zenderio.toolkit.kotlin.animation.ToolkitAnimationUtils
import com.zenderio.toolkit.legacy.R
import java.lang.ref.WeakReference

open class BaseActivity : AppCompatActivity(), OnFragmentCreatedListener,
    PermissionDelegate {

    /**
     * Each change builds a new list and swaps it in, so a loop over the old list is not disturbed
     * by a register or unregister during it; Volatile publishes the new list to other threads. A
     * collected referent yields null and is skipped.
     */
    @Volatile
    private var lifecycleCallbacks = listOf<WeakReference<LifecycleCallbacks>>()
    lateinit var toolkitAppClass: ToolkitApp
    /**
     * Set false in onDestroy; addFragment checks it so nothing is registered or committed
     * afterwards.
     */
    private var alive = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException if the application does not implement ToolkitApp.
        toolkitAppClass = application as ToolkitApp
        registerLifecycleCallback(PermissionsManager.getInstance())
        alive = true
    }

    override fun onDestroy() {
        alive = false

        // Resources are cleared while the references still resolve; only then are references
        // cleared and the list dropped.
        lifecycleCallbacks.forEach { it.get()?.clearResources() }
        lifecycleCallbacks.forEach { it.clear() }
        lifecycleCallbacks = listOf()

        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lifecycleCallbacks.forEach { it.get()?.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        lifecycleCallbacks.forEach {
            it.get()?.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        }
    }

    override fun onFragmentCreated(created: Boolean) {
        //no-ops in BaseActivity
    }

    override fun onFragmentDestroyed(fragment: BaseFragment?) {
        // unregisterLifecycleCallback also runs the fragment's clearResources.
        unregisterLifecycleCallback(fragment)
    }

    /**
     * Adds a fragment to the activity
     */
    fun addFragment(
        fragment: BaseFragment,
        addToBackStack: Boolean = false,
        animationType: AnimationType = ToolkitAnimationUtils.NONE,
        replace: Boolean = true,
        tag: String? = null,
        @IdRes containerId: Int = R.id.fragment_container,
        vararg sharedElements: Pair<View, String>
    ) {
        val transactions = supportFragmentManager.beginTransaction()

        transactions.setCustomAnimations(
            animationType.animIn,
            animationType.animOut,
            animationType.animInPop,
            animationType.animOutPop
        )

        if (replace) {
            // The tag defaults to the fragment's simple class name, e.g. LoginFragment, and the
            // back stack entry uses the same default.
            transactions.replace(containerId, fragment, tag ?: fragment::class.java.simpleName)
        } else {
            transactions.add(containerId, fragment, tag ?: fragment::class.java.simpleName)
        }

        sharedElements.forEach { pair ->
            transactions.addSharedElement(pair.first, pair.second)
        }

        if (addToBackStack) {
            // When popping this fragment off the back stack we want to reuse the tag
            transactions.addToBackStack(tag ?: fragment::class.java.simpleName)
        }

        // After destruction the built transaction is simply discarded.
        if (!alive) {
            return
        }
        // Registering before commit means the fragment already receives callbacks, and its
        // destroyed notice comes back to onFragmentDestroyed.
        registerLifecycleCallback(fragment)
        fragment.fragmentCreatedListener = this
        // Unlike commit, this does not throw after onSaveInstanceState, but the change can be lost
        // on state restore.
        transactions.commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // find stops at the first callback returning true; a cleared reference counts as false.
        // Only if none consume the press is onBackPressedAfterDelegates asked, and only if that
        // returns false does default back handling run.
        if ((lifecycleCallbacks.find {
                it.get()?.onBackPressed(0) ?: false
            } == null)
        ) {
            if (!onBackPressedAfterDelegates(0)) {
                super.onBackPressed()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true when a callback consumed the item, else the AfterDelegates result.
        if ((lifecycleCallbacks.find {
                it.get()?.onOptionsItemSelected(item) ?: false
            } == null)
        ) {
            return onOptionsItemSelectedAfterDelegates(item, 0)
        }
        return true
    }

    /**
     * Allows us to run back press once all others have been run
     */
    open fun onBackPressedAfterDelegates(code: Int): Boolean {
        // False lets default back handling run.
        return false
    }

    /**
     * Allows us to run onOptionsItemSelected once all others have been run
     */
    open fun onOptionsItemSelectedAfterDelegates(item: MenuItem, code: Int): Boolean {
        return false
    }

    /**
     * Allows for various listeners to be attached to Activity
     */
    @CallSuper
    open fun registerLifecycleCallback(callback: LifecycleCallbacks) {
        // No duplicate check: a callback registered twice is asked twice until unregistered, when
        // both entries go.
        val currentList = lifecycleCallbacks.toMutableList()
        currentList.add(WeakReference(callback))
        lifecycleCallbacks = currentList
    }

    /**
     * Removes the given callback from [lifecycleCallbacks], clearing its resources.
     */
    @CallSuper
    open fun unregisterLifecycleCallback(callbacks: LifecycleCallbacks?) {
        // A null fragment from onFragmentDestroyed is ignored.
        if (callbacks == null) return

        val newList = lifecycleCallbacks.toMutableList()
        // Matches by equals on the referent, calling clearResources on each match before removal;
        // references already collected stay in the list.
        newList.removeAll { lifecycleCallback ->
            if (lifecycleCallback.get() == callbacks) {
                lifecycleCallback.get()?.clearResources()
                true
            } else {
                false
            }
        }
        lifecycleCallbacks = newList
    }

    /**
     * Satisfies PermissionDelegate with this activity.
     */
    override fun getActivity(): Activity {
        return this
    }
}
