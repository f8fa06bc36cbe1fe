/*
 * Collects values for the '?' parameters of one or more SQL statements before they run, with one
 * page per statement. Each page's widgets are built only when the page is selected, and the
 * previously shown page's widgets are disposed, so values live in the Parameter objects rather
 * than in controls. The "same value" checkbox rebuilds every page's bound list, existParameters;
 * with it on, a later parameter matching an earlier one by name and type reuses that earlier
 * object. OK first runs check() on every page and then bindParameters(), which writes converted
 * values into each ExecuteItem's params.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelReader;
import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.table.TableCellModifier;
import com.norrolix.common.gui.table.TableComboBoxCellEditorExt;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.JdbcUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.IParameterDao;
import com.norrolix.isql.executor.ExecuteItem;
import com.norrolix.isql.model.FileBlob;
import com.norrolix.isql.model.FileClob;
import com.norrolix.isql.model.Parameter;
import com.norrolix.tool.action.ViewContentAction;
import com.norrolix.tool.dialog.AbstractViewContentDialog;
import com.norrolix.tool.dialog.TableViewContentDialog;
import com.norrolix.tool.dialog.TableViewContentOperator;
import com.norrolix.tool.preference.ToolPreference;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Pages are kept in inputParameterPages in the same order as executeItemList, so a page index
 * passed to selectPage or selectionPageChanged is also an index into that list.
 */
public class ParameterInputDialog extends AbstractPropertyDialog
{

	/********************** variables ******************************/
	private List<InputParameterPage> inputParameterPages = new ArrayList<ParameterInputDialog.InputParameterPage>();

	private List<ExecuteItem> executeItemList;
	/**
	 * Parallel to executeItemList: element i holds the parameters of statement i, and addPages
	 * reads both lists by the same index.
	 */
	private List<List<Parameter>> parametersList;
	private Session session;
	/**
	 * Index of the page whose widgets currently exist; -1 means no page has been built yet, so
	 * selectionPageChanged has nothing to dispose.
	 */
	private int lastSelectIndex = -1;

	/**
	 * Stored as the checkbox's widget data so the checkbox can be told apart from the dialog's own
	 * buttons, which use other ids.
	 */
	private static final int USE_SAME_VALUE_BUTTON_ID = 111;

	protected Button useSameValueButton;
	protected boolean isUseSameValue; //标识参数同名的话是否使用同一个输入值

	private IParameterDao parameterDao = DaoFactory.getDao(IParameterDao.class);

	/**
	 * Maps a database type name to its JDBC type code. It starts empty and is replaced in
	 * initDialog; its keys fill the type combo and its values set a parameter's type code after a
	 * type change.
	 */
	private Map<String, Integer> paramTypeMap = new HashMap<String, Integer>();

