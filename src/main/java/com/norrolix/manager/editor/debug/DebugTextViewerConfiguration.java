/*
 * Configures the debug SQL text viewer with two behaviours: a hover bound to that viewer and the
 * SQL double-click strategy. Each call builds a new hover or strategy object, and neither depends
 * on the source viewer or content type passed in.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.text.highlight.TextViewerConfiguration;
import com.norrolix.tool.editor.sql.viewer.SQLDoubleClickStrategy;

import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * 
 * 调试SQL文本框显示的设置类
 * 
 */
class DebugTextViewerConfiguration extends TextViewerConfiguration
{
    /**
     * 调试SQL文本框
     */
    private DebugSqlTextViewer debugSqlTextViewer;

    /**
     * 功能: 构造函数
     * 
     * @param debugSqlTextViewer DebugSqlTextViewer 调试SQL文本框
     */
    public DebugTextViewerConfiguration(DebugSqlTextViewer debugSqlTextViewer)
    {
        this.debugSqlTextViewer = debugSqlTextViewer;
    }

    /**
     * @see TextViewerConfiguration#getTextHover(org.eclipse.jface.text.source.ISourceViewer,
     *      java.lang.String)
     */
    public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType)
    {
        // The hover is built from the stored debug viewer, not from the sourceViewer argument.
        return new DebugSqlTextHover(debugSqlTextViewer);
    }
    
    public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType)
    {
        return new SQLDoubleClickStrategy();
    }

}
