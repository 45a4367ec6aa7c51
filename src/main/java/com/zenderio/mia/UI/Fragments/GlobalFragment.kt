/*
 * Base for the app's fragments. On attach it records the class name for logging, and if the host
 * context implements ShowHideProgressListener it keeps that host so progress-dialog calls on the
 * fragment pass through to it. It marks isViewReady between onViewCreated and onDestroyView, and
 * it carries an optional ModuleDataPass that callers set through the chainable setDataPass.
 */
package com.zenderio.mia.UI.Fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.zenderio.mia.Models.ModuleDataPass
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.ShowHideProgressListener
import com.zenderio.toolkit.kotlin.UI.BaseClasses.BaseFragment

abstract class GlobalFragment : BaseFragment(), ShowHideProgressListener {

    private var mShowHideProgressListener : ShowHideProgressListener? = null

    var fragmentName: String? = null
        private set

    @JvmField protected var isLoading = false
    protected fun isLoading() = isLoading
    protected fun setLoading(loading: Boolean) { isLoading = loading }

    protected val handler = Handler()

    protected var mDataPass: ModuleDataPass? = null
        private set

    override fun onAttach(context: Context) {
        fragmentName = this.javaClass.simpleName
        LogUtil.log("Fragment Attached", fragmentName)

        // A host that does not implement the listener leaves the field null, and the progress
        // calls below then do nothing.
        if (context is ShowHideProgressListener)
        {
            mShowHideProgressListener = context
        }

        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewReady = true
    }

    override fun onDestroyView() {
        isViewReady = false
        super.onDestroyView()
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    fun setDataPass(dataPass: ModuleDataPass?): GlobalFragment {
        mDataPass = dataPass
        return this
    }

    override fun showDialogProgress(message: String?) {
        mShowHideProgressListener?.showDialogProgress(message)
    }

    override fun hideDialogProgress() {
        mShowHideProgressListener?.hideDialogProgress()
    }

}
