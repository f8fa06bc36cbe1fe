/*
 * Builds the label and icon for SQL completion proposals. getStyledString chooses the alias or the
 * name and colors its matched characters through the private overload. It then appends type
 * details from the prompt's extension and a gray suffix naming the source. Each run's font and
 * color come from getStyler, which makes one Styler per style number and caches it in a shared
 * array. getImage maps a prompt's type to an icon path and loads it; aliases are handled first and
 * unmapped types last.
 */
package com.norrolix.isql.editor.prompt;

import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.FontFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.sql.assistant.prompt.CSQLCompletionProposalUtil;
import com.norrolix.common.sql.assistant.prompt.PromptType;
import com.norrolix.common.sql.assistant.prompt.config.PromptConfig;
import com.norrolix.common.sql.assistant.prompt.result.Prompt;
import com.norrolix.common.sql.assistant.prompt.result.ext.BaseExt;
import com.norrolix.common.sql.assistant.prompt.result.ext.ColumnExt;
import com.norrolix.common.sql.assistant.prompt.result.ext.ParameterExt;
import com.norrolix.common.sql.assistant.prompt.result.ext.SnippetExt;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.model.Position;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;

public class SQLCompletionProposalUtil extends CSQLCompletionProposalUtil {
	/**
	 * Styler cache indexed by style number: 0 is default text, 1 smaller blue type details, 2 gray
	 * extra text, 3 blue keywords, 4 dark red matched characters. Indexes must stay below 16.
	 */
	private static final StyledString.Styler[] STYLER_ARR = new StyledString.Styler[16];

	public static StyledString getStyledString(Prompt prompt, PromptConfig promptConfig) {
		// Coding style 1 selects the lowercase sizing used in getStyler.
		boolean isLowerCase = promptConfig.getCodingStyle() == 1;
        String name = prompt.getName();
        String alias = prompt.getAlias();
        String realName = name;
        // An alias, when present, is the displayed name, and the real name then moves to the
        // suffix.
        if (StringUtil.isNotEmpty(alias)) {
        	realName = alias;
        }
        
        PromptType promptType = prompt.getType();
        String parentAlias = prompt.getParentAlias();
        String parentName = prompt.getParentName();
        StyledString styledString = new StyledString();
        
        // Keywords show only the highlighted word in blue, with no type details or suffix.
        if (promptType == PromptType.KEY_WORD) 
        	return getStyledString(styledString, prompt, realName, 3, isLowerCase);
        
        styledString = getStyledString(styledString, prompt, realName, 0, isLowerCase);
        
        // Column extensions add the column type, and parameter extensions add the in/out kind and
        // type, both in style 1. Snippets add their value in gray, and only when it is non-empty.
        if (prompt.getExt() != null) {
        	BaseExt baseExt = prompt.getExt();
        	if ((Object) baseExt instanceof ColumnExt) {
        		styledString.append(new StringBuilder(" ").append(((ColumnExt) baseExt).getTypeName()).toString(), getStyler(1, isLowerCase));
        	} else if ((Object) baseExt instanceof ParameterExt) {
        		ParameterExt parameterExt = (ParameterExt) baseExt;
        		styledString.append(new StringBuilder(" ").append(parameterExt.getInOutTypeStr()).append(" ").append(parameterExt.getTypeName()).toString(), getStyler(1, isLowerCase));
        	} else if (baseExt instanceof SnippetExt && StringUtil.isNotEmpty(baseExt.getValue())) {
        		styledString.append(new StringBuilder(" ").append(baseExt.getValue()).toString(), getStyler(2, isLowerCase));
        	}
        }

        // Suffix priority is the real name when an alias was shown, then the parent alias, then
        // the parent name. Name EMP_ID with column type NUMBER and parent alias e gives "EMP_ID
        // NUMBER  -  e".
        if (StringUtil.isNotEmpty(alias)) {
        	if (StringUtil.isNotEmpty(name)) {
        		styledString.append(new StringBuilder("  -  ").append(name).toString(), getStyler(2, isLowerCase));
        	}
        } else if (StringUtil.isNotEmpty(parentAlias)) {
        	styledString.append(new StringBuilder("  -  ").append(parentAlias).toString(), getStyler(2, isLowerCase));
        } else if (StringUtil.isNotEmpty(parentName)) {
        	styledString.append(new StringBuilder("  -  ").append(parentName).toString(), getStyler(2, isLowerCase));
        }
        
        return styledString;
	}
	
