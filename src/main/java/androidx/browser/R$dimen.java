/*
 * Holds integer resource identifiers for dimension values used by browser-action menus,
 * compatibility buttons and notification layouts. Code passes one of these constants to the
 * Android resource system to get the actual size, so the numbers themselves carry no measurement.
 */
package androidx.browser;

public final class R$dimen {
    /**
     * Each constant is a final compile-time value, so code that references it gets the number
     * inlined and must be rebuilt when the resources are regenerated.
     */
    public static final int browser_actions_context_menu_max_width = 2131099750;
    public static final int browser_actions_context_menu_min_padding = 2131099751;
    public static final int compat_button_inset_horizontal_material = 2131099769;
    public static final int compat_button_inset_vertical_material = 2131099770;
    public static final int compat_button_padding_horizontal_material = 2131099771;
    public static final int compat_button_padding_vertical_material = 2131099772;
    public static final int compat_control_corner_material = 2131099773;
    public static final int compat_notification_large_icon_max_height = 2131099774;
    public static final int compat_notification_large_icon_max_width = 2131099775;
    /**
     * The notification_ identifiers form a consecutive run, one per dimension resource; look them
     * up through Resources rather than comparing raw values.
     */
    public static final int notification_action_icon_size = 2131100340;
    public static final int notification_action_text_size = 2131100341;
    public static final int notification_big_circle_margin = 2131100342;
    public static final int notification_content_margin_start = 2131100343;
    public static final int notification_large_icon_height = 2131100344;
    public static final int notification_large_icon_width = 2131100345;
    public static final int notification_main_column_padding_top = 2131100346;
    public static final int notification_media_narrow_margin = 2131100347;
    public static final int notification_right_icon_size = 2131100348;
    public static final int notification_right_side_padding_top = 2131100349;
    public static final int notification_small_icon_background_padding = 2131100350;
    public static final int notification_small_icon_size_as_large = 2131100351;
    public static final int notification_subtext_size = 2131100352;
    public static final int notification_top_pad = 2131100353;
    public static final int notification_top_pad_large_text = 2131100354;
}
