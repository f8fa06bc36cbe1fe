package com.norrolix.isql.executor;

/**
 * The text an executor runs: the whole text, the selection, and line arithmetic over the line
 * delimiter, whether it comes from an editor or from a plain string.
 */
public interface IDocument
{

    /**
     * A selection: x is the offset where it starts, y the offset where it ends.
     */
    class Point
    {
        /**
         * x and y are both offsets into the text, not a width or height.
         */
        public int x;

        public int y;

        public Point(int x, int y)
        {
            this.x = x;
            this.y = y;
        }
    }

    String getText();

    /**
     * The selected text, or null when nothing is selected.
     */
    String getSelectionText();

    Point getSelection();

    void setSelection(int startOffset, int endOffset);

    int getLineLength(int lineIndex);

    int getOffsetAtLine(int lineIndex);

    int getLineAtOffset(int offset);

    int getLineCount();

    String getLineDelimiter();
}
