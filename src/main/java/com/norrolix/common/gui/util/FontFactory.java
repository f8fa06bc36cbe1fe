package com.norrolix.common.gui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Shared fonts, one per font data, kept for the life of the application.
 */
public class FontFactory {

	private static final Map<FontData, Font> FONTS = new HashMap<FontData, Font>();

	private FontFactory() {
	}

	public static synchronized Font getFont(FontData fontData) {
		// Keyed by FontData equality, so equal descriptions share one Font.
		Font font = FONTS.get(fontData);
		// A font disposed elsewhere is made again and replaces the stale entry.
		if (font == null || font.isDisposed()) {
			font = new Font(Display.getDefault(), fontData);
			FONTS.put(fontData, font);
		}
		return font;
	}

	/**
	 * The font registered in the JFace font registry under the symbolic name; it is registered with the
	 * given font data when the name is not known yet.
	 */
	public static Font getFont(String symbolicName, FontData[] fontData) {
		// The first call for a name fixes its font data. Later calls with other data still get the
		// font registered first.
		if (!JFaceResources.getFontRegistry().hasValueFor(symbolicName)) {
			JFaceResources.getFontRegistry().put(symbolicName, fontData);
		}
		return JFaceResources.getFontRegistry().get(symbolicName);
	}
}