	/**
	 * 构造方法体
	 * @param parent
	 * @param session
	 * @param executeItemList
	 * @param parametersList
	 * @param isUseSameValue 同名参数是否使用相同的值
	 */
	public ParameterInputDialog(Shell parent, Session session, List<ExecuteItem> executeItemList,
			List<List<Parameter>> parametersList, boolean isUseSameValue)
	{
		super(parent);
		this.session = session;
		this.executeItemList = executeItemList;
		this.parametersList = parametersList;
		this.isUseSameValue = isUseSameValue;
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setSize(810, 660);
		this.setHelpAvailable(false);
		newShell.setText(Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.title"));
	}

	/**
	 * 在initDialog中初始化数据库类型列表
	 */
	@Override
	protected void initDialog()
	{
		try
		{
			// Loaded before super.initDialog() because the pages, and the type combo built in
			// createPage, read this map. If the query fails, the map keeps its previous contents,
			// empty on the first call, and the error is only printed.
			paramTypeMap = parameterDao.getParameterTypes();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		super.initDialog();
	}

	protected void addInputParameterPage(ExecuteItem executeItem, List<Parameter> parameters)
	{
		// The page title is formatted with the statement's index, so each page names the statement
		// it belongs to.
		Composite rootComposite = newPage(Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.page.name",
				executeItem.index));
		inputParameterPages.add(new InputParameterPage(rootComposite, executeItem, parameters));
	}

	protected boolean isModalDialog()
	{
		// Modal, so the caller only reads executeItem.params after the user has closed the dialog.
		return true;
	}

	@Override
	protected void okPressed()
	{
		// Validation covers every page before any binding, so a single invalid page leaves all
		// ExecuteItems unchanged and switches to that page, since the error concerns it.
		int index = 0;
		for (InputParameterPage page : this.inputParameterPages)
		{
			if (!page.check())
			{
				selectPage(index);
				return;
			}
			index++;
		}
		// Binding happens only after every page passed check(); each page then replaces its own
		// executeItem.params.
		for (InputParameterPage page : this.inputParameterPages)
		{
			page.bindParameters();
		}
		super.okPressed();
	}

	protected void addPages()
	{
		// Requires parametersList to have at least as many entries as executeItemList.
		for (int i = 0; i < executeItemList.size(); i++)
		{
			addInputParameterPage(executeItemList.get(i), parametersList.get(i));
		}
	}

	protected String getSectionTitle()
	{
		return Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.section.title");
	}

	@Override
	protected void selectionPageChanged(int index)
	{
		// Only one page's widgets exist at a time: the previous page's controls are disposed, then
		// the new page is built from scratch. Edits survive because they are stored in Parameter
		// objects, not in widgets.
		if (lastSelectIndex >= 0 && lastSelectIndex < inputParameterPages.size())
		{
			inputParameterPages.get(lastSelectIndex).disposePage();
		}
		inputParameterPages.get(index).createPage();

		lastSelectIndex = index;

		// Must run after createPage so that the newly built table is refreshed with the list
		// filtered by the current checkbox state.
		onUseSameNameValueButtonChanged();

		super.selectionPageChanged(index);

	}

	/**
	 * Controls the widgets and the parameter list of one statement; rebuilt each time its page is
	 * selected.
	 */
	class InputParameterPage
	{

		private Text lineText;
		private SqlTextViewer sqlText;
		private CommonTableViewer paramTv;
		private ExecuteItem executeItem;
		private List<Parameter> parameters;
		private Composite rootComposite;
		private TableViewContentOperator viewContentOperator;
		private ViewContentAction viewContentAction;
		private Button dataFileButton;

		/**
		 * The list that check() and bindParameters() walk, one entry per '?' in binding order; it
		 * is filled only by filterSameNameParameter.
		 */
		private List<Parameter> existParameters = new ArrayList<Parameter>();
		//参数列表的参数类型combobox编辑器
		private TableComboBoxCellEditorExt comboCellEditor = null;

		public InputParameterPage(Composite rootComposite, ExecuteItem executeItem, List<Parameter> parameters)
		{
			this.rootComposite = rootComposite;
			this.executeItem = executeItem;
			this.parameters = parameters;
		}

		/**
		 * Disposes only the children, so rootComposite itself can be reused by the next createPage
		 * call.
		 */
		public void disposePage()
		{
			Control[] children = this.rootComposite.getChildren();
			for (Control child : children)
			{
				child.dispose();
			}
		}

		/**
		 * Builds a 4-column grid: the line number and SQL text span three columns next to their
		 * labels, the data-file button sits right of the parameter label, and the parameter table
		 * spans the full width below.
		 */
		public void createPage()
		{

			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 4;
			this.rootComposite.setLayout(gridLayout);

			Label lineLabel = new Label(this.rootComposite, SWT.NONE);
			lineLabel.setText(Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.label.line"));

			lineText = new Text(this.rootComposite, SWT.READ_ONLY | SWT.BORDER);
			lineText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
			lineText.setEditable(false);

			Label sqlLabel = new Label(this.rootComposite, SWT.NONE);
			sqlLabel.setText(Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.label.sql"));

			sqlText = new SqlTextViewer(this.rootComposite);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
			gd.heightHint = 100;
			sqlText.getTextWidget().setLayoutData(gd);
			sqlText.setEditable(false);

			Label paramLabel = new Label(this.rootComposite, SWT.NONE);
			paramLabel.setText(Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.label.param"));
			paramLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false, 2, 1));

			Composite comp = new Composite(this.rootComposite, SWT.NONE);
			gd = new GridData(SWT.RIGHT, SWT.FILL, true, false, 2, 1);
			comp.setLayoutData(gd);
			gridLayout = new GridLayout(1, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			comp.setLayout(gridLayout);

			dataFileButton = new Button(comp, SWT.PUSH);
			dataFileButton.setText(Messages
					.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.button.dataFileButton"));
			// The file's values are written into the value column row by row, in the same order as
			// the table.
			dataFileButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent event)
				{
					openDataFileDialog();
				}
			});

			// Columns are 0 name, 1 type name, 2 precision, 3 scale, 4 mode, 5 value; the
			// overrides below switch on these indexes.
			paramTv = new CommonTableViewer(this.rootComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
					| SWT.BORDER)
			{

				protected boolean canModify(Object element, int columnIndex)
				{
					Parameter parameter = (Parameter) element;
					//参数类型可以修改
					if (columnIndex == 1)
					{
						return true;
					}

					// LOB and LONGVAR values are not edited in the cell; they go through the
					// content dialog opened by double-click or the context menu.
					if (columnIndex == 5
							&& !(parameter.getParameterType() == Types.CLOB || parameter.getParameterType() == Types.LONGVARCHAR
									|| parameter.getParameterType() == Types.BLOB || parameter.getParameterType() == Types.LONGVARBINARY))
					{
						return true;
					}
					else
					{
						return false;
					}
				}

				@Override
				protected void modify(Object element, int columnIndex, Object newValue)
				{
					Parameter parameter = (Parameter) element;
					// For column 1 the editor returns the selected combo index, not the type name,
					// so newText is turned into the matching item below.
					String newText = String.valueOf(newValue);

					String oldText = getColumnText(element, columnIndex).toString();

					if (columnIndex == 1)
					{
						try
						{
							//当为输入状态，则可以编辑，此时newValue也是一个下拉列表
							if (StringUtil.equals(newValue.toString(), "-1"))
							{
								// An index of -1 means nothing was picked from the list, so the
								// first combo item is used; a value that does not parse as an
								// index also falls back to it.
								newText = comboCellEditor.getItems()[0];
							}
							else
							{
								newText = comboCellEditor.getItems()[Integer.parseInt(newText.toString())];
							}

						}
						catch (Exception e)
						{
							//当输入状态并且输入类型的时候，下拉列表初始化不存在，取默认的
							newText = comboCellEditor.getItems()[0];

						}
					}

					// An unchanged value does nothing; an empty one keeps the old text, so a cell
					// cannot be blanked here. Null is entered by typing the configured null
					// display text.
					if (StringUtil.equals(oldText, newText))
					{
						return;
					}

					if (StringUtil.isEmpty(newText))
					{
						newText = oldText;
					}

					switch (columnIndex)
					{
					case 1:
						// typeConvert makes sure the stored name is one of the combo items;
						// resetParamInfo then takes precision, scale and type code from that name.
						newText = typeConvert(newText);
						parameter.setParameterTypeName(newText);
						resetParamInfo(parameter);
						break;
					case 5:
						// Typing the session's null display text stores a real null, which check()
						// then tests against the parameter's nullability.
						if (StringUtil.equals(newText, ToolPreference.getNullDisplay(session)))
						{
							newValue = null;
						}
						parameter.setValue(newValue);
						break;
					}
					// Both the Parameter and the base viewer are updated, then the row is redrawn
					// from getColumnText.
					super.modify(element, columnIndex, newValue);
					this.refresh(element);
				}

				@Override
				protected Object getColumnText(Object element, int columnIndex)
				{
					Parameter parameter = (Parameter) element;
					switch (columnIndex)
					{
					case 0:
						return parameter.getName();
					case 1:
						return parameter.getParameterTypeName();
					case 2:
						return parameter.getPrecision() == 0 ? "" : parameter.getPrecision();
					case 3:
						// Scale is also blanked when precision is 0, so a type without size shows
						// neither number.
						return parameter.getPrecision() == 0 ? "" : parameter.getScale();
					case 4:
						// Modes use the JDBC ParameterMetaData constants; any other code shows an
						// empty cell.
						switch (parameter.getParameterMode())
						{
						case ParameterMetaData.parameterModeUnknown:
							return "UNKNOWN";
						case ParameterMetaData.parameterModeIn:
							return "IN";
						case ParameterMetaData.parameterModeInOut:
							return "IN OUT";
						case ParameterMetaData.parameterModeOut:
							return "OUT";
						}
						return "";
					case 5:
						if (parameter.getValue() == null)
						{
							return ToolPreference.getNullDisplay(session);
						}
						// In java.sql.Types, -1 is LONGVARCHAR and -4 is LONGVARBINARY, so large
						// text and binary values show a placeholder instead of their content.
						if (parameter.getParameterType() == Types.CLOB || parameter.getParameterType() == -1)
						{
							return SQLUtil.COLUMN_VALUE_CLOB;
						}
						if (parameter.getParameterType() == Types.BLOB || parameter.getParameterType() == -4)
						{
							return SQLUtil.COLUMN_VALUE_BLOB;
						}
						return parameter.getValue();
					}
					return "";
				}

				@Override
				protected int getColumnStyle(int columnIndex)
				{

					if (columnIndex == 0 || columnIndex == 1 || columnIndex == 5)
					{
						return SWT.LEFT;
					}
					if (columnIndex == 2 || columnIndex == 3)
					{
						return SWT.RIGHT;
					}

					return SWT.CENTER;
				}

				@Override
				protected int getColumnWidth(int columnIndex)
				{

					switch (columnIndex)
					{
					case 0:
						return 100;
					case 1:
						return 120;
					case 2:
						return 70;
					case 3:
						return 45;
					case 4:
						return 75;
					}
					return 150;
				}

				/**
				 * 重置参数的precision, scale, type
				 * @param param
				 */
				private void resetParamInfo(Parameter param)
				{
					// Element 0 is the default size and element 1 the default scale for the type
					// name, as SQLUtil gives them.
					int[] sizeScale = SQLUtil.getDefaultSizeAndScale(param.getParameterTypeName());
					param.setPrecision(sizeScale[0]);
					param.setScale(sizeScale[1]);
					// The type code comes from paramTypeMap, the same map whose keys fill the
					// combo, so a name picked from the combo has a code.
					param.setParameterType(paramTypeMap.get(param.getParameterTypeName()));
				}

			};

			gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
			paramTv.getTable().setLayoutData(gd);

			//在添加数据之前设置表格的下拉列表，这样在第一次设置内容的时候，表格的下拉列表就有内容了
			List<String> dbTypeList = createDbTypeList();
			// Created before the table gets elements, since modify and typeConvert read the combo
			// items.
			comboCellEditor = new TableComboBoxCellEditorExt(paramTv, dbTypeList.toArray(new String[0]),
					SWT.BORDER);
			comboCellEditor.setVisibleItemCount(10);

			// This first call only defines the six headers, with no rows; the rows are set
			// separately below.
			paramTv.setElements(new String[] {
					Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.tv.paramTv.name"),
					Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.tv.paramTv.parameterTypeName"),
					Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.tv.paramTv.precision"),
					Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.tv.paramTv.scale"),
					Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.tv.paramTv.parameterMode"),
					Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.tv.paramTv.value") }, new Object[0]);

			// Only column 1 gets the combo editor; the other editable column uses the viewer's
			// default editor.
			paramTv.setCellEditor(1, comboCellEditor);

			lineText.setText(executeItem.index + "");
			sqlText.setText(executeItem.sql);

			// Rows are deduplicated with List.contains, which uses Parameter.equals. The table can
			// therefore show fewer rows than existParameters holds, while each row still edits the
			// shared object.
			List<Parameter> needParamters = new ArrayList<Parameter>();
			for (Parameter parameter : parameters)
			{
				if (!needParamters.contains(parameter))
				{
					needParamters.add(parameter);
				}
			}
			paramTv.setElements(needParamters.toArray(new Parameter[0]));

			// Double-click opens the content dialog only for BLOB, LONGVARBINARY, CLOB and
			// LONGVARCHAR parameters, the types whose value cells cannot be edited in place.
			paramTv.addDoubleClickListener(new IDoubleClickListener()
			{
				public void doubleClick(DoubleClickEvent event)
				{
					TableCell focusCell = paramTv.getFocusCell();
					Parameter parameter = (Parameter) paramTv.getItem(focusCell.getRow()).getData();
					int parameterType = parameter.getParameterType();
					if (parameterType == Types.BLOB || parameterType == -4 || parameterType == Types.CLOB
							|| parameterType == -1)
					{
						fillViewContentOperator(focusCell);
						viewContentAction.run();
					}
				}
			});

			viewContentOperator = new TableViewContentOperator()
			{

				// Writes the content dialog's result back into the parameter of the focused row. A
				// file choice stores a FileBlob or FileClob holding the path, so bindParameters
				// passes it through unconverted.
				public void saveData(Object data, boolean setNull, boolean fileWay, boolean binary)
				{
					TableCell focusCell = paramTv.getFocusCell();
					Parameter parameter = (Parameter) paramTv.getItem(focusCell.getRow()).getData();
					// setNull means the dialog's null option was chosen, whatever data holds.
					if (setNull)
					{
						parameter.setValue(null);
					}
					else
					{
						String value = (String) data;
						if (value == null)
						{
							parameter.setValue(null);
						}
						//文件类型参数
						else if (fileWay)
						{
							if (binary)
							{
								parameter.setValue(new FileBlob(value));
							}
							else
							{
								parameter.setValue(new FileClob(value));
							}
							//字符串类型参数
						}
						else
						{
							//如果输入的是空字符串，且是字符串类型的参数，则直接将其设置成空字符串，防止出现null值
							if (value.trim().length() == 0
									&& !(parameter.getParameterType() == Types.CHAR
											|| parameter.getParameterType() == Types.VARCHAR
											|| parameter.getParameterType() == Types.LONGVARCHAR || parameter
											.getParameterType() == Types.CLOB))
							{
								// A blank string for a non-character type becomes null, since it
								// could not be converted to a number or date later. This path
								// returns before the refresh, so the row is not redrawn here.
								parameter.setValue(null);
								return;
							}
							else
							{
								parameter.setValue(value);
							}
						}
					}
					// Redraws only the edited row so the value cell shows the new value or the LOB
					// placeholder.
					paramTv.refresh(parameter);
				}
			};

			MenuManager popupMenuManager = new MenuManager();

			viewContentAction = new ViewContentAction(
					Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.viewContentAction.text"),
					Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.viewContentAction.dialog_title"),
					viewContentOperator)
			{
				protected AbstractViewContentDialog createViewContentDialog()
				{
					// The dialog shows nulls with the same display text the table uses, so the
					// text is read the same way in both places.
					return new TableViewContentDialog(getShell(), dialogTitle, operator, editable)
					{
						protected String getNullStr()
						{
							return ToolPreference.getNullDisplay(session);
						}
					};
				}
			};
			viewContentAction.setImageDescriptor(ImageFactory.getImageDescriptor(Images.EDIT));
			popupMenuManager.add(viewContentAction);
			Menu menu = popupMenuManager.createContextMenu(paramTv.getTable());
			paramTv.getTable().setMenu(menu);
			popupMenuManager.addMenuListener(new IMenuListener()
			{
				public void menuAboutToShow(IMenuManager manager)
				{
					TableCell focusCell = paramTv.getFocusCell();
					// The edit action is offered only for the value column; the operator is filled
					// only when enabled, so it always describes the focused row when run.
					viewContentAction.setEnabled(focusCell != null && focusCell.getColumn() == 5);
					if (viewContentAction.isEnabled())
					{
						fillViewContentOperator(focusCell);
					}
				}
			});

			// Lays out the new children; rootComposite already existed from newPage, so it has to
			// be told they were added.
			this.rootComposite.layout();

		}

		/**
		 * 在参数对话框绘制之前初始化参数类型列表，先清空原来的，然后将查询的数据插入列表中
		 */
		private List<String> createDbTypeList()
		{
			// Entries with an empty or null name are left out. The order follows HashMap
			// iteration, so it is not sorted.
			List<String> dbTypeList = new ArrayList<String>();

			Iterator<Entry<String, Integer>> iter = paramTypeMap.entrySet().iterator();
			while (iter.hasNext())
			{
				Entry<String, Integer> entry = iter.next();
				if (StringUtil.isNotEmpty(entry.getKey()))
				{
					dbTypeList.add(entry.getKey());
				}
			}
			return dbTypeList;
		}

		/**
		 * The file's type is chosen by its extension; a name ending in neither .txt, .xls nor
		 * .xlsx is ignored.
		 */
		private void openDataFileDialog()
		{
			String[] filterExtensions = { "*.txt;*.xls;*.xlsx" };

			FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
			dlg.setFilterExtensions(filterExtensions);

			// open the file selection dialog
			String fileName = dlg.open();
			if (fileName != null)
			{
				if (fileName.endsWith(".txt"))
					this.readFromTxtFile(fileName);
				if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx"))
					this.readFromExcelFile(fileName);
			}

		}

		private void readFromTxtFile(String fileName)
		{
			TableCellModifier modifier = new TableCellModifier(paramTv);

			// Each line becomes one value: line j goes to row j. With 3 lines and 5 rows, rows 0
			// to 2 are set and rows 3 and 4 keep their values; extra lines are ignored.
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(fileName)))))
			{
				String line = null;
				List<String> datas = new ArrayList<String>();
				while ((line = br.readLine()) != null)
				{
					datas.add(line);
				}

				for (int j = 0; j < datas.size() && j < paramTv.getElementCount(); j++)
				{
					// Goes through TableCellModifier with column "5", the value column, so
					// modify's rules apply, such as null text becoming null.
					modifier.modify(paramTv.getElement(j), String.valueOf(5), datas.get(j));
				}
			}
			catch (Exception e)
			{
				// unreadable files are ignored
			}
		}

