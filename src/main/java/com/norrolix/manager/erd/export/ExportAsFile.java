package com.norrolix.manager.erd.export;

import com.norrolix.manager.erd.editor.SchemaDiagramEditor;
import com.norrolix.manager.erd.editor.input.SchemaEditorInput;
import com.norrolix.manager.erd.part.TablePart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.eclipse.gef.EditPart;

/**
 * Saves the diagram as a .diagram file that File > Open reads back into an editor: the editor
 * input written with Java serialization, each node with the place it has on screen.
 */
public class ExportAsFile implements IExportHandler {

    public static final String EXTENSION = "diagram";

    private SchemaDiagramEditor editor;

    public void initialize(SchemaDiagramEditor editor) {
        this.editor = editor;
    }

    @Override
    public void export(File file) throws IOException {
        EditPart contents = editor.getGraphicalViewer().getContents();
        for (Object child : contents.getChildren()) {
            TablePart tablePart = (TablePart) child;
            // Copies each node's on-screen bounds into the model before writing, so the file
            // reopens with nodes where they are now. The copy keeps later moves of the figure out
            // of the saved rectangle.
            tablePart.getTable().setBounds(tablePart.getFigure().getBounds().getCopy());
        }
        write((SchemaEditorInput) editor.getEditorInput(), file);
    }

    static void write(SchemaEditorInput input, File file) throws IOException {
        // try-with-resources closes the stream and the file also when writeObject throws.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(input);
        }
    }

    @Override
    public void dispose() {
        editor = null;
    }
}
