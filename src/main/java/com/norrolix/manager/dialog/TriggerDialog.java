/*
 * Builds a multi-page dialog that creates or modifies a database trigger of one of four kinds
 * (table, view, schema or database) and turns the user's input into DDL or a server call. The
 * constructor copies the edited trigger's type into a fresh Trigger and, for action type 2, loads
 * the trigger's details through ITriggerDao. addPages then builds the general, body and DDL pages,
 * and the general page's widgets depend on the trigger type. initDialog fills those widgets from
 * the old trigger or from defaults, and checkFields copies widget state back into newTrigger
 * before buildDDL, service or okPressed call the DAO. The nested EventTableViewer keeps checked
 * events within one group and tells the dialog when the TIMER event changes.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.custom.HideEnabledComposite;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.dao.IViewDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Timer;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.View;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Widgets are created during addPages and filled in initDialog, so fields that belong to one
 * trigger type stay null for the other types. For example, beforeButton and afterButton exist only
 * for non-view triggers, and the event viewers exist only for schema and database triggers.
 */
public class TriggerDialog extends DialogEditorAdapter {

	/**
	 * Placeholder body shown for new triggers. checkFields treats a body equal to it as empty, so
	 * the user must replace it before OK succeeds.
	 */
	private static final String DEFAULT_BODY = Messages.getMessage(//
			"manager.dialog.trigger_dialog.trigger_body");

	/**
	 * These heights combine when the layout is computed. With the timer row shown, the event area
	 * is first set to 260 + 30 = 290 pixels, and resetTimerTextHeight then overrides that with 295
	 * or 355, depending on whether timer text is present.
	 */
	private final static int eventCompositeHeight = 260;// 事件组合框高度;
	private final static int timerButtonHeight = 30;// 选择定时器按钮高度
	private final static int timerTextHeight = 60;// 定时器信息显示框高度
	/**
	 * Display text for the DSC EP entry stored under key -1 in dscEpInfoMap. It is listed first in
	 * the combo and is the entry set for new triggers.
	 */
	private final String defaultDscEpName = "<--DEFAULT-->";

	/** 所属模式 */
	private Combo ownerSchemaCombo;
	/** 触发器名 */
	private Text triggerNameText;

	/** local button */
	private Button localButton;
	/** 在触发事件之前触发 */
	public Button beforeButton;
	/** 在触发事件之后触发 */
	public Button afterButton;
	/** DDL事件 */
	private Button ddlEventButton;
	/** 系统事件 */
	private Button systemEventButton;
	/** 事件composite */
	private HideEnabledComposite eventComposite;
	/**
	 * Layout data of eventComposite. The radio listeners, timerSelect and resetTimerTextHeight
	 * change its heightHint to grow or shrink the event area, and the change only shows after the
	 * layout calls that follow each change.
	 */
	private GridData eventGridData;
	/** DDL事件的EventTableViewer */
	private EventTableViewer ddlEventTableViewer;
	/** SYSTEM事件的EventTableViewer */
	EventTableViewer systemEventTableViewer;
	/** TIMER选择定时器Composite */
	private Composite timerComposite;
	/** DSC EP组合框 */
	private Combo dscEpNameCombo;
	/** RAFT组合框*/	
	private Combo raftNameCombo;
	/** TIMERcomposite中用来显示定时器的Text */
	private Text timerText;
	/** 插入 */
	private Button insertButton;
	/** 删除 */
	private Button deleteButton;
	/** 修改 */
	private Button updateButton;
	/**
	 * Holds the column checklist and its select-all button. It is created only for table and view
	 * triggers.
	 */
	private Composite columnsTvComp;
	/** TableColumnsTableViewer */
	private TableColumnsTableViewer columnsTableViewer;
	/**
	 * Every place that enables or disables the column table also sets this button to the table's
	 * enabled state, so the button follows the UPDATE checkbox.
	 */
	private Button columnsTvSelectAllBtn;
	/**
	 * schema trigger的模式
	 */
	private Combo triggerSchemaCombo;
	/** table trigger的模式 */
	private Combo triggerTableSchCombo;
	/** table trigger的表 */
	private Combo triggerTableCombo;
	/** view trigger的视图模式 */
	private Combo triggerViewSchCombo;
	/** view trigger的视图视图 */
	private Combo triggerViewCombo;
	/** 行记录 */
	private Button foreachRowButton;
	/** 语句 */
	private Button foreachStmtButton;
	/** OLD的别名 */
	private Text aliasOldText;
	/** NEW 的别名 */
	private Text aliasNewText;
	/** 触发器条件when属性 */
	private Text whenText;
	/** 是否加密 */
	private Button encryptButton;
	/** 触发体编辑器 */
	private SqlTextViewer triggerBodyViewer = null;

	/** Trigger Dao */
	private ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
	/** database dao */
	private IDatabaseDao databaseDao = DaoFactory.getDao(IDatabaseDao.class);
	/** agent Dao */
	private IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
	/** 原先对象 */
	private Trigger oldTrigger;
	/** 新对象 */
	private Trigger newTrigger;
	/** 老的Timer */
	private Timer oldTimer;
	/** 模式列表 */
	private List<Schema> schemaList;
	/** 模式列map */
	private HashMap<String, Schema> schemaMap;
	/** 表列map */
	private HashMap<String, Table> tableMap;
	/** 视图列map */
	private HashMap<String, View> viewMap;

	/**
	 * Maps DSC EP sequence numbers to display names in insertion order, so the combo lists the -1
	 * default first and then the DAO's entries. It stays empty when the DAO returns nothing, and
	 * then no DSC EP combo is built.
	 */
	private LinkedHashMap<Integer, String> dscEpInfoMap = new LinkedHashMap<Integer, String>(16);
	/** 显示形式 */
	private int displayType;

	/**
	 * 建立实例
	 * 
	 * @param trigger
	 *            对象
	 * @param actionType
	 *            操作类型
	 */
	public TriggerDialog(Trigger trigger, int actionType) {
		// The session that is current at construction is kept, so initDialog can make it current
		// again before its DAO calls.
		session = SessionContext.currentSession();
		this.actionType = actionType;
		oldTrigger = trigger;
		newTrigger = new Trigger();
		// Only the type is copied up front. checkFields fills the rest of newTrigger from the
		// widgets.
		newTrigger.setTrigType(oldTrigger.getTrigType());

		if (2 == actionType) {// 修改的话，则需要把CONDITION同时带出

			try {
				// 填充字段数据
				if (!(triggerDao.fillTrigger(oldTrigger))) {
					// If fillTrigger reports failure, construction is aborted with a
					// NullPointerException, so no dialog is built for a trigger whose details
					// could not be loaded.
					throw new NullPointerException();
				}

				// The loaded timer seeds TriggerTimerDialog when the user opens the timer editor.
				oldTimer = oldTrigger.getTimer();
			} catch (RuntimeException ex) {
				throw ex;
			}

			// Id and timer are carried over, so newTrigger describes the same trigger and keeps
			// its schedule even if the user never opens the timer dialog.
			newTrigger.setId(oldTrigger.getId());// 修改同时设置ID
			newTrigger.setTimer(oldTrigger.getTimer());
		}
	}

	/**
	 * 获得该页面的对象的名称
	 * 
	 * @return 数据库对象名字
	 */
	@Override
	protected String getDatabaseObjectName() {
		return oldTrigger.getFullName();
	}

