/*
 * Base fragment that builds its root view once through an overridable hook and keeps it, tracks
 * whether that view currently exists, and passes activity results, permission results and back
 * presses on to a list of weakly held lifecycle callbacks. Tearing down the view releases those
 * callbacks and tells the creation listener that the fragment is gone.
 */
package com.zenderio.toolkit.kotlin.UI.BaseClasses

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import com.zenderio.toolkit.kotlin.LifecycleCallbackAdapter
import com.zenderio.toolkit.kotlin.LifecycleCallbacks
import com.zenderio.toolkit.kotlin.OnFragmentCreatedListener
import com.zenderio.toolkit.kotlin.Utils.permissions.PermissionDelegate

import java.lang.ref.WeakReference

open class BaseFragment() : Fragment(), LifecycleCallbackAdapter, PermissionDelegate {

    var fragmentCreatedListener: OnFragmentCreatedListener? = null

    /**
     * Cached root view. It is not reset in onDestroyView, so a later onCreateView returns this
     * same instance instead of calling onCreatedView again.
     */
    protected open var mRootView: View? = null

    @Volatile
    private var lifecycleCallbacks: List<WeakReference<LifecycleCallbacks>> = emptyList()

    /**
     * True only between onViewCreated and onDestroyView.
     */
    open var isViewReady: Boolean = false

    override fun clearResources() {
        super<LifecycleCallbackAdapter>.clearResources()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Passes true to the listener only after the host activity has finished its own creation.
        fragmentCreatedListener?.onFragmentCreated(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only the first call builds a view. If onCreatedView returns null, which is the default,
        // the next call tries again.
        if (mRootView == null) {
            mRootView = onCreatedView(container, savedInstanceState)
        }
        return mRootView
    }

    open fun onCreatedView(container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return null
    }

    /**
     * Inflates without attaching (attachToRoot false), as onCreateView requires, and stores the
     * result so a subclass can return it from onCreatedView. A null inflater leaves mRootView
     * null.
     */
    open fun setView(@LayoutRes layoutRes: Int, inflater: LayoutInflater?, container: ViewGroup?): View? {
        mRootView = inflater?.inflate(layoutRes, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewReady = true
    }

    override fun onDestroyView() {
        // Each callback still reachable frees its resources first, then every weak reference is
        // cleared and the list is dropped. References that were already collected yield null and
        // are skipped.
        lifecycleCallbacks.forEach {
            it.get()?.clearResources()
        }
        lifecycleCallbacks.forEach {
            it.clear()
        }
        lifecycleCallbacks = emptyList()
        // The listener is told before isViewReady resets and before Fragment's own teardown runs.
        fragmentCreatedListener?.onFragmentDestroyed(this)
        isViewReady = false
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<Fragment>.onActivityResult(requestCode, resultCode, data)
        // Forwarded in list order, after the fragment's own handling.
        lifecycleCallbacks.forEach {
            it.get()?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super<Fragment>.onRequestPermissionsResult(requestCode, permissions, grantResults)
        lifecycleCallbacks.forEach {
            it.get()?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super<Fragment>.onOptionsItemSelected(item)
    }

    // The back press counts as handled as soon as one registered callback consumes it.
    override fun onBackPressed(code: Int): Boolean {
        // The adapter's own result is discarded, so only the registered callbacks decide the
        // outcome.
        super<LifecycleCallbackAdapter>.onBackPressed(code)
        lifecycleCallbacks.forEach {
            // A collected reference gives null, which is not true, so it is passed over.
            if (it.get()?.onBackPressed(code) == true) {
                return true
            }
        }
        return false
    }
}
