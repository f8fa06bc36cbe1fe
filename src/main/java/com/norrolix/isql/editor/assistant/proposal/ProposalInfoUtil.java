/*
 * Builds the icon and the styled label for each completion proposal in the SQL editor assistant.
 * getImage maps a DBObjectType to an image path and loads it through ImageFactory.
 * getDisplayStyledString splits the proposal name around the first case-insensitive match of the
 * filter word and appends the description and parent text. Both rely on getStyler, which lazily
 * creates one Styler per index and caches it in a shared static array.
 */
package com.norrolix.isql.editor.assistant.proposal;

import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.FontFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;

import plsql.DBObjectType;

public class ProposalInfoUtil {

	public static Image getImage(DBObjectType type) {
		Image image = null;
		String imageLocation = null;
		// A null type makes this switch throw NullPointerException; types without a case, such as
		// KEY_WORD, leave imageLocation null.
		switch (type) {
		case USER:
			imageLocation = Images.USER;
			break;
		case ROLE:
			imageLocation = Images.ROLE;
			break;
		case TABLESPACE:
		case HUGE_TABLESPACE:
			imageLocation = Images.TABLE_SPACE;
			break;
		case SCHEMA:
			imageLocation = Images.SCHEMA;
			break;
		case PUBLIC_SYNONYM:
		case SCH_SYNONYM:
			imageLocation = Images.SYNONYM;
			break;
		case DIRECTORY:
			imageLocation = Images.DIRECTORY;
			break;
		case PUBLIC_DBLINK:
		case SCH_DBLINK:
			imageLocation = Images.DBLINK;
			break;
		case SYSTEM_FUNCTION:
		case FUNCTION:
			imageLocation = Images.FUNCTION;
			break;
		case TABLE:
			imageLocation = Images.TABLE;
			break;
		case VIEW:
			imageLocation = Images.VIEW;
			break;
		case MATERIALIZED_VIEW:
			imageLocation = Images.MATERIALIZED_VIEW;
			break;
		case PROCEDURE:
			imageLocation = Images.PROCEDURE;
			break;
		case SEQUENCE:
			imageLocation = Images.SEQUENCE;
			break;
		case TRIGGER:
			imageLocation = Images.TRIGGER;
			break;
		case PACKAGE:
			imageLocation = Images.PACKAGE;
			break;
		case CLASS:
			imageLocation = Images.CLASS;
			break;
		case TYPE:
			imageLocation = Images.TYPE;
			break;
		case DOMAIN:
			imageLocation = Images.DOMAIN;
			break;
		case CONTEXT:
			imageLocation = Images.CONTEXT;
			break;
		case COLUMN:
			imageLocation = Images.COLUMN;
			break;
		case INDEX:
			imageLocation = Images.INDEX;
			break;
		case CONTEXT_INDEX:
			imageLocation = Images.CONTEXT_INDEX;
			break;
		case DATA_TYPE:
			imageLocation = Images.PROCEDURE_PARAMETER;
			break;
		case ALIAS:
			imageLocation = Images.ALIAS;
			break;
		default:
			break;
		}
		// Unmapped types get the BLANK_16 image, so proposals still line up in the list.
		if (imageLocation == null) {
			image = ImageFactory.getImage(Images.BLANK_16);
		} else {
			image = ImageFactory.getImage(imageLocation);
		}
		return image;
	}

