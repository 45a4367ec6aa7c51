/*
 * Runs runtime permission requests for an Activity through one shared manager. Callers chain
 * buildPermissionRequest calls on a PermissionBuilder and end with request(), which classifies
 * each permission node against the set of Manifest.permission names and the current grant state.
 * Permissions found granted or unknown call their action at once. The rest are stored in
 * mPendingRequests and sent to the system in one requestPermissions call. When
 * onRequestPermissionsResult arrives, notifyPermissionsChange updates the matching nodes, empties
 * the pending list and invokes each stored action.
 */
package com.zenderio.toolkit.kotlin.Utils.permissions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zenderio.toolkit.kotlin.LifecycleCallbackAdapter
import java.lang.ref.SoftReference
import java.util.Random
import com.zenderio.toolkit.kotlin.Logger.Logger

class PermissionsManager private constructor() : LifecycleCallbackAdapter {
    /**
     * Changed under the instance monitor: requestPermissionsForResult adds entries waiting for a
     * system answer, and notifyPermissionsChange drains them all.
     */
    @Volatile
    private var mPendingRequests: MutableList<PermissionPendingRequest> = ArrayList()
    /**
     * Names of the static Manifest.permission fields, filled once in init; a name absent here is
     * marked NOT_FOUND and never checked with the system.
     */
    private val mPermissions: HashSet<String> = HashSet(1)


    // PERMISSION BUILDER

    class PermissionBuilder(private val activity: Activity?) {
        // Collects one PermissionRequest per buildPermissionRequest call until request() sends
        // them.
        private val requests: MutableList<PermissionRequest> = ArrayList()

        private fun reset() {
            requests.clear()
        }

        // Wraps each string in its own Permission and PermissionNode, all sharing one
        // SoftReference to the action, so the action may be collected if the caller keeps no other
        // reference to it. An empty array gives IntRange(0, -1), which yields a request with no
        // permissions.
        fun buildPermissionRequest(permissions: Array<String>, action: PermissionAction): PermissionBuilder {
            with(permissions) {
                requests.add(
                    PermissionRequest(
                        IntRange(0, size - 1).map { Permission(PermissionNode(this[it])) },
                        SoftReference(action)
                    )
                )
            }
            return this
        }

        // Clearing after the hand-off lets the builder be reused; the manager iterates this list
        // but does not keep it.
        fun request() {
            getInstance().requestPermissionsForResult(activity, requests)
            reset()
        }
    }



    // SingleTon implementation
    companion object {
        private var mInstance: PermissionsManager? = null

        /**
         * Creates the manager on the first call and returns that same instance afterwards.
         */
        fun getInstance(): PermissionsManager {
            if (mInstance == null) {
                mInstance = PermissionsManager()
            }
            return mInstance!!
        }
    }

    /**
     * The name set must be filled before any request, since classification looks every name up in
     * it.
     */
    init {
        initializePermissionsMap()
    }


    @Synchronized
    private fun requestPermissionsForResult(activity: Activity?, list: List<PermissionRequest>) {
        // With no activity nothing is asked and no action runs, though the builder still resets.
        activity ?: return
        val result = getPermissionsListToRequest(activity, list)
        val permissionsAlreadyGranted: List<PermissionPendingRequest> = result.first
        val permissionsToAsk: List<PermissionPendingRequest> = result.second

        // Both lists are empty only when no permission was given, and this branch also drops
        // pending entries left from earlier calls.
        if (permissionsAlreadyGranted.isEmpty() && permissionsToAsk.isEmpty()) {
            mPendingRequests.clear()
            return
        }

        if (permissionsAlreadyGranted.isNotEmpty()) {
            for (permissionRequest in permissionsAlreadyGranted) {
                // An action already collected yields null from get() and is skipped.
                permissionRequest.action.get()?.invoke(permissionRequest.permission)
                mPendingRequests.remove(permissionRequest)
            }
        }

        if (permissionsToAsk.isNotEmpty()) {
            val permissionStrings: MutableList<String> = ArrayList()
            with(permissionsToAsk) {
                for (permissionRequest in this) {
                    permissionStrings.addAll(permissionRequest.permission.permissionArray.map { it.permission })
                }
            }

            mPendingRequests.addAll(permissionsToAsk)
            // distinct() sends a name only once when several requests share it; the request code
            // is random between 1 and 50000 and is not used when the answer comes back.
            ActivityCompat.requestPermissions(
                activity, permissionStrings.distinct().toTypedArray(),
                Random().nextInt(50000) + 1
            )
        }
    }

