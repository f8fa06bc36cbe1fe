/*
 * Fixed pixel sizes that the layouts use as constants, so dialogs share the same margins, gaps and
 * button widths.
 */
package com.norrolix.common.gui.common;

/**
 * Margins, spacings and button widths (pixels) shared by the dialogs' layouts.
 */
public class GUIConstant {

	public static final int HORIZONTAL_MAGIN = 10;

	public static final int VERTICAL_MAGIN = 10;

	public static final int HORIZONTAL_SPACING = 8;

	public static final int VERTICAL_SPACING = 8;

	public static final int HORIZONTAL_SMALL_SPACING = 4;

	public static final int VERTICAL_SMALL_SPACING = 4;

	public static final int GROUP_HORIZONTAL_MAGIN = 8;

	public static final int GROUP_VERTICAL_MAGIN = 8;

	public static final int BUTTON_HORIZONTAL_SPACING = 6;

	public static final int BUTTON_VERTICAL_SPACING = 6;

	public static final int BUTTON_MIN_WIDTH = 80;

	public static final int BUTTON_XL_WIDTH = 120;

	/**
	 * Only constants live here, so the private constructor stops anyone from creating an instance.
	 */
	private GUIConstant() {
	}
}
