/*
 * Builds an audit-record browser: a vertical sash holds a paged table of audit records with a
 * toolbar under it, and below that a filter form for result, user names, allowed IPs and time
 * ranges. The constructor picks either an object id or a user id from the passed model, builds all
 * widgets, and only then calls initForm, which loads the first page and fills the filter widgets.
 * refreshData is the one path that queries the DAO for the row count and the current page and then
 * updates the toolbar; the paging handlers only move curPageNumber before calling it. Filter and
 * export first rebuild queryCond from the widgets through checkCondition, while clear resets the
 * widgets and drops queryCond; each DAO query runs after the form's session is made current in
 * SessionContext.
 */
package com.norrolix.manager.editor.audit;

import com.norrolix.common.gui.item_choose.ItemChooseComposite;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAuditDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.dialog.AddrInputDialog;
import com.norrolix.manager.dialog.TimeDurationDialog;
import com.norrolix.manager.dialog.ViewSqlDialog;
import com.norrolix.manager.model.AuditRecord;
import com.norrolix.manager.model.AuditRecordQueryCondition;
import com.norrolix.manager.model.ConnectionLimit;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.View;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Owns every widget and the paging state; getContent exposes the root sash so a caller can place
 * it.
 */
public class AuditRecordBrowseForm {
	private SashForm sashForm;

	// Browse
	private AuditRecordBrowseTableViewer arBrowseTableViewer;

	// Condition
	private Label userNameLabel;
	/**
	 * Chooser of user names; the side read by getItems(false) becomes the user-name list of the
	 * query condition.
	 */
	private ItemChooseComposite chooser;
	private Label resultLabel;
	/**
	 * Read-only combo whose indexes 0, 1 and 2 map to no result filter, "Y" and "N" in
	 * checkCondition.
	 */
	private Combo resultCombo;
	private Label allowIpLabel;
	/**
	 * Table of ConnectionLimit rows that carry only an IP; the add handler keeps each IP at most
	 * once.
	 */
	private ConnectionLimitTableViewer ipTv;
	private Button addBtnIp;
	private Button delBtnIp;
	private Label allowDtLabel;
	/**
	 * Table of ConnectionLimit rows that carry only a start and end time; a pair equal on both
	 * ends is not added twice.
	 */
	private ConnectionLimitTableViewer dtTv;
	private Button addBtnDt;
	private Button delBtnDt;

	// Query Condition
	private AuditRecordQueryCondition queryCond;

	// Buttons
	private final Image firstEnableImage = ImageFactory
			.getImage(Images.FIRST_PAGE);
	private final Image firstDisableImage = ImageFactory
			.getImage(Images.FIRST_PAGE_DISABLED);
	private final Image prevEnableImage = ImageFactory
			.getImage(Images.PREVIOUS_PAGE);
	private final Image prevDisableImage = ImageFactory
			.getImage(Images.PREVIOUS_PAGE_DISABLED);
	private final Image nextEnableImage = ImageFactory
			.getImage(Images.NEXT_PAGE);
	private final Image nextDisableImage = ImageFactory
			.getImage(Images.NEXT_PAGE_DISABLED);
	private final Image lastEnableImage = ImageFactory.getImage(Images.LAST_PAGE);
	private final Image lastDisableImage = ImageFactory
			.getImage(Images.LAST_PAGE_DISABLED);
	/**
	 * Paging items are created in createToolBar1 and enabled or disabled by refreshToolBar after
	 * every reload.
	 */
	private ToolItem firstToolItem = null;
	private ToolItem prevToolItem = null;
	private Text currentPageNumberText = null;
	private Label totalPageLabel = null;
	private ToolItem nextToolItem = null;
	private ToolItem lastToolItem = null;
	/**
	 * Shows the total row count, plus the page size when paging is on.
	 */
	private Label infoLabel;
	private ToolItem curRowToolItem;
	private ToolItem infoItem;

