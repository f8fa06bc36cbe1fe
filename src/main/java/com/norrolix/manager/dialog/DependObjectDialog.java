/*
 * Shows, in two pages of a dialog, the database objects that a navigator tree node's object
 * depends on and the objects that depend on it. The constructor records the object, its icon and
 * its parent node's label; addPages creates one DependTableViewer per page, and initDialog then
 * fills them. Rows come from IDependObjectDao, and for tables they are extended with foreign-key
 * related tables, de-duplicated by id. Each row's name is a link that opens the property dialog
 * matching the object's type string.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableLinkCellEditor;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IDependObjectDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.DependObject;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.resource.image.Images;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class DependObjectDialog extends DatabaseObjectDialog {
	private IDependObjectDao dependDao;
	private DatabaseObject dbobj;
	/**
	 * Both viewers are null until addPages runs, so the init methods called from initDialog depend
	 * on addPages having run first.
	 */
	private DependTableViewer dependToTv, dependOnTv;
	/**
	 * These stay empty strings when the tree node has no parent, so the shell title is built with
	 * an empty type name.
	 */
	private String objTypeName = "", objFullName = "";
	private Image objImage = null;

	/**
	 * The cast of the node object and the getFullName call sit outside the try block, so their
	 * exceptions propagate as they are; only the image or parent lookup failures are turned into
	 * the invalid-type message.
	 */
	public DependObjectDialog(NavigatorTreeNode treeNode) throws Exception {
		this.dependDao = DaoFactory
				.getDao(IDependObjectDao.class);
		this.dbobj = (DatabaseObject) treeNode.getNodeObject();
		this.objFullName = dbobj.getFullName();
		try {
			this.objImage = ImageFactory.getImage(treeNode.getCollapseImage());
			ITreeNode parent = treeNode.getParent();
			if (parent != null)
				objTypeName = parent.getText();
		} catch (Exception e) {
			// Any failure while resolving the icon or the parent label is replaced by one
			// localized exception, so callers see a single invalid-object-type message rather than
			// the underlying cause.
			throw new Exception(Messages
					.getMessage("manager.dialog.depend_object_dialog.invalid_object_type"));
		}
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage(
				"manager.dialog.depend_object_dialog.title.depend_relation",
				new Object[] { objTypeName, objFullName }));
		newShell.setImage(objImage);
		WorkbenchManager.setHelp(newShell,
				"com.norrolix.manager.DependDialog");
	}

	protected void addPages() {
		addDependToPage();
		addDependOnPage();
	}

	private void addDependToPage() {
		String title = Messages
				.getMessage(
						"manager.dialog.depend_object_dialog.depend_to",
						new Object[] { dbobj.getName() });
		Composite rootCompostie = newPage(title);
		dependToTv = new DependTableViewer(rootCompostie);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true,
				true);
		dependToTv.getTable().setLayoutData(gridData);
	}

	private void addDependOnPage() {
		String title = Messages
				.getMessage(
						"manager.dialog.depend_object_dialog.depend_on",
						new Object[] { dbobj.getName() });
		Composite rootCompostie = newPage(title);
		dependOnTv = new DependTableViewer(rootCompostie);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true,
				true);
		dependOnTv.getTable().setLayoutData(gridData);
	}

	/**
	 * The base initialization runs first, then each page is filled from the DAO.
	 */
	protected void initDialog() {
		super.initDialog();
		initDependToPage();
		initDependOnPage();
	}

	/**
	 * Starts from the DAO's "depend to" list for the object's id and, for tables, appends each
	 * table referenced by one of its foreign keys. For example, if the DAO returns id T7 and the
	 * foreign keys reference T7 and T9, only T9 is appended.
	 */
	private void initDependToPage() {
		List<DependObject> depList = dependDao.getDependToObjectList(dbobj
				.getId());
		if (dbobj instanceof Table) { // 添加关联表
			ITableDao tabDao = DaoFactory
					.getDao(ITableDao.class);
			List<ForeignKey> keyList = tabDao.getForeignKey((Table) dbobj);
			for (ForeignKey key : keyList) {
				Table refTable = tabDao.getForeignKeyRefTable(key);
				// A foreign key whose referenced table cannot be resolved adds no row.
				if (refTable != null) {
					DependObject dependObj = new DependObject();
					dependObj.setType("TABLE");
					dependObj.setId(refTable.getId());
					dependObj.setName(refTable.getName());
					dependObj.setSchId(refTable.getSchemaId());
					dependObj.setSchName(refTable.getSchemaName());
					// A table type of 2 is stored as the temporary flag, which getColumnImage uses
					// to choose the temporary-table icon.
					dependObj
							.setTempTable(refTable.getTableType() == 2);
					// Rows are matched by id only, so a table already reported by the DAO is not
					// listed twice.
					if (!contains(depList, dependObj)) {
						depList.add(dependObj);
					}
				}
			}
		}
		dependToTv.setElements(depList.toArray());
	}

	/**
	 * Mirrors initDependToPage, but adds the tables whose foreign keys reference this table. No
	 * null check is done on the returned tables.
	 */
	private void initDependOnPage() {
		List<DependObject> depList = dependDao.getDependOnObjectList(dbobj
				.getId());
		if (dbobj instanceof Table) { // 添加关联表
			ITableDao tabDao = DaoFactory
					.getDao(ITableDao.class);
			List<Table> tableList = tabDao.getForeignKeyRefedTables((Table) dbobj);
			for (Table table : tableList) {
				DependObject dependObj = new DependObject();
				dependObj.setType("TABLE");
				dependObj.setId(table.getId());
				dependObj.setName(table.getName());
				dependObj.setSchId(table.getSchemaId());
				dependObj.setSchName(table.getSchemaName());
				dependObj
						.setTempTable(table.getTableType() == 2);
				if (!contains(depList, dependObj)) {
					depList.add(dependObj);
				}
			}
		}
		dependOnTv.setElements(depList.toArray());
	}

	/**
	 * Linear scan comparing ids with StringUtil.equals; it returns false on an empty list.
	 */
	private boolean contains(List<DependObject> depList, DependObject dep) {
		for (DependObject tdep : depList) {
			if (StringUtil.equals(tdep.getId(), dep.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Three-column table holding a type icon, a name link and a type string. Row cells are not
	 * edited in place; the name column instead gets a clickable link editor for every row.
	 */
	private class DependTableViewer extends CommonTableViewer {

		/**
		 * The blank first header belongs to the icon column filled by getColumnImage.
		 */
		private String[] columnNames = new String[] {
				"",
				Messages.getMessage("manager.dialog.depend_object_dialog.name"),
				Messages.getMessage("manager.dialog.depend_object_dialog.type") };

		public DependTableViewer(Composite parent) {
			super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			initTableViewer();
		}

		private void initTableViewer() {
			// The two-argument overload with the column names sets up the headers; no rows exist
			// until setElements(Object[]) is called.
			setElements(columnNames, null);
		}

		/**
		 * After the base viewer stores the rows, each row i gets its own link editor in column 1.
		 * Every element must therefore be a DependObject, or the cast throws.
		 */
		public void setElements(Object[] elements) {
			super.setElements(elements);
			for (int i = 0; i < elements.length; i++) {
				final DependObject depObj = (DependObject) elements[i];
				
				// The full name is wrapped in an anchor so it renders as a link; the alignment
				// override keeps it left-aligned.
				TableLinkCellEditor linkCellEditor = new TableLinkCellEditor(this,
						SWT.LEFT, "<a>" + depObj.getFullName() + "</a>") {
					protected int getHorizontalAlignment() {
						return SWT.LEFT;
					}
				};
				// The listener captures this row's DependObject and picks the dialog from its type
				// string. Types not listed in the chain open nothing.
				linkCellEditor.addSelectionListener(1, new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						String depObjId = depObj.getId();
						try {
							String type = depObj.getType();
							if (StringUtil.equals(type,
									"MATERIALIZED VIEW")
									|| StringUtil.equals(type, "VIEW")
									|| StringUtil.equals(type, "TABLE")) {
								new TablePropertyDialog(depObjId) {
									protected void configureShell(
											Shell newShell) {
										super.configureShell(newShell);
										resetShell(newShell);
									}
								}.open();
							} else if (StringUtil
									.equals(type, "INDEX")) {
								new IndexPropertyDialog(depObjId) {
									protected void configureShell(
											Shell newShell) {
										super.configureShell(newShell);
										resetShell(newShell);
									}
								}.open();
							} else if (StringUtil.equals(type,
									"FUNCTION")
									|| StringUtil.equals(type,
											"PROCEDURE")) {
								// The boolean is true only for FUNCTION, so a PROCEDURE opens the
								// same dialog with false.
								new ProcedurePropertyDialog(depObjId,
										StringUtil.equals(type,
												"FUNCTION")) {
									protected void configureShell(
											Shell newShell) {
										super.configureShell(newShell);
										resetShell(newShell);
									}
								}.open();
							} else if (StringUtil.equals(type,
									"TRIGGER")) {
								new TriggerPropertyDialog(depObjId) {
									protected void configureShell(
											Shell newShell) {
										super.configureShell(newShell);
										resetShell(newShell);
									}
								}.open();
							} else if (StringUtil.equals(type,
									"CLASS")
									|| StringUtil.equals(type,
											"JCLASS")
									|| StringUtil.equals(type,
											"PACKAGE")
									|| StringUtil.equals(type,
											"PACKAGE_BODY")) {
								// The flag is true for CLASS and JCLASS and false for PACKAGE and
								// PACKAGE_BODY.
								new PackagePropertyDialog(
										depObjId,
										!StringUtil
												.equals(type,
														"PACKAGE")
												&& !StringUtil
														.equals(
																type,
																"PACKAGE_BODY")) {
									protected void configureShell(
											Shell newShell) {
										super.configureShell(newShell);
										resetShell(newShell);
									}
								}.open();
							} else if (StringUtil
									.equals(type, "TYPE")) {
								new TypePropertyDialog(depObjId) {
									protected void configureShell(
											Shell newShell) {
										super.configureShell(newShell);
										resetShell(newShell);
									}
								}.open();
							} else if (StringUtil.equals(type,
									"SEQUENCE")) {
								new SequencePropertyDialog(depObjId) {
									protected void configureShell(
											Shell newShell) {
										super.configureShell(newShell);
										resetShell(newShell);
									}
								}.open();
							} else if (StringUtil.equals(type,
									"SYNONYM")) {
								new SynonymPropertyDialog(depObjId) {
									protected void configureShell(
											Shell newShell) {
										super.configureShell(newShell);
										resetShell(newShell);
									}
								}.open();
							} else if (StringUtil.equals(type,
									"DOMAIN")) {
								new DomainPropertyDialog(depObjId) {
									protected void configureShell(
											Shell newShell) {
										super.configureShell(newShell);
										resetShell(newShell);
									}
								}.open();
							}
							else if (StringUtil.equals(type,
									"OPERATOR")) {
								new UDOperatorPropertyDialog(depObjId) {
									protected void configureShell(
											Shell newShell) {
										super.configureShell(newShell);
										resetShell(newShell);
									}
								}.open();
							}
						} catch (Exception e1) {
							// Any failure while constructing or opening a property dialog is shown
							// as one generic error on this dialog's shell, and the link stays
							// usable.
							SimpleMessageDialog
									.openError(
											DependObjectDialog.this
													.getShell(),
											Messages
													.getMessage("manager.dialog.depend_object_dialog.depend_obj_property_get_fail"));
						}
					}

					// Default selection, such as keyboard activation, runs the same dispatch as a
					// click.
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
				
				// The editor is attached to column 1 of row i and activated at once, so the link
				// is visible without any user action.
				setCellEditor(i, 1, linkCellEditor);
				activeCellEditor(1,i);
				
			}
		}

		/**
		 * Returning false for every cell keeps the viewer from editing in place; the only
		 * interactive cells are the link editors set explicitly.
		 */
		protected boolean canModify(Object element, int columnIndex) {
			return false;
		}

		protected int getColumnStyle(int columnIndex) {
			if (columnIndex == 0)
				return SWT.CENTER;
			return super.getColumnStyle(columnIndex);
		}

		/**
		 * Widths are 30 for the icon, 400 for the name and 120 for the type; any other index gets
		 * 100.
		 */
		protected int getColumnWidth(int columnIndex) {
			int width = 100;
			switch (columnIndex) {
			case 0:
				width = 30;
				break;
			case 1:
				width = 400;
				break;
			case 2:
				width = 120;
				break;
			}
			return width;
		}

		/**
		 * The name column returns empty text because the link editor in that cell already displays
		 * the full name.
		 */
		protected Object getColumnText(Object element, int columnIndex) {
			String text = "";
			DependObject obj = (DependObject) element;
			switch (columnIndex) {
			case 0:
				text = "";
				break;
			case 1:
				text = "";
				break;
			case 2:
				text = obj.getType();
				break;
			}
			return text;
		}

		/**
		 * Only column 0 is replaced, with an icon chosen by type. An unknown type keeps whatever
		 * the base class returned, and PACKAGE and PACKAGE_BODY share one icon.
		 */
		protected Image getColumnImage(Object element, int columnIndex) {
			Image image = super.getColumnImage(element, columnIndex);
			if (columnIndex == 0) {
				DependObject obj = (DependObject) element;
				String type = obj.getType();
				if (StringUtil.equals(type, "MATERIALIZED VIEW")) {
					image = ImageFactory
							.getImage(Images.MATERIALIZED_VIEW);
				} else if (StringUtil.equals(type, "VIEW")) {
					image = ImageFactory.getImage(Images.VIEW);
				} else if (StringUtil.equals(type, "TABLE")) {
					image = ImageFactory.getImage(Images.TABLE);
					if (obj.isTempTable()) {
						image = ImageFactory
								.getImage(Images.TABLE_TEMPORARY);
					}
				} else if (StringUtil.equals(type, "INDEX")) {
					image = ImageFactory.getImage(Images.INDEX);
				} else if (StringUtil.equals(type, "FUNCTION")) {
					image = ImageFactory.getImage(Images.FUNCTION);
				} else if (StringUtil.equals(type, "PROCEDURE")) {
					image = ImageFactory.getImage(Images.PROCEDURE);
				} else if (StringUtil.equals(type, "TRIGGER")) {
					image = ImageFactory.getImage(Images.TRIGGER);
				} else if (StringUtil.equals(type, "CLASS")) {
					image = ImageFactory.getImage(Images.CLASS);
				} else if (StringUtil.equals(type, "JCLASS")) {
					image = ImageFactory.getImage(Images.CLASS_JAVA);
				} else if (StringUtil.equals(type, "PACKAGE")
						|| StringUtil.equals(type, "PACKAGE_BODY")) {
					image = ImageFactory.getImage(Images.PACKAGE);
				} else if (StringUtil.equals(type, "TYPE")) {
					image = ImageFactory.getImage(Images.TYPE);
				} else if (StringUtil.equals(type, "SEQUENCE")) {
					image = ImageFactory.getImage(Images.SEQUENCE);
				} else if (StringUtil.equals(type, "SYNONYM")) {
					image = ImageFactory.getImage(Images.SYNONYM);
				} else if (StringUtil.equals(type, "DOMAIN")) {
					image = ImageFactory.getImage(Images.DOMAIN);
				} else if (StringUtil.equals(type, "OPERATOR")) {
					image = ImageFactory.getImage(Images.UD_OPERATOR);
				}
			}
			return image;
		}

		public boolean isRowHeaderVisible() {
			return true;
		}

		
		/**
		 * Called after each property dialog's shell is configured. It sets mouse capture on the
		 * new shell and, when SystemUtil.getOS() returns 1, sends a left-button press and release
		 * at the current pointer position through AWT Robot. A Robot creation failure is only
		 * printed.
		 */
		private void resetShell(Shell shell) {
			shell.setCapture(true);
			if (SystemUtil.getOS() == 1) {
				try {
					Robot robot = new Robot();
					robot.mousePress(InputEvent.BUTTON1_MASK);
					robot.mouseRelease(InputEvent.BUTTON1_MASK);
				} catch (AWTException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

}
