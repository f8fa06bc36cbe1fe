/*
 * Builds a monitoring dashboard with seven charts in two grid rows, plus a bordered bottom strip
 * that holds a toolbar and three stacked tables for overview info, sessions and configuration
 * entries. startRefresh clears and reseeds the line series, then starts a daemon Timer that
 * fetches a Stat through the dashboard DAO at once and every three seconds after that, and feeds
 * its values to the charts. It also loads each table once through refreshTable, and stopRefresh
 * cancels the timer. The toolbar check items choose which table is the StackLayout's top control.
 * The one filter field filters whichever table is on top and keeps a separate filter string for
 * each table.
 */
package com.norrolix.manager.editor;

import com.norrolix.common.chart.Theme;
import com.norrolix.common.chart.chart.ChartPainter;
import com.norrolix.common.chart.chart.PieChart2;
import com.norrolix.common.chart.chart.TimeSeriesChart2;
import com.norrolix.common.chart.model.PieChartData;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDashboardDao;
import com.norrolix.manager.dialog.DashboardConfDialog;
import com.norrolix.manager.dialog.DashboardSessDialog;
import com.norrolix.manager.model.dashboard.Conf;
import com.norrolix.manager.model.dashboard.Info;
import com.norrolix.manager.model.dashboard.Sess;
import com.norrolix.manager.model.dashboard.Stat;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jfree.data.time.TimeSeries;

public class DashboardForm extends Composite {

	/**
	 * Chart handles created in the constructor. startRefresh clears all seven and adds named
	 * series to the five line charts, and the timer task pushes new values into every one.
	 */
	private DashboardLineChart sessChart;
	private DashboardLineChart tpsChart;
	private DashboardLineChart siudChart;
	private DashboardLineChart fioChart;
	private DashboardPieChart cpuChart;
	private DashboardPieChart memChart;
	private DashboardLineChart nioChart;

	/**
	 * The three viewers share tablesComposite. The toolbar, refresh and filter listeners find the
	 * visible table by comparing stackLayout.topControl with each viewer's getTable().
	 */
	private CommonTableViewer infoTable;
	private CommonTableViewer sessTable;
	private CommonTableViewer confTable;

	private Composite tablesComposite;
	private StackLayout stackLayout;
	/**
	 * Null while no polling runs. Only startRefresh creates it, and stopRefresh cancels it and
	 * sets it back to null.
	 */
	private Timer timer;

	/**
	 * The polling period in milliseconds. It is also multiplied by points to size each line
	 * chart's x range: 100 × 3000 = 300000 ms, so a chart shows about five minutes of history.
	 */
	private static int schedule = 3 * 1000;
	/**
	 * The most samples each time series keeps, and the sample count used to derive the x range.
	 */
	private static int points = 100;

	private IDashboardDao dashboardDao = DaoFactory.getDao(IDashboardDao.class);

	private BaseEditor editor;
	private Text filterText;
	/**
	 * The last filter text typed for each table. It is restored into filterText when that table is
	 * shown again, and set back to empty by the refresh button.
	 */
	private String infoFilterString = "";
	private String sessFilterString = "";
	private String confFilterString = "";
	private ToolItem infoItem;
	private ToolItem sessItem;
	private ToolItem confItem;

	/**
	 * The rows from the last successful refreshTable for each kind, which the filter listener
	 * filters. Each stays null until its first load succeeds.
	 */
	private Info[] infos;
	private Sess[] sesses;
	private Conf[] confs;

	/**
	 * Set to FALSE when startRefresh starts polling and to TRUE by stopRefresh. startRefresh and
	 * stopRefresh both synchronize on the object this field holds at the time.
	 */
	public Boolean stop = Boolean.TRUE;

	/**
	 * Codes passed to refreshTable to choose which DAO query and which table to reload.
	 */
	private final static int REFRESH_INFO = 1;
	private final static int REFRESH_SESS = 2;
	private final static int REFRESH_CONF = 3;

