/*
 * Maps fixed names to int identifier values for layout entries, with no methods and no mutable
 * state. Fields with a declaration initializer are constant variables that callers compile in as
 * literals. Fields assigned in `static` blocks are read at run time and trigger initialization of
 * LayoutRes on first access. Both kinds share one numeric sequence.
 */
package app.resources;

public final class LayoutRes {

    /**
     * Constant variables: changing a value needs every reading class recompiled. Worked case:
     * 2131492865 here is one above abc_action_bar_title_item (2131492864), which is assigned in a
     * static block further down.
     */
    public static final int abc_action_bar_up_container = 2131492865;
    public static final int abc_action_mode_bar = 2131492868;
    public static final int abc_activity_chooser_view = 2131492870;
    public static final int abc_activity_chooser_view_list_item = 2131492871;
    public static final int abc_alert_dialog_button_bar_material = 2131492872;
    public static final int abc_alert_dialog_material = 2131492873;
    public static final int abc_alert_dialog_title_material = 2131492874;
    public static final int abc_screen_content_include = 2131492884;
    public static final int abc_select_dialog_material = 2131492890;
    public static final int custom_dialog = 2131492894;
    public static final int notification_action = 2131492939;
    public static final int notification_action_tombstone = 2131492940;
    public static final int notification_template_custom_big = 2131492941;
    public static final int notification_template_icon_group = 2131492942;
    public static final int notification_template_part_chronometer = 2131492943;
    public static final int notification_template_part_time = 2131492944;
    public static final int select_dialog_item_material = 2131492946;
    public static final int select_dialog_multichoice_material = 2131492947;
    public static final int select_dialog_singlechoice_material = 2131492948;

    /**
     * Blank final assigned below. It cannot be used as a `switch` `case` label, and reading it
     * initializes LayoutRes.
     */
    public static final int abc_action_menu_item_layout;

    static {
        abc_action_menu_item_layout = 2131492866;
    }

    public static final int abc_action_menu_layout;

    static {
        abc_action_menu_layout = 2131492867;
    }

    public static final int abc_action_mode_close_item_material;

    static {
        abc_action_mode_close_item_material = 2131492869;
    }

    /**
     * A static block placed directly after its field, with no blank line, behaves the same as the
     * spaced-out ones.
     */
    public static final int abc_action_bar_title_item;
    static {
        abc_action_bar_title_item = 2131492864;
    }


    public static final int abc_screen_simple;
    static {
        abc_screen_simple = 2131492885;
    }

    public static final int abc_screen_simple_overlay_action_mode;
    static {
        abc_screen_simple_overlay_action_mode = 2131492886;
    }

    public static final int abc_screen_toolbar;
    static {
        abc_screen_toolbar = 2131492887;
    }

    public static final int abc_cascading_menu_item_layout;
    static {
        abc_cascading_menu_item_layout = 2131492875;
    }

    public static final int abc_popup_menu_header_item_layout;
    static {
        abc_popup_menu_header_item_layout = 2131492882;
    }

    public static final int abc_dialog_title_material;

    static {
        abc_dialog_title_material = 2131492876;
    }

    public static final int support_simple_spinner_dropdown_item;
    static {
        support_simple_spinner_dropdown_item = 2131492950;
    }

    public static final int abc_expanded_menu_layout;
    static {
        abc_expanded_menu_layout = 2131492877;
    }

    public static final int abc_list_menu_item_icon;
    static {
        abc_list_menu_item_icon = 2131492879;
    }

    /**
     * The list-menu-item entries are declared out of numeric order: checkbox 2131492878, icon
     * 2131492879, layout 2131492880, radio 2131492881. Declaration order has no effect on the
     * values.
     */
    public static final int abc_list_menu_item_radio;
    static {
        abc_list_menu_item_radio = 2131492881;
    }

    public static final int abc_popup_menu_item_layout;
    static {
        abc_popup_menu_item_layout = 2131492883;
    }

    public static final int abc_list_menu_item_layout;
    static {
        abc_list_menu_item_layout = 2131492880;
    }

    public static final int abc_list_menu_item_checkbox;
    static {
        abc_list_menu_item_checkbox = 2131492878;
    }

    public static final int abc_search_dropdown_item_icons_2line;
    static {
        abc_search_dropdown_item_icons_2line = 2131492888;
    }

    public static final int abc_search_view;
    static {
        abc_search_view = 2131492889;
    }

    /**
     * The value 2131492891 skips 2131492890, which belongs to the constant
     * abc_select_dialog_material declared at the top.
     */
    public static final int abc_tooltip;
    static {
        abc_tooltip = 2131492891;
    }


}
