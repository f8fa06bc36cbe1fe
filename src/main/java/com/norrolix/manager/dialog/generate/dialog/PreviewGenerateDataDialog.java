/*
 * Shows a read-only preview of generated rows for one generation task in a resizable table. The
 * constructor takes the config that GenerateCommonService holds under the dialog id and the passed
 * config's name in place of the passed object. createDialogArea asks the same service for preview
 * rows, each an Object array read by column position, and titles the columns with the task's
 * column names. Double-clicking a cell opens a SimpleTextDialog showing that cell's full text.
 */
package com.norrolix.manager.dialog.generate.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.generate.impl.GenerateTaskConfig;
import com.norrolix.manager.service.generate.GenerateCommonService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class PreviewGenerateDataDialog extends AbstractDialog {
	/**
	 * Together with the config name, this id selects the task config from the service.
	 */
	private final String GEN_DIALOG_ID;
	//日志输出logger
	protected static final Log log = LogFactory.getLog(PreviewGenerateDataDialog.class);
	//虚拟生成数据关联的目标表
	protected GenerateTaskConfig taskInfo;
	protected CommonTableViewer previewTableViewer;

	public PreviewGenerateDataDialog(Shell parent,GenerateTaskConfig taskInfo,String genDialogID) {
		super(parent);
		GEN_DIALOG_ID = genDialogID;
		// Only the config name of the argument is used; the stored taskInfo is the service's own
		// config.
		this.taskInfo = GenerateCommonService.getInstance().getTaskConfig(GEN_DIALOG_ID, taskInfo.getConfigName());
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(800,600);
		newShell.setText(Messages.getMessage("manager.dialog.generate.preview.title"));
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite)super.createDialogArea(parent);
		previewTableViewer = createTableViewer(rootContainer);
		previewTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		//准备预览数据
		Object[] previewData = GenerateCommonService.getInstance().preparePreviewData(taskInfo);
		// Each preview element is an Object array whose index i is shown under column title i.
		previewTableViewer.setElements(getColumnTitle(), previewData);
				
		//双击单元格查看完整数据
		previewTableViewer.getProxy().getControl().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
               // A double-click outside any cell gives null and does nothing.
               TableCell cell = previewTableViewer.getTableCell(e.x, e.y);
               if(cell == null) {
                   return;
               }
               Object[] row = (Object[])previewTableViewer.getElement(cell.getRow());
               // A null value is shown as the literal text "null", matching what the table column
               // displays.
               String data = row[cell.getColumn()] == null ? "null" : row[cell.getColumn()].toString();
               // The viewer is opened 280 pixels high.
               SimpleTextDialog dialog = new SimpleTextDialog(getShell(), data,
                       Messages.getMessage("manager.dialog.generate.preview.viewdata"), 280);
               dialog.open();
            }
        });
		return rootContainer;
	}

	protected CommonTableViewer createTableViewer(Composite parent){
		return new CommonTableViewer(parent,SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER) {
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				Object[] row = (Object[])element;
				// Null values become the text "null" so empty generated values stay visible.
				return row[columnIndex] == null ? "null": row[columnIndex].toString();
			}
		};		
	}

	protected String[] getColumnTitle(){
		// One title per task column, in list order, taken from each column's name.
		return taskInfo.getColumns().stream().map(DatabaseObject::getName).toArray(String[]::new);
	}
}