	// Parameters
	private long totalPageNumber = 1;
	/**
	 * One-based page index sent to the DAO; refreshData lowers it to totalPageNumber when it runs
	 * past the end.
	 */
	private long curPageNumber = 1;
	private long totalRowCount = 0;
	/**
	 * Read once when the form is built, so a later change of the preference does not affect this
	 * form.
	 */
	private int pageSize = ManagerPreference.getMaxDiaplayRow();

	// Format
	private int standWidths[] = { 6, 4 };
	/**
	 * Sash weights: standWidths splits table and filter 6:4, hideWidths gives the whole height to
	 * the table, and midWidths splits the two filter panes evenly.
	 */
	private int hideWidths[] = { 10, 0 };
	private int midWidths[] = { 5, 5 };

	// Actions
	private final Image hideImage = ImageFactory.getImage(Images.HIDE_VIEW);
	private final Image showImage = ImageFactory.getImage(Images.SHOW_VIEW);
	private final Image filterImage = ImageFactory.getImage(Images.FILTER);
	private final Image exportImage = ImageFactory
			.getImage(Images.DATA_BROWSE_EXPROT_DDL);
	private final Image clearImage = ImageFactory.getImage(Images.FILTER_CLEAR);
	private ToolItem filterItem;
	private ToolItem exportItem;
	private ToolItem clearItem;

	// Params
	private String objId = null;
	/**
	 * Only one of objId and userId is set by the constructor; both are passed to every audit
	 * query, and a non-null userId also disables the user chooser.
	 */
	private String userId = null;

	// Service
	private IAuditDao auditDao;

	/**
	 * Made current in SessionContext before each DAO call, since the DAOs take no session
	 * argument.
	 */
	private Session session;

