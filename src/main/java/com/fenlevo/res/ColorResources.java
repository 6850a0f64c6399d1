/*
 * Holds static int constants named for the default colors of circle, line, title and underline
 * page indicators. The nine values are consecutive, each one higher than the last, and as
 * compile-time constants they are copied into any code that uses them.
 */
package com.fenlevo.res;

public final class ColorResources {
    public static final int default_circle_indicator_fill_color = 0x7f07002b;
    public static final int default_circle_indicator_page_color = 0x7f07002c;
    public static final int default_circle_indicator_stroke_color = 0x7f07002d;
    public static final int default_line_indicator_selected_color = 0x7f07002e;
    public static final int default_line_indicator_unselected_color = 0x7f07002f;
    public static final int default_title_indicator_footer_color = 0x7f070030;
    public static final int default_title_indicator_selected_color = 0x7f070031;
    public static final int default_title_indicator_text_color = 0x7f070032;
    public static final int default_underline_indicator_selected_color = 0x7f070033;
}
