/*
 * Hosts a database-object dialog inside a workbench editor: a vertical sash holds a tab folder of
 * pages above a button bar with a help control, a progress bar and OK, optional Apply and Cancel
 * buttons. The object-specific work lives in the DialogEditorAdapter taken from the editor input
 * in createPartControl. The adapter adds pages through newPage or addDDLPage, builds DDL, tracks
 * dirtiness and handles OK, while this class routes button presses, save requests and tab changes
 * to it. Every method that touches the adapter therefore needs createPartControl to have run
 * first. saveUIState, disableUI and restoreUI are used as a sequence to freeze input controls and
 * later bring back their earlier enabled state, toggling canClose.
 */
package com.norrolix.manager.editor_dialog;

import com.norrolix.common.gui.calendar.AbstractCalendarComposite;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.tab.CommonTabFolder;
import com.norrolix.common.gui.tab.CommonTabItem;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.editor.EditorPartBase;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.widgets.Form;

public class DatabaseObjectEditor extends EditorPartBase implements ISessionProvider, IDatabaseObjectWindow {
    public static final String ID = "com.norrolix.manager.editor_dialog.DatabaseObjectEditor";

    /**
     * Key under which saveUIState stores each control's enabled flag, read back by restoreUI.
     */
    private static final String CONTROL_STATE = "Enable";

    /**
     * Dialog units per average character width and per character height, used as divisors with
     * rounding in the DLU-to-pixel conversions below.
     */
    private static final int HORIZONTAL_DIALOG_UNIT_PER_CHAR = 4;
    private static final int VERTICAL_DIALOG_UNITS_PER_CHAR = 8;

    /**
     * Captured once in createPartControl; until then the instance DLU conversions return 0.
     */
    private FontMetrics fontMetrics;

    /** Indicates whether the Help button is included in the button bar (default is <code>true</code>) */
    protected boolean helpAvailable = true;

    private DialogEditorAdapter adapter;

    /**
     * False between disableUI and restoreUI, i.e. while the UI is frozen.
     */
    protected boolean canClose = true;

    protected DatabaseObjectEditorInput input;
    protected Session session;

    protected SashForm form;
    protected Composite mainComposite;
    protected Composite buttonComposite;
    protected Button okButton;
    protected Button cancelButton;
    protected Button applyButton;
    protected CommonTabFolder tabFolder;
    protected SqlTextViewer ddlTextViewer;
    /**
     * Stays -1 unless addDDLPage runs, so no tab index matches it and selectionPageChanged never
     * builds DDL.
     */
    private int ddlPageIndex = -1;

    /**
     * Content composite of each tab in the order added; addDDLPage relies on this order matching
     * tab indexes.
     */
    protected List<Composite> pages = new ArrayList<Composite>();

    /**
     * Null when isShowProgressBar returns false, which is why show and hide check it.
     */
    protected ProgressBar progressBar;
    /**
     * The composite passed to createPartControl, returned by getControl.
     */
    protected Control parent;

    protected void selectPage(int index) {
        tabFolder.setSelection(index);
    }

    /**
     * The DDL page is rebuilt from the adapter each time it is selected, so it reflects edits made
     * on other tabs. When the trimmed DDL is empty the viewer is cleared and the method returns
     * before notifying the adapter. Example: "CREATE TABLE t(a int)" gets ";" appended, while text
     * already ending in "/" is left as is.
     */
    protected void selectionPageChanged(int index) {

        if (index == ddlPageIndex) {
            String ddl = adapter.buildDDL();
            ddl = StringUtil.trimToEmpty(ddl);
            if (StringUtil.isEmpty(ddl)) {
                ddlTextViewer.setText("");
                return;
            }
            if (!ddl.endsWith(";") && !ddl.endsWith("/")) {
                ddl = ddl + ";";
            }
            ddlTextViewer.setText(formatDDL(ddl));
        }

        adapter.selectionPageChanged(index);
    }

    public Session getSession() {
        return session;
    }

    protected Control getControl() {
        return parent;
    }

    /**
     * Reuses the OK path, then cancels the workbench save unless the adapter reports OK_ID, so a
     * rejected OK leaves the editor dirty and open.
     */
    public void doSave(IProgressMonitor monitor) {
        this.okPressed();
        monitor.setCanceled(adapter.getReturnCode() != IDialogConstants.OK_ID);
    }

    public void doSaveAs() {
    }

    public boolean isDirty() {
        return adapter.isDirty();

    }

