/*
 * Maps a breakpoint status code from 1 to 14 to an image key from Images. Any other code gives the
 * empty string.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.tool.resource.image.Images;

public class BreakPointImageHandle {
	public static String getImage(int breakPointStatus) {
		String imageStr = "";
		switch (breakPointStatus) {
		// Codes 1 and 2 are the two NO_NO images; 3 to 6 are the STACK images, 7 to 10 the DEBUG
		// images, and 11 to 14 the NO images, each in ENABLE/DISABLE and NO/SKIP variants.
		case 1:
			imageStr = Images.BREAKPOINT_STACK_NO_NO;
			break;
		case 2:
			imageStr = Images.BREAKPOINT_DEBUG_NO_NO;
			break;
		case 3:
			imageStr = Images.BREAKPOINT_STACK_ENABLE_NO;
			break;
		case 4:
			imageStr = Images.BREAKPOINT_STACK_ENABLE_SKIP;
			break;
		case 5:
			imageStr = Images.BREAKPOINT_STACK_DISABLE_NO;
			break;
		case 6:
			imageStr = Images.BREAKPOINT_STACK_DISABLE_SKIP;
			break;
		case 7:
			imageStr = Images.BREAKPOINT_DEBUG_ENABLE_NO;
			break;
		case 8:
			imageStr = Images.BREAKPOINT_DEBUG_ENABLE_SKIP;
			break;
		case 9:
			imageStr = Images.BREAKPOINT_DEBUG_DISABLE_NO;
			break;
		case 10:
			imageStr = Images.BREAKPOINT_DEBUG_DISABLE_SKIP;
			break;
		// 没有正在debug的行
		case 11:
			imageStr = Images.BREAKPOINT_NO_ENABLE_NO;
			break;
		case 12:
			imageStr = Images.BREAKPOINT_NO_ENABLE_SKIP;
			break;
		case 13:
			imageStr = Images.BREAKPOINT_NO_DISABLE_NO;
			break;
		case 14:
			imageStr = Images.BREAKPOINT_NO_DISABLE_SKIP;
			break;
		}
		return imageStr;
	}
}