	/**
	 * 获得该页面的对象的类型
	 * 
	 * @return 数据库对象类型
	 */
	@Override
	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.trigger");
	}

	/**
	 * 设置标题图标
	 * 
	 * @return 图标资源
	 */
	@Override
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.TRIGGER);
	}

	@Override
	public String getHelpId() {

		// Chooses the help context id by trigger type. Any other type gets an empty id.
		if (this.newTrigger.getTrigType() == Trigger.TRIG_TYPE_TABLE) {
			return "com.norrolix.manager.TriggerDialog_tab";
		} else if (this.newTrigger.getTrigType() == Trigger.TRIG_TYPE_VIEW) {
			return "com.norrolix.manager.TriggerDialog_view";
		} else if (this.newTrigger.getTrigType() == Trigger.TRIG_TYPE_SCHEMA) {
			return "com.norrolix.manager.TriggerDialog_sch";
		} else if (this.newTrigger.getTrigType() == Trigger.TRIG_TYPE_DATABASE) {
			return "com.norrolix.manager.TriggerDialog_db";
		}
		return "";

	}

	/**
	 * 添加页
	 */
	@Override
	protected void addPages() {

		// 常规Page
		addGeneralPage();

		// Body Page
		addBodyPage();

		// DDL页
		addDDLPage();
	}

	/**
	 * 生成常规页
	 */
	private void addGeneralPage() {

		// The page is a three-column grid. Each row is a label followed by a control spanning two
		// columns, unless a third control, such as the local checkbox, takes the last column.
		Composite tmpComposite = newPage(Messages.getMessage("manager.dialog.trigger_dialog.page_general"));

		ScrolledComposite scComp = new ScrolledComposite(tmpComposite, SWT.V_SCROLL);
		Composite rootComposite = SWTUtility.initScrolledComposite(scComp);
		GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
		gridLayout.numColumns = 3;
		// 模式
		Label schemaLabel = new Label(rootComposite, SWT.NONE);
		schemaLabel.setText(Messages.getMessage("manager.dialog.trigger_dialog.label_text_schema"));
		ownerSchemaCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		ownerSchemaCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		// 触发器
		Label triggerLabel = new Label(rootComposite, SWT.NONE);
		triggerLabel.setText(Messages.getMessage("manager.dialog.trigger_dialog.label_text_trigger"));
		CaseTextViewer triggerNameTv = new CaseTextViewer(rootComposite, SWT.BORDER,
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		triggerNameText = triggerNameTv.getControl();
		// The LOCAL checkbox appears only when creating (action type 1) a table or view trigger on
		// an MPP session. The name field then spans one column so the checkbox fits in the third.
		// In every other case localButton stays null, and checkFields leaves the local flag as it
		// is.
		if (this.actionType == 1 && session.isMpp()
				&& (this.oldTrigger.getTrigType() == Trigger.TRIG_TYPE_TABLE
						|| this.oldTrigger.getTrigType() == Trigger.TRIG_TYPE_VIEW)) {
			triggerNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			localButton = new Button(rootComposite, SWT.CHECK);
			localButton.setText(Messages.getMessage("manager.dialog.trigger_dialog.button_text_local"));
		} else {
			triggerNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		}

		// View triggers get no BEFORE/AFTER choice, because checkFields sets INSTEAD OF for them.
		// beforeButton and afterButton therefore stay null for views.
		if (this.oldTrigger.getTrigType() != Trigger.TRIG_TYPE_VIEW) {
			// 触发时间：
			Label triggerTimeLabel = new Label(rootComposite, SWT.NONE);
			triggerTimeLabel.setText(Messages.getMessage("manager.dialog.trigger_dialog.label_text_triggertime"));
			Composite triggerTimeComposite = new Composite(rootComposite, SWT.NONE);
			triggerTimeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			gridLayout = new GridLayout(3, false);
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			gridLayout.horizontalSpacing = 10;
			triggerTimeComposite.setLayout(gridLayout);
			beforeButton = new Button(triggerTimeComposite, SWT.RADIO);
			beforeButton.setText(Messages.getMessage("manager.dialog.trigger_dialog.button_text_before"));
			afterButton = new Button(triggerTimeComposite, SWT.RADIO);
			afterButton.setText(Messages.getMessage("manager.dialog.trigger_dialog.button_text_after"));
		}

		// Database triggers choose between a DDL event list and a system event list. Both viewers
		// live in eventComposite, and the two radio listeners below show one list and hide the
		// other.
		if (this.oldTrigger.getTrigType() == Trigger.TRIG_TYPE_DATABASE) {
			// DDL事件分类：
			Label eventCategoryLabel = new Label(rootComposite, SWT.NONE);
			eventCategoryLabel.setText(Messages.getMessage("manager.dialog.trigger_dialog.label_text_eventcategory"));
			Composite triggerEventsComposite = new Composite(rootComposite, SWT.NONE);
			triggerEventsComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			gridLayout = new GridLayout(3, false);
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			gridLayout.horizontalSpacing = 10;
			triggerEventsComposite.setLayout(gridLayout);

			ddlEventButton = new Button(triggerEventsComposite, SWT.RADIO);
			ddlEventButton.setText(Messages.getMessage("manager.dialog.trigger_dialog.button_text_ddlevent"));
			systemEventButton = new Button(triggerEventsComposite, SWT.RADIO);
			systemEventButton.setText(Messages.getMessage("manager.dialog.trigger_dialog.button_text_systemevent"));

			// 监听按钮
			ddlEventButton.addSelectionListener(new SelectionAdapter() {
				/** {@inheritDoc} */
				@Override
				public void widgetSelected(SelectionEvent e) {

					// Switching to DDL events hides the system list and the timer row and restores
					// the base height. It re-enables both timing choices because resetStatus may
					// have disabled one of them.
					eventComposite.hide(systemEventTableViewer.getTable());
					eventComposite.hide(timerComposite);
					eventComposite.show(ddlEventTableViewer.getTable());

					eventGridData.heightHint = eventCompositeHeight;
					eventComposite.layout(true);
					// The parent is laid out as well, so the page picks up the changed height
					// hint.
					eventComposite.getParent().layout(true);

					beforeButton.setEnabled(true);
					afterButton.setEnabled(true);
				}
			});
			systemEventButton.addSelectionListener(new SelectionAdapter() {
				/** {@inheritDoc} */
				@Override
				public void widgetSelected(SelectionEvent e) {
					eventComposite.hide(ddlEventTableViewer.getTable());
					eventComposite.show(systemEventTableViewer.getTable());
					eventGridData.heightHint = eventCompositeHeight;
					// Only a checked TIMER entry brings back the timer row, and the loop stops at
					// the first match.
					Object[] elements = systemEventTableViewer.getElements();
					for (int i = 0; i < elements.length; i++) {
						if ((systemEventTableViewer.isChecked(i))
								&& ("TIMER".equals(elements[i]))) {
							eventComposite.show(timerComposite);
							// The 290 pixels set here is provisional: resetTimerTextHeight
							// replaces it with 295 or 355, depending on the timer text.
							eventGridData.heightHint = eventCompositeHeight + timerButtonHeight;

							resetTimerTextHeight();
							break;
						}
					}
					eventComposite.layout(true);
					eventComposite.getParent().layout(true);

					// Re-applies the BEFORE/AFTER rule for each checked system event. For example,
					// a checked LOGOUT leaves only BEFORE enabled and selected, while a checked
					// STARTUP leaves only AFTER.
					Object[] all = systemEventTableViewer.getElements();
					for (int i = 0; i < all.length; i++) {
						if (systemEventTableViewer
								.isChecked(systemEventTableViewer.indexOf(all[i]))) {
							resetStatus(all[i].toString());
						}
					}

				}
			});

		}

		// Table and view triggers pick INSERT, DELETE and UPDATE operations, with an optional
		// column list for UPDATE. Schema and database triggers get an event list instead.
		if (this.oldTrigger.getTrigType() == Trigger.TRIG_TYPE_TABLE
				|| this.oldTrigger.getTrigType() == Trigger.TRIG_TYPE_VIEW) {

			// 操作类型
			Group group = new Group(rootComposite, SWT.NONE);
			group.setText(Messages.getMessage("manager.dialog.trigger_dialog.group_text_opttype"));
			GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
			gridData.heightHint = 200;
			group.setLayoutData(gridData);
			GridLayout groupLayout = new GridLayout();
			groupLayout.numColumns = 2;
			groupLayout.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
			groupLayout.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
			groupLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
			groupLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
			group.setLayout(groupLayout);

			gridData = new GridData();
			gridData.horizontalSpan = 2;
			// INSERT and DELETE span both columns of the group. UPDATE takes a single column so
			// the column checklist can sit beside it.
			insertButton = new Button(group, SWT.CHECK);
			insertButton.setLayoutData(gridData);
			insertButton.setText(Messages.getMessage("manager.dialog.trigger_dialog.button_text_insert"));

			deleteButton = new Button(group, SWT.CHECK);
			deleteButton.setLayoutData(gridData);
			deleteButton.setText(Messages.getMessage("manager.dialog.trigger_dialog.button_text_delete"));

			updateButton = new Button(group, SWT.CHECK);
			updateButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
			updateButton.setText(Messages.getMessage("manager.dialog.trigger_dialog.button_text_update"));

			// 只有选中UPDATE时字段列表才可用
			SelectionAdapter updateButtonSelectionListener = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Unchecking UPDATE disables the column list but keeps its checks. checkFields
					// discards them by setting the column names to null while UPDATE is off.
					columnsTableViewer
							.getTable().setEnabled(
									updateButton
											.getSelection());

					columnsTvSelectAllBtn
							.setEnabled(columnsTableViewer
									.getTable()
									.isEnabled());

					// Redraw refreshes the table after its enabled state changes.
					columnsTableViewer.getTable().redraw();
				}
			};

			updateButton.addSelectionListener(updateButtonSelectionListener);

			columnsTvComp = new Composite(group, SWT.NONE);
			columnsTvComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout tvLayout = new GridLayout(1, false);
			tvLayout.marginHeight = 0;
			tvLayout.marginWidth = 0;
			columnsTvComp.setLayout(tvLayout);
			columnsTableViewer = new TableColumnsTableViewer(columnsTvComp);
			columnsTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			columnsTvSelectAllBtn = new Button(columnsTvComp, SWT.PUSH);
			columnsTvSelectAllBtn.setLayoutData(new GridData(SWT.END, SWT.FILL, false, false));
			columnsTvSelectAllBtn.setText(Messages.getMessage("manager.dialog.trigger_dialog.button_text_update_select_all"));
			columnsTvSelectAllBtn.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Acts as a toggle: if any column is unchecked, every column gets checked;
					// otherwise all are unchecked. For example, with 3 columns and 2 checked, one
					// click checks all 3 and a second click clears them.
					boolean selectAll = false;
					Object[] objects = columnsTableViewer.getElements();
					for (Object object : objects) {
						if (!columnsTableViewer.isChecked(columnsTableViewer.indexOf(object))) {
							selectAll = true;
						}
					}

					for (Object object : objects) {
						columnsTableViewer.setChecked(object, selectAll);
					}

				}

				// Default selection does nothing; only a plain selection toggles the checks.
				public void widgetDefaultSelected(SelectionEvent e) {
				}

			});

		} else {// 数据库或模式触发器

			// Schema and database triggers list their events in eventComposite, and the listeners
			// swap what it shows through its hide and show calls.
			Label eventLabel = new Label(rootComposite, SWT.NONE);
			eventLabel.setText(Messages.getMessage("manager.dialog.trigger_dialog.label_text_event"));
			eventLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
			eventComposite = new HideEnabledComposite(rootComposite, SWT.NONE);
			eventGridData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
			eventGridData.heightHint = eventCompositeHeight;
			eventComposite.setLayoutData(eventGridData);
			gridLayout = new GridLayout();
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			eventComposite.setLayout(gridLayout);

			// triggerDlg must be set before any checkbox changes, because the viewer's check
			// listener calls back into the dialog through it.
			ddlEventTableViewer = new EventTableViewer(eventComposite);
			ddlEventTableViewer.triggerDlg = TriggerDialog.this;
			ddlEventTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			if (this.oldTrigger.getTrigType() == Trigger.TRIG_TYPE_DATABASE) {
				systemEventTableViewer = new EventTableViewer(eventComposite);
				systemEventTableViewer.triggerDlg = TriggerDialog.this;
				systemEventTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

				// DSC EP choices come from the database DAO. A null or empty result means no DSC
				// EP row is built.
				LinkedHashMap<Integer, String> result = databaseDao.getDscEpInfoMap();
				timerComposite = new Composite(eventComposite, SWT.NONE);
				GridLayout timerLayout = new GridLayout();
				timerLayout.marginHeight = 0;
				timerLayout.marginWidth = 0;
				// Three columns are used when DSC EP or RAFT choices exist, so label and combo
				// pairs can follow the timer button. Otherwise the button sits alone in a single
				// column.
				if((result != null && result.size() > 0) || showRaft()){
					timerLayout.numColumns = 3;
				}else {
					timerLayout.numColumns = 1;
				}
				timerComposite.setLayout(timerLayout);

				GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
				gridData.heightHint = timerButtonHeight;
				timerComposite.setLayoutData(gridData);

				Button timerButton = new Button(timerComposite, SWT.PUSH);
				timerButton.setText(Messages.getMessage(
						"manager.dialog.trigger_dialog.button_text_timer"));
				timerButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Choosing a timer only updates the dialog on OK.
						// Cancelling keeps the previous timer and info text.
						TriggerTimerDialog triggerTimerDialog = new TriggerTimerDialog(oldTimer);
						int result = triggerTimerDialog.open();
						if (result == Dialog.OK) {
							oldTimer = triggerTimerDialog.getTimer();
							newTrigger.setTimer(oldTimer);
							// The timer summary goes into timerText. resetTimerTextHeight then
							// sizes the row by whether that text is empty.
							timerText.setText(Property.getTimerInfomation(oldTimer));

							resetTimerTextHeight();
						}

					}

				});

			
				if(result != null && result.size() > 0){
					// Key -1 is inserted first so the default name heads the combo, and the DAO
					// entries follow in their own order.
					dscEpInfoMap.put(-1, defaultDscEpName);
					dscEpInfoMap.putAll(result);

					Label dscEpInfoLabel = new Label(timerComposite, SWT.NONE);
					dscEpInfoLabel.setText(Messages.getMessage(
							"manager.dialog.trigger_dialog.label_dsc_ep"));
					GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
					dscEpInfoLabel.setLayoutData(gd);

					dscEpNameCombo = new Combo(timerComposite, SWT.BORDER | SWT.READ_ONLY);
					gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
					dscEpNameCombo.setLayoutData(gd);
					for (String dscEpName : dscEpInfoMap.values()) {
						dscEpNameCombo.add(dscEpName);
					}
				}
				if(showRaft()){
					// RAFT choices are an empty entry first, then the agent DAO's names, then the
					// literal RAFT_AT_ALL_SP$. New triggers start on the empty entry.
					List<String> raftNameList = new ArrayList<>();
					raftNameList.add("");
					raftNameList.addAll(agentDao.getRaftNameList());
					raftNameList.add("RAFT_AT_ALL_SP$");
					Label raftLabel = new Label(timerComposite, SWT.NONE);
					raftLabel.setText("RAFT:");
					GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
					raftLabel.setLayoutData(gd);
					raftNameCombo = new Combo(timerComposite, SWT.BORDER | SWT.READ_ONLY);
					gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
					raftNameCombo.setLayoutData(gd);
					raftNameCombo.setItems(raftNameList.toArray(new String[0]));
				}


				// The timer information text starts with zero height and only gets room once
				// resetTimerTextHeight finds text in it.
				timerText = new Text(timerComposite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.NO_FOCUS | SWT.FLAT);
				gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
				gridData.heightHint = 0;
				timerText.setLayoutData(gridData);
			}

		}

		// The object selectors are enabled only when displayType is 0. In other display modes they
		// still show the trigger's object but cannot be changed.
		if (this.oldTrigger.getTrigType() == Trigger.TRIG_TYPE_SCHEMA) {
			Label triggerObjectLabel = new Label(rootComposite, SWT.NONE);
			triggerObjectLabel.setText(Messages.getMessage("manager.dialog.trigger_dialog.label_text_triggerschema"));
			triggerSchemaCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
			triggerSchemaCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

			triggerSchemaCombo.setEnabled(isDisplayByStorage());
		} else if (this.oldTrigger.getTrigType() == Trigger.TRIG_TYPE_TABLE) {
			// 触发器对象：

			Label triggerObjectSchLabel = new Label(rootComposite, SWT.NONE);
			triggerObjectSchLabel.setText(
					Messages.getMessage("manager.dialog.trigger_dialog.label_text_triggertable_sch"));
			triggerTableSchCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
			triggerTableSchCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			triggerTableSchCombo.setEnabled(isDisplayByStorage());
			triggerTableSchCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					// Changing the table schema reloads that schema's tables, rebuilds tableMap,
					// selects the first table and shows its columns. A schema with no tables
					// leaves the column list empty. schemaMap is already filled, because
					// initDialog runs before any user selection.
					Schema sch = schemaMap.get(triggerTableSchCombo.getText());
					ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
					List<Table> tables = tableDao.getTables(sch, false);
					List<Column> columns = new ArrayList<Column>();
					tableMap = new HashMap<String, Table>();
					// Old entries are removed before the new schema's tables are added, so the
					// combo never mixes tables from two schemas.
					triggerTableCombo.removeAll();
					for (Table tab : tables) {
						tableMap.put(tab.getName(), tab);
						triggerTableCombo.add(tab.getName());
					}
					if (tables != null && tables.size() > 0) {
						Table table = tables.get(0);
						triggerTableCombo.setText(table.getName());

						// 列
						columns = tableDao.getColumns(table, false);
					}
					// 列
					columnsTableViewer.setElements(
							new String[] { "", Messages.getMessage(
									"manager.dialog.trigger_dialog.tableview_tablecolumn_col_colname"),
									Messages.getMessage(
											"manager.dialog.trigger_dialog.tableview_tablecolumn_col_datatype") },
							columns.toArray(new Column[columns.size()]));

				}
			});

			Label triggerObjectLabel = new Label(rootComposite, SWT.NONE);
			triggerObjectLabel.setText(
					Messages.getMessage("manager.dialog.trigger_dialog.label_text_triggertable_tab"));
			triggerTableCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
			triggerTableCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			triggerTableCombo.setEnabled(isDisplayByStorage());
			triggerTableCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// tableMap holds the tables of the currently listed schema, keyed by name, so
					// the combo text maps straight back to a Table object for the column query.
					Table table = tableMap.get(triggerTableCombo.getText());
					ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
					// 列
					List<Column> columns = tableDao.getColumns(table, false);
					// The headers are blank for the check column, then name and data type,
					// matching TableColumnsTableViewer.getColumnText.
					columnsTableViewer.setElements(
							new String[] { "", Messages.getMessage(
									"manager.dialog.trigger_dialog.tableview_tablecolumn_col_colname"),
									Messages.getMessage(
											"manager.dialog.trigger_dialog.tableview_tablecolumn_col_datatype") },
							columns.toArray(new Column[columns.size()]));
				}
			});

			Label rsLabel = new Label(rootComposite, SWT.NONE);
			rsLabel.setText(Messages.getMessage("manager.dialog.trigger_dialog.label_text_rs"));
			Composite triggerRsComposite = new Composite(rootComposite, SWT.NONE);
			triggerRsComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			gridLayout = new GridLayout(3, false);
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			gridLayout.horizontalSpacing = 10;
			triggerRsComposite.setLayout(gridLayout);
			// 行记录
			foreachRowButton = new Button(triggerRsComposite, SWT.RADIO);
			foreachRowButton.setText(Messages.getMessage("manager.dialog.trigger_dialog.radiobtn_foreach_row_table"));
			// 语句
			foreachStmtButton = new Button(triggerRsComposite, SWT.RADIO);
			foreachStmtButton.setText(Messages.getMessage("manager.dialog.trigger_dialog.radiobtn_foreach_stmt_table"));

			// OLD的别名
			Label oldAliasLabel = new Label(rootComposite, SWT.NONE);
			oldAliasLabel.setText(Messages.getMessage("manager.dialog.trigger_dialog.label_text_oldalias"));
			aliasOldText = new Text(rootComposite, SWT.BORDER);
			aliasOldText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

			// NEW的别名
			Label newAliasLabel = new Label(rootComposite, SWT.NONE);
			newAliasLabel.setText(Messages.getMessage("manager.dialog.trigger_dialog.label_text_newalias"));
			aliasNewText = new Text(rootComposite, SWT.BORDER);
			aliasNewText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

			// 行记录监听
			foreachRowButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Row level: the aliases and WHEN become editable, and the aliases return to
					// the old trigger's values, trimmed. whenText is created further down the
					// page, but these listeners only run on user clicks after the page is built,
					// so the field exists by then.
					aliasOldText.setEditable(true);
					aliasNewText.setEditable(true);
					aliasOldText.setText(StringUtil.trimToEmpty(oldTrigger.getAliasOld()));
					aliasNewText.setText(StringUtil.trimToEmpty(oldTrigger.getAliasNew()));
					whenText.setEditable(true);
				}
			});
			// 整体监听
			foreachStmtButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Statement level: the aliases are cleared and locked along with WHEN, which
					// is the same state initDialog sets for statement-level triggers.
					aliasOldText.setEditable(false);
					aliasNewText.setEditable(false);
					aliasOldText.setText("");
					aliasNewText.setText("");
					whenText.setEditable(false);
				}
			});
		} else if (this.oldTrigger.getTrigType() == Trigger.TRIG_TYPE_VIEW) {
			// 触发器对象：

			Label triggerObjectSchLabel = new Label(rootComposite, SWT.NONE);
			triggerObjectSchLabel.setText(Messages.getMessage(
					"manager.dialog.trigger_dialog.label_text_triggerview_sch"));
			triggerViewSchCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
			triggerViewSchCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			triggerViewSchCombo.setEnabled(isDisplayByStorage());
			triggerViewSchCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					// Same flow as the table schema combo, but for views: reloads the chosen
					// schema's views, rebuilds viewMap, selects the first view and shows its
					// columns, with an empty list when the schema has none.
					Schema sch = schemaMap.get(triggerViewSchCombo.getText());
					IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
					List<View> views = viewDao.getViews(sch, 0, null, false, false);
					List<Column> columns = new ArrayList<Column>();
					viewMap = new HashMap<String, View>();
					triggerViewCombo.removeAll();
					for (View v : views) {
						viewMap.put(v.getName(), v);
						triggerViewCombo.add(v.getName());
					}
					if (views != null && views.size() > 0) {
						View view = views.get(0);
						triggerViewCombo.setText(view.getName());

						// 列
						columns = viewDao.getViewColumns(view, false);
					}
					// 列
					columnsTableViewer.setElements(
							new String[] { "", Messages.getMessage(
									"manager.dialog.trigger_dialog.tableview_tablecolumn_col_colname"),
									Messages.getMessage(
											"manager.dialog.trigger_dialog.tableview_tablecolumn_col_datatype") },
							columns.toArray(new Column[columns.size()]));

				}
			});

			Label triggerObjectLabel = new Label(rootComposite, SWT.NONE);
			triggerObjectLabel.setText(
					Messages.getMessage("manager.dialog.trigger_dialog.label_text_triggerview_view"));
			triggerViewCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
			triggerViewCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			triggerViewCombo.setEnabled(isDisplayByStorage());
			triggerViewCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// viewMap is rebuilt by the schema listener and by initDialog, which keeps it
					// in step with this combo's items.
					View view = viewMap.get(triggerViewCombo.getText());
					IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
					// 列
					List<Column> columns = viewDao.getViewColumns(view, false);
					columnsTableViewer.setElements(
							new String[] { "", Messages.getMessage(
									"manager.dialog.trigger_dialog.tableview_tablecolumn_col_colname"),
									Messages.getMessage(
											"manager.dialog.trigger_dialog.tableview_tablecolumn_col_datatype") },
							columns.toArray(new Column[columns.size()]));
				}
			});

			// Same row and statement controls as for tables; only the statement button's text
			// differs.
			Label rsLabel = new Label(rootComposite, SWT.NONE);
			rsLabel.setText(Messages.getMessage("manager.dialog.trigger_dialog.label_text_rs"));
			Composite triggerRsComposite = new Composite(rootComposite, SWT.NONE);
			triggerRsComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			gridLayout = new GridLayout(3, false);
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			gridLayout.horizontalSpacing = 10;
			triggerRsComposite.setLayout(gridLayout);
			// 行记录
			foreachRowButton = new Button(triggerRsComposite, SWT.RADIO);
			foreachRowButton.setText(Messages.getMessage("manager.dialog.trigger_dialog.radiobtn_foreach_row_table"));
			// 语句
			foreachStmtButton = new Button(triggerRsComposite, SWT.RADIO);
			foreachStmtButton.setText(Messages.getMessage("manager.dialog.trigger_dialog.radiobtn_foreach_stmt_view"));

			// OLD的别名
			Label oldAliasLabel = new Label(rootComposite, SWT.NONE);
			oldAliasLabel.setText(Messages.getMessage("manager.dialog.trigger_dialog.label_text_oldalias"));
			aliasOldText = new Text(rootComposite, SWT.BORDER);
			aliasOldText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

			// NEW的别名
			Label newAliasLabel = new Label(rootComposite, SWT.NONE);
			newAliasLabel.setText(Messages.getMessage("manager.dialog.trigger_dialog.label_text_newalias"));
			aliasNewText = new Text(rootComposite, SWT.BORDER);
			aliasNewText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

			// 行记录监听
			foreachRowButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					aliasOldText.setEditable(true);
					aliasNewText.setEditable(true);
					aliasOldText.setText(StringUtil.trimToEmpty(oldTrigger.getAliasOld()));
					aliasNewText.setText(StringUtil.trimToEmpty(oldTrigger.getAliasNew()));
					whenText.setEditable(true);
				}
			});
			// 整体监听
			foreachStmtButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					aliasOldText.setEditable(false);
					aliasNewText.setEditable(false);
					aliasOldText.setText("");
					aliasNewText.setText("");
					whenText.setEditable(false);
				}
			});
		}

		// WHEN
		Label whenLabel = new Label(rootComposite, SWT.NONE);
		whenLabel.setText(Messages.getMessage("manager.dialog.trigger_dialog.label_text_when"));
		whenLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		// WHEN and the encrypt checkbox are created for every trigger type, after the
		// type-specific rows.
		whenText = new Text(rootComposite, SWT.BORDER | SWT.MULTI);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		gridData.heightHint = 36;
		whenText.setLayoutData(gridData);

		// 是否加密checkbox
		encryptButton = new Button(rootComposite, SWT.CHECK);
		encryptButton.setText(Messages.getMessage("manager.dialog.trigger_dialog.label_text_encrypt"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
		encryptButton.setLayoutData(gridData);
		// The content is handed to the scrolled composite only after every row exists, so its size
		// covers the whole page.
		SWTUtility.setScrolledCompositeContent(scComp, rootComposite);

	}

	/**
	 * 设置信息显示框高度
	 */
	private void resetTimerTextHeight() {
		// There are two states. With timer text: text 60, timer row 30 + 60 = 90, event area 355.
		// With none: text 0, timer row 30, event area 295. The timer row's parent is
		// eventComposite, so the hint changed here is eventGridData.
		if (!timerText.getText().equals("")) {
			GridData gridData = (GridData) timerText.getLayoutData();
			gridData.heightHint = timerTextHeight;
			gridData = (GridData) timerComposite.getLayoutData();
			gridData.heightHint = timerButtonHeight + timerTextHeight;
			gridData = (GridData) timerComposite.getParent().getLayoutData();
			gridData.heightHint = 355;

			// Three levels are laid out, from the timer row up to the page, so each container
			// picks up its child's new size.
			timerComposite.layout(true);
			timerComposite.getParent().layout(true);
			timerComposite.getParent().getParent().layout(true);
		} else {
			GridData gridData = (GridData) timerText.getLayoutData();
			gridData.heightHint = 0;
			gridData = (GridData) timerComposite.getLayoutData();
			gridData.heightHint = timerButtonHeight;
			gridData = (GridData) timerComposite.getParent().getLayoutData();
			gridData.heightHint = 295;

			timerComposite.layout(true);
			timerComposite.getParent().layout(true);
			timerComposite.getParent().getParent().layout(true);
		}
	}

	/**
	 * 通过选定事件重置状态
	 * 
	 * @param eventName
	 *            String
	 */
	public void resetStatus(String eventName) {
		// LOGOUT and SHUTDOWN allow only BEFORE; any other event allows only AFTER, selecting it
		// as well. For example, STARTUP disables BEFORE and selects AFTER. Every caller in this
		// file acts on a database trigger, where both buttons exist.
		if (StringUtil.equals("LOGOUT", eventName) || StringUtil
				.equals("SHUTDOWN", eventName)) {
			afterButton.setEnabled(false);
			beforeButton.setEnabled(true);
			afterButton.setSelection(false);
			beforeButton.setSelection(true);
		} else {
			afterButton.setEnabled(true);
			beforeButton.setEnabled(false);
			afterButton.setSelection(true);
			beforeButton.setSelection(false);
		}
	}

	/**
	 * 生成触发页
	 */
	private void addBodyPage() {

		Composite rootComposite = newPage(Messages.getMessage("manager.dialog.trigger_dialog.page_body"));

		// Editor for the trigger body SQL. initBodyViewer fills it and checkFields reads it.
		triggerBodyViewer = new SqlTextViewer(rootComposite);
		triggerBodyViewer.getTextWidget().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * 初始化页面数据
	 */
	@Override
	protected void initDialog() {

		// The DSC EP and RAFT combos are set before super.initDialog. New triggers get the default
		// entries, while edits show the stored DSC EP name, looked up by sequence number, and the
		// stored RAFT name.
		if (actionType == 1 && dscEpNameCombo != null) {
			dscEpNameCombo.setText(defaultDscEpName);
		} else if (dscEpNameCombo != null) {
			dscEpNameCombo.setText(dscEpInfoMap.get(oldTrigger.getDscEpSeqNo()));
		}

		if (actionType == 1 && raftNameCombo != null) {
			raftNameCombo.setText("");
		} else if (raftNameCombo != null) {
			raftNameCombo.setText(oldTrigger.getRaftName());
		}

		super.initDialog();
		// Makes the constructor's session current again before the schema, table and view DAO
		// calls below.
		SessionContext.setCurrentSession(session);
		// 模式列表
		ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
		// schemaMap lets checkFields and the schema listeners turn combo text back into Schema
		// objects. If two schemas shared a name, the one listed later would win.
		schemaList = schemaDao.getSchemas();
		schemaMap = new HashMap<String, Schema>();
		for (Schema schema : schemaList) {
			schemaMap.put(schema.getName(), schema);
		}

		// 模式
		for (Schema schema : schemaList) {
			ownerSchemaCombo.add(schema.getName());
		}
		// An edited trigger shows its owner schema. A trigger with no owner schema defaults to the
		// session user's name, but only when displayType is not 0.
		if (oldTrigger.getOwnerSchema() != null) {
			ownerSchemaCombo.setText(oldTrigger.getOwnerSchema().getName());
		} else {
			if (!isDisplayByStorage()) {
				ownerSchemaCombo.setText(session.getUserName());
			}
		}

		// 触发页
		if (oldTrigger.getTrigType() == Trigger.TRIG_TYPE_DATABASE) {

			// Event lists get two blank headers, one for the check column and one for the name
			// column, and EventTableViewer keeps the header hidden anyway.
			ddlEventTableViewer.setElements(new String[] { "", "" }, EventTableViewer.DATABASE_DDL_EVENTS);
			systemEventTableViewer.setElements(new String[] { "", "" }, EventTableViewer.SYSTEM_EVENTS);

		} else if (oldTrigger.getTrigType() == Trigger.TRIG_TYPE_SCHEMA) {
			ddlEventTableViewer.setElements(new String[] { "", "" }, EventTableViewer.SCHEMA_DDL_EVENTS);
			// The schema target falls back to the trigger's own schema when the trigger object is
			// not a Schema.
			if (triggerSchemaCombo != null) {
				for (Schema schema : schemaList) {
					triggerSchemaCombo.add(schema.getName());
				}
				if (oldTrigger.getTriggerObject() instanceof Schema) {
					String schema = ((Schema) oldTrigger.getTriggerObject()).getName();
					triggerSchemaCombo.setText(schema);
				} else {
					triggerSchemaCombo.setText(oldTrigger.getOwnerSchema().getName());
				}
			}
		} else if (oldTrigger.getTrigType() == Trigger.TRIG_TYPE_TABLE) {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			Table table = null;
			List<Column> columns = new ArrayList<Column>();
			tableMap = new HashMap<String, Table>();
			List<Table> tables;
			// If the trigger object is a Table, its schema decides which tables are listed.
			// Otherwise the owner schema's tables are listed and the first one is used, or none if
			// that schema is empty.
			if (oldTrigger.getTriggerObject() instanceof Table) {
				table = (Table) oldTrigger.getTriggerObject();
				tables = tableDao.getTables(table.getSchema(), false);
			} else {
				tables = tableDao.getTables(oldTrigger.getOwnerSchema(), false);
				if (tables != null && tables.size() > 0) {
					table = tables.get(0);
				}
			}
			for (Schema schema : schemaList) {
				triggerTableSchCombo.add(schema.getName());
			}
			for (Table tab : tables) {
				tableMap.put(tab.getName(), tab);
				triggerTableCombo.add(tab.getName());
			}
			if (table != null && tableMap.containsKey(table.getName())) {
				// the listed table, which carries the id the column query needs
				table = tableMap.get(table.getName());
			}
			// With no table, only the schema combo is set, and the column list stays empty.
			if (table != null) {
				// 列
				columns = tableDao.getColumns(table, false);
				triggerTableSchCombo.setText(table.getSchemaName());
				triggerTableCombo.setText(table.getName());
			} else {
				triggerTableSchCombo.setText(oldTrigger.getOwnerSchema().getName());
			}
			// 列
			columnsTableViewer.setElements(
					new String[] { "",
							Messages.getMessage("manager.dialog.trigger_dialog.tableview_tablecolumn_col_colname"),
							Messages.getMessage(
									"manager.dialog.trigger_dialog.tableview_tablecolumn_col_datatype") },
					columns.toArray(new Column[columns.size()]));
		} else if (oldTrigger.getTrigType() == Trigger.TRIG_TYPE_VIEW) {
			IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
			View view = null;
			List<Column> columns = new ArrayList<Column>();
			viewMap = new HashMap<String, View>();
			List<View> views;
			if (oldTrigger.getTriggerObject() instanceof View) {
				view = (View) oldTrigger.getTriggerObject();
				views = viewDao.getViews(view.getSchema(), 0, null, false, false);
			} else {
				views = viewDao.getViews(oldTrigger.getOwnerSchema(), 0, null, false, false);
				if (views != null && views.size() > 0) {
					view = views.get(0);
				}
			}
			for (Schema schema : schemaList) {
				triggerViewSchCombo.add(schema.getName());
			}
			for (View v : views) {
				viewMap.put(v.getName(), v);
				triggerViewCombo.add(v.getName());
			}
			if (view != null) {
				// 列
				columns = viewDao.getViewColumns(view, false);
				triggerViewSchCombo.setText(view.getSchemaName());
				triggerViewCombo.setText(view.getName());
			} else {
				triggerViewSchCombo.setText(oldTrigger.getOwnerSchema().getName());
			}
			// 列
			columnsTableViewer.setElements(new String[] { "", //
					Messages.getMessage( //
							"manager.dialog.trigger_dialog.tableview_tablecolumn_col_colname"), //
					Messages.getMessage( //
							"manager.dialog.trigger_dialog.tableview_tablecolumn_col_datatype")}, //
					columns.toArray(new Column[columns.size()]));
		}

		// Defaults for a new trigger: BEFORE for non-view types. Table and view triggers start
		// statement level, with aliases and WHEN locked and the column list disabled. Database
		// triggers start on the DDL event list.
		if (1 == actionType) {
			if (oldTrigger.getTrigType() != Trigger.TRIG_TYPE_VIEW) {
				beforeButton.setSelection(true);
			}
			if (oldTrigger.getTrigType() == Trigger.TRIG_TYPE_TABLE
					|| oldTrigger.getTrigType() == Trigger.TRIG_TYPE_VIEW) {
				columnsTableViewer.getTable().setEnabled(false);
				columnsTvSelectAllBtn.setEnabled(columnsTableViewer.getTable().isEnabled());
				foreachStmtButton.setSelection(true);
				// 语句级触发器的旧别名、新别名和WHEN条件不可编辑
				if (aliasOldText != null) {
					aliasOldText.setEditable(false);
				}
				if (aliasNewText != null) {
					aliasNewText.setEditable(false);
				}
				whenText.setEditable(false);
			} else if (oldTrigger.getTrigType() == Trigger.TRIG_TYPE_DATABASE) {

				// Reproduces the DDL radio listener's effect directly, since setSelection on an
				// SWT button does not send a selection event.
				ddlEventButton.setSelection(true);
				eventComposite.hide(systemEventTableViewer.getTable());
				eventComposite.hide(timerComposite);
				eventComposite.show(ddlEventTableViewer.getTable());
				eventGridData.heightHint = eventCompositeHeight;
				eventComposite.layout(true);
			}
		} else {

			// In edit mode the name is shown read-only, so checkFields reads back the existing
			// name.
			triggerNameText.setText(oldTrigger.getName());
			triggerNameText.setEditable(false);

			if (oldTrigger.getTrigType() != Trigger.TRIG_TYPE_VIEW) {
				// 触发事件
				beforeButton.setSelection(oldTrigger.getExecType() == Trigger.EXEC_BEFORE);
				afterButton.setSelection(oldTrigger.getExecType() == Trigger.EXEC_AFTER);
			}

			if (oldTrigger.getTrigType() == Trigger.TRIG_TYPE_DATABASE) {
				String[] events = oldTrigger.getEvents();
				// Trigger.isDDLEvent decides which list the stored events belong to. Each listed
				// entry that equals a stored event is checked by its index.
				boolean isDDLEvent = Trigger.isDDLEvent(events);
				if (isDDLEvent) {
					ddlEventButton.setSelection(true);
					eventComposite.hide(systemEventTableViewer.getTable());
					eventComposite.hide(timerComposite);
					eventComposite.show(ddlEventTableViewer.getTable());
					eventGridData.heightHint = eventCompositeHeight;

					Object[] elements = ddlEventTableViewer.getElements();
					for (int i = 0; i < elements.length; i++) {
						for (String event : events) {
							if (event.equals(elements[i])) {
								ddlEventTableViewer.setChecked(i, true);
							}
						}
					}
				} else {
					boolean timerSelect = false;
					systemEventButton.setSelection(true);
					eventComposite.hide(ddlEventTableViewer.getTable());
					eventComposite.show(systemEventTableViewer.getTable());
					eventGridData.heightHint = eventCompositeHeight;

					Object[] elements = systemEventTableViewer.getElements();
					for (int i = 0; i < elements.length; i++) {
						for (String event : events) {
							if (event.equals(elements[i])) {
								systemEventTableViewer.setChecked(i, true);
								// resetStatus runs for each matched event, so when several events
								// are stored, the last match in list order decides BEFORE/AFTER.
								resetStatus(event);

								// A stored TIMER event fills the timer text from the loaded timer.
								// timerSelect then shows the row and sizes it for that text.
								if ("TIMER".equals(event)) {
									timerSelect = true;
									timerText.setText(Property.getTimerInfomation(oldTimer));
								}

							}
						}
					}
					timerSelect(timerSelect);
				}
				eventComposite.layout(true);
			} else if (oldTrigger.getTrigType() == Trigger.TRIG_TYPE_SCHEMA) {
				String[] events = oldTrigger.getEvents();
				Object[] elements = ddlEventTableViewer.getElements();
				for (int i = 0; i < elements.length; i++) {
					for (String event : events) {
						if (event.equals(elements[i])) {
							ddlEventTableViewer.setChecked(i, true);
						}
					}
				}
			} else if (oldTrigger.getTrigType() == Trigger.TRIG_TYPE_TABLE
					|| oldTrigger.getTrigType() == Trigger.TRIG_TYPE_VIEW) {
				insertButton.setSelection(oldTrigger.isInsert());
				deleteButton.setSelection(oldTrigger.isDelete());
				updateButton.setSelection(oldTrigger.isUpdate());
				// 只有选中UPDATE时字段列表才可用
				columnsTableViewer
						.getTable().setEnabled(oldTrigger.isUpdate());
				columnsTvSelectAllBtn
						.setEnabled(columnsTableViewer
								.getTable()
								.isEnabled());

				// Stored UPDATE columns are checked by comparing names with the listed Column
				// objects. A null list leaves every box unchecked.
				List<String> columnNames = oldTrigger.getColumnNames();
				Object[] elements = columnsTableViewer.getElements();

				for (int i = 0; i < elements.length; i++) {
					if (columnNames != null) {
						for (String columnName : columnNames) {
							if (columnName.equals(((Column) elements[i]).getName())) {
								columnsTableViewer.setChecked(i, true);
							}
						}
					}
				}
				if (oldTrigger.getRsType() == Trigger.RS_TYPE_STATMENT) {
					foreachStmtButton.setSelection(true);
					// 语句级触发器的旧别名、新别名和WHEN条件不可编辑
					if (aliasOldText != null) {
						aliasOldText.setText("");
						aliasOldText.setEditable(false);
					}
					if (aliasNewText != null) {
						aliasNewText.setText("");
						aliasNewText.setEditable(false);
					}
					whenText.setEditable(false);
				} else {
					foreachRowButton.setSelection(true);
					if (aliasOldText != null) {
						// Row-level edits show the stored aliases as they are, without trimming.
						aliasOldText.setText(oldTrigger.getAliasOld());
						aliasOldText.setEditable(true);
					}
					if (aliasNewText != null) {
						aliasNewText.setText(oldTrigger.getAliasNew());
						aliasNewText.setEditable(true);
					}
					whenText.setEditable(true);
				}
			}

			// An unencrypted condition is shown as is. An encrypted one shows the placeholder, and
			// in edit mode a mouse-up clears it while it is still unchanged, so the user can type
			// a new condition. checkFields turns an untouched placeholder into an empty condition.
			if (oldTrigger.getCondition() != null) {
				if (!oldTrigger.isEncrypted()) {// 没被加密，直接显示
					whenText.setText(oldTrigger.getCondition());
				} else {// 被加密的文本使用占位文本表示
					whenText.setText(Globals.ENCRYPTED_TEXT);
					whenText.addListener(SWT.MouseUp, new Listener() {
						public void handleEvent(Event event) {
							// 且没有被修改
							if ((actionType == 2)
									&& Globals.ENCRYPTED_TEXT.equals(whenText.getText())) {
								whenText.setText("");
							}
						}
					});
				}
			}
			// 是否加密
			if (oldTrigger.isEncrypted()) {
				// The encrypted state carries over to the checkbox; new triggers start with it
				// unchecked.
				encryptButton.setSelection(true);
			}
		}

		// 触发体
		initBodyViewer();

	}

	/**
	 * 初始化Body属性
	 */
	private void initBodyViewer() {
		// New triggers start from DEFAULT_BODY. Edits show the stored body or, for an encrypted
		// trigger, the placeholder, which a mouse-up clears while it is unchanged. Both
		// placeholders fail the body check in checkFields.
		if (1 == actionType) {
			triggerBodyViewer.setText(DEFAULT_BODY);
		} else {
			if (!oldTrigger.isEncrypted()) {
				triggerBodyViewer.setText(oldTrigger.getBody());
			} else {
				triggerBodyViewer.setText(Globals.ENCRYPTED_TEXT);
				triggerBodyViewer.getControl().addListener(SWT.MouseUp, new Listener() {
					public void handleEvent(Event event) {
						if ((actionType == 2)
								&& Globals.ENCRYPTED_TEXT.equals(triggerBodyViewer.getText())) {
							triggerBodyViewer.setText("");
						}
					}
				});
			}
		}
	}

	/**
	 * TIMER选中状态选取
	 * 
	 * @param select
	 *            boolean
	 */
	final void timerSelect(boolean select) {

		// Showing the timer row leaves sizing to resetTimerTextHeight. Hiding it restores the base
		// 260-pixel height.
		if (select) {
			eventComposite.show(timerComposite);
			resetTimerTextHeight();
		} else {
			eventComposite.hide(timerComposite);
			eventGridData.heightHint = eventCompositeHeight;

		}

		eventComposite.layout();
		eventComposite.getParent().layout();
	}

	/**
	 * @return the newTrigger
	 */
	public Trigger getTrigger() {
		// Returns newTrigger as last filled by checkFields.
		return newTrigger;
	}

	/**
	 * Copies every widget into newTrigger in page order. With check true, it stops at the first
	 * invalid field, shows an error, selects the page holding it and returns false, leaving
	 * newTrigger partly updated. With check false, it reports nothing and stores an empty body
	 * where the body is missing; buildDDL uses this mode.
	 */
	private boolean checkFields(boolean check) {

		// 触发器名
		String value = StringUtil.trimToEmpty(triggerNameText.getText());
		if (check && StringUtil.isEmpty(value)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage(
					"manager.dialog.trigger_dialog.check_triggername_empty"));
			selectPage(0);
			triggerNameText.setFocus();
			return false;
		} else if (check && value.getBytes().length > 128) {// 按字节数限制长度
			SimpleMessageDialog.openError(getShell()
					, Messages.getMessage("manager.dialog.trigger_dialog.check_triggername_toolong"));
			selectPage(0);
			triggerNameText.setFocus();
			return false;
		} else {
			newTrigger.setName(value);
		}
		if (localButton != null) {
			newTrigger.setLocal(localButton.getSelection());
		}
		// 模式
		if (ownerSchemaCombo != null) {
			value = StringUtil.trimToEmpty(ownerSchemaCombo.getText());
			// A name that is not in schemaMap yields a null owner schema.
			newTrigger.setOwnerSchema(schemaMap.get(value));
		}

		// If neither BEFORE nor AFTER is selected, the exec type is left as newTrigger already had
		// it.
		if (newTrigger.getTrigType() != Trigger.TRIG_TYPE_VIEW) {
			// 触发事件
			if (beforeButton.getSelection()) {
				newTrigger.setExecType(Trigger.EXEC_BEFORE);
			} else if (afterButton.getSelection()) {
				newTrigger.setExecType(Trigger.EXEC_AFTER);
			}
		} else {// 视图触发器
			newTrigger.setExecType(Trigger.EXEC_INSTEAD_OF);
		}

		// The labeled block lets the schema branch leave early with break search. Control then
		// continues with the alias handling below.
		search: {
			if (oldTrigger.getTrigType() == Trigger.TRIG_TYPE_DATABASE) {
				List<String> events = new ArrayList<String>();
				if (ddlEventButton.getSelection()) {
					int rows = ddlEventTableViewer.getElementCount();
					for (int i = 0; i < rows; i++) {
						if (ddlEventTableViewer.isChecked(i)) {
							events.add((String) ddlEventTableViewer.getElement(i));
						}
					}
				} else if (systemEventButton.getSelection()) {

					int rows = systemEventTableViewer.getElementCount();
					for (int i = 0; i < rows; i++) {
						if (systemEventTableViewer.isChecked(i)) {

							// A checked TIMER with empty timer text means no timer was chosen.
							// This fails only when checking, and it returns without switching
							// pages.
							if (check && systemEventTableViewer.getElement(i).toString()
									.equals("TIMER") && StringUtil.isEmpty(timerText
									.getText())) {
								SimpleMessageDialog.openError(getShell(),
										Messages.getMessage(
												"manager.dialog.trigger_dialog.button_text_timer_error"));
								return false;
							}
							events.add((String) systemEventTableViewer.getElement(i));
						}

					}

				}

				if (check && events.size() == 0) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage(
							"manager.dialog.trigger_dialog.check_triggerevent_nochoose"));
					selectPage(0);
					return false;
				}
				newTrigger.setEvents(events.toArray(new String[events.size()]));
				if (dscEpNameCombo != null) {
					// The combo text is matched back to its sequence number by scanning every
					// entry, so the default name yields -1. If two entries share a name, the later
					// key wins.
					for (int epSeqNo : dscEpInfoMap.keySet()) {
						if (StringUtil.equals(dscEpInfoMap.get(epSeqNo), dscEpNameCombo.getText())) {
							newTrigger.setDscEpSeqNo(epSeqNo);
						}
					}
				}
				
				// An empty RAFT selection is stored as an empty name.
				if(raftNameCombo != null){
					newTrigger.setRaftName(raftNameCombo.getText());
				}
			} else if (oldTrigger.getTrigType() == Trigger.TRIG_TYPE_SCHEMA) {
				List<String> events = new ArrayList<String>();
				int rows = ddlEventTableViewer.getElementCount();
				for (int i = 0; i < rows; i++) {
					if (ddlEventTableViewer.isChecked(i)) {
						events.add((String) ddlEventTableViewer.getElement(i));
					}
				}
				if (check && events.size() == 0) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage(
							"manager.dialog.trigger_dialog.check_triggerevent_nochoose"));
					selectPage(0);
					return false;
				}
				newTrigger.setEvents(events.toArray(new String[events.size()]));
				String triggerSchemaName = triggerSchemaCombo.getText();
				newTrigger.setTriggerObject(schemaMap.get(triggerSchemaName));
				break search;
			} else if (oldTrigger.getTrigType() == Trigger.TRIG_TYPE_TABLE
					|| oldTrigger.getTrigType() == Trigger.TRIG_TYPE_VIEW) {
				// 操作类型
				if (check && !insertButton.getSelection() && !deleteButton.getSelection() && !updateButton
						.getSelection()) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage(
							"manager.dialog.trigger_dialog.check_opttype_nochoose"));
					selectPage(0);
					return false;
				}
				// The flags are copied even when check is false, so a preview can show a trigger
				// with no operation selected.
				newTrigger.setInsert(insertButton.getSelection());
				newTrigger.setDelete(deleteButton.getSelection());
				newTrigger.setUpdate(updateButton.getSelection());
				// Column names are taken only while UPDATE is checked. Otherwise they are null,
				// even if boxes are still checked from earlier.
				if (newTrigger.isUpdate()) {
					List<String> columnNames = new ArrayList<String>();
					int rows = columnsTableViewer.getElementCount();
					for (int i = 0; i < rows; i++) {
						if (columnsTableViewer.isChecked(i)) {
							columnNames.add(((Column) columnsTableViewer.getElement(i)).getName());
						}
					}
					newTrigger.setColumnNames(columnNames);
				} else {
					newTrigger.setColumnNames(null);
				}
				// The target comes from the map of the currently listed views or tables. When not
				// checking, an empty or unknown name gives a null target.
				if (newTrigger.getTrigType() == Trigger.TRIG_TYPE_VIEW) {
					if (check && StringUtil.isEmpty(triggerViewCombo.getText())) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage(
								"manager.dialog.trigger_dialog.check_trigger_view_empty"));
						selectPage(0);
						triggerViewCombo.forceFocus();
						return false;
					}
					newTrigger.setTriggerObject(viewMap.get(triggerViewCombo.getText()));
					if (foreachRowButton.getSelection()) {
						newTrigger.setRsType(Trigger.RS_TYPE_ROW);
					} else {
						newTrigger.setRsType(Trigger.RS_TYPE_STATMENT);
					}
				} else {
					if (check && StringUtil.isEmpty(triggerTableCombo.getText())) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage(
								"manager.dialog.trigger_dialog.check_trigger_table_empty"));
						selectPage(0);
						triggerTableCombo.forceFocus();
						return false;
					}
					newTrigger.setTriggerObject(tableMap.get(triggerTableCombo.getText()));
					if (foreachRowButton.getSelection()) {
						newTrigger.setRsType(Trigger.RS_TYPE_ROW);
					} else {
						newTrigger.setRsType(Trigger.RS_TYPE_STATMENT);
					}
				}
			}
		}

		// 旧别名
		if (aliasOldText != null) {
			newTrigger.setAliasOld(StringUtil.trimToEmpty(aliasOldText.getText()));
		}
		// 新别名
		if (aliasNewText != null) {
			newTrigger.setAliasNew(StringUtil.trimToEmpty(aliasNewText.getText()));
		}

		// The condition is read only while WHEN is editable, so statement-level triggers leave
		// newTrigger's condition unset.
		if (whenText.getEditable()) {
			String whenStr = StringUtil.trimToEmpty(whenText.getText());
			if (Globals.ENCRYPTED_TEXT.equals(whenStr)) {// 未被用户修改
				whenStr = "";
			}
			newTrigger.setCondition(whenStr);
		}
		// 是否需要加密
		newTrigger.setEncrypted(encryptButton.getSelection());

		// body
		String body = StringUtil.trimToEmpty(triggerBodyViewer.getText());
		// An empty body, the encrypted placeholder and the unchanged DEFAULT_BODY all count as
		// missing. This means an error on the body page when checking, and an empty body
		// otherwise.
		if (StringUtil.isEmpty(body) || Globals.ENCRYPTED_TEXT.equals(body) || DEFAULT_BODY.equals(body)) {
			if (check) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage(
						"manager.dialog.trigger_dialog.check_triggerbody_empty"));
				selectPage(1);
				triggerBodyViewer.getTextWidget().setFocus();
				return false;
			} else {
				body = "";
			}

		}
		newTrigger.setBody(body);

		return true;
	}

	/**
	 * 生成SQL语句
	 * 
	 * @return
	 */
	@Override
	protected String buildDDL() {

		// The preview is built with check false, so it never opens error dialogs. The double-quote
		// preference is applied only for new triggers.
		checkFields(false);

		if (1 == actionType) {
			newTrigger.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
		}

		return triggerDao.buildDDL(newTrigger, actionType);

	}

	/**
	 * 将新创建的对象应用到服务器端
	 */
	@Override
	protected void service() {
		// beforeService runs first. New triggers also pick up the double-quote preference before
		// createTrigger is called.
		beforeService();
		if (1 == actionType) {
			newTrigger.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			triggerDao.createTrigger(newTrigger);
		} else {
			triggerDao.modifyTrigger(newTrigger);
		}
	}

	/**
	 * 处理'确定'
	 */
	@Override
	protected void okPressed() {

		// A validation failure keeps the dialog open, with focus on the bad field. A service
		// failure shows a create- or modify-specific error and also keeps it open. Only success
		// reaches super.okPressed.
		if (checkFields(true)) {

			Throwable t = doService();
			if (t != null) {
				if (1 == actionType) {
					ExceptionDialog.showException(//
							getShell(), //
							Messages.getMessage(//
									"manager.dialog.trigger_dialog.error_create_fail"), //
							t);
				} else {
					ExceptionDialog.showException(//
							getShell(), //
							Messages.getMessage(//
									"manager.dialog.trigger_dialog.error_modify_fail"), //
							t);
				}
				return;
			}

			super.okPressed();
		}
	}
	
	/**
	 * 是否显示RAFT选项：session为DPC且DPC模式为3或4
	 * @return
	 */
	private boolean showRaft() {
		// RAFT choices are shown only on a DPC session whose DPC mode is 3 or 4.
		if(session.isDpc() && (session.getDpcMode() == 3 || session.getDpcMode() == 4 )){
			return true;
		}else {
			return false;
		}
	}
	/**
	 * @return the displayType
	 */
	public int getDisplayType() {
		return displayType;
	}

	/**
	 * @param displayType
	 *            the displayType to set
	 */
	public void setDiaplayType(int displayType) {
		// This takes effect only if it is set before addPages runs, because the enabled state of
		// the object combos is fixed while the general page is built.
		this.displayType = displayType;
	}

	/**
	 * 是否是由数据库中对象选择器引用
	 * 
	 * @return
	 */
	private boolean isDisplayByStorage() {
		// Display type 0 is the only value that enables object selection.
		if (displayType == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 事件选择表
	 * 
	 */
	static class EventTableViewer extends CommonTableViewer {

		/** DDL 事件(SCHEMA) */
		public static final String[] SCHEMA_DDL_EVENTS = { "CREATE", //
				"ALTER", //
				"DROP", //
				"TRUNCATE", //
				"COMMENT"//
		};

		/** DDL 事件 */
		public static final String[] DATABASE_DDL_EVENTS = { "CREATE", //
				"ALTER", //
				"DROP", //
				"TRUNCATE", //
				"GRANT", //
				"REVOKE", //
				"COMMENT", //
				"DDL"//
		};

		/** SYSTEM事件 */
		public static final String[] SYSTEM_EVENTS = { "AUDIT",//
				"NOAUDIT", //
				"LOGIN", //
				"LOGOUT", //
				"SERERR", //
				"STARTUP", //
				"SHUTDOWN", //
				"BACKUP DATABASE", //
				"RESTORE DATABASE", //
				"TIMER", "CHECKPOINT" };

		/** 事件分组列表 */
		static List<List<String>> eventGroupList = new ArrayList<List<String>>();
		static {
			// Groups of events that may be checked together; the check listener unchecks anything
			// outside the group of the event just checked. For example, GRANT and REVOKE can be
			// combined, but checking DDL clears both. The list is static and shared by every
			// viewer.
			eventGroupList.add(Arrays.asList( //
					new String[] { "CREATE", //
							"ALTER", //
							"DROP", //
							"TRUNCATE", //
							"COMMENT" }));
			eventGroupList.add(Arrays.asList( //
					new String[] { "GRANT", //
							"REVOKE" }));
			eventGroupList.add(Arrays.asList( //
					new String[] { "DDL" }));
			eventGroupList.add(Arrays.asList( //
					new String[] { "AUDIT", "NOAUDIT" }));
			eventGroupList.add(Arrays.asList( //
					new String[] { "LOGIN" }));
			eventGroupList.add(Arrays.asList( //
					new String[] { "LOGOUT" }));
			eventGroupList.add(Arrays.asList( //
					new String[] { "SERERR" }));
			eventGroupList.add(Arrays.asList( //
					new String[] { "STARTUP" }));
			eventGroupList.add(Arrays.asList( //
					new String[] { "SHUTDOWN" }));
			eventGroupList.add(Arrays.asList( //
					new String[] { "BACKUP DATABASE", "RESTORE DATABASE" }));
			eventGroupList.add(Arrays.asList( //
					new String[] { "TIMER" }));
			eventGroupList.add(Arrays.asList( //
					new String[] { "CHECKPOINT" }));
		}

		/**
		 * Set by the dialog right after construction; the check listener dereferences it.
		 */
		TriggerDialog triggerDlg;

		// 嵌套进来，事件复合框
		public EventTableViewer(Composite parent) {
			super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK | SWT.SINGLE | SWT.READ_ONLY);
			// 选中某事件时，取消不属于同一分组的其他事件
			ICheckStateListener eventCheckStateListener = new ICheckStateListener() {

				@Override
				public void checkStateChanged(CheckStateChangedEvent event) {
					// Checking an event clears every listed event outside its group. For example,
					// checking DDL while CREATE and ALTER are checked leaves only DDL. The loop
					// stops at the first group containing the event.
					if (event.getChecked()) {
						Object eventName = event.getElement();

						for (List<String> eventGroup : eventGroupList) {
							if (eventGroup.contains(eventName)) {
								for (Object obj : EventTableViewer.this
										.getElements()) {
									if (!eventGroup.contains(obj)) {
										setChecked(obj, false);
									}
								}
								// The identity check limits the timer and BEFORE/AFTER handling to
								// the system event list.
								if (triggerDlg.systemEventTableViewer == EventTableViewer.this) {
									boolean isChecked = "TIMER".equals(eventName);
									triggerDlg.timerSelect(isChecked);
									triggerDlg.resetStatus(eventName.toString());

								}
								break;
							}
						}
					} else {
						// Unchecking any system event hides the timer row. TIMER forms a group of
						// its own, so a user check of another event has already cleared it.
						if (triggerDlg.systemEventTableViewer == EventTableViewer.this) {
							triggerDlg.timerSelect(false);
						}
					}
				}
			};
			addCheckStateListener(eventCheckStateListener);
		}

		/**
		 * 表头不显示
		 * 
		 * @return 是否显示表头
		 */
		public boolean isHeaderVisible() {
			return false;
		}

		/**
		 * 行头不显示
		 * 
		 * @return 是都显示行头
		 */
		public boolean isRowHeaderVisible() {
			return false;
		}

		/**
		 * 不显示网格线
		 * 
		 * @return
		 */
		public boolean isLinesVisible() {
			return false;
		}

		/**
		 * 显示列文本
		 * 
		 * @param element
		 *            对象
		 * @param columnIndex
		 *            列索引，从0开始
		 * @return 列文本
		 */
		@Override
		protected Object getColumnText(Object element, int columnIndex) {
			// Column 0 is the checkbox column and shows no text; column 1 shows the event name
			// itself.
			if (columnIndex == 0) {
				return "";
			} else {
				return element;
			}
		}

		/**
		 * 获取列宽
		 * 
		 * @param columnIndex
		 *            列索引从0开始
		 * @return 列宽
		 */
		@Override
		protected int getColumnWidth(int columnIndex) {
			// 20 pixels for the checkbox column and 160 for the names.
			return columnIndex == 0 ? 20 : 160;
		}

		/**
		 * 获取指定列风格
		 * 
		 * @param columnIndex
		 *            列索引从0开始
		 * @return 列风格
		 */
		@Override
		protected int getColumnStyle(int columnIndex) {
			return columnIndex == 0 ? SWT.CENTER : SWT.LEFT;
		}

		/**
		 * 允许列的宽度调整
		 * 
		 * @param columnIndex
		 *            列号，从0开始
		 * @return 是否能调整列宽
		 */
		public boolean canResize(int columnIndex) {
			// The checkbox column keeps its width; only the text column can be resized.
			if (columnIndex > 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 表列选项
	 * 
	 * 
	 */
	class TableColumnsTableViewer extends CommonTableViewer {

		public TableColumnsTableViewer(Composite parent) {
			super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK | SWT.V_SCROLL | SWT.SINGLE | SWT.READ_ONLY);
		}

		/** {@inheritDoc} */
		public boolean isRowHeaderVisible() {
			return false;
		}

		/** {@inheritDoc} */
		@Override
		protected int getColumnWidth(int columnIndex) {
			return columnIndex == 0 ? 20 : 200;
		}

		/** {@inheritDoc} */
		@Override
		protected int getColumnStyle(int columnIndex) {
			return SWT.LEFT;
		}

		/** {@inheritDoc} */
		@Override
		protected Object getColumnText(Object element, int columnIndex) {
			// Elements must be Column objects. Column 1 shows the name and column 2 shows the SQL
			// type name taken from getSqlColumn.
			if (columnIndex == 0) {
				return "";
			} else if (columnIndex == 1) {
				return ((Column) element).getName();
			} else {
				return ((Column) element).getSqlColumn().getTypeName();
			}
		}

		/**
		 * Same rule as in EventTableViewer: the checkbox column cannot be resized.
		 */
		public boolean canResize(int columnIndex) {
			if (columnIndex > 0) {
				return true;
			} else {
				return false;
			}
		}
	}
}
