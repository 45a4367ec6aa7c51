package com.zenderio.toolkit.kotlin.Utils.permissions

/**
 * Called with a requested permission once its result is known.
 */
typealias PermissionAction = (Permission) -> Unit