		private void readFromExcelFile(String fileName)
		{
			TableCellModifier modifier = new TableCellModifier(paramTv);

			ExcelReader reader = ExcelHandlerFactory.getExcelReader(fileName);
			Object workbook = reader.getWorkbook(fileName);
			// Only the first sheet is read, and only its first column: row j's cell feeds table
			// row j, up to the shorter of the two.
			Object sheet = reader.getSheet(workbook, 0);

			int rowCount = reader.getRowCount(sheet);
			if (rowCount != 0)
			{
				for (int j = 0; j < reader.getRowCount(sheet) && j < paramTv.getElementCount(); j++)
				{
					String val = reader.getStringCellValue(sheet, j, 0);
					modifier.modify(paramTv.getElement(j), String.valueOf(5), val);
				}
			}

			// Closed after the loop; an exception in the loop would skip this call.
			reader.close(workbook);
		}

		/**
		 * Describes the focused row's parameter as a nullable column, with the parameter's type,
		 * name, scale and precision, so the content dialog knows how to edit and save its value.
		 */
		private void fillViewContentOperator(TableCell focusCell)
		{
			Parameter parameter = (Parameter) paramTv.getItem(focusCell.getRow()).getData();
			SQLColumn sqlColumn = new SQLColumn();
			sqlColumn.setAllowNull(true);
			sqlColumn.setType(parameter.getParameterType());
			sqlColumn.setName(parameter.getName());
			sqlColumn.setTypeName(parameter.getParameterTypeName());
			sqlColumn.setScale(parameter.getScale());
			sqlColumn.setSize(parameter.getPrecision());
			viewContentOperator.setSqlColumn(sqlColumn);
			viewContentOperator.setData(parameter.getValue());
			viewContentAction.setEditable(true);
		}

