/*
 * Adapts a SqlEditor to the executor's document interface, translating between widget offsets in
 * the StyledText and model offsets in the underlying document. Text and line length come from the
 * model document, while line lookups and the line count come from the widget.
 */
package com.norrolix.isql.editor;

import com.norrolix.isql.executor.IDocument;

import org.eclipse.jface.text.BadLocationException;

/**
 * 为SQL执行器提供对编辑器文档的访问
 */
public class SqlExecutorDocument implements IDocument {

    private SqlEditor sqlEditor;

    public SqlExecutorDocument(SqlEditor sqlEditor) {
        this.sqlEditor = sqlEditor;
    }

    /**
     * 获取document文本
     */
    public String getText() {
        return sqlEditor.getDocument().get();
    }

    /**
     * 获取选中的文本
     */
    public String getSelectionText() {
        SqlTextViewer sqlTextViewer = sqlEditor.getSqlTextViewer();
        // Uses only the first selection range: element 0 is its widget start and element 1 its
        // length. Both ends are converted to model offsets before the text is read.
        int[] selectionRanges = sqlEditor.getSqlTextViewer().getTextWidget().getSelectionRanges();
        int start = selectionRanges[0];
        int length = selectionRanges[1];
        int modelOffsetStart = sqlTextViewer.widgetOffset2ModelOffset(start);
        int modelOffsetEnd = sqlTextViewer.widgetOffset2ModelOffset(start + length);
        String mdoelSelectionText = "";
        try {
            mdoelSelectionText = sqlTextViewer.getDocument().get(modelOffsetStart, modelOffsetEnd - modelOffsetStart);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return mdoelSelectionText;
    }

    /**
     * 获取选中的文本的区域
     */
    public com.norrolix.isql.executor.IDocument.Point getSelection() {
        // p.x and p.y are the widget start and end offsets of the selection.
        org.eclipse.swt.graphics.Point p = sqlEditor.getSqlTextViewer().getTextWidget().getSelection();
        int modelOffsetStart = sqlEditor.getSqlTextViewer().widgetOffset2ModelOffset(p.x);
        int modelOffsetEnd = sqlEditor.getSqlTextViewer().widgetOffset2ModelOffset(p.y);
        return new com.norrolix.isql.executor.IDocument.Point(modelOffsetStart, modelOffsetEnd);
    }

    /**
     * 设置选中的区域
     * 
     * @param start
     *            起始位置
     * @param end
     *            结束位置
     */
    public void setSelection(int start, int end) {
        int widgetOffsetStart = sqlEditor.getSqlTextViewer().modelOffset2WidgetOffset(start);
        int widgetOffsetEnd = sqlEditor.getSqlTextViewer().modelOffset2WidgetOffset(end);
        // When end has no widget offset, it is moved past one character and one line delimiter and
        // converted again; e.g. end 40 with "\r\n" becomes 43.
        if (widgetOffsetEnd == -1) {
            end++;
            end += getLineDelimiter().length();
        }
        widgetOffsetEnd = sqlEditor.getSqlTextViewer().modelOffset2WidgetOffset(end);
        sqlEditor.getSqlTextViewer().getTextWidget().setSelection(widgetOffsetStart, widgetOffsetEnd);
    }

    public String getLineDelimiter() {
        return sqlEditor.getSqlTextViewer().getTextWidget().getLineDelimiter();
    }

    public int getLineLength(int line) {
        org.eclipse.jface.text.IDocument document = sqlEditor.getSqlTextViewer().getDocument();
        try {
            return document.getLineLength(line);
        } catch (BadLocationException e) {
            // A line outside the document yields length 0 instead of an exception.
            return 0;
        }
    }

    public int getLineAtOffset(int offset) {
        // Lines and offsets here are widget positions, not model ones, unlike getLineLength.
        return sqlEditor.getSqlTextViewer().getTextWidget().getLineAtOffset(offset);
    }

    public int getOffsetAtLine(int line) {
        return sqlEditor.getSqlTextViewer().getTextWidget().getOffsetAtLine(line);
    }

    public int getLineCount() {

        return sqlEditor.getSqlTextViewer().getTextWidget().getLineCount();
    }

}
