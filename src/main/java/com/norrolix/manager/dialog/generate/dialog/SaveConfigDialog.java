/*
 * Turns the inherited config list dialog into a save dialog by adding a file name field above the
 * list. fileNames is shared with the parent: index 0 is the first path segment (the folder) and
 * index 1 the base name, and both the list selection and the name field write index 1. Picking an
 * existing file copies its name without extension into the field; OK asks for confirmation first
 * when folder/name.xml already exists.
 */
package com.norrolix.manager.dialog.generate.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.dialog.generate.GenConfWidgetUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class SaveConfigDialog extends LoadConfigDialog{
    protected Text fileNameText;
    protected Button saveAsButtom;

    public SaveConfigDialog(Shell parent, String[] fileNames) {
        super(parent, fileNames);
    }

    @Override
    protected String getDialogTitleText() {
        return Messages.getMessage("manager.dialog.generate.persistent.save");
    }

    @Override
    protected String getDialogDescription() {
        return Messages.getMessage("manager.dialog.generate.save.desc");
    }

    @Override
    protected void doCreateMainDialogArea(Composite rootContainer) {
        createInputFileNameArea(rootContainer);
        // The name field is created before the inherited area, so it sits above the list.
        super.doCreateMainDialogArea(rootContainer);
    }

    @Override
    protected void afterCreate() {
        // Clears the list selection (-1) so saving starts with no existing file picked, then
        // validates the empty state.
        configTableViewer.setSelection(-1);
        validateDialog();
    }

    protected void createInputFileNameArea(Composite rootContainer){
        Composite fileNameContainer = GenConfWidgetUtil.getSubContainer(rootContainer,1,3);
        GenConfWidgetUtil.setCompositeGridAlignment(fileNameContainer,SWT.FILL,SWT.TOP,true,false);
        GenConfWidgetUtil.getLabel(fileNameContainer,Messages.getMessage("manager.dialog.generate.save.filename"),1);
        fileNameText = GenConfWidgetUtil.getTextItem(fileNameContainer,"",1,true,-1);
    }

    @Override
    protected void addTableViewerListeners(){
        if(configTableViewer != null){
            configTableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    StructuredSelection selection = (StructuredSelection)event.getSelection();
                    // Delete is enabled only while something is selected.
                    if(SaveConfigDialog.this.deleteButton != null){
                        SaveConfigDialog.this.deleteButton.setEnabled(!selection.isEmpty());
                    }
                    
                    File file = (File)selection.getFirstElement();
                    if(file == null){
                        if(SaveConfigDialog.this.descText != null){
                            SaveConfigDialog.this.descText.setText("");
                        }
                    }else{
                        // This briefly stores the full name, e.g. "task.xml"; setting the field
                        // text below fires its modify listener, which replaces it with "task".
                        SaveConfigDialog.this.fileNames[1] = file.getName();
                        if(SaveConfigDialog.this.fileNameText != null){
                            String fName = file.getName();
                            // Strips only the last extension: "a.b.xml" becomes "a.b", while
                            // ".xml" (dot at index 0) and "name." (dot at the end) are kept whole.
                            int idx = fName.lastIndexOf(".");
                            if(idx > 0 && idx < fName.length() -1){
                                fName = fName.substring(0,idx);
                            }
                            SaveConfigDialog.this.fileNameText.setText(fName);
                        }
                        SaveConfigDialog.this.setDescriptionText();
                    }
                }
            });
        }

        if(fileNameText != null){
            fileNameText.addModifyListener(new ModifyListener(){
                @Override
                public void modifyText(ModifyEvent e) {
                    // Typing keeps fileNames[1] equal to the field text and revalidates on each
                    // change.
                    SaveConfigDialog.this.fileNames[1] = SaveConfigDialog.this.fileNameText.getText();
                    SaveConfigDialog.this.validateDialog();
                }
            });
        }
    }

    protected boolean checkFileExists(){
        // The check adds ".xml" to the base name, e.g. fileNames {"conf", "task"} tests
        // conf/task.xml.
        return Files.exists(Paths.get(fileNames[0],fileNames[1]+".xml"));
    }

    @Override
    protected void okPressed(){
        // Short-circuit: if no file exists OK proceeds without asking; otherwise the confirm names
        // the file, and declining leaves the dialog open.
        if(!checkFileExists() || SimpleMessageDialog.openConfirm(getShell(),Messages.getMessage("manager.dialog.generate.persistent.confirm.overwrite",new Object[]{fileNames[1]}))){
            super.okPressed();
        }
    }
}
