/*
 * Pairs a Permission with a callback that takes it, and holds the callback only through a
 * SoftReference. The runtime may clear that reference under memory pressure, after which
 * action.get() returns null, so a reader must handle a missing callback.
 */
package com.zenderio.toolkit.kotlin.Utils.permissions

import java.lang.ref.SoftReference

class PermissionPendingRequest {
    
    val permission: Permission
    val action: SoftReference<(Permission) -> Unit>
    
    constructor(
        permission: Permission,
        action: SoftReference<(Permission) -> Unit>
    ) {
        this.permission = permission
        this.action = action
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        
        if (other !is PermissionPendingRequest) {
            return false
        }
        
        if (this.permission != other.permission) {
            return false
        }
        
        // SoftReference does not override equals, so this compares the reference objects by
        // identity. Two requests that wrap the same lambda in separate SoftReferences are not
        // equal.
        if (this.action != other.action) {
            return false
        }
        
        return true
    }
    
    override fun hashCode(): Int {
        var result = this.permission.hashCode()
        
        // Combines the same two fields that equals compares, so equal requests always get equal
        // hashes.
        result = 31 * result + this.action.hashCode()
        
        return result
    }
    
    override fun toString(): String {
        return "PermissionPendingRequest(" +
                "permission=" + this.permission +
                ", action=" + this.action +
                ")"
    }
    
}