	public static StyledString getDisplayStyledString(String filterWord, ProposalInfo proposalInfo) {
		String name = proposalInfo.getName();
		DBObjectType type = proposalInfo.getType();
		String desc = proposalInfo.getDesc();
		String desc2 = proposalInfo.getDesc2();
		String parentAlias = proposalInfo.getParentAlias();
		String parentName = proposalInfo.getParentName();
		StyledString styledString = new StyledString();
		int startIndex = 0;
		int endIndex = 0;
		// The match is located on lower-cased copies, so "name" in "EMP_NAME" gives startIndex 4
		// and endIndex 8. An empty filter gives 0 and 0, which counts as no match.
		if (name != null && filterWord != null) {
			if (name.toLowerCase().contains(filterWord.toLowerCase())) {
				startIndex = name.toLowerCase().indexOf(filterWord.toLowerCase());
				endIndex = startIndex + filterWord.length();
			}
		}
		// styler indexes: 0 normal, 1 description, 2 secondary text, 3 keyword, 4 matched filter
		if (type == DBObjectType.KEY_WORD) {
			// Both indexes at 0 means nothing matched, so the whole name is one segment. A match
			// at index 0 has a non-zero endIndex and takes the split path.
			if (startIndex == 0 && endIndex == 0) {
				styledString.append(name, getStyler(3));
			} else {
				// These checks skip empty leading or trailing segments when the match touches
				// either end of the name.
				if (startIndex != 0) {
					styledString.append(name.substring(0, startIndex), getStyler(3));
				}
				styledString.append(name.substring(startIndex, endIndex), getStyler(4));
				if (endIndex != name.length()) {
					styledString.append(name.substring(endIndex), getStyler(3));
				}
			}

			return styledString;
		}
		if (startIndex == 0 && endIndex == 0) {
			styledString.append(name, getStyler(0));
		} else {
			if (startIndex != 0) {
				styledString.append(name.substring(0, startIndex), getStyler(0));
			}
			styledString.append(name.substring(startIndex, endIndex), getStyler(4));
			if (endIndex != name.length()) {
				styledString.append(name.substring(endIndex), getStyler(0));
			}
		}
		// Two spaces separate each extra part. Null or empty values are left out.
		if (StringUtil.isNotEmpty(desc)) {
			styledString.append("  " + desc, getStyler(1));
		}
		if (StringUtil.isNotEmpty(desc2)) {
			styledString.append("  " + desc2, getStyler(2));
		}
		// The parent alias wins over the parent name, and only one of them is shown.
		if (StringUtil.isNotEmpty(parentAlias)) {
			styledString.append("  -  " + parentAlias, getStyler(2));
		} else if (StringUtil.isNotEmpty(parentName)) {
			styledString.append("  -  " + parentName, getStyler(2));
		}

		return styledString;
	}

	/**
	 * Slots 0 to 4 are used. Any index of 16 or more makes getStyler throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final StyledString.Styler[] STYLER_ARR = new StyledString.Styler[16];

	/**
	 * The type is captured by the styler, so each cached instance always applies the style for its
	 * own index. Index 0 changes only the font size.
	 */
	public static StyledString.Styler getStyler(int type) {
		StyledString.Styler styler = STYLER_ARR[type];
		if (styler == null) {
			styler = new StyledString.Styler() {

				@Override
				public void applyStyles(TextStyle textStyle) {
					FontData fd = JFaceResources.getDefaultFont().getFontData()[0];
					// FontData.height is an int, so the compound assignment truncates. A height of
					// 10 becomes 9.7, which truncates to 9.
					fd.height -= 0.3;
					if (type == 2) {
						textStyle.foreground = ColorFactory.getSystemColor(SWT.COLOR_GRAY);
					} else if (type == 3) {
						textStyle.foreground = ColorFactory.getSystemColor(SWT.COLOR_BLUE);
					} else if (type == 4) {
						textStyle.foreground = ColorFactory.getSystemColor(SWT.COLOR_DARK_RED);
					} else if (type == 1) {
						textStyle.foreground = ColorFactory.getSystemColor(SWT.COLOR_BLUE);
						// Descriptions shrink once more, so 9 becomes 8.4, which truncates to 8,
						// two points below the default font.
						fd.height -= 0.6;
					}
					textStyle.font = FontFactory.getFont(fd);
				}
			};
			STYLER_ARR[type] = styler;
		}
		return styler;
	}
}