	/**
	 * Positions are [start, end) ranges of matched characters in realName, expected in ascending,
	 * non-overlapping order. Gaps use defaultStyle and matches use style 4. EMPLOYEE with the
	 * single range 0..3 gives EMP in dark red followed by LOYEE in the default style.
	 */
	private static StyledString getStyledString(StyledString styledString, Prompt prompt, String realName, int defaultStyle, boolean isLowerCase) {
		List<Position> positions = prompt.getPositions();
		
        // With no ranges, the whole name goes in one run.
        if (positions.size() == 0) {
    		styledString.append(realName, getStyler(defaultStyle, isLowerCase));
    	} else {
    		try {
    			int j = 0;
    			for (int i = 0; i < positions.size(); i++) {
    				Position position = positions.get(i);
    				// A range starting exactly at j adds no empty gap run.
    				if (position.getStart() > j) {
    					styledString.append(realName.substring(j, position.getStart()), getStyler(defaultStyle, isLowerCase));
    				}
    				
    				styledString.append(realName.substring(position.getStart(), position.getEnd()), getStyler(4, isLowerCase));
    				j = position.getEnd();
    			}
    			if (j < realName.length()) 
    				styledString.append(realName.substring(j, realName.length()), getStyler(defaultStyle, isLowerCase));
    		} catch(Throwable e) {
    			styledString = new StyledString();
    			styledString.append(realName, getStyler(defaultStyle, isLowerCase));
    		}
    	}
		
		return styledString;
	}
	
	/**
	 * Made on first use of each style number and reused afterwards; the array is static, so all
	 * proposals share it.
	 */
	private static StyledString.Styler getStyler(final int type, final boolean isLowerCase) {
        StyledString.Styler styler = STYLER_ARR[type];
        if (styler == null) {
        	styler = new StyledString.Styler() {
				public void applyStyles(TextStyle textStyle) {
					FontData fd = JFaceResources.getDefaultFont().getFontData()[0];
					// Heights shrink by 0.3 unless lowercase. Style 1 shrinks further, by 0.9 when
					// lowercase or 0.6 otherwise, so from a 10-point default it ends at 9.1 either
					// way (10 - 0 - 0.9 or 10 - 0.3 - 0.6). Style 0 sets no foreground.
					fd.height = (float) (fd.height - (isLowerCase ? 0d : 0.3));
					
					if (type == 2) {
						textStyle.foreground = ColorFactory.getSystemColor(SWT.COLOR_GRAY);
					} else if (type == 3) {
						textStyle.foreground = ColorFactory.getSystemColor(SWT.COLOR_BLUE);
					} else if (type == 4) {
						textStyle.foreground = ColorFactory.getSystemColor(SWT.COLOR_DARK_RED);
					} else if (type == 1) {
						textStyle.foreground = ColorFactory.getSystemColor(SWT.COLOR_BLUE);
						fd.height = (float) (fd.height - (isLowerCase ? 0.9 : 0.6));
					}
					
					textStyle.font = FontFactory.getFont(fd);
				}
			};
			
            STYLER_ARR[type] = styler;
        }
        
        return styler;
    }
	
	/**
	 * Aliases always get the alias icon, whatever their type.
	 */
	public static Image getImage(Prompt prompt) {
		PromptType type = prompt.getType();
    	Image image = null;
    	
    	String imageLocation = null;
    	if (prompt.isAlias()) {
    		imageLocation = Images.ALIAS;
    	} else {
	    	// Several types share an icon: both tablespace kinds, both synonym kinds, and both
	    	// data type kinds, which reuse the procedure parameter icon.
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
			    case PROFILE:
			    	imageLocation = Images.PROFILE;
			    	break;
			    
			    case TABLE:
			    	imageLocation = Images.TABLE;
			    	break;
			    case VIEW:
			    case V$DYNAMIC_TABLES:
			    	imageLocation = Images.VIEW;
			    	break;
			    case MATERIALIZED_VIEW:
			    	imageLocation = Images.MATERIALIZED_VIEW;
			    	break;
			    case PROCEDURE:
			    case PROC_IN_PKG:
			    	imageLocation = Images.PROCEDURE;
			    	break;
			    case FUNCTION:
			    case FUNC_IN_PKG:
			    case V$IFUN:
			    case SQL_FUN:
			    	imageLocation = Images.FUNCTION;
			    	break;
			    case PF_PARAMETER:
			    	imageLocation = Images.PROCEDURE_PARAMETER;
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
			    case OPERATOR:
			    	imageLocation = Images.UD_OPERATOR;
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
			    case CUSTOM_DATA_TYPE:
			    	imageLocation = Images.PROCEDURE_PARAMETER;
			    	break;
			    
			    case SNIPPET:
			    	imageLocation = Images.SNIPPET;
			    	break;
				default:
					break;
	    	}
    	}
    	
    	// Types without a case fall back to the BLANK_16 image.
    	image = imageLocation == null ? ImageFactory.getImage(Images.BLANK_16) : ImageFactory.getImage(imageLocation);
    	
    	return image;
    }
}
