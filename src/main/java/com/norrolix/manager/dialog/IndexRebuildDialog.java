/*
 * Rebuilds an existing index from a two-page dialog: a general page with schema, table and index
 * names shown read-only, a choice of five rebuild modes, and, for some database types, a
 * parallel-rebuild checkbox with a thread count. A second page shows the rebuild DDL. checkField
 * copies the form into tempIndex, a copy of the original that holds only table, name and id.
 * buildDDL uses it without validation to preview the DDL. okPressed validates it, runs the service
 * and, on success, copies the enable flag back to the original before closing.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class IndexRebuildDialog extends DatabaseObjectDialog {
	/**
	 * Schema名
	 */
	private Text schNameText;
	/**
	 * 表名
	 */
	private Text tableNameText;
	/**
	 * 索引名
	 */
	private CaseTextViewer indexNameTv;
	/**
	 * The editable control inside indexNameTv, which gets case mode 0 when the double-quote
	 * preference is on and 1 otherwise.
	 */
	private Text indexNameText;
	/**
	 * 默认方式
	 */
	private Button defaultButton;
	/**
	 * 离线不排序方式
	 */
	private Button nosortButton;
	/**
	 * 联机方式
	 */
	private Button onlineButton;
	/**
	 * 离线共享方式
	 */
	private Button shareButton;
	/**
	 * 离线排他方式
	 */
	private Button exclusiveButton;
	/**
	 * 微粒线程开启数
	 */
	private NumberTextViewer asynchronousNumberTextViewer;
	/**
	 * 启用微粒线程并行重建
	 */
	private Button asynchronousButton;
	/**
	 * The index being rebuilt. It is read for names and type, and after a successful rebuild only
	 * its enable flag is written back.
	 */
	private Index index;
	/**
	 * 暂时索引属性
	 */
	private Index tempIndex;
	/**
	 * 索引重建的方式; 0:默认方式; 1:离线不排序方式; 2:联机方式; 3:离线共享方式; 4:离线排他方式
	 */
	private int rebuildType = 0;
	/**
	 * 微粒数
	 */
	private int asynchronousNums = -1;

	/**
	 * ITabDao 接口
	 */
	private ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
	
	/**
	 * Rebuild options are never written to the caller's index, so a cancelled dialog leaves it
	 * unchanged.
	 */
	public IndexRebuildDialog(Index index) {
		this.index = index;
		this.tempIndex = new Index();
		this.tempIndex.setTable(index.getTable());
		this.tempIndex.setName(index.getName());
		this.tempIndex.setId(index.getId());
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.index_rebuild_dialog.title.rebuild_index", index.getFullName()));
		newShell.setImage(ImageFactory.getImage(Images.INDEX));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.IndexDialog");
	}

	/**
	 * 添加页面
	 */
	protected void addPages() {
		// 添加'常规'页
		addGeneralPage();
		// 添加'DDL'页
		addDDLPage();
	}

	/**
	 * 添加'常规'页
	 */
	private void addGeneralPage() {
		Composite rootComposite = newPage(Messages.getMessage("manager.dialog.index_rebuild_dialog.page_general"));

		// Six unequal columns: each label takes one cell and its field spans the other five
		// through gd. The rebuild-type label and the five radio buttons fill one row.
		GridLayout gl = (GridLayout) rootComposite.getLayout();
		gl.makeColumnsEqualWidth = false;// 列宽不等分
		gl.numColumns = 6;// 指定布局中列的数目
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 5;

		// Schema名
		Label schNameLabel = new Label(rootComposite, SWT.NONE);
		schNameLabel.setText(Messages.getMessage("manager.dialog.index_rebuild_dialog.label.schema"));
		schNameText = new Text(rootComposite, SWT.READ_ONLY | SWT.BORDER);
		schNameText.setLayoutData(gd);

		// 表名
		Label tableNameLabel = new Label(rootComposite, SWT.NONE);
		tableNameLabel.setText(Messages.getMessage("manager.dialog.index_rebuild_dialog.label.table"));
		tableNameText = new Text(rootComposite, SWT.READ_ONLY | SWT.BORDER);
		tableNameText.setLayoutData(gd);

		// 索引名
		Label indexNameLabel = new Label(rootComposite, SWT.NONE);
		indexNameLabel.setText(Messages.getMessage("manager.dialog.index_rebuild_dialog.label.index_name"));
		indexNameTv = new CaseTextViewer(rootComposite, SWT.BORDER, ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		indexNameText = indexNameTv.getControl();
		indexNameText.setLayoutData(gd);
		

		// 索引重建类型
		Label indexRebuildTypeLabel = new Label(rootComposite, SWT.NONE);
		indexRebuildTypeLabel.setText(Messages.getMessage("manager.dialog.index_rebuild_dialog.label.rebuild_type"));
		// 默认方式
		defaultButton = new Button(rootComposite, SWT.RADIO);
		defaultButton.setText(Messages.getMessage("manager.dialog.index_rebuild_dialog.button.default"));
		// All modes start unselected here; initGeneralPage selects the default mode later.
		defaultButton.setSelection(false);
		// 离线不排序方式
		nosortButton = new Button(rootComposite, SWT.RADIO);
		nosortButton.setText(Messages.getMessage("manager.dialog.index_rebuild_dialog.button.nosort"));
		nosortButton.setSelection(false);
		// 联机方式
		onlineButton = new Button(rootComposite, SWT.RADIO);
		onlineButton.setText(Messages.getMessage("manager.dialog.index_rebuild_dialog.button.online"));
		onlineButton.setSelection(false);
		// 离线共享方式
		shareButton = new Button(rootComposite, SWT.RADIO);
		shareButton.setText(Messages.getMessage("manager.dialog.index_rebuild_dialog.button.share"));
		shareButton.setSelection(false);
		// 离线排他方式
		exclusiveButton = new Button(rootComposite, SWT.RADIO);
		exclusiveButton.setText(Messages.getMessage("manager.dialog.index_rebuild_dialog.button.exclusive"));
		exclusiveButton.setSelection(false);
		
		// 仅部分数据库类型支持微粒线程并行重建
		int dbtype = index.getTable().getDbType();
		// Parallel controls exist only for database types 6, 8 and 11. For any other type both
		// fields stay null, and every later use checks both for null first.
		if(dbtype == 6 || dbtype == 8 || dbtype == 11){
			
			// 微粒线程开启数
			Label asynchronousLabel = new Label(rootComposite, SWT.NONE);
			asynchronousLabel.setText(Messages.getMessage("manager.dialog.index_rebuild_dialog.label.asynchronous"));
			asynchronousNumberTextViewer = new NumberTextViewer(rootComposite, SWT.BORDER);
			asynchronousNumberTextViewer.getControl().selectAll();
			asynchronousNumberTextViewer.getControl().setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			// 启用微粒线程并行重建
			asynchronousButton = new Button(rootComposite, SWT.CHECK);
			asynchronousButton.setSelection(true);
			asynchronousButton.setText(Messages.getMessage("manager.dialog.index_rebuild_dialog.button.asynchronous"));
			
		}
		
		if (asynchronousButton != null && asynchronousNumberTextViewer != null) {
			//启用微粒线程并行重建 check 监听
			shareButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// SWT also sends a selection event to a radio button when it loses its
					// selection, so this runs both when share is chosen and when it is left. On
					// leaving, the checkbox is unchecked and its listener is fired by hand,
					// because setSelection raises no event.
					if (shareButton.getSelection()) {
						asynchronousButton.setEnabled(true);
					} else {
						asynchronousButton.setEnabled(false);
						asynchronousButton.setSelection(false);
						asynchronousButton.notifyListeners(SWT.Selection, null);
					}
				}
			}); 
			asynchronousButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Unchecking empties the thread count, so checkField never reads a stale
					// number while parallel rebuild is off.
					if (asynchronousButton.getSelection()) {
						asynchronousNumberTextViewer.getControl().setEnabled(true);
					} else {
						asynchronousNumberTextViewer.getControl().setText("");
						asynchronousNumberTextViewer.getControl().setEnabled(false);
					}
				}
			});
		}
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
	}

	/**
	 * 给‘常规’页的控件设置初始值
	 */
	private void initGeneralPage() {
		SessionContext.setCurrentSession(session);

		// Schema名
		schNameText.setText(index.getTable().getSchema().getName());
		// 表名
		tableNameText.setText(index.getTable().getName());
		// 索引名
		indexNameText.setFocus();
		indexNameText.setText(index.getName());
		// The index name is shown for reference only; the rebuild always targets the index passed
		// to the constructor.
		indexNameText.setEditable(false);
		// 默认方式
		defaultButton.setSelection(true);
		// 离线不排序方式
		nosortButton.setSelection(false);
		// 联机方式
		onlineButton.setSelection(false);
		// 离线共享方式
		shareButton.setSelection(false);
		// 离线排他方式
		exclusiveButton.setSelection(false);
		// 微粒线程开启数
		if (asynchronousButton != null && asynchronousNumberTextViewer != null) {
			// 启用微粒线程并行重建
			asynchronousButton.setSelection(false);
			// 微粒线程开启数
			asynchronousNumberTextViewer.getControl().setText("");
			asynchronousNumberTextViewer.getControl().setMessage("(2~100)");
			
			// Firing both listeners applies the starting state. Share is not selected, so the
			// checkbox is disabled and cleared, and the thread count field is then emptied and
			// disabled.
			shareButton.notifyListeners(SWT.Selection, null);
			asynchronousButton.notifyListeners(SWT.Selection, null);
		}
	}

	/**
	 * 自定义实现 OK 按钮功能
	 */
	@Override
	protected void okPressed() {
		// Validation failure leaves the dialog open with focus on the thread count, as set in
		// checkField.
		if(checkField(true)){
			Throwable t = doService();
			// When the service fails, the error is shown and the dialog stays open, so the user
			// can pick another mode and retry.
			if (t != null) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.index_rebuild_dialog.error.index_create_fail"), t);
				// 把焦点设置在索引名称上
				indexNameText.setFocus();
				return;
			}
			// Runs only after the service succeeds, so the original index is updated only when the
			// rebuild went through.
			resetIndex();
			super.okPressed();
		}
	}
	
	private void resetIndex() {
		// Only the enable flag moves back to the caller's index; the rebuild options remain on
		// tempIndex.
		index.setEnable(tempIndex.isEnable());
	}

	/**
	 * 执行重建语句
	 */
	protected void service() {
		beforeService();
		// tempIndex carries the id, name and table from the constructor plus the options that
		// checkField collected.
		tabDao.rebuildIndex(tempIndex);
	}

	/**
	 * 构建重建DDL
	 */
	protected String buildDDL() {
		// 收集表单内容,不做校验
		checkField(false);
		// checkField(false) has just filled tempIndex, so the preview follows the current form
		// even when the thread count is out of range.
		return tabDao.buildRebuildIndexDDL(tempIndex);
	}
	
	/**
	 * Copies the selected mode and the parallel settings into tempIndex. With check true, it
	 * rejects a bad thread count, shows an error and returns false.
	 */
	private boolean checkField(boolean check) {
		// 索引重建类型
		if (defaultButton.getSelection()) {
			// 默认方式
			this.rebuildType = 0;
		} else if (nosortButton.getSelection()) {
			// 离线不排序方式
			this.rebuildType = 1;
		} else if (onlineButton.getSelection()) {
			// 联机方式
			this.rebuildType = 2;
		} else if (shareButton.getSelection()) {
			// 离线共享方式
			this.rebuildType = 3;
		} else if (exclusiveButton.getSelection()) {
			// 离线排他方式
			this.rebuildType = 4;
		}
		// If no radio button is selected, rebuildType keeps its previous value, which starts at 0.
		tempIndex.setRebuildType(rebuildType);
		
		// 微粒线程并行重建设置
		if (asynchronousButton != null && asynchronousNumberTextViewer != null) {
			tempIndex.setAsynchronous(asynchronousButton.getSelection());
			if (asynchronousButton.getSelection()) {
				String text = asynchronousNumberTextViewer.getControl().getText();
				if (CStringUtil.isEmpty(text)) {
					// An empty field gives -1, which passes the range check below.
					asynchronousNums = -1;
				} else {
					asynchronousNums = Integer.valueOf(text);
				}
				// Allowed values are empty, 2 to 100, or values the check does not catch. For
				// example, 50 is stored, while 1 or 101 shows the error and leaves the earlier
				// count on tempIndex.
				if (check && (asynchronousNums == 0 || asynchronousNums == 1 || asynchronousNums > 100)) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.index_rebuild_dialog.error.asynchronous"));
					asynchronousNumberTextViewer.getControl().setFocus();
					return false;
				} else {
					tempIndex.setAsynchronousNums(asynchronousNums);
				}
			}
		}
		return true;
	}
}
