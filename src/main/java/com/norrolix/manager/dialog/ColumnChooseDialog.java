/*
 * A modal dialog that lists the columns of the given tables or views so the user can tick some of
 * them. afterCreate copies each incoming object into a header entry whose column name is "*" and
 * fetches that object's column names through the table or view DAO. Both kinds of entry go into
 * one flat list, and entries that match the earlier choices on schema, object and column name are
 * marked. The check listener writes each tick back into its QueryObject; when output is false,
 * header rows cannot be ticked. okPressed collects the ticked entries, which the caller reads with
 * getCheckQueryObjectList after the dialog closes.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.IViewDao;
import com.norrolix.manager.model.QueryObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ColumnChooseDialog extends AbstractDialog {

	private ColumnChooseTableViewer columnTv;
	private Session session;
	private ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
	private IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
	// 存储初始化的查询对象
	private Object[] objectQueryObjects;
	// 存储初始化的查询列对象
	private Object[] columnQueryObjects;
	// 对象查询对象列表
	private List<QueryObject> allQueryObjectList;
	// 输出列查询对象
	private List<QueryObject> checkQueryObjectList;
	// 输出标识
	private boolean output = true;

	/**
	 * 构造函数
	 * 
	 * @param parentShell
	 *            父窗口
	 * @param session
	 *            连接会话
	 * @param objectQueryObjects
	 *            对象查询对象列表
	 * @param columnQueryObjects
	 *            已选择的列查询对象列表
	 * @param output
	 *            是否为输出列标识
	 */
	public ColumnChooseDialog(Shell parentShell, Session session, Object[] objectQueryObjects,
			Object[] columnQueryObjects, boolean output) {
		super(parentShell);
		this.session = session;
		this.objectQueryObjects = objectQueryObjects;
		this.columnQueryObjects = columnQueryObjects;
		this.output = output;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.column_choose_dialog.title.column_choose"));
		newShell.setSize(SystemUtil.isWindows() ? 450 : 500, 550);
	}

	protected boolean isModalDialog() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout gl = new GridLayout(1, false);
		comp.setLayout(gl);
		columnTv = new ColumnChooseTableViewer(comp);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		columnTv.getTable().setLayoutData(gd);
		return comp;
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		// The session passed to the constructor is made current before any of the DAO lookups
		// below.
		SessionContext.setCurrentSession(session);
		// 初始化列选择列表
		allQueryObjectList = new ArrayList<QueryObject>();
		for (Object object : this.objectQueryObjects) {
			// A new header entry is built for each incoming object, so the caller's objects are
			// never changed. Header entries take true as the last constructor argument, and column
			// entries take false.
			QueryObject objectQueryObject = new QueryObject(((QueryObject) object).getObjectSchemaName(),
					((QueryObject) object).getObjectName(), ((QueryObject) object).getObjectType(), true);
			objectQueryObject.setChecked(false);
			// The column-side names of a header are its own schema and object, with "*" as the
			// column, so an earlier "*" choice for that object ticks the header in the matching
			// loop below.
			objectQueryObject.setColumnSchemaName(objectQueryObject.getObjectSchemaName());
			objectQueryObject.setColumnObjectName(objectQueryObject.getObjectName());
			objectQueryObject.setColumnName("*");
			allQueryObjectList.add(objectQueryObject);
			List<String> columnNames;
			// Only an object type equal to the localized "table" text reads columns from tableDao;
			// every other type reads from viewDao.
			if (StringUtil.equals(Messages.getMessage("manager.dialog.column_choose_dialog.table"), objectQueryObject.getObjectType())) {
				columnNames = tableDao.getColumnNames(objectQueryObject.getObjectSchemaName(), objectQueryObject.getObjectName());
			} else {
				columnNames = viewDao.getColumnNames(objectQueryObject.getObjectSchemaName(), objectQueryObject.getObjectName());
			}
			for (String columnName : columnNames) {
				QueryObject columnQueryObject = new QueryObject(objectQueryObject.getObjectSchemaName(),
						objectQueryObject.getObjectName(), columnName, false);
				columnQueryObject.setChecked(false);
				objectQueryObject.addChild(columnQueryObject);
				allQueryObjectList.add(columnQueryObject);
			}
		}
		// 设置已选值
		if (this.columnQueryObjects != null && this.columnQueryObjects.length != 0) {
			// Every entry is compared with every earlier choice, and a match on all three names
			// ticks it. Nothing is unticked here, so entries without a match keep the false set
			// above.
			for (QueryObject allQueryObject : allQueryObjectList) {
				for (Object colummQueryObject : this.columnQueryObjects) {
					if (StringUtil.equals(((QueryObject) colummQueryObject).getColumnSchemaName(), allQueryObject
							.getColumnSchemaName())
							&& StringUtil.equals(((QueryObject) colummQueryObject).getColumnObjectName(), allQueryObject
									.getColumnObjectName())
							&& StringUtil.equals(((QueryObject) colummQueryObject).getColumnName(), allQueryObject
									.getColumnName())) {
						allQueryObject.setChecked(true);
					}
				}
			}
		}
		// 加载数据
		for (QueryObject allQueryObject : allQueryObjectList) {
			// Only header entries are added directly; their columns were attached with addChild
			// before the viewer is expanded.
			if (allQueryObject.isObject()) {
				columnTv.add(allQueryObject);
			}
		}
		columnTv.expandAll();
		// Check marks are applied after expandAll, copying each element's checked flag onto its
		// row.
		for (Object object : columnTv.getElements()) {
			columnTv.setChecked(object, ((QueryObject) object).isChecked());
		}
	}

	@Override
	protected void okPressed() {
		// 设置输出列为选择列
		checkQueryObjectList = new ArrayList<QueryObject>();
		for (QueryObject queryObject : allQueryObjectList) {
			if (queryObject.isChecked()) {
				checkQueryObjectList.add(queryObject);
			}
		}
		super.okPressed();
	}

	public List<QueryObject> getCheckQueryObjectList() {
		return checkQueryObjectList;
	}

	private class ColumnChooseTableViewer extends CommonTableViewer {

		private final String[] columnNames = new String[] { "", Messages.getMessage("manager.dialog.column_choose_dialog.object_name"),
				Messages.getMessage("manager.dialog.column_choose_dialog.column_name") };

		public ColumnChooseTableViewer(Composite parent) {
			super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK);
			initTableViewer();
		}

		private void initTableViewer() {
			this.setElements(columnNames, null);
			this.addCheckStateListener(new ICheckStateListener() {

				public void checkStateChanged(CheckStateChangedEvent event) {
					// With output true, any row toggles freely. Otherwise a ticked header is
					// unticked again at once and only column rows keep their state.
					if (output) {
						((QueryObject) event.getElement()).setChecked(event.getChecked());
					} else {
						if (((QueryObject) event.getElement()).isObject()) {
							columnTv.setChecked((QueryObject) event.getElement(), false);
							((QueryObject) event.getElement()).setChecked(false);
						} else {
							((QueryObject) event.getElement()).setChecked(event.getChecked());
						}
					}
				}
			});
		}

		public int getTableType() {
			return 4;
		}

		public boolean isRowHeaderVisible() {
			return false;
		}

		protected boolean canModify(Object element, int columnIndex) {
			return false;
		}

		@Override
		protected Object getColumnText(Object element, int columnIndex) {
			String text = "";
			QueryObject queryObject = (QueryObject) element;
			switch (columnIndex) {
			case 1:
				// Header rows show "schema.object" in column 1 and leave column 2 blank; column
				// rows do the opposite and show their column name.
				text = queryObject.isObject() ? queryObject.getObjectSchemaName() + "." + queryObject.getObjectName() : "";
				break;
			case 2:
				text = queryObject.isObject() ? "" : queryObject.getColumnName();
				break;
			default:
				break;
			}
			return text;
		}

		@Override
		protected int getColumnWidth(int columnIndex) {
			// The superclass width is kept for any column index beyond 2.
			int width = super.getColumnWidth(columnIndex);
			switch (columnIndex) {
			case 0:
				width = 52;
				break;
			case 1:
				width = 200;
				break;
			case 2:
				width = 150;
				break;
			default:
				break;
			}
			return width;
		}

		@Override
		protected int getColumnStyle(int columnIndex) {
			return SWT.LEFT;
		}
	}
}
