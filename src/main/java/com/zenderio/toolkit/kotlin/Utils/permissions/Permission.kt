package com.zenderio.toolkit.kotlin.Utils.permissions

/**
 * One requested permission, as handed to its [PermissionAction] once its result is known.
 */
class Permission(node: PermissionNode) : PermissionGroup(listOf(node)) {

    /**
     * With a single node, all() tells whether that one permission is granted.
     */
    fun isGranted() = permissionArray.all { it.isGranted }

    fun isNotFound() = permissionArray.all { it.isNotFound }
}
