/*
 * Plain-text document for the executor, with no selection, that splits text on the platform line
 * separator. update stores the text and caches the line count that the line and offset lookups
 * rely on. The lookups find line boundaries by walking delimiter positions with String.indexOf.
 */
package com.norrolix.isql.executor;

import com.norrolix.common.util.SystemUtil;

/**
 * executor默认的IDocument实现
 */
public class DefaultDocument implements IDocument
{

    private String text;

    private int lineCount;

    public DefaultDocument()
    {

    }

    public DefaultDocument(String text)
    {
        this.update(text);
    }

    public void update(String text)
    {
        this.text = text;
        this.lineCount = 0;
        // Starting one delimiter length before zero makes the first search begin at 0. The count
        // is the number of delimiters plus one, so with a one-character separator "ab\ncd" gives 2
        // and an empty string gives 1. Text must not be null.
        int index = -getLineDelimiter().length();
        while ((index = text.indexOf(getLineDelimiter(), index
                + getLineDelimiter().length())) != -1)
        {
            lineCount++;
        }
        lineCount++;
    }

    @Override
    public String getText()
    {
        return this.text;
    }

    @Override
    public String getSelectionText()
    {
        return null;
    }

    @Override
    public Point getSelection()
    {
        return new Point(0, 0);
    }

    @Override
    public void setSelection(int startOffset, int endOffset)
    {

    }

    @Override
    public int getLineLength(int lineIndex)
    {
        if (this.lineCount == 1)
        {
            return this.text.length();
        }

        // The last line has no trailing delimiter, so its length is everything after the final
        // delimiter.
        if (lineIndex == this.lineCount - 1)
        {
            return text.substring(
                    text.lastIndexOf(getLineDelimiter())
                            + getLineDelimiter().length()).length();
        }

        int begin = -getLineDelimiter().length();
        for (int i = 0; i < lineIndex; i++)
        {
           begin = text.indexOf(getLineDelimiter(), begin + getLineDelimiter().length());
        }
        // After the loop, begin is the delimiter before the line, so that delimiter's length is
        // subtracted from end minus begin.
        int end = text.indexOf(getLineDelimiter(), begin
                + getLineDelimiter().length());
        return end - begin - getLineDelimiter().length();
    }

    @Override
    public int getOffsetAtLine(int lineIndex)
    {
        if (this.lineCount == 1 || lineIndex == 0)
        {
            return 0;
        }
        int begin = -getLineDelimiter().length();
        for (int i = 0; i < lineIndex; i++)
        {
           begin = text.indexOf(getLineDelimiter(), begin + getLineDelimiter().length());
        }
        return begin + getLineDelimiter().length();
    }

    @Override
    public int getLineAtOffset(int offset)
    {
        if (offset == 0)
        {
            return 0;
        }
        int begin = -getLineDelimiter().length();
        int i = -1;
        while (true)
        {
            // The offset is before the start of the current line, so the previous line index
            // is returned.
            if (begin + getLineDelimiter().length() > offset)
            {
                return i;
            }
            begin = text.indexOf(getLineDelimiter(), begin + getLineDelimiter().length());
            i++;
            // 已无更多换行符，偏移量位于最后一行
            if (begin == -1)
            {
                return i;
            }
        }
    }

    @Override
    public int getLineCount()
    {
        return lineCount;
    }

    @Override
    public String getLineDelimiter()
    {
        return SystemUtil.LINE_SEPARATOR;
    }

}
