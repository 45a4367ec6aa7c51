/*
 * Wraps one Android manifest permission string together with the last known outcome of requesting
 * it. The companion gives one lazily built, shared instance for each supported permission. Where
 * the right string depends on the running API level, the companion picks it on first access. Code
 * outside this file stores an outcome with setPermissionResult, and the isGranted, isDenied,
 * isNotFound and shouldShowRationale checks read it back. Until a result is stored, every node
 * reports NOT_FOUND. Equality and hashing look only at the permission string, so nodes match in
 * sets and lists whatever their result.
 */
package com.zenderio.toolkit.kotlin.Utils.permissions

import android.Manifest
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES

@Suppress("MemberVisibilityCanBePrivate", "UNUSED")
open class PermissionNode constructor(@get:JvmName("getPermission") val permission: String) {
    
    /**
     * Starts as NOT_FOUND, meaning no result has been stored yet. Companion nodes are singletons,
     * so this value is shared by everything that holds the same node.
     */
    internal var permissionResult = PermissionResult.NOT_FOUND
    
    companion object {
        
        val ACCOUNTS by lazy {
            PermissionNode(Manifest.permission.GET_ACCOUNTS)
        }
        
        val CAMERA by lazy {
            PermissionNode(Manifest.permission.CAMERA)
        }
        
        val LOCATION_FINE by lazy {
            PermissionNode(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        
        val LOCATION_COARSE by lazy {
            PermissionNode(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        
        val MICROPHONE by lazy {
            PermissionNode(Manifest.permission.RECORD_AUDIO)
        }
        
        val CALENDAR_READ by lazy {
            PermissionNode(Manifest.permission.READ_CALENDAR)
        }
        
        val CALENDAR_WRITE by lazy {
            PermissionNode(Manifest.permission.WRITE_CALENDAR)
        }
        
        val CONTACTS_READ by lazy {
            PermissionNode(Manifest.permission.READ_CONTACTS)
        }
        
        val CONTACTS_WRITE by lazy {
            PermissionNode(Manifest.permission.WRITE_CONTACTS)
        }
        
        val STORAGE_READ by lazy {
            // From TIRAMISU on, the image-media permission is used instead of the external-storage
            // read permission. The same STORAGE_READ key can therefore yield different manifest
            // strings on different devices.
            if (VERSION.SDK_INT >= VERSION_CODES.TIRAMISU) {
                PermissionNode(Manifest.permission.READ_MEDIA_IMAGES)
            } else {
                PermissionNode(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }
        
        val STORAGE_WRITE by lazy {
            PermissionNode(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        
        val PHONE by lazy {
            PermissionNode(Manifest.permission.READ_PHONE_STATE)
        }
        
        val BODY_SENSORS by lazy {
            if (VERSION.SDK_INT >= VERSION_CODES.KITKAT_WATCH) {
                PermissionNode(Manifest.permission.BODY_SENSORS)
            } else {
                // When a lazy initializer throws, the value stays uninitialised. Every access on
                // an older device therefore throws again; the failure is never cached.
                throw NotImplementedError("BODY_SENSORS permission requires API Level KITKAT_WATCH+")
            }
        }
        
        val SMS_READ by lazy {
            PermissionNode(Manifest.permission.READ_SMS)
        }
        
        val SMS_RECEIVE by lazy {
            PermissionNode(Manifest.permission.RECEIVE_SMS)
        }
        
        val SMS_SEND by lazy {
            PermissionNode(Manifest.permission.SEND_SMS)
        }
        
        val BLUETOOTH by lazy {
            PermissionNode(Manifest.permission.BLUETOOTH)
        }
        
        val BLUETOOTH_ADMIN by lazy {
            PermissionNode(Manifest.permission.BLUETOOTH_ADMIN)
        }
        
    }
    
    fun setPermissionResult(permissionResult: PermissionResult) {
        this.permissionResult = permissionResult
    }
    
    val isGranted: Boolean
        get() = this.permissionResult == PermissionResult.GRANTED
    
    /**
     * Both kinds of denial count here, so a node that should show a rationale is also reported as
     * denied.
     */
    val isDenied: Boolean
        get() = this.permissionResult in arrayOf(PermissionResult.DENIED, PermissionResult.DENIED_RATIONALE)
    
    val isNotFound: Boolean
        get() = this.permissionResult == PermissionResult.NOT_FOUND
    
    fun shouldShowRationale(): Boolean {
        return this.permissionResult == PermissionResult.DENIED_RATIONALE
    }
    
    /**
     * Gives, for example, "GRANTED: android.permission.CAMERA", or "NOT_FOUND: …" before any
     * result has been stored.
     */
    override fun toString(): String {
        return this.permissionResult.name + ": " + this.permission
    }
    
    /**
     * The stored result is not compared, so a CAMERA node marked GRANTED equals a fresh CAMERA
     * node still at NOT_FOUND. Any object that is not a PermissionNode falls through to the
     * identity check in Any, which cannot match.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false
        
        if (other is PermissionNode) {
            return other.permission == this.permission
        }
        
        return super.equals(other)
    }
    
    // Only the permission takes part, matching equals()
    override fun hashCode(): Int {
        return this.permission.hashCode()
    }
    
}
