package com.zenderio.toolkit.kotlin.Utils.permissions

/**
 * State of one permission: not a known permission, granted, denied, or denied with a rationale to
 * show.
 */
enum class PermissionResult {
    /**
     * DENIED_RATIONALE is still a denial, only with a rationale to show.
     */
    NOT_FOUND, GRANTED, DENIED, DENIED_RATIONALE
}
