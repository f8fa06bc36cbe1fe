package com.norrolix.manager.erd.export;

import com.norrolix.common.i18n.Messages;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;

/**
 * A format the diagram can be exported to: file extension, label and the handler that writes it.
 * The first one is the default of the export dialog.
 */
public class ExportDefinition {

    /**
     * The order matters: the first entry, the .diagram format, is the dialog default.
     */
    public static final List<ExportDefinition> exportDefinitions = List.of(
            new ExportDefinition(ExportAsFile.EXTENSION, "manager.erd.export.ExportDefinition.diagram", ExportAsFile::new),
            new ExportDefinition("png", "manager.erd.export.ExportDefinition.png", () -> new ExportAsImage(SWT.IMAGE_PNG)),
            new ExportDefinition("jpg", "manager.erd.export.ExportDefinition.jpg", () -> new ExportAsImage(SWT.IMAGE_JPEG)),
            new ExportDefinition("bmp", "manager.erd.export.ExportDefinition.bmp", () -> new ExportAsImage(SWT.IMAGE_BMP)));

    private final String extension;
    private final String labelKey;
    /**
     * A supplier rather than a handler, because each handler serves one export and holds its
     * editor or figure until disposed.
     */
    private final Supplier<IExportHandler> handlerSupplier;

    private ExportDefinition(String extension, String labelKey, Supplier<IExportHandler> handlerSupplier) {
        this.extension = extension;
        this.labelKey = labelKey;
        this.handlerSupplier = handlerSupplier;
    }

    public String getExtension() {
        return extension;
    }

    public String getLabel() {
        // Looked up on every call, so the label follows the current message bundle.
        return Messages.getMessage(labelKey);
    }

    /**
     * A new handler for one export.
     */
    public IExportHandler getHandler() {
        return handlerSupplier.get();
    }
}