	/**
	 * Builds the dashboard top to bottom: the first chart row, the second chart row, then the
	 * toolbar and tables. The parent editor is kept because every DAO call and some dialogs use
	 * its session.
	 */
	public DashboardForm(Composite parent, int style, BaseEditor editor) {
		super(parent, style);
		this.editor = editor;

		// 1.top composite --------------------------------------------------
		Composite topComposite = new Composite(this, SWT.NONE);
		topComposite.setBackground(parent.getBackground());
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three equal-width columns, so the SESS, TPS and SEL/INS/UPD/DEL charts split the width
		// evenly.
		GridLayout layout = new GridLayout(3, true);
		layout.marginWidth = 0;
		topComposite.setLayout(layout);

		sessChart = DashboardLineChart.getInstance(topComposite, "SESS");
		tpsChart = DashboardLineChart.getInstance(topComposite, "TPS");
		siudChart = DashboardLineChart.getInstance(topComposite, "SEL/INS/UPD/DEL");

		// 2.center composite --------------------------------------------------
		Composite centerComposite = new Composite(this, SWT.NONE);
		centerComposite.setBackground(parent.getBackground());
		centerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Four equal columns, holding FIO, then the CPU and MEM pies, then NIO.
		layout = new GridLayout(4, true);
		layout.marginWidth = 0;
		centerComposite.setLayout(layout);

		fioChart = DashboardLineChart.getInstance(centerComposite, "FIO");
		cpuChart = DashboardPieChart.getInstance(centerComposite, "CPU");
		memChart = DashboardPieChart.getInstance(centerComposite, "MEM");
		nioChart = DashboardLineChart.getInstance(centerComposite, "NIO");

		// 3.bottom composite ------------------------------------------------------
		Composite bottomComposite = new Composite(this, SWT.BORDER);
		// The bottom strip takes the full width but does not grow vertically. Its height hint of
		// 220 leaves the spare height to the two chart rows, which grab space in both directions.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.heightHint = 220;
		bottomComposite.setLayoutData(gd);
		bottomComposite.setLayout(new GridLayout());

		// The toolbar is added before the tables so it sits above them. Its listeners use
		// stackLayout and the viewers that addTables creates, but only when events fire after
		// construction.
		addToolBar(bottomComposite);
		addTables(bottomComposite);
	}

	private void addToolBar(Composite banner) {
		Composite comp = new Composite(banner, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The grid has seven columns: the check toolbar, three spacer labels, the filter label,
		// the filter text and the refresh toolbar.
		GridLayout gridLayout = new GridLayout(7, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		comp.setLayout(gridLayout);

		ToolBar toolBar = new ToolBar(comp, SWT.FLAT | SWT.HORIZONTAL);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// SWT.CHECK items toggle on every click, so each selection listener below resets all three
		// states. That keeps exactly one item checked, as in a radio group.
		infoItem = new ToolItem(toolBar, SWT.CHECK);
		infoItem.setText(Messages.getMessage("homeEditor.dashboard.overview"));
		infoItem.setSelection(true);
		new ToolItem(toolBar, SWT.SEPARATOR);
		sessItem = new ToolItem(toolBar, SWT.CHECK);
		sessItem.setText(Messages.getMessage("homeEditor.dashboard.sesses"));
		sessItem.setSelection(false);
		new ToolItem(toolBar, SWT.SEPARATOR);
		confItem = new ToolItem(toolBar, SWT.CHECK);
		confItem.setText(Messages.getMessage("homeEditor.dashboard.confs"));
		confItem.setSelection(false);

		// Empty labels that grab horizontal space and widen the gap between the check items and
		// the filter controls.
		new Label(comp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(comp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(comp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		Label filterLabel = new Label(comp, SWT.FLAT | SWT.LEFT);
		filterLabel.setText(Messages.getMessage("homeEditor.dashboard.filter"));
		filterLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		filterText = new Text(comp, SWT.FLAT | SWT.BORDER);
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		ToolBar toolBar1 = new ToolBar(comp, SWT.FLAT | SWT.HORIZONTAL);
		toolBar1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		ToolItem refreshItem = new ToolItem(toolBar1, SWT.PUSH);
		refreshItem.setImage(ImageFactory.getImage(Images.REFRESH));
		refreshItem.setToolTipText(Messages.getMessage("homeEditor.dashboard.refresh"));
		
		toolBar.layout();

		infoItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The topControl change only takes effect after tablesComposite.layout() runs
				// again.
				stackLayout.topControl = infoTable.getTable();
				tablesComposite.layout();
				infoItem.setSelection(true);
				sessItem.setSelection(false);
				confItem.setSelection(false);
				// setText fires the modify listener. Because topControl was already changed, that
				// listener reapplies the saved filter string to the table that is now visible.
				filterText.setText(infoFilterString);
			}
		});

		sessItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				stackLayout.topControl = sessTable.getTable();
				tablesComposite.layout();
				infoItem.setSelection(false);
				sessItem.setSelection(true);
				confItem.setSelection(false);
				filterText.setText(sessFilterString);
			}
		});

		confItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				stackLayout.topControl = confTable.getTable();
				tablesComposite.layout();
				infoItem.setSelection(false);
				sessItem.setSelection(false);
				confItem.setSelection(true);
				filterText.setText(confFilterString);
			}
		});

		refreshItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Only the visible table is reloaded. Its filter is cleared first, and clearing
				// the text also fires the modify listener with an empty filter before the fresh
				// rows arrive.
				if (stackLayout.topControl == infoTable.getTable()) {
					infoFilterString = "";
					filterText.setText(infoFilterString);
					refreshTable(REFRESH_INFO);
				}
				else if (stackLayout.topControl == sessTable.getTable()) {
					sessFilterString = "";
					filterText.setText(sessFilterString);
					refreshTable(REFRESH_SESS);
				}
				else if (stackLayout.topControl == confTable.getTable()) {
					confFilterString = "";
					filterText.setText(confFilterString);
					refreshTable(REFRESH_CONF);
				}
			}
		}

		);

		filterText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Works on the trimmed text of the filter field, whichever path changed it:
				// typing, a table switch or a refresh.
				String filter = StringUtil.trimToEmpty(((Text) e.getSource()).getText());

				if (stackLayout.topControl == infoTable.getTable()) {
					// The third argument lists the column indices to match. new int[1] is {0}, so
					// info rows match on the name column only. Config rows match on name and type,
					// and sessions pass null.
					infoTable.filterElements(infos, filter, new int[1]);
					infoFilterString = filter;
				}
				else if (stackLayout.topControl == sessTable.getTable()) {
					sessTable.filterElements(sesses, filter, null);
					sessFilterString = filter;
				}
				else if (stackLayout.topControl == confTable.getTable()) {
					confTable.filterElements(confs, filter, new int[] { 0, 1 });
					confFilterString = filter;
				}
			}
		}

		);

	}

	/**
	 * Creates the three viewers under one StackLayout. Each anonymous subclass sets left-aligned
	 * column widths and maps a column index to a model getter.
	 */
	private void addTables(Composite comp) {
		tablesComposite = new Composite(comp, SWT.NONE);
		stackLayout = new StackLayout();
		tablesComposite.setLayout(stackLayout);
		tablesComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		infoTable = new CommonTableViewer(tablesComposite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {

			// Turns off the row header for the info table. The config table does the same, while
			// the session table keeps the viewer's default.
			public boolean isRowHeaderVisible() {
				return false;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				// Starts from the inherited width, so any column not listed in the switch keeps
				// the default.
				int width = super.getColumnWidth(columnIndex);

				switch (columnIndex) {
				case 0:
					width = 150;
					break;
				case 1:
					width = 500;
					break;
				default:
					break;
				}

				return width;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				Info info = (Info) element;
				// Unlisted columns show an empty string.
				Object value = "";

				switch (columnIndex) {
				case 0:
					value = info.getName();
					break;
				case 1:
					value = info.getValue();
					break;
				default:
					break;
				}

				return value;
			}
		};

		sessTable = new CommonTableViewer(tablesComposite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				int width = super.getColumnWidth(columnIndex);

				switch (columnIndex) {
				case 0:
					width = 150;
					break;
				case 1:
					width = 150;
					break;
				case 2:
					width = 150;
					break;
				case 3:
					width = 200;
					break;
				case 4:
					width = 150;
					break;
				case 5:
					width = 150;
					break;
				default:
					break;
				}

				return width;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				Sess sess = (Sess) element;
				Object value = "";

				switch (columnIndex) {
				case 0:
					value = sess.getId();
					break;
				case 1:
					value = sess.getState();
					break;
				case 2:
					value = sess.getUserName();
					break;
				case 3:
					value = sess.getCreateTime();
					break;
				case 4:
					value = sess.getClientIp();
					break;
				case 5:
					value = sess.getClientType();
					break;
				default:
					break;
				}

				return value;
			}
		};

		confTable = new CommonTableViewer(tablesComposite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {

			public boolean isRowHeaderVisible() {
				return false;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				int width = super.getColumnWidth(columnIndex);

				switch (columnIndex) {
				case 0:
					width = 200;
					break;
				case 1:
					width = 150;
					break;
				case 2:
					width = 150;
					break;
				case 3:
					width = 500;
					break;
				default:
					break;
				}

				return width;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				Conf conf = (Conf) element;
				Object value = "";

				switch (columnIndex) {
				case 0:
					value = conf.getName();
					break;
				case 1:
					value = conf.getType();
					break;
				case 2:
					value = conf.getValue();
					break;
				case 3:
					value = conf.getDescription();
					break;
				default:
					break;
				}

				return value;
			}
		};

		// Passing the column titles with null elements builds empty tables with headers.
		// refreshTable supplies the rows later.
		infoTable.setElements(new String[] { Messages.getMessage("homeEditor.dashboard.para_name"), Messages.getMessage("homeEditor.dashboard.para_value") }, null);
		sessTable.setElements(new String[] { Messages.getMessage("homeEditor.dashboard.sess_id"), Messages.getMessage("homeEditor.dashboard.sess_status"),
				Messages.getMessage("homeEditor.dashboard.sess_user"), Messages.getMessage("homeEditor.dashboard.sess_gmt_create"), Messages.getMessage("homeEditor.dashboard.client_ip"),
				Messages.getMessage("homeEditor.dashboard.client_kind") }, null);
		confTable.setElements(new String[] { Messages.getMessage("homeEditor.dashboard.ini_name"), Messages.getMessage("homeEditor.dashboard.ini_kind"),
				Messages.getMessage("homeEditor.dashboard.ini_value"), Messages.getMessage("homeEditor.dashboard.ini_desc") }, null);

		// The info table is shown first, which matches infoItem starting checked.
		stackLayout.topControl = infoTable.getTable();

		sessTable.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent e) {
				// Opens the detail dialog for the first selected session, passing that session's
				// id and the editor's session.
				new DashboardSessDialog(getShell(), editor.getSession(), ((Sess) sessTable.getSelectionElements()[0]).getId()).open();
			}
		});

		confTable.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent e) {
				// Opens the config dialog with mode 3 and no session, the same arguments as
				// propertyConfAction. modifyConfAction passes 2 and the editor's session instead.
				new DashboardConfDialog(getShell(), (Conf) confTable.getSelectionElements()[0], 3, null).open();
			}
		});

		ActionBase closeSessAction = new ActionBase() {

			@Override
			public void run() {
				// Asks before closing each selected session in turn. A declined question skips
				// only that session. A DAO failure shows the exception and stops the loop, so
				// later selections are left untouched.
				for (Object object : sessTable.getSelectionElements()) {
					Sess sess = (Sess) object;

					if (SimpleMessageDialog.openQuestion(getShell(), MessageFormat.format(Messages.getMessage("homeEditor.dashboard.question_close_sess"),
							String.valueOf(sess.getId())))) {
						try {
							dashboardDao.closeSess(sess.getId());
						} catch (RuntimeException e) {
							ExceptionDialog.showException(getShell(), Messages.getMessage("homeEditor.dashboard.close_sess"), e);
							return;
						}

						// Only sessions the DAO closed without an exception are removed from the
						// viewer.
						sessTable.remove(sess);
					}
				}
			}
		}

		;
		closeSessAction.setText(Messages.getMessage("homeEditor.dashboard.close_sess"));
		closeSessAction.setImageDescriptor(ImageFactory.getImageDescriptor(Images.DELETE));

		ActionBase cancleSessAction = new ActionBase() {

			@Override
			public void run() {
				// Same confirm-then-call loop as closeSessAction, but the rows stay in the table
				// because only the session's current operation is cancelled.
				for (Object object : sessTable.getSelectionElements()) {
					Sess sess = (Sess) object;

					if (SimpleMessageDialog.openQuestion(getShell(), MessageFormat.format(Messages.getMessage("homeEditor.dashboard.question_cancle_sess"),
							String.valueOf(sess.getId())))) {
						try {
							dashboardDao.cancleSessOperation(sess.getId());
						} catch (RuntimeException e) {
							ExceptionDialog.showException(getShell(), Messages.getMessage("homeEditor.dashboard.cancle_sess_operation"), e);
							return;
						}
					}
				}
			}
		}

		;
		cancleSessAction.setText(Messages.getMessage("homeEditor.dashboard.cancle_sess_operation"));
		cancleSessAction.setImageDescriptor(ImageFactory.getImageDescriptor(Images.STOP));

		ActionBase propertySessAction = new ActionBase() {

			@Override
			public void run() {
				// Returns without a dialog when nothing is selected.
				if (sessTable.getSelectionElements().length == 0) {
					return;
				}
				new DashboardSessDialog(getShell(), editor.getSession(), ((Sess) sessTable.getSelectionElements()[0]).getId()).open();
			}
		}

		;
		propertySessAction.setText(Messages.getMessage("homeEditor.dashboard.property_sess"));
		propertySessAction.setImageDescriptor(ImageFactory.getImageDescriptor(Images.VIEW_CONTENT));

		ActionBase modifyConfAction = new ActionBase() {

			@Override
			public void run() {
				if (confTable.getSelectionElements().length == 0) {
					return;
				}
				Conf conf = (Conf) confTable.getSelectionElements()[0];

				// The row is redrawn only when the dialog closes with OK.
				if (new DashboardConfDialog(getShell(), conf, 2, editor.getSession()).open() == Window.OK) {
					confTable.refresh(conf);
				}
			}
		}

		;
		modifyConfAction.setText(Messages.getMessage("homeEditor.dashboard.modify_ini"));
		modifyConfAction.setImageDescriptor(ImageFactory.getImageDescriptor(Images.ENV_EDIT));

		ActionBase propertyConfAction = new ActionBase() {

			@Override
			public void run() {
				if (confTable.getSelectionElements().length == 0) {
					return;
				}
				new DashboardConfDialog(getShell(), (Conf) confTable.getSelectionElements()[0], 3, null).open();
			}
		}

		;
		propertyConfAction.setText(Messages.getMessage("homeEditor.dashboard.property_ini"));
		propertyConfAction.setImageDescriptor(ImageFactory.getImageDescriptor(Images.VIEW_CONTENT));

		// Each menu is attached to its table, and the order of the add calls sets the order of the
		// menu items.
		MenuManager sessMenuManager = new MenuManager();
		sessTable.getTable().setMenu(sessMenuManager.createContextMenu(sessTable.getTable()));
		sessMenuManager.add(closeSessAction);
		sessMenuManager.add(cancleSessAction);
		sessMenuManager.add(propertySessAction);

		MenuManager confMenuManager = new MenuManager();
		confTable.getTable().setMenu(confMenuManager.createContextMenu(confTable.getTable()));
		confMenuManager.add(propertyConfAction);
		confMenuManager.add(modifyConfAction);
	}

	protected void stopRefresh() {

		// Does nothing when no timer exists, so repeated calls have no effect. Timer.cancel does
		// not interrupt a task already running; it only prevents later runs.
		synchronized (stop) {
			if (timer != null) {
				stop = Boolean.TRUE;
				timer.cancel();
				timer = null;
			}
		}
	}

	/**
	 * Loads one kind of row, but only when the editor has a session that reports itself connected.
	 * Otherwise nothing changes. If the DAO or the viewer throws, the exception is dropped, and
	 * the stored array and table may keep their earlier contents.
	 */
	private void refreshTable(int refreshType) {
		try {
			if ((editor.getSession() != null) && editor.getSession().isConnect()) {
				// Binds the editor's session before the DAO call, the same way the timer task
				// does.
				SessionContext.setCurrentSession(editor.getSession());

				if (refreshType == REFRESH_INFO) {
					// The stored array is replaced before the viewer gets it, so later filtering
					// works on the new rows.
					infos = dashboardDao.getInfos().toArray(new Info[0]);
					infoTable.setElements(infos);
				}
				else if (refreshType == REFRESH_SESS) {
					sesses = dashboardDao.getSesss().toArray(new Sess[0]);
					sessTable.setElements(sesses);
				}
				else if (refreshType == REFRESH_CONF) {
					confs = dashboardDao.getConfs().toArray(new Conf[0]);
					confTable.setElements(confs);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Stops any running timer first, so only one timer polls at a time. Every series name added
	 * here must equal a key the timer task passes to addValue, for example "total" and "active" on
	 * sessChart.
	 */
	protected void startRefresh() {
		stopRefresh();
		sessChart.clear();
		tpsChart.clear();
		siudChart.clear();
		fioChart.clear();
		cpuChart.clear();
		memChart.clear();
		nioChart.clear();

		sessChart.addSeries(new TimeSeries("total"), Theme.BLUE);
		sessChart.addSeries(new TimeSeries("active"), Theme.RED);
		tpsChart.addSeries(new TimeSeries("total"), Theme.BLUE);
		tpsChart.addSeries(new TimeSeries("commit"), Theme.GREEN);
		tpsChart.addSeries(new TimeSeries("rollback"), Theme.RED);
		siudChart.addSeries(new TimeSeries("sel"), Theme.GREEN);
		siudChart.addSeries(new TimeSeries("ins"), Theme.BLUE);
		siudChart.addSeries(new TimeSeries("upd"), Theme.ORANGE);
		siudChart.addSeries(new TimeSeries("del"), Theme.RED);
		fioChart.addSeries(new TimeSeries("read"), Theme.BLUE);
		fioChart.addSeries(new TimeSeries("write"), Theme.GREEN);
		nioChart.addSeries(new TimeSeries("recv"), Theme.BLUE);
		nioChart.addSeries(new TimeSeries("send"), Theme.GREEN);

		synchronized (stop) {
			stop = Boolean.FALSE;

			// A daemon timer, so it does not keep the JVM alive. A delay of 0 makes the first
			// sample arrive at once, then one every schedule milliseconds.
			timer = new Timer(true);
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					try {
						// Binds the editor's session on the timer thread before the DAO call.
						SessionContext.setCurrentSession(editor.getSession());
						Stat stat = dashboardDao.getStat();

						Date ts = new Date();
						int dbUse, total, othUse, idel;

						// Splits CPU use into three percentages. For example, total 70 and db 25
						// give other 45 and idle 30, which sum to 100.
						dbUse = stat.getCpuDbUseRate();
						total = stat.getCpuTotalUseRate();
						othUse = total - dbUse;
						idel = 100 - total;

						PieChartData cpudbData = new PieChartData();
						cpudbData.setName("db");
						cpudbData.setValue(dbUse);
						cpudbData.setPaint(Theme.RED);

						PieChartData cpuothData = new PieChartData();
						cpuothData.setName("other");
						cpuothData.setValue(othUse);
						cpuothData.setPaint(Theme.ORANGE);

						PieChartData cpuidelData = new PieChartData();
						cpuidelData.setName("idle");
						cpuidelData.setValue(idel);
						cpuidelData.setPaint(Theme.GREEN);

						// Memory reports idle directly and derives other as the remainder. For
						// example, db 40 and idle 35 give other 25.
						dbUse = stat.getMemDbUseRate();
						idel = stat.getMemIdleRate();
						othUse = 100 - dbUse - idel;

						PieChartData memdbData = new PieChartData();
						memdbData.setName("db");
						memdbData.setValue(dbUse);
						memdbData.setPaint(Theme.RED);

						PieChartData memothData = new PieChartData();
						memothData.setName("other");
						memothData.setValue(othUse);
						memothData.setPaint(Theme.ORANGE);

						PieChartData memidelData = new PieChartData();
						memidelData.setName("idle");
						memidelData.setValue(idel);
						memidelData.setPaint(Theme.GREEN);

						long totalSess = stat.getSessTotal();
						long activeSess = stat.getSessActive();
						long totalTrx = stat.getTrxTotal();
						long commit = stat.getTrxCommit();
						long rollback = stat.getTrxRollback();
						long ins = stat.getSqlIns();
						long del = stat.getSqlDel();
						long upd = stat.getSqlUpd();
						long sel = stat.getSqlSel();
						long fi = stat.getFi();
						long fo = stat.getFo();
						long ni = stat.getNi();
						long no = stat.getNo();

						// Both pies are fully replaced on each tick. Each line series gains one
						// point stamped with ts, and old points fall off at the 100-item limit.
						cpuChart.setValues(Arrays.asList(cpudbData, cpuothData, cpuidelData));
						memChart.setValues(Arrays.asList(memdbData, memothData, memidelData));
						sessChart.addValue("total", ts, totalSess);
						sessChart.addValue("active", ts, activeSess);
						tpsChart.addValue("total", ts, totalTrx);
						tpsChart.addValue("commit", ts, commit);
						tpsChart.addValue("rollback", ts, rollback);
						siudChart.addValue("sel", ts, sel);
						siudChart.addValue("ins", ts, ins);
						siudChart.addValue("upd", ts, upd);
						siudChart.addValue("del", ts, del);
						fioChart.addValue("read", ts, fi);
						fioChart.addValue("write", ts, fo);
						nioChart.addValue("recv", ts, ni);
						nioChart.addValue("send", ts, no);

					} catch (Exception e) {
						// Any failure, such as an exception from getStat or a null Stat, ends
						// polling until startRefresh is called again.
						stopRefresh();
					}
				}
			}, 0, schedule);

			// The tables load once per startRefresh, not on every tick. After that, only the
			// refresh button reloads them.
			refreshTable(REFRESH_INFO);
			refreshTable(REFRESH_SESS);
			refreshTable(REFRESH_CONF);
		}
	}

	/**
	 * An embedded SWT composite hosting a time-series chart painted into an AWT frame from
	 * SWT_AWT.new_Frame, which needs the SWT.EMBEDDED style. The x range and item limit come from
	 * points and schedule, and the y axis always spans at least 10.
	 */
	static class DashboardLineChart extends TimeSeriesChart2 {

		public static DashboardLineChart getInstance(Composite parent, String title) {
			Composite composite = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND | SWT.BORDER);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));

			DashboardLineChart chart = new DashboardLineChart();
			chart.setTitle(title);
			chart.setxRange(points * schedule);
			chart.setSeriesMaximumItemCount(points);
			chart.setyAxisRangeMinimumSize(10);
			chart.createTimeSeriesChart();

			ChartPainter.getInstance().paint(SWT_AWT.new_Frame(composite), chart);
			return chart;
		}
	}

	/**
	 * Builds a pie chart the same way as the line chart, in an embedded bordered composite bridged
	 * through SWT_AWT. It has no time settings because setValues replaces every slice on each
	 * tick.
	 */
	static class DashboardPieChart extends PieChart2 {

		public static DashboardPieChart getInstance(Composite parent, String title) {
			Composite cpuComp = new Composite(parent, SWT.EMBEDDED | SWT.BORDER);
			cpuComp.setLayoutData(new GridData(GridData.FILL_BOTH));

			DashboardPieChart chart = new DashboardPieChart();
			chart.setTitle(title);
			chart.createPieChart();

			ChartPainter.getInstance().paint(SWT_AWT.new_Frame(cpuComp), chart);
			return chart;
		}
	}
}