	public AuditRecordBrowseForm(final Composite parent, Object obj, int objType,
			Session session) {
		auditDao = DaoFactory.getDao(IAuditDao.class);
		this.session = session;
		// objType 1 to 5 casts obj to Table, View, Procedure, Function or Trigger and keeps its id
		// as objId, and 7 takes a User id; any other value leaves both ids null, so the queries
		// are not narrowed by object or user.
		switch (objType) {
		case 1:
			objId = ((Table) obj).getId();
			break;
		case 2:
			objId = ((View) obj).getId();
			break;
		case 3:
			objId = ((Procedure) obj).getId();
			break;
		case 4:
			objId = ((Function) obj).getId();
			break;
		case 5:
			objId = ((Trigger) obj).getId();
			break;
		case 7:
			userId = ((User) obj).getId();
			break;
		default:
			break;
		}

		// form
		parent.setLayout(new GridLayout(1, true));
		this.sashForm = new SashForm(parent, SWT.VERTICAL);
		this.sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));

		Composite comp1 = new Composite(sashForm, SWT.SINGLE);
		GridLayout gl1 = new GridLayout(1, true);
		gl1.marginWidth = 0;
		gl1.marginHeight = 0;
		gl1.horizontalSpacing = 0;
		gl1.verticalSpacing = 0;
		comp1.setLayout(gl1);
		// The toolbar is built after the table so it sits under it in the single-column grid.
		addBrowseTableViewer(comp1);
		addBottomToolBar(comp1);
		Composite comp2 = new Composite(sashForm, SWT.SINGLE);
		GridLayout gl2 = new GridLayout(1, true);
		gl2.marginWidth = 0;
		gl2.marginHeight = 0;
		gl2.horizontalSpacing = 0;
		gl2.verticalSpacing = 0;
		comp2.setLayout(gl2);
		addConditionForm(comp2);
		// Weights are set only after both children exist, because SashForm requires one weight per
		// child.
		this.sashForm.setWeights(standWidths);
		this.sashForm.layout();

		// Must run last: the record load and the filter reset touch the table viewer, the toolbar
		// items and the chooser, which all have to exist by now.
		initForm();
	}

	public Composite getContent() {
		return sashForm;
	}

	/* form of top */

	private void addBrowseTableViewer(Composite comp) {
		this.arBrowseTableViewer = new AuditRecordBrowseTableViewer(comp);
		this.arBrowseTableViewer.getTable().setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, true));
	}

	private void addBottomToolBar(Composite comp) {
		// The banner holds the paging controls on the left and the hide, filter, clear and export
		// actions on the right.
		CBanner banner = new CBanner(comp, SWT.BORDER);
		banner.setSimple(false);
		banner.setLayoutData(new GridData(GridData.FILL, GridData.END, true,
				false));
		banner.setLeft(createToolBar1(banner));
		banner.setRight(createToolBar2(banner));
	}

	private Composite createToolBar1(final CBanner banner) {
		Composite comp = new Composite(banner, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL, GridData.END, true,
				false));

		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.spacing = 0;
		comp.setLayout(rowLayout);

		ToolBar toolBar = new ToolBar(comp, SWT.FLAT | SWT.HORIZONTAL);

		RowData rowData = new RowData();
		toolBar.setLayoutData(rowData);

		// first page
		firstToolItem = new ToolItem(toolBar, SWT.PUSH);
		firstToolItem.setToolTipText(Messages
				.getMessage("manager.editor.audit.audit_record_browse_form.first"));
		firstToolItem.setImage(firstEnableImage);
		firstToolItem.setDisabledImage(firstDisableImage);
		// First and previous start disabled because the form opens on page 1.
		firstToolItem.setEnabled(false);

		// previous page
		prevToolItem = new ToolItem(toolBar, SWT.PUSH);
		prevToolItem.setToolTipText(Messages
				.getMessage("manager.editor.audit.audit_record_browse_form.previous"));
		prevToolItem.setImage(prevEnableImage);
		prevToolItem.setDisabledImage(prevDisableImage);
		prevToolItem.setEnabled(false);

		// seperator
		new ToolItem(toolBar, SWT.SEPARATOR);

		// current page number
		Composite curRowComp = new Composite(toolBar, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 2;
		curRowComp.setLayout(gridLayout);

		// The page box is limited to 19 characters, the number of digits in the largest long
		// value.
		currentPageNumberText = new NumberTextViewer(curRowComp, SWT.SINGLE
				| SWT.RIGHT | SWT.BORDER).getControl();
		currentPageNumberText.setText(String.valueOf(curPageNumber));
		currentPageNumberText.setTextLimit(19);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.widthHint = 30;
		currentPageNumberText.setLayoutData(gridData);

		totalPageLabel = new Label(curRowComp, SWT.FLAT | SWT.LEFT | SWT.WRAP);
		totalPageLabel.setText("/ " + totalPageNumber);
		gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		totalPageLabel.setLayoutData(gridData);

		curRowToolItem = new ToolItem(toolBar, SWT.SEPARATOR);
		curRowToolItem.setControl(curRowComp);
		// A separator item that hosts a control needs an explicit width; the composite's preferred
		// width is used so the number box and total label fit.
		curRowToolItem.setWidth(curRowComp.computeSize(SWT.DEFAULT,
				SWT.DEFAULT).x);

		// seperator
		new ToolItem(toolBar, SWT.SEPARATOR);

		// next page
		nextToolItem = new ToolItem(toolBar, SWT.PUSH);
		nextToolItem.setToolTipText(Messages
				.getMessage("manager.editor.audit.audit_record_browse_form.next"));
		nextToolItem.setImage(nextEnableImage);
		nextToolItem.setDisabledImage(nextDisableImage);
		// totalPageNumber is still 1 here, so next and last start disabled until data is loaded.
		nextToolItem.setEnabled(totalPageNumber > 1);

		// last page
		lastToolItem = new ToolItem(toolBar, SWT.PUSH);
		lastToolItem.setToolTipText(Messages
				.getMessage("manager.editor.audit.audit_record_browse_form.last"));
		lastToolItem.setImage(lastEnableImage);
		lastToolItem.setDisabledImage(lastDisableImage);
		lastToolItem.setEnabled(totalPageNumber > 1);

		Composite infoComposite = new Composite(toolBar, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 5;
		infoComposite.setLayout(gridLayout);

		infoLabel = new Label(infoComposite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.widthHint = 300;
		infoLabel.setLayoutData(gridData);

		infoItem = new ToolItem(toolBar, SWT.SEPARATOR);
		infoItem.setControl(infoComposite);
		infoItem.setWidth(infoComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		toolBar.layout();
		// Runs before any data is loaded, so the info label shows a total of 0 until initForm
		// calls refreshData.
		refreshToolBar();

		firstToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				firstPage();
			}
		});
		prevToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				previousPage();
			}
		});
		currentPageNumberText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Only Enter commits the typed page. A value equal to the current page does
				// nothing; otherwise it is clamped to 1..totalPageNumber, so with 5 pages typing 0
				// shows page 1 and typing 99 shows page 5.
				if (e.keyCode == SWT.CR) {
					// An empty field or a value beyond the long range restores the current page.
					long tmp;
					try {
						tmp = Long.parseLong(currentPageNumberText.getText()
								.trim());
					} catch (NumberFormatException ex) {
						currentPageNumberText.setText(String.valueOf(curPageNumber));
						currentPageNumberText.selectAll();
						return;
					}
					if (tmp == curPageNumber)
						return;
					else
						curPageNumber = tmp;

					if (curPageNumber < 1) {
						curPageNumber = 1;
					} else if (curPageNumber > totalPageNumber) {
						curPageNumber = totalPageNumber;
					}
					currentPageNumberText.setText(String
							.valueOf(curPageNumber));
					currentPageNumberText.selectAll();

					// refactor is false so the typed page is kept instead of going back to page 1.
					refreshData(false, true);
				}
			}

		});
		nextToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				nextPage();
			}
		});
		lastToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				lastPage();
			}
		});
		return comp;
	}

	private Composite createToolBar2(final CBanner banner) {
		Composite comp = new Composite(banner, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL, SWT.TOP,
				true, false));
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.spacing = 0;
		comp.setLayout(rowLayout);

		ToolBar topToolBar = new ToolBar(comp, SWT.FLAT | SWT.HORIZONTAL);
		topToolBar.setLayoutData(new RowData());

		// The hide item's tooltip also serves as its toggle state, read back by its listener.
		final ToolItem hideItem = new ToolItem(topToolBar, SWT.PUSH);
		hideItem.setToolTipText(Messages
				.getMessage("manager.editor.audit.audit_record_browse_form.hide"));
		hideItem.setImage(ImageFactory.getImage(Images.HIDE_VIEW));
		new ToolItem(topToolBar, SWT.SEPARATOR);
		filterItem = new ToolItem(topToolBar, SWT.PUSH);
		filterItem
				.setToolTipText(Messages
						.getMessage("manager.editor.audit.audit_record_browse_form.apply_query_condition"));
		filterItem.setImage(filterImage);
		clearItem = new ToolItem(topToolBar, SWT.PUSH);
		clearItem
				.setToolTipText(Messages
						.getMessage("manager.editor.audit.audit_record_browse_form.clear_query_condition"));
		clearItem.setImage(clearImage);
		new ToolItem(topToolBar, SWT.SEPARATOR);
		exportItem = new ToolItem(topToolBar, SWT.PUSH);
		exportItem
				.setToolTipText(Messages
						.getMessage("manager.editor.audit.audit_record_browse_form.export_query_condition"));
		exportItem.setImage(exportImage);

		// action
		hideItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// While the tooltip still reads "hide", the filter pane is collapsed and the item
				// switches to "display"; otherwise the 6:4 split returns.
				if (StringUtil
						.equals(hideItem.getToolTipText(),
								Messages.getMessage("manager.editor.audit.audit_record_browse_form.hide"))) {
					hideItem.setToolTipText(Messages
							.getMessage("manager.editor.audit.audit_record_browse_form.display"));
					hideItem.setImage(showImage);
					sashForm.setWeights(hideWidths);
					sashForm.layout();
				} else {
					hideItem.setToolTipText(Messages
							.getMessage("manager.editor.audit.audit_record_browse_form.hide"));
					hideItem.setImage(hideImage);
					sashForm.setWeights(standWidths);
					sashForm.layout();
				}
			}
		});
		filterItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// checkCondition rebuilds queryCond from the widgets and returns true, and
				// refactor true restarts at page 1 under the new condition.
				if (checkCondition()) {
					refreshData(true, true);
				}
			}
		});
		exportItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkCondition()) {
					SessionContext.setCurrentSession(session);
					// Builds the SQL for the current condition at page 1 regardless of the page
					// shown, using the same limit rule as refreshData (pageSize, or -1 when the
					// display limit is off), and only shows it in a dialog.
					String sql = auditDao.buildGetAuditRecordsDDL(userId, objId,
							ManagerPreference.isDisplayLimit() ? pageSize : -1,
							1, queryCond);
					new ViewSqlDialog(WorkbenchManager.getActiveShell(), sql)
							.open();
				}
			}
		});
		clearItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The widgets are always reset, but the table reloads only if a condition had been
				// applied, since with queryCond already null the shown data is unfiltered.
				initConComposite();
				if (queryCond == null)
					return;
				queryCond = null;
				refreshData(true, true);
			}
		});

		return comp;
	}

	private void addConditionForm(final Composite comp) {
		// The first scrolled pane holds the result combo and user chooser, the second the IP and
		// time-range tables with their add and delete buttons.
		SashForm lrForm = new SashForm(comp, SWT.NONE);
		lrForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));

		// result and user name
		ScrolledComposite rscomp = new ScrolledComposite(lrForm,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		Composite rcomp = new Composite(rscomp, SWT.SINGLE);
		rcomp.setLayout(new GridLayout(2, false));

		resultLabel = new Label(rcomp, SWT.NONE);
		resultLabel
				.setText(Messages
						.getMessage("manager.editor.audit.audit_record_browse_form.operator_result"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		resultLabel.setLayoutData(gd);
		resultCombo = new Combo(rcomp, SWT.BORDER | SWT.READ_ONLY);
		resultCombo.setItems(new String[] {
				Messages.getMessage("manager.editor.audit.audit_record_browse_form.all"),
				Messages.getMessage("manager.editor.audit.audit_record_browse_form.success"),
				Messages.getMessage("manager.editor.audit.audit_record_browse_form.failure") });
		resultCombo.select(0);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		resultCombo.setLayoutData(gd);

		userNameLabel = new Label(rcomp, SWT.NONE);
		userNameLabel
				.setText(Messages
						.getMessage("manager.editor.audit.audit_record_browse_form.user_name"));
		this.chooser = new ItemChooseComposite(rcomp, SWT.SINGLE, false);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		this.chooser.setLayoutData(gd);

		rscomp.setContent(rcomp);
		rscomp.setExpandHorizontal(true);
		rscomp.setExpandVertical(true);
		// The minimum size is the content's preferred size, so scroll bars appear once the sash
		// shrinks the pane below it.
		rscomp.setMinSize(rcomp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// ip and datetime limits
		ScrolledComposite lscomp = new ScrolledComposite(lrForm,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		final Composite lcomp = new Composite(lscomp, SWT.SINGLE);
		GridLayout gl = new GridLayout(2, false);
		gl.verticalSpacing = 3;
		lcomp.setLayout(gl);

		// ip
		allowIpLabel = new Label(lcomp, SWT.NONE);
		allowIpLabel
				.setText(Messages
						.getMessage("manager.editor.audit.audit_record_browse_form.allow_ip"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		ipTv = new ConnectionLimitTableViewer(lcomp, ConnectionLimitTableViewer.IP);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		ipTv.getTable().setLayoutData(gd);

		Composite tcomp = new Composite(lcomp, SWT.SINGLE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		tcomp.setLayoutData(gd);
		gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		tcomp.setLayout(gl);

		// An empty label that takes the spare width, pushing the add and delete buttons to the
		// right edge.
		Label vLabel = new Label(tcomp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		vLabel.setLayoutData(gd);
		addBtnIp = new Button(tcomp, SWT.PUSH);
		addBtnIp.setText(Messages
				.getMessage("manager.editor.audit.audit_record_browse_form.add"));
		delBtnIp = new Button(tcomp, SWT.PUSH);
		delBtnIp.setText(Messages
				.getMessage("manager.editor.audit.audit_record_browse_form.delete"));

		// dt
		allowDtLabel = new Label(lcomp, SWT.NONE);
		allowDtLabel
				.setText(Messages
						.getMessage("manager.editor.audit.audit_record_browse_form.allow_datatime"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		allowDtLabel.setLayoutData(gd);
		dtTv = new ConnectionLimitTableViewer(lcomp, ConnectionLimitTableViewer.DT);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		dtTv.getTable().setLayoutData(gd);

		tcomp = new Composite(lcomp, SWT.SINGLE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		tcomp.setLayoutData(gd);
		gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		tcomp.setLayout(gl);

		vLabel = new Label(tcomp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		vLabel.setLayoutData(gd);
		addBtnDt = new Button(tcomp, SWT.PUSH);
		addBtnDt.setText(Messages.getMessage("manager.editor.audit.audit_record_browse_form.add"));
		delBtnDt = new Button(tcomp, SWT.PUSH);
		delBtnDt.setText(Messages
				.getMessage("manager.editor.audit.audit_record_browse_form.delete"));

		addBtnIp.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// input
				AddrInputDialog dialog = new AddrInputDialog(
						WorkbenchManager.getActiveShell());
				// On OK the entered address is compared with every row; a duplicate is dropped
				// silently, otherwise a new row is appended and selected.
				if (dialog.open() == Window.OK) {
					String ip = dialog.getAddrContent();
					// check
					Object[] elements = ipTv.getElements();
					for (int i = 0; i < elements.length; i++) {
						ConnectionLimit limit = (ConnectionLimit) elements[i];
						if (StringUtil.equals(limit.getIp(), ip)) {
							return;
						}
					}
					ConnectionLimit model = new ConnectionLimit();
					model.setIp(ip);
					ipTv.add(model);
					ipTv.selectElements(new Object[] { model });
				}
			}
		});
		delBtnIp.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Does nothing without a selection.
				Object[] elements = ipTv.getSelectionElements();
				if (elements == null || elements.length == 0)
					return;

				// The index of the first selected row is taken before removal so the row above it
				// can be selected afterwards: deleting row 3 selects row 2, while deleting row 0
				// selects the new row 0.
				int idx = ipTv.indexOf(elements[0]);
				ipTv.remove(elements);

				if ((idx - 1) >= 0) {
					ipTv.setSelection(idx - 1);
				} else {
					ipTv.setSelection(0);
				}
			}
		});
		addBtnDt.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// input
				TimeDurationDialog dialog = new TimeDurationDialog(
						WorkbenchManager.getActiveShell(), true);
				if (dialog.open() == Window.OK) {
					// Both times are turned into SQL strings here; a range is a duplicate only if
					// start and end both match an existing row.
					String start = dialog.getTimeDuration().getBeginTime()
							.toSQLString();
					String end = dialog.getTimeDuration().getEndTime()
							.toSQLString();
					// check
					Object[] elements = dtTv.getElements();
					for (int i = 0; i < elements.length; i++) {
						ConnectionLimit limit = (ConnectionLimit) elements[i];
						if (StringUtil.equals(limit.getDt_start(), start)
								&& StringUtil.equals(limit.getDt_end(), end)) {
							return;
						}
					}
					ConnectionLimit limit = new ConnectionLimit();
					limit.setDt_start(start);
					limit.setDt_end(end);
					dtTv.add(limit);
					dtTv.selectElements(new Object[] { limit });
				}
			}
		});
		delBtnDt.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				Object[] elements = dtTv.getSelectionElements();
				if (elements == null || elements.length == 0)
					return;

				// Same rule as the IP delete: the row above the first removed one is selected, or
				// row 0 when the top row was removed.
				int idx = dtTv.indexOf(elements[0]);
				dtTv.remove(elements);

				if ((idx - 1) >= 0) {
					dtTv.setSelection(idx - 1);
				} else {
					dtTv.setSelection(0);
				}
			}
		});

		lscomp.setContent(lcomp);
		lscomp.setExpandHorizontal(true);
		lscomp.setExpandVertical(true);
		lscomp.setMinSize(lcomp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		lrForm.setWeights(midWidths);
	}

	// --------------------------------------------------------------------------------
	/* form functions */

	private void initForm() {
		// Records are loaded before the filter widgets are filled; neither step reads the other's
		// result.
		initRecComposite();
		initConComposite();
	}

	private void initRecComposite() {
		refreshData(true, true);
	}

	private void initConComposite() {
		// The user list is read from the database on each call, so clear also picks up users added
		// since the form opened.
		SessionContext.setCurrentSession(this.session);
		IUserDao userDao = DaoFactory.getDao(IUserDao.class);
		List<User> users = userDao.getUsers();

		String items[] = new String[users.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = users.get(i).getName();
		}
		// All user names go into the side set with true, and the side that checkCondition reads
		// with false is emptied.
		chooser.setItems(items, true);
		chooser.removeAll(false);

		if (userId != null) {
			// When browsing a single user, the chooser is locked so no other users can be added to
			// the filter.
			chooser.setEnableLR(false);
		}

		resultCombo.select(0);

		// Passing the current elements to remove empties both limit tables.
		ipTv.remove(ipTv.getElements());
		dtTv.remove(dtTv.getElements());
	}

	/**
	 * refactor true starts again from page 1, as after a new or cleared filter; false keeps the
	 * current page but lowers it when the new count has fewer pages. refreshToolBar false skips
	 * updating the paging controls.
	 */
	public void refreshData(boolean refactor, boolean refreshToolBar) {
		// get totalRowCount/totalPageNumber
		SessionContext.setCurrentSession(this.session);
		totalRowCount = this.auditDao.getAuditRecordsCount(userId, objId,
				queryCond);

		// Ceiling division: 45 rows with pageSize 20 gives (45 + 19) / 20 = 3 pages, 40 rows gives
		// 59 / 20 = 2. No rows gives 0, which is raised to 1 so the bar still reads 1 of 1.
		totalPageNumber = (totalRowCount + pageSize - 1) / pageSize;
		if (totalPageNumber == 0) {
			totalPageNumber = 1;
		}

		if (refactor) {
			curPageNumber = 1;
		} else {
			// Only the upper bound is enforced here: if the current page is 4 and the count now
			// fits in 2 pages, page 2 is loaded.
			if (curPageNumber > totalPageNumber) {
				curPageNumber = totalPageNumber;
			}
		}

		// get List<AuditRecord>
		List<AuditRecord> records = this.auditDao
				.getAuditRecords(userId, objId,
						ManagerPreference.isDisplayLimit() ? pageSize : -1,
						curPageNumber, queryCond);
		// The table is replaced with just this page's records.
		arBrowseTableViewer.setElements(records.toArray());

		if (refreshToolBar) {
			refreshToolBar();
		}
	}

	/** Toolbar Methods **/
	private void firstPage() {
		// The first, previous, next and last handlers do no range checks of their own;
		// refreshToolBar disables first and previous on page 1 and next and last on the last page,
		// which keeps these steps within range.
		curPageNumber = 1;
		refreshData(false, true);
	}

	private void previousPage() {
		curPageNumber -= 1;
		refreshData(false, true);
	}

	private void nextPage() {
		curPageNumber += 1;
		refreshData(false, true);
	}

	private void lastPage() {
		curPageNumber = totalPageNumber;
		refreshData(false, true);
	}

	/**
	 * With the display limit off there is one unpaged view: all paging controls are disabled, the
	 * box is forced to 1 of 1, and only the total is shown.
	 */
	private void refreshToolBar() {
		/** Round Buttons Enable **/
		if (!ManagerPreference.isDisplayLimit()) {
			firstToolItem.setEnabled(false);
			prevToolItem.setEnabled(false);
			lastToolItem.setEnabled(false);
			nextToolItem.setEnabled(false);
			currentPageNumberText.setEnabled(false);
			currentPageNumberText.setText("1");
			totalPageLabel.setText("/1");
			infoLabel
					.setText("("
							+ Messages
									.getMessage(
											"manager.editor.audit.audit_record_browse_form.total",
											new Object[] { totalRowCount })
							+ ")");
			return;
		}

		if (curPageNumber != 1) {
			firstToolItem.setEnabled(true);
			prevToolItem.setEnabled(true);
		} else {
			firstToolItem.setEnabled(false);
			prevToolItem.setEnabled(false);
		}
		// With a single page, curPageNumber equals totalPageNumber at 1, so all four buttons end
		// up disabled.
		if (curPageNumber != totalPageNumber) {
			lastToolItem.setEnabled(true);
			nextToolItem.setEnabled(true);
		} else {
			lastToolItem.setEnabled(false);
			nextToolItem.setEnabled(false);
		}

		/** Current Page Number Text **/
		currentPageNumberText.setText(String.valueOf(curPageNumber));

		/** Total Page Number Text **/
		totalPageLabel.setText("/" + totalPageNumber);

		/** Info Label **/
		infoLabel.setText("("
				+ Messages.getMessage(
						"manager.editor.audit.audit_record_browse_form.total",
						new Object[] { totalRowCount })
				+ ", "
				+ Messages.getMessage(
						"manager.editor.audit.audit_record_browse_form.page_size",
						new Object[] { pageSize }) + ")");
	}

	/**
	 * A fresh condition is built each call, so nothing from the previous filter carries over. User
	 * names are set only when some are chosen, while the IP and time lists are always set,
	 * possibly empty.
	 */
	private boolean checkCondition() {
		queryCond = new AuditRecordQueryCondition();

		String[] users = chooser.getItems(false);
		if (users != null && users.length != 0) {
			List<String> userList = new ArrayList<String>();
			for (String user : users) {
				userList.add(user);
			}
			queryCond.setUserNames(userList);
		}

		// A selection index other than 0, 1 or 2 leaves the result unset on the new condition.
		switch (resultCombo.getSelectionIndex()) {
		case 0:
			queryCond.setResult(null);
			break;
		case 1:
			queryCond.setResult("Y");
			break;
		case 2:
			queryCond.setResult("N");
			break;
		default:
			break;
		}

		List<String> ipList = new ArrayList<String>();
		Object[] objects = ipTv.getElements();
		if (objects != null && objects.length != 0) {
			for (Object obj : objects) {
				ConnectionLimit limit = (ConnectionLimit) obj;
				ipList.add(limit.getIp());
			}
		}
		queryCond.setIpList(ipList);

		List<String[]> dtList = new ArrayList<String[]>();
		objects = dtTv.getElements();
		if (objects != null && objects.length != 0) {
			for (Object obj : objects) {
				ConnectionLimit limit = (ConnectionLimit) obj;
				// Double quotes are stripped from both ends of each range, so a time stored with
				// surrounding quotes reaches the condition unquoted.
				dtList.add(new String[] {
						limit.getDt_start().replace("\"", ""),
						limit.getDt_end().replace("\"", "") });
			}
		}
		queryCond.setDtList(dtList);

		// No check in this method can fail, so the filter and export handlers always go on.
		return true;
	}
}
