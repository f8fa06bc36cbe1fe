/*
 * Lets the user choose which diagram node types are shown. The dialog lists every DiagramNodeType
 * with the currently visible ones preselected. On OK the unchecked types become the schema's
 * excluded set, and cancelling leaves the schema unchanged.
 */
package com.norrolix.manager.erd.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.erd.editor.SchemaDiagramEditor;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class FilterAction extends Action implements EditorAction {

    public static final String ID = "com.norrolix.manager.erd.action.FilterAction";

    public FilterAction(SchemaDiagramEditor editor) {
        this.editor = editor;
        setText(Messages.getMessage("manager.erd.action.FilterAction.title"));
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.FILTER));
        setId(ID);
    }

    private SchemaDiagramEditor editor;

    @Override
    public void run() {
        super.run();

        DiagramNodeType[] contents = DiagramNodeType.values();
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and would
        // reject remove; the copy also keeps the schema's set untouched.
        List<DiagramNodeType> initialContents = new ArrayList<>(Arrays.asList(contents));
        Schema schema = editor.getSchema();
        Set<DiagramNodeType> excludedTypes = schema.getExcludedTypes();

        // 已被隐藏的类型，则不选中
        excludedTypes.forEach(initialContents::remove);

        ListSelectionDialog dialog = new ListSelectionDialog(
                editor.getSite().getShell(), contents,
                new ArrayContentProvider(), new LabelProvider(),
                Messages.getMessage("manager.erd.action.FilterAction.dialogContent")) {
            protected Point getInitialSize() {
                return new Point(500, 800);
            }
        };
        dialog.setTitle(Messages.getMessage("manager.erd.action.FilterAction.title"));
        // Preselection uses the filtered copy, so hidden types appear unchecked.
        dialog.setInitialSelections(initialContents.toArray());

        if (dialog.open() == Dialog.OK) {
            // 只需要被取消的内容，所以需要去掉选中的元素
            Set<DiagramNodeType> removedContents = new HashSet<>(
                    Arrays.asList(DiagramNodeType.values()));
            for (Object unhidContent : dialog.getResult()) {
                DiagramNodeType unhidType = (DiagramNodeType) unhidContent;
                removedContents.remove(unhidType);
            }
            // Replaces the excluded set as a whole rather than editing the one read earlier.
            schema.setExcludedTypes(removedContents);
        }
    }

    @Override
    public void setEditor(SchemaDiagramEditor editor) {
        this.editor = editor;
    }
}
