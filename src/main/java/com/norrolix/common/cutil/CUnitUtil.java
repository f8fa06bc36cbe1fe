package com.norrolix.common.cutil;

import com.norrolix.common.util.UnitUtil;

/**
 * Sizes for display, as {@link UnitUtil#formatSize(double, String)}.
 */
public class CUnitUtil {

	private CUnitUtil() {
	}

	public static String formatSize(long size, String unit) {
		return UnitUtil.formatSize(size, unit);
	}
}
