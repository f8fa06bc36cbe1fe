/*
 * Inserts a template file's text into the active SQL editor. The user picks a file in a dialog
 * opened at the templates folder under Globals.DM_HOME, and the file's bytes are read and decoded
 * with a detected encoding. The result replaces the editor text, or is appended after two line
 * separators when the editor already holds text.
 */
package com.norrolix.isql.command;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.editor.SqlTextViewer;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorPart;

public class TemplateInsertHandler extends AbstractHandler implements IHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEditorPart editorPart = WorkbenchManager.getActiveEditor();
        if (editorPart instanceof SqlEditor) {

            FileDialog fd = new FileDialog(WorkbenchManager.getActiveShell(), SWT.SINGLE);
            fd.setText(Messages.getMessage("isql.command.template_insert_handler.insert_template"));

            SqlTextViewer sqlViewer = ((SqlEditor) editorPart).getSqlTextViewer();
            String path = Globals.DM_HOME + File.separator + "tool" + File.separator + "resources" + File.separator
                    + "templates";
            fd.setFilterPath(path);
            String[] filterNames = new String[]{Messages.getMessage("file.filter.template"),
                    Messages.getMessage("file.filter.all")};
            fd.setFilterNames(filterNames);
            // '*.tql' matches templates, and '*.*;*' lists all files, including those without an
            // extension.
            String[] filterExtensions = new String[]{"*.tql", "*.*;*"};
            fd.setFilterExtensions(filterExtensions);
            String fileName = fd.open();

            // A cancelled dialog returns null, so nothing changes.
            if (StringUtil.isNotEmpty(fileName)) {
                String text = null;
                if (StringUtil.isEmpty(sqlViewer.getTextWidget().getText())) {
                    text = readTemplate(fileName);
                } else {
                    // Existing text keeps its place; for example, 'A' plus template 'B' becomes
                    // 'A', two line separators, then 'B'.
                    text = sqlViewer.getTextWidget().getText() + SystemUtil.LINE_SEPARATOR + SystemUtil.LINE_SEPARATOR
                            + readTemplate(fileName);
                }
                sqlViewer.getTextWidget().setText(text);
            }
        }
        return null;
    }

    private String readTemplate(String fileName) {
        FileInputStream fis = null;
        try {
            File file = new File(fileName);
            // Reads the whole file into one buffer sized from its length; a file too large for
            // memory raises OutOfMemoryError, which is reported below.
            byte[] rawtext = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            fis.read(rawtext);
            EncodingDetector sinoDetect = new EncodingDetector();
            // The detector returns an index into EncodingDetector.javaname, which supplies the
            // Java charset name used to decode the bytes.
            int result = sinoDetect.detectEncoding(rawtext);
            String encoding = EncodingDetector.javaname[result];
            return new String(rawtext, encoding);
        } catch (IOException e) {
            ExceptionDialog.showException(WorkbenchManager.getActiveShell(),
                    Messages.getMessage("isql.command.template_insert_handler.file_open_fail"), e);
        } catch (OutOfMemoryError ome) {
            ExceptionDialog.showException(WorkbenchManager.getActiveShell(),
                    Messages.getMessage("isql.command.template_insert_handler.file_too_huge"), ome);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                }
            }
        }
        // Reached only after a reported failure, so callers get null.
        return null;
    }
}