    /**
     * Firing PROP_DIRTY makes the workbench re-query isDirty, which delegates to the adapter.
     * Apply is only ever enabled here, once the editor is dirty.
     */
    public void updateEditorDirtyState() {
        this.firePropertyChange(IEditorPart.PROP_DIRTY);

        if (this.isDirty() && this.hasApplyButton()) {
            this.applyButton.setEnabled(true);
        }
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

    protected void okPressed() {
        adapter.okPressed();
    }

    protected void cancelPressed() {
        this.close(true);
    }

    /**
     * Apply runs the same adapter action as OK; what differs between them is up to the adapter.
     */
    protected void applyPressed() {
        adapter.okPressed();
    }

    /**
     * Returns false without closing when the part has no site or page yet; otherwise the page
     * decides and may prompt to save when save is true.
     */
    public boolean close(final boolean save) {
        final IWorkbenchPartSite site = getSite();
        if (site != null) {
            final IWorkbenchPage page = site.getPage();
            if (page != null) {
                return page.closeEditor(this, save);
            }
        }
        return false;
    }

    /**
     * Id 10 is the one given to the Apply button in createButtonsForButtonBar; unknown ids are
     * ignored.
     */
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
        case IDialogConstants.CANCEL_ID:
            this.cancelPressed();
            break;// User canceling the dialog

        case IDialogConstants.OK_ID:
            this.okPressed();
            break;

        case 10:
            this.applyPressed();
            break;

        default:
            break;
        }
    }

    /**
     * Each button adds a grid column so the bar stays one row. The id is stored as widget data and
     * read back by the listener to dispatch through buttonPressed.
     */
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
        // increment the number of columns in the button bar
        ((GridLayout)parent.getLayout()).numColumns++;
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        button.setFont(JFaceResources.getDialogFont());
        button.setData(new Integer(id));
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                buttonPressed(((Integer)event.widget.getData()).intValue());
            }
        });
        if (defaultButton) {
            Shell shell = parent.getShell();
            if (shell != null) {
                shell.setDefaultButton(button);
            }
        }

        this.setButtonLayoutData(button);

        return button;
    }

    /**
     * Width is the larger of 61 DLUs and the button's natural width. Example: an average char
     * width of 7 gives (7*61+2)/4 = 107 pixels. The height hint is set only when
     * SystemUtil.getOS() is not 1.
     */
    protected void setButtonLayoutData(Button button) {
        {
            GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            int widthHint = this.convertHorizontalDLUsToPixels(61);
            Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
            data.widthHint = Math.max(widthHint, minSize.x);
            if (SystemUtil.getOS() != 1) {
                data.heightHint = minSize.y;
            }
            button.setLayoutData(data);
        }
    }

    /**
     * The bar is created in the SashForm, not in the given parent, which only supplies the font.
     * Its GridLayout starts with one column, used by the spacer; the help control, the progress
     * bar and each button add one more. Example with help, progress bar, OK and Cancel: 1+1+1+2 =
     * 5 columns for 5 controls.
     */
    public Control createButtonBar(Composite parent) {
        final Composite buttonComposite = new Composite(this.form, SWT.NONE);

        // Draws a dark-gray line along the top edge as a separator from the tab folder.
        buttonComposite.addPaintListener( e-> {
            GC gc = e.gc;
            gc.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            gc.drawLine(0, 0, buttonComposite.getBounds().width, 0);
        });
        GridLayout layout = new GridLayout();

        layout.marginWidth = 10;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 10;

        buttonComposite.setLayout(layout);
        buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        buttonComposite.setFont(parent.getFont());

        if (isHelpAvailable()) {
            Control helpControl = createHelpControl(buttonComposite);
            {
                ((GridData)helpControl.getLayoutData()).horizontalIndent = this.convertHorizontalDLUsToPixels(7);
            }

        }

        if (isShowProgressBar()) {
            ((GridLayout)buttonComposite.getLayout()).numColumns++;

            progressBar = this.createProgressBar(buttonComposite);
            // Hidden until showProgressBar is called.
            progressBar.setVisible(false);
            GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            gridData.widthHint = 500;
            {
                gridData.horizontalIndent = this.convertHorizontalDLUsToPixels(7);
            }
            progressBar.setLayoutData(gridData);
        }

        // The horizontal spacer grabs any extra horizontal space
        Label spacer = new Label(buttonComposite, SWT.NONE);
        // Grabbing extra width pushes the buttons created after it to the right edge.
        spacer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        {
            ((GridData)buttonComposite.getLayoutData()).grabExcessHorizontalSpace = true;
        }

        this.createButtonsForButtonBar(buttonComposite);
        // Help is bound to the editor shell using the adapter's help id, so the adapter must
        // already be set.
        WorkbenchManager.setHelp(this.getShell(), this.adapter.getHelpId());

        return buttonComposite;
    }

    /**
     * Order matters: the adapter is taken from the input and given this window before anything
     * asks it for pages. Font metrics are measured before the button bar is built, because the DLU
     * conversions return 0 without them. Pages, dialog init and dirty tracking run only after both
     * sash children exist.
     */
    public void createPartControl(Composite parent) {
        parent.setLayout(new FillLayout());
        this.parent = parent;
        this.input = (DatabaseObjectEditorInput)this.getEditorInput();
        this.adapter = this.input.getDialogEditorAdapter();
        this.adapter.setDatabaseObjectWindow(this);
        this.setPartName(this.adapter.getTitleText());
        this.setTitleImage(this.adapter.getTitleImage());

        this.session = this.adapter.getSession();
        this.form = new SashForm(parent, SWT.VERTICAL);
        this.mainComposite = new Composite(form, SWT.NONE);
        this.mainComposite.setLayout(new FillLayout());
        GC gc = new GC(parent);
        this.fontMetrics = gc.getFontMetrics();
        gc.dispose();

        this.tabFolder = new CommonTabFolder(this.mainComposite, SWT.TOP | SWT.BORDER | SWT.NO_BACKGROUND | SWT.FLAT);
        this.tabFolder.setBorderVisible(false);
        this.tabFolder.setMaximizeVisible(false);
        this.tabFolder.setSimple(true);
        this.tabFolder.setMinimizeVisible(false);

        this.buttonComposite = (Composite)this.createButtonBar(parent);
        // The sash has the tab area then the button bar as children, split 94 to 6. A sash width
        // of 0 leaves no visible divider.
        this.form.setWeights(new int[] {94, 6});
        this.form.setSashWidth(0);

        this.adapter.addPages();
        this.adapter.initDialog();
        this.adapter.addDirtyListener(parent);

        // Added after addPages and initDialog, so tab selections made during setup do not reach
        // selectionPageChanged.
        this.tabFolder.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                selectionPageChanged(tabFolder.getSelectionIndex());
            }
        });

        // 对于生产环境，需刷新成指定背景色
        if ((this.session != null) && this.session.isProductEnvironment()) {
            SWTUtility.setCompositeBackGround(parent, new Color(parent.getDisplay(), ManagerPreference.getProductiveEnvironmentBackGround()));

        }

    }

    /**
     * Hook for subclasses; the base returns the DDL unchanged.
     */
    protected String formatDDL(String ddl) {
        return ddl;
    }

    /**
     * Creates a grid-laid-out composite and registers it as a new tab through addTabPage, which
     * also appends it to pages.
     */
    public Composite newPage(String name) {
        Composite newPage = new Composite(tabFolder, SWT.NONE);
        GridLayout pageLayout = new GridLayout();
        pageLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        pageLayout.marginHeight = 0;
        pageLayout.marginTop = 6;
        pageLayout.marginBottom = 10;
        pageLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        pageLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        pageLayout.makeColumnsEqualWidth = false;
        newPage.setLayout(pageLayout);
        newPage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        this.addTabPage(name, newPage);
        return newPage;
    }

    public void setFocus() {
        tabFolder.setFocus();
    }

    public void addTabPage(String title, Composite contents) {
        CommonTabItem item = new CommonTabItem(tabFolder, SWT.NONE);
        item.setText(title);
        item.setControl(contents);
        item.setToolTipText(title);
        pages.add(contents);
    }

    /**
     * Makes this editor's session the current one in SessionContext.
     */
    public void beforeService() {
        SessionContext.setCurrentSession(this.session);
    }

    /**
     * ddlPageIndex is read before newPage appends to pages, so it equals the new tab's index
     * provided every tab was added through addTabPage.
     */
    protected void addDDLPage() {
        ddlPageIndex = pages.size();
        Composite ddlComposite = newPage("DDL");
        ddlTextViewer = new SqlTextViewer(ddlComposite, true);
        ddlTextViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ddlTextViewer.setEditable(false);

        Button saveButton = new Button(ddlComposite, SWT.PUSH);
        saveButton.setText(Messages.getMessage("tool.dialog.database_object_dialog.save1"));

        saveButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        GridData gridData = (GridData)saveButton.getLayoutData();
        gridData.horizontalAlignment = SWT.END;
        gridData.verticalAlignment = SWT.CENTER;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = false;
        saveButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // Writing proceeds when the file is new, or when it exists and the dialog returns
                // 0, the first (yes) label; any other result leaves the file alone. The viewer
                // text is written as UTF-8, and an IOException is shown in an error dialog.
                FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
                fileDialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
                fileDialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
                String filePath = fileDialog.open();
                if (filePath != null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        Shell shell = getShell();
                        String message = Messages.getMessage("tool.dialog.database_object_dialog.save2");
                        String detailMessage = filePath + Messages.getMessage("tool.dialog.database_object_dialog.exist");
                        String[] buttonLabels = {Messages.getMessage("tool.dialog.database_object_dialog.yes"), Messages.getMessage("tool.dialog.database_object_dialog.no")};
                        int[] buttonStyles = {0, 3};
                        int result = SimpleMessageDialog.openCustom(shell, SWT.ICON_QUESTION, message, detailMessage, buttonLabels, buttonStyles, 3);
                        if (0 != result) {
                            return;
                        }
                    }

                    try {
                        FileUtil.writeText(file, ddlTextViewer.getText(), "UTF-8");
                    } catch (IOException ex) {
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage("tool.dialog.database_object_dialog.saveerror"), ex);
                    }

                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                this.widgetSelected(e);
            }

        });
    }

    /**
     * Falls back to the tab folder's shell when the part has no site.
     */
    public Shell getShell() {
        IWorkbenchPartSite site = getSite();
        return site != null ? site.getShell() : tabFolder.getShell();
    }

    /**
     * Must run before disableUI, otherwise restoreUI finds no stored state and enables every
     * control. Form subtrees are skipped, and controls matching shouldDisableIt are treated as
     * leaves, so their children are not visited.
     */
    public void saveUIState(Composite root) {
        for (Control c : root.getChildren()) {
            if (c instanceof Form) {
                continue;
            }
            if (shouldDisableIt(c)) {
                c.setData(CONTROL_STATE, c.getEnabled());
            } else if (c instanceof Composite) {
                saveUIState((Composite)c);
            }
        }
    }

    /**
     * Selects the controls toggled as a unit. Several of them, such as Table, Tree, Spinner and
     * AbstractCalendarComposite, are composites, and returning true here stops the walk from
     * descending into them.
     */
    protected boolean shouldDisableIt(Control c) {
        if (c instanceof Button) {
            return true;
        }
        if (c instanceof Text) {
            return true;
        }
        if (c instanceof Table) {
            return true;
        }
        if (c instanceof Combo) {
            return true;
        }
        if (c instanceof org.eclipse.swt.widgets.List) {
            return true;
        }
        if (c instanceof Tree) {
            return true;
        }
        if (c instanceof StyledText) {
            return true;
        }
        if (c instanceof CCombo) {
            return true;
        }
        if (c instanceof Spinner) {
            return true;
        }
        if (c instanceof AbstractCalendarComposite) {
            return true;
        }
        return false;

    }

    /**
     * Uses the same traversal as saveUIState and blocks closing through canClose.
     */
    public void disableUI(Composite root) {
        for (Control c : root.getChildren()) {
            if (c instanceof Form) {
                continue;
            }
            if (shouldDisableIt(c)) {
                c.setEnabled(false);
            } else if (c instanceof Composite) {
                disableUI((Composite)c);
            }
        }
        canClose = false;
    }

    public void restoreUI(Composite root) {
        for (Control c : root.getChildren()) {
            if (c instanceof Form) {
                continue;
            }
            if (shouldDisableIt(c)) {
                Object state = c.getData(CONTROL_STATE);
                // A control with no saved state, for example one created after saveUIState ran, is
                // enabled.
                c.setEnabled(state == null ? true : (Boolean)state);
            } else if (c instanceof Composite) {
                restoreUI((Composite)c);

            }
        }
        canClose = true;
    }

    public boolean isShowProgressBar() {
        return true;
    }

    public ProgressBar createProgressBar(final Composite parent) {
        ProgressBar progressBar = new ProgressBar(parent, SWT.HORIZONTAL | SWT.INDETERMINATE);
        return progressBar;
    }

    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisible(true);
        }
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisible(false);
        }

    }

    public boolean isHelpAvailable() {
        return this.helpAvailable;
    }

    public void setHelpAvailable(boolean b) {
        this.helpAvailable = b;
    }

    /**
     * Uses the JFace dialog help image as a toolbar button when one is registered, else a text
     * link; both trigger helpPressed.
     */
    public Control createHelpControl(Composite parent) {
        // Create help control. Use the dialog help image if one is
        // registered, otherwise a help link.
        Image helpImage = JFaceResources.getImage(Dialog.DLG_IMG_HELP);
        if (helpImage != null) {
            return createHelpImageButton(parent, helpImage);
        }

        return createHelpLink(parent);
    }

    private ToolBar createHelpImageButton(Composite parent, Image image) {
        ToolBar toolBar = new ToolBar(parent, SWT.NO_FOCUS | SWT.FLAT);
        ((GridLayout)parent.getLayout()).numColumns++;
        toolBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        // The hand cursor is disposed together with the toolbar through the dispose listener.
        final Cursor cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
        toolBar.setCursor(cursor);
        toolBar.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                cursor.dispose();
            }
        });

        ToolItem item = new ToolItem(toolBar, SWT.NONE);
        item.setImage(image);
        {
            item.setToolTipText(JFaceResources.getString("helpToolTip"));
        }

        item.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                helpPressed();
            }
        });
        return toolBar;
    }

    private Link createHelpLink(Composite parent) {
        Link link = new Link(parent, SWT.WRAP | SWT.NO_FOCUS);
        ((GridLayout)parent.getLayout()).numColumns++;
        link.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
        link.setText("<a>" + IDialogConstants.HELP_LABEL + "</a>");
        {
            link.setToolTipText(IDialogConstants.HELP_LABEL);
        }
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                helpPressed();
            }
        });

        return link;
    }

    /**
     * Walks from the focused control up through its parents and sends one SWT.Help event to the
     * first that listens for it; if none does, nothing happens.
     */
    private void helpPressed() {
        if (getShell() == null) {
            return;
        }

        Display d = getShell().getDisplay();
        Control focusControl = d.getFocusControl();
        while (focusControl != null) {
            if (focusControl.isListening(SWT.Help)) {
                Event event = new Event();
                focusControl.notifyListeners(SWT.Help, event);
                return;
            }
            focusControl = focusControl.getParent();
        }
    }

    /**
     * Adding half the divisor rounds to nearest. Example: average width 6 and 7 DLUs gives
     * (42+2)/4 = 11 pixels.
     */
    public static int convertHorizontalDLUsToPixels(FontMetrics fontMetrics, int dlus) {
        return (fontMetrics.getAverageCharWidth() * dlus + HORIZONTAL_DIALOG_UNIT_PER_CHAR / 2) / HORIZONTAL_DIALOG_UNIT_PER_CHAR;
    }

    public int convertHorizontalDLUsToPixels(int dlus) {
        if (this.fontMetrics == null) {
            return 0;
        }
        return convertHorizontalDLUsToPixels(this.fontMetrics, dlus);
    }

    public int convertVerticalDLUsToPixels(int dlus) {
        if (this.fontMetrics == null) {
            return 0;
        }
        return convertVerticalDLUsToPixels(this.fontMetrics, dlus);
    }

    /**
     * Same rounding on character height. Example: height 16 and 8 DLUs gives (128+4)/8 = 16
     * pixels.
     */
    public static int convertVerticalDLUsToPixels(FontMetrics fontMetrics, int dlus) {
        return (fontMetrics.getHeight() * dlus + VERTICAL_DIALOG_UNITS_PER_CHAR / 2) / VERTICAL_DIALOG_UNITS_PER_CHAR;
    }

    /**
     * OK is always created; Apply and Cancel depend on the has* hooks. Apply starts disabled until
     * updateEditorDirtyState sees the editor dirty.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // create OK and Cancel buttons by default
        {
            this.okButton =
                this.createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("common.gui.dialog.abstract_dialog.ok"), this.hasDefaultButton());
        }
        if (this.hasApplyButton()) {
            this.applyButton = this.createButton(parent, 10, Messages.getMessage("manager.editor_dialog.button_apply"), false);
            {
                this.applyButton.setEnabled(false);
            }
        }
        if (this.hasCancelButton()) {
            this.cancelButton =
                this.createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage("common.gui.dialog.abstract_dialog.cancel"), false);
        }
    }

    protected boolean hasDefaultButton() {
        return true;
    }

    protected boolean hasCancelButton() {
        return true;
    }

    protected boolean hasApplyButton() {
        return false;
    }

    /**
     * Appends connection details to the part name when a session exists. Example: name "T1", host
     * "h", port 1234 gives "T1(h:1234)" when Globals.BMJ is true, else "T1(h:1234/user)" with the
     * session's user name.
     */
    public String getTitleToolTip() {
        String tooltip = this.getPartName();
        if (this.session == null) {
            return tooltip;
        }
        tooltip += (Globals.BMJ
            ? String.format("(%s:%s)", this.session.getHost(), this.session.getPort())
            : String.format("(%s:%s/%s)", this.session.getHost(), this.session.getPort(), this.session.getUserName()));
        return tooltip;
    }
}
