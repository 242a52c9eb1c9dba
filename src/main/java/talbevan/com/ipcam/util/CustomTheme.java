package talbevan.com.ipcam.util;

import libs.ipcam.cameraapp.R;

/**
 * The five background themes of the settings screen, indexed by Utils.bgr_color.
 */
public class CustomTheme {
	public static final String[] text_color_label = { "#FFFFFF", "#FFFFFF", "#000000", "#FFFFFF", "#000000" };
	public static final String[] add_text_color = { "#DDDDDD", "#1E3A5F", "#333333", "#2E4D2E", "#5A3A00" };
	public static final String[] bgr_main = { "#000000", "#E3E8EC", "#FFFFFF", "#D8EBD8", "#F5E6C8" };
	public static final String[] text_color_red = { "#FF4040", "#D00000", "#D00000", "#D00000", "#D00000" };
	public static final String[] text_color_button = { "#FFFFFF", "#1E3A5F", "#000000", "#1F4020", "#4A2A00" };
	public static final String[] shadow_color = { "#000000", "#FFFFFF", "#C0C0C0", "#FFFFFF", "#FFFFFF" };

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
