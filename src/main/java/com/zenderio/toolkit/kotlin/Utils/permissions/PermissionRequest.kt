/*
 * Pairs a list of permissions with the action to run once they are resolved, holding the action
 * only through a SoftReference.
 */
package com.zenderio.toolkit.kotlin.Utils.permissions

import java.lang.ref.SoftReference

class PermissionRequest(val permissions: List<Permission>, val action: SoftReference<PermissionAction> ) {
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is PermissionRequest) return false

        if(permissions != other.permissions) return false
        // SoftReference does not override equals, so two requests match only when they share the
        // same reference object, not merely the same action.
        if(action != other.action) return false

        return true
    }

    override fun hashCode(): Int {
        var result = permissions.hashCode()
        result = 31 * result + action.hashCode()
        return result
    }

    override fun toString(): String {
        return "PermissionRequest(permissions=$permissions, action=$action)"
    }
}
