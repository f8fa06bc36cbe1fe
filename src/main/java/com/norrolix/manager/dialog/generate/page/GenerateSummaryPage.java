/*
 * Read-only summary page of the generate wizard that lists the current settings as name/value
 * rows. The two-column table is built once in lazyCreateControl with column titles only. Each time
 * the page is shown, afterCurrentPageShow rebuilds the rows from the shared GenerateMetaConfig of
 * GEN_DIALOG_ID, so edits made on other pages appear here. Double-clicking the value of the
 * target-table row opens a dialog for the selected tables. Loading a config is disabled on this
 * page, while saving stays enabled and writes the metadata as it already is.
 */
package com.norrolix.manager.dialog.generate.page;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.dialog.generate.dialog.TableSummaryDialog;
import com.norrolix.manager.model.generate.impl.GenerateMetaConfig;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class GenerateSummaryPage extends PersistentConfigWizardPage {

	protected String[] columnTitle = new String[] { Messages.getMessage("tool.export.page.summary.para_name"),
			Messages.getMessage("tool.export.page.summary.para_val") };

	public static final String TARGET_TABLE = Messages.getMessage("manager.dialog.generate.summary.text.dest_table");
	public static final String DETAIL_HINT = Messages
			.getMessage("manager.dialog.generate.summary.text.double_click_hint");

	/** 根Container */
	protected Composite rootContainer;
	/** 报表Viewer */
	protected CommonTableViewer tableViewer;

	public GenerateSummaryPage(String genDialogID, String pageName, String title, String description) {
		super(genDialogID, pageName, title, description);
	}

	@Override
	public void lazyCreateControl(Composite parent) {
		rootContainer = getRootContainer(parent);

		tableViewer = createTableViewer(rootContainer);
		// Rows are left empty here; afterCurrentPageShow fills them from the metadata on every
		// display.
		tableViewer.setElements(columnTitle, null);
		Control table = tableViewer.getTable();
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		table.setLayoutData(data);

		// 添加“加载、保存会话”按钮
		createConfigButtonComposite(rootContainer, 2);

		addListeners();
	}

	protected void addListeners() {
	}

	/**
	 * 准备报表中的数据
	 */
	protected String[][] prepareElemnets() {
		// Builds one row per metadata key, in getPropertyKeys order, with the label text in column
		// 0 and the value's toString in column 1. A final target-table row follows. For example,
		// with 3 selected tasks the last row reads TARGET_TABLE and "3" followed by the
		// table_detail_hint text.
		List<String[]> properties = new ArrayList<>();
		GenerateMetaConfig metaData = GenerateComponentContext.getMetaData(GEN_DIALOG_ID);
		List<String> keys = metaData.getPropertyKeys();
		for (String key : keys) {
			String[] property = new String[2];
			property[0] = metaData.getPropertyText(key);
			property[1] = metaData.getPropertyValue(key).toString();
			properties.add(property);
		}

		properties.add(new String[] { TARGET_TABLE,
				metaData.getSelectedTasks().size() + Messages.getMessage("manager.dialog.generate.summary.text.table_detail_hint") });

		return properties.toArray(new String[properties.size()][]);
	}

	@Override
	public boolean isPageComplete() {
		// The page always reports itself complete, because it has no input to check.
		return true;
	}

	protected CommonTableViewer createTableViewer(Composite parentComposite) {
		CommonTableViewer tv = new CommonTableViewer(parentComposite, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				// Each element is a two-item String[] built by prepareElemnets, so the column
				// index picks either the label or the value.
				String[] para = (String[]) element;
				return para[columnIndex];
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				if (columnIndex == 0) {
					return 230 * 2;
				}
				return 230 * 2;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

			@Override
			public int getColumnCount() {
				return 2;
			}
		};
		tv.getProxy().getControl().addMouseListener(new MouseAdapter() {

			public void mouseDoubleClick(MouseEvent e) {
				// Only a double-click that lands on a cell acts. A miss returns without
				// validating.
				TableCell cell = tv.getTableCell(e.x, e.y);
				if (cell == null) {
					return;
				}
				if (cell.getColumn() == 1) {
					Object[] elements = tv.getSelectionElements();
					if (elements == null || elements.length == 0) {
						return;
					}
					String[] property = (String[]) elements[0];
					// Rows are matched by their label text, so the target-table row is the one
					// whose column 0 equals TARGET_TABLE.
					if (TARGET_TABLE.equals(property[0])) { // 目的表被双击查看
						TableSummaryDialog dlg = new TableSummaryDialog(getShell(), GEN_DIALOG_ID);
						dlg.open();
					}

				}
				// Runs after any double-click that hits a cell, in either column.
				validatePage();
			}
		});
		return tv;
	}

	/**
	 * Going back from the summary turns the wizard's finish option off before the base class
	 * handles the navigation.
	 */
	public boolean beforePreviousPageShow() {
		((CommonWizard) getWizard()).setCanFinish(false);
		return super.beforePreviousPageShow();
	}

	/**
	 * Rows are recomputed before the base handling, so the table reflects the latest metadata each
	 * time the page appears.
	 */
	public void afterCurrentPageShow() {
		// 显示总结表
		tableViewer.setElements(prepareElemnets());
		super.afterCurrentPageShow();
	}

	@Override
	protected boolean canLoadConfig() {
		return false;
	}

	@Override
	protected boolean doLoadConfig(String fileName) {
		return false;
	}

	/**
	 * Nothing on this page edits the metadata, so the inherited save button writes the metadata
	 * unchanged.
	 */
	@Override
	protected void saveToMetaData() {
		// do nothing
	}

}
