package com.zenderio.toolkit.kotlin.UI.simplerv

/**
 * This is useful to add at least an identifier to each data item, no matter it's builtin or custom types
 */
interface ListItemType {
    /**
     * Identifier of the item, independent of whether the data is a builtin or custom type.
     */
    fun getIdentifier(): String

    /** This can be useful to update only the values that were updated, instead of the whole thing.
     * The returned string describes what changed compared to [other].
     */
    fun getChangePayload(other: Any): String
}
