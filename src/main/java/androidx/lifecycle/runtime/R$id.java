/*
 * Holds the integer resource identifier for the view_tree_lifecycle_owner view tag.
 */
package androidx.lifecycle.runtime;

public final class R$id {
    public static final int view_tree_lifecycle_owner = 2131297292;
}
