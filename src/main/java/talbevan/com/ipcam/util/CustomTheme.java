/*
 * Parallel five-entry tables: one theme index picks the matching colour string or drawable id from
 * each array, so all of them must keep the same order and length.
 */
package talbevan.com.ipcam.util;

import libs.ipcam.cameraapp.R;

/**
 * The five background themes of the settings screen, indexed by Utils.bgr_color: Grey, Dark, White,
 * Blue and Brown, as Setting's swatches. Only Dark (1) has light text.
 */
public class CustomTheme {
	/**
	 * Colour strings in #RRGGBB hex form, one per theme in the order given above.
	 */
	public static final String[] text_color_label = { "#000000", "#FFFFFF", "#000000", "#000000", "#000000" };
	public static final String[] add_text_color = { "#000000", "#DDDDDD", "#333333", "#000000", "#3A2000" };
	public static final String[] bgr_main = { "#787878", "#2B2B2B", "#FFFFFF", "#5959B3", "#BF8B57" };
	public static final String[] text_color_red = { "#A00000", "#FF6060", "#D00000", "#B00000", "#B00000" };
	public static final String[] text_color_button = { "#000000", "#FFFFFF", "#000000", "#1A1A4A", "#4A2A00" };
	/**
	 * Shadows run opposite to the label text: light behind the dark text of themes 0, 2, 3 and 4,
	 * and black behind Dark's white text.
	 */
	public static final String[] shadow_color = { "#F3F3F3", "#000000", "#FFFFFF", "#FFFFFF", "#FFFFFF" };

	/**
	 * Drawable resource ids in the same theme order as the colour strings; a new theme needs an
	 * entry in every array here, or lookups with its index run past the end.
	 */
	public static final int[] LABEL_COLOR = { R.drawable.label0, R.drawable.label1, R.drawable.label2,
			R.drawable.label3, R.drawable.label4 };
	public static final int[] BG_COLOR = { R.drawable.bg_color0, R.drawable.bg_color1, R.drawable.bg_color2,
			R.drawable.bg_color3, R.drawable.bg_color4 };
	public static final int[] BG_COLOR_MODE2 = { R.drawable.bg_color_mode2_0, R.drawable.bg_color_mode2_1,
			R.drawable.bg_color_mode2_2, R.drawable.bg_color_mode2_3, R.drawable.bg_color_mode2_4 };
	public static final int[] BORDER_COLOR = { R.drawable.bg_border_0, R.drawable.bg_border_1,
			R.drawable.bg_border_2, R.drawable.bg_border_3, R.drawable.bg_border_4 };
	public static final int[] BG_Color_Button = { R.drawable.groupbtn1, R.drawable.groupbtn2, R.drawable.groupbtn3,
			R.drawable.groupbtn4, R.drawable.groupbtn5 };
}
