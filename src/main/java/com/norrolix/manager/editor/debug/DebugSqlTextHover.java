/*
 * A hover that shows a debug variable's value. The region under the pointer comes from
 * SqlHyperlinkDetector, and its text is rewritten into variable-name form. The result is looked up
 * among the form's current variables and shown as "name = value". A missing name or any exception
 * yields an empty string.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.isql.editor.SqlHyperlinkDetector;
import com.norrolix.manager.model.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;

/**
 * Shows the value of a debug variable when hovering over its name.
 */
public class DebugSqlTextHover implements ITextHover {

    private DebugSqlTextViewer debugSqlTextViewer;
    
    public DebugSqlTextHover(DebugSqlTextViewer debugSqlTextViewer) {
        super();
        this.debugSqlTextViewer = debugSqlTextViewer;
    }

    public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
        try {
            // A zero-length region is not rejected here; its empty text simply fails the lookup.
            if (hoverRegion == null || hoverRegion.getLength() <= -1) {
                return "";
            }
            String text = textViewer.getDocument().get(hoverRegion.getOffset(), hoverRegion.getLength());
            // Example: a."b.c" splits into "a", "." and "\"b.c\"", which become "A", "." and
            // "b.c", giving A.b.c.
            text = formatVariableName(text);
            Map<String, Variable> variableMap = getVariableMap();
            // 如果已定义变量中不包含该字符串,则不提示
            if (!variableMap.containsKey(text)) {
                return "";
            }
            return text + " = " + variableMap.get(text).getValue();
        } catch (Throwable e) {
            return "";
        }
    }

    public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
        return SqlHyperlinkDetector.getHoverRegion(textViewer, offset);
    }

    /**
     * The map is rebuilt from the form's list on every hover, and a later variable with the same
     * name replaces an earlier one. A null or empty list gives an empty map.
     */
    private Map<String, Variable> getVariableMap() {
        DebugForm form = debugSqlTextViewer.getDebugForm();
        Map<String, Variable> variableMap = new HashMap<String, Variable>();
        if (form.getVariableList() != null && form.getVariableList().size() > 0) {
            for (Variable var : form.getVariableList()) {
                variableMap.put(var.getName(), var);
            }
            return variableMap;
        } else {
            return variableMap;
        }
    }

    private String formatVariableName(String input) {
        String quote = ".";
        List<String> strList = new ArrayList<String>();
        List<String> retList = new ArrayList<String>();
        int beginIndex = 0;
        // Starts at minus the separator length, so the first search begins at index 0.
        int index = 0 - quote.length();
        while ((index = input.indexOf(quote, index + quote.length())) != -1) {
            // 统计点号前后的双引号数,如 "a.b"
            int fCount = SQLUtil.getQuoteCount(input.substring(beginIndex, index), "\"");
            int bCount = SQLUtil.getQuoteCount(input.substring(index + quote.length()), "\"");
            // 双引号中匹配到 .
            if (fCount % 2 != 0 && bCount % 2 != 0) {
                continue;
            }
            strList.add(input.substring(beginIndex, index));
            strList.add(quote);
            beginIndex = index + quote.length();
        }
        strList.add(input.substring(beginIndex));
        for (String temp : strList) {
            // Doubled quotes collapse to one first. A segment wrapped in quotes is then unwrapped
            // with its case kept, and any other segment is upper-cased.
            temp = temp.replaceAll("\"\"", "\"");
            if (temp.startsWith("\"") && temp.endsWith("\"")) {
                temp = temp.substring(1, temp.length() - 1);
            } else {
                temp = temp.toUpperCase();
            }
            retList.add(temp);
        }
        String retStr = "";
        for (String temp : retList) {
            retStr += temp;
        }
        return retStr;
    }

}
