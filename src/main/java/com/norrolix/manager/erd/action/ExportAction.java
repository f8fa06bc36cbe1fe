/*
 * Exports the diagram to a file chosen in a save dialog. The dialog's filters come from the
 * registered export definitions, and the chosen file's extension picks the handler. That handler
 * is initialised with either the printable layers (image export) or the editor (file export)
 * before it writes and is disposed. The last folder used is kept in a static field, so later
 * dialogs in any editor open there.
 */
package com.norrolix.manager.erd.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.erd.editor.SchemaDiagramEditor;
import com.norrolix.manager.erd.export.ExportAsFile;
import com.norrolix.manager.erd.export.ExportAsImage;
import com.norrolix.manager.erd.export.ExportDefinition;
import com.norrolix.manager.erd.export.IExportHandler;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class ExportAction extends Action implements EditorAction {

    public static final String ID = "com.norrolix.manager.erd.action.ExportAction";

    private SchemaDiagramEditor editor;

    /**
     * Shared by all instances; it is only updated to a folder that exists, and only used if that
     * folder still exists.
     */
    public static String dialogFolder;

    public ExportAction(SchemaDiagramEditor editor) {
        super(Messages.getMessage("manager.erd.action.ExportAction.title"));
        this.editor = editor;
        setId(ID);
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.EXPORT));
    }

    @Override
    public void run() {
        List<ExportDefinition> helpers = ExportDefinition.exportDefinitions;
        int length = helpers.size();
        String[] suffix = new String[length];
        String[] label = new String[length];
        // Builds parallel arrays: an extension png with label PNG gives the filter *.png named PNG
        // (*.png).
        for (int i = 0; i < helpers.size(); i++) {
            suffix[i] = "*." + helpers.get(i).getExtension();
            label[i] = helpers.get(i).getLabel() + " (" + suffix[i] + ")";
        }

        Shell shell = editor.getSite().getShell();

        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setFilterExtensions(suffix);
        dialog.setFilterNames(label);

        // Defaults to the editor title plus the first definition's extension; for example, title
        // Orders and first extension sql give Orders.sql.
        String filename = editor.getTitle() + "."
                + helpers.get(0).getExtension();
        // 去掉文件名中的英文引号
        filename = filename.replace("\"", "");
        dialog.setFileName(filename);
        if (dialogFolder != null && Files.exists(Paths.get(dialogFolder))) {
            dialog.setFilterPath(dialogFolder);
        }

        // SWT returns null when the dialog is cancelled.
        String file = dialog.open();
        if (file == null)
            return;

        if (!StringUtil.isEmpty(file)) {
            String fp = dialog.getFilterPath();
            if (fp != null && Files.exists(Paths.get(fp))) {
                dialogFolder = fp;
            }
        }

        File outputFile = new File(file);
        if (outputFile.exists()) {
            boolean overwrite = MessageDialog.openQuestion(shell, Messages
                    .getMessage("manager.erd.action.ExportAction.fileExistsTitle"),
                    Messages.getMessage("manager.erd.action.ExportAction.fileExistsContent"));
            if (!overwrite) {
                return;
            }
        }

        // The text after the last dot selects the handler; with no dot, lastIndexOf gives -1 and
        // the whole name is compared, and if no extension matches, handler stays null and nothing
        // is exported.
        int position = file.lastIndexOf('.');
        String exportType = file.substring(position + 1);
        IExportHandler handler = null;

        for (ExportDefinition exportDefinition : helpers) {
            if (StringUtil.equals(exportDefinition.getExtension(), exportType)) {
                handler = exportDefinition.getHandler();
                break;
            }
        }

        if (handler instanceof ExportAsImage) {
            // The cast assumes the viewer uses a ScalableFreeformRootEditPart; the printable
            // layers are what gets drawn into the image.
            RootEditPart rootEditPart = editor.getGraphicalViewer()
                    .getRootEditPart();
            ((ExportAsImage) handler).initialize(((ScalableFreeformRootEditPart) rootEditPart)
                    .getLayer(LayerConstants.PRINTABLE_LAYERS));
        } else if (handler instanceof ExportAsFile) {
            ExportAsFile exportAsFile = (ExportAsFile) handler;
            exportAsFile.initialize(editor);
        }

        if (handler != null) {
            // Any Throwable is reported in an error dialog instead of propagating, and dispose
            // below runs whether the export succeeded or failed.
            try {
                handler.export(outputFile);
            } catch (Throwable e) {
                MessageDialog.openError(shell, Messages.getMessage("manager.erd.action.ExportAction.failTitle"),
                                               Messages.getMessage("manager.erd.action.ExportAction.failContent") + "：" + e);
            }
            handler.dispose();
        }
    }

    @Override
    public void setEditor(SchemaDiagramEditor editor) {
        this.editor = editor;
    }
}