    @Synchronized
    private fun initializePermissionsMap() {
        // Only the static constants; a host may add instance fields of its own (Robolectric does).
        Manifest.permission::class.java.fields.filter { java.lang.reflect.Modifier.isStatic(it.modifiers) }.forEach {
            try {
                // The argument to get is ignored for static fields.
                val permission = it.get("").toString()
                mPermissions.add(permission)
            } catch (e: IllegalAccessException) {
                Logger.e("Could not access field", e)
            }
        }
    }

    /**
     * Check if permissions are already granted
     * and return unused ones
     */
    private fun getPermissionsListToRequest(
        activity: Activity,
        list: List<PermissionRequest>
    ): Pair<List<PermissionPendingRequest>, List<PermissionPendingRequest>> {
        val permissionsToAsk: MutableList<PermissionPendingRequest> = ArrayList()
        val permissionsAlreadyGranted: MutableList<PermissionPendingRequest> = ArrayList()

        list.forEach { permissionRequest ->
            permissionRequest.permissions.forEach {
                // Each node is classified in turn: an unknown name is NOT_FOUND, a name not
                // granted is DENIED_RATIONALE or DENIED depending on whether the system suggests a
                // rationale, and otherwise it is GRANTED.
                it.permissionArray.forEach { node ->
                    if (!mPermissions.contains(node.permission)) {
                        node.permissionResult = PermissionResult.NOT_FOUND
                    }
                    else if(ContextCompat.checkSelfPermission(activity, node.permission) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                activity,
                                node.permission
                            )
                        ) {
                            node.permissionResult = PermissionResult.DENIED_RATIONALE
                        } else {
                            node.permissionResult = PermissionResult.DENIED
                        }
                    } else {
                        node.permissionResult = PermissionResult.GRANTED
                    }
                }

                // Sorting is done per Permission, not per request, so one PermissionRequest can
                // have some permissions answered now and others left pending, each carrying the
                // same action.
                if(it.isGranted() || it.isNotFound()) {
                    permissionsAlreadyGranted.add(
                        PermissionPendingRequest(
                            it,
                            permissionRequest.action
                        )
                    )
                } else {
                    permissionsToAsk.add(
                        PermissionPendingRequest(
                            it,
                            permissionRequest.action
                        )
                    )
                }
            }
        }

        return Pair(permissionsAlreadyGranted, permissionsToAsk)
    }


    /**
     * The request code is ignored; answers are matched to pending nodes by permission name alone.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        notifyPermissionsChange(permissions, grantResults)
    }

    private fun notifyPermissionsChange(permissions: Array<String>, grantResults: IntArray) {
        synchronized(this) {
            // Looping only to the shorter of the two arrays keeps both indexes in bounds.
            var size = permissions.size
            if (grantResults.size < size) {
                size = grantResults.size
            }
            synchronized(this) {
                val iterator: MutableIterator<PermissionPendingRequest> = mPendingRequests.iterator()
                while (iterator.hasNext()) {
                    val permissionRequest: PermissionPendingRequest = iterator.next()
                    for (i in 0 until size) {
                        permissionRequest.permission.permissionArray.forEach {
                            if(it.permission == permissions[i]) {
                                // For example, permissions [CAMERA, RECORD_AUDIO] with
                                // grantResults [PERMISSION_GRANTED, PERMISSION_DENIED] set a
                                // CAMERA node to GRANTED and a RECORD_AUDIO node to DENIED or
                                // DENIED_RATIONALE by its shouldShowRationale; any other code
                                // gives NOT_FOUND.
                                it.permissionResult = when (grantResults[i]) {
                                    PackageManager.PERMISSION_GRANTED -> PermissionResult.GRANTED
                                    PackageManager.PERMISSION_DENIED -> if (it.shouldShowRationale()) {
                                        PermissionResult.DENIED_RATIONALE
                                    } else {
                                        PermissionResult.DENIED
                                    }
                                    else -> PermissionResult.NOT_FOUND
                                }
                            }
                        }
                    }
                    // Every pending entry is removed and its action invoked, even when no name in
                    // this answer matched it.
                    iterator.remove()
                    permissionRequest.action.get()?.invoke(permissionRequest.permission)
                }
            }
        }
    }


}