		/**
		 * 过滤掉重复名的参数
		 * @param useSame
		 * @return
		 */
		public List<Parameter> filterSameNameParameter(boolean useSame)
		{
			// The list is cleared and rebuilt on each call, because the checkbox can be toggled
			// many times while parameters stays unchanged.
			this.existParameters.clear();
			if (useSame == false)
			{
				// Without sharing, every '?' keeps its own Parameter, so one name can bind
				// different values.
				this.existParameters.addAll(parameters);
				return this.existParameters;
			}

			// With sharing, a parameter that matches an earlier kept one by type and name is
			// replaced by that earlier object. For [a:INTEGER, b, a:INTEGER] the result is [a1, b,
			// a1], so one value binds to both positions.
			for (Parameter param : parameters)
			{
				boolean exist = false;
				for (Parameter existParam : this.existParameters)
				{
					if ((param.getParameterType() == existParam.getParameterType())
							&& StringUtil.equals(param.getName(), existParam.getName()))
					{
						this.existParameters.add(existParam);
						exist = true;
						break;
					}
				}
				if (!exist)
				{
					this.existParameters.add(param);
				}
			}
			return this.existParameters;
		}

		/**
		 * Reads existParameters, so the list must have been filled by filterSameNameParameter
		 * beforehand; the first null value in a column that allows no nulls shows an error naming
		 * the statement index and the parameter and stops.
		 */
		public boolean check()
		{
			for (Parameter parameter : this.existParameters)
			{
				if (parameter.getValue() == null && parameter.getNullable() == DatabaseMetaData.columnNoNulls)
				{
					SimpleMessageDialog.openError(getShell(), Messages.getMessage(
							"com.norrolix.isql.dialog.ParameterInputDialog.tv.value.isNull", executeItem.index,
							parameter.getName()));
					return false;
				}
			}
			return true;
		}

		/**
		 * One value per entry in binding order, so a shared parameter contributes its value at
		 * each of its positions.
		 */
		public void bindParameters()
		{
			List<Object> params = new ArrayList<Object>();

			for (Parameter parameter : this.existParameters)
			{
				if (parameter.getValue() == null)
				{
					params.add(parameter.getValue());
					continue;
				}
				// Text from cells or files is converted to a Java value from the parameter's JDBC
				// type code; nulls and file objects are added as they are.
				if (parameter.getValue() instanceof String)
				{
					params.add(JdbcUtil.fromString((String) parameter.getValue(), parameter.getParameterType()));
					continue;
				}

				params.add(parameter.getValue());
			}
			executeItem.params = params;
		}

		/**
		 * 处理参数类型，防止参数类型在下拉列表中不存在的情况下报错
		 * @param typeName
		 * @return
		 */
		private String typeConvert(String typeName)
		{
			String[] dbTypes = comboCellEditor.getItems(); //在获取下拉列表之前，下拉列表中必须要有数据才可以
			// Surrounding spaces are removed, and an empty name matches no item.
			String type = StringUtil.trimToEmpty(typeName);

			for (String dbType : dbTypes)
			{
				if (StringUtil.equals(type, dbType))
				{
					return dbType;
				}
			}
			// A name not found in the combo falls back to the first entry of SQLUtil.DM_DB_TYPES.
			return SQLUtil.DM_DB_TYPES[0];
		}
	}

	/**
	 * 按钮栏，确定，取消按钮在此绘制
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		// increment the number of columns in the button bar
		((GridLayout) parent.getLayout()).numColumns++;
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;

		// Created before super adds OK and Cancel, so the checkbox sits left of them; the extra
		// grid column is needed because each control in the bar takes one column.
		useSameValueButton = new Button(parent, SWT.CHECK);
		useSameValueButton.setText(Messages
				.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.button.useSameValue"));
		useSameValueButton.setFont(JFaceResources.getDialogFont());
		// The id is stored as widget data, as the dialog's other buttons carry their ids.
		useSameValueButton.setData(new Integer(USE_SAME_VALUE_BUTTON_ID));
		useSameValueButton.setSelection(isUseSameValue);
		useSameValueButton.notifyListeners(SWT.Selection, null);

		useSameValueButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				onUseSameNameValueButtonChanged();
			}
		});

		setButtonLayoutData(useSameValueButton);

		// Adds the dialog's standard buttons after the checkbox.
		super.createButtonsForButtonBar(parent);
	}

	/**
	 * 当同名参数是否使用同一个值的复选框改变时，也就是isUseSameValue值发生变化
	 * 根据isUseSameValue的值移除相同名字的参数(注意这里不能改变parameters值，因为要多次切换使用)
	 */
	protected void onUseSameNameValueButtonChanged()
	{
		// The checkbox is the source of truth; the field mirrors it so isUseSameValueButton can
		// report it after the dialog closes.
		isUseSameValue = useSameValueButton.getSelection();
		for (InputParameterPage page : this.inputParameterPages)
		{
			List<Parameter> needParamters = new ArrayList<Parameter>();
			// Recomputed for every page, even pages with no widgets, since OK checks and binds all
			// pages.
			List<Parameter> paramters = page.filterSameNameParameter(isUseSameValue);
			for (Parameter parameter : paramters)
			{
				if (!needParamters.contains(parameter))
				{
					needParamters.add(parameter);
				}
			}
			// Only the page whose widgets exist is refreshed; disposed pages rebuild their table
			// from parameters when selected again.
			if (page.paramTv != null && page.rootComposite.getChildren().length > 0)
			{
				page.paramTv.setElements(needParamters.toArray(new Parameter[0]));
			}
		}
	}

	public boolean isUseSameValueButton()
	{
		// Returns the checkbox state as it was at its last change, so the caller can reuse the
		// choice.
		return isUseSameValue;
	}

}
