/*
 * Builds a modal form for creating or editing a terminal session: a name field, a multi-line
 * startup command, a shell-type combo that exists only on Windows, and a save checkbox that exists
 * only when the dialog is opened externally. createDialogArea builds the widgets and then calls
 * init to fill them from preferences or from the passed model. okPressed copies the widget values
 * back into that same model object and calls save, which hands it to ITerminalService as a new
 * session or, when edited, as a modification. The caller keeps the model reference and can read
 * the updated fields after open returns OK.
 */
package com.norrolix.manager.editor.terminal;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.tab.CommonTabFolder;
import com.norrolix.common.gui.tab.CommonTabItem;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.service.ITerminalService;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 *
 * 终端会话对话框
 *
 */
public class TerminalSessionDialog extends AbstractDialog {

    /**
     * Display names for the Windows shell combo; okPressed and init map index 0 to
     * TerminalType.CMD and index 1 to TerminalType.POWERSHELL, so this order must match those two
     * ternaries.
     */
    private final static String[] SHELL_TYPES = new String[] { "Command Prompt", "PowerShell" };
    // 初始的命令
    private Label initCmdLabel;
    private Text initCmdText;
    // 名字
    private Label nameLabel;
    private Text nameText;
    // Windows系统中终端的类型
    private Label typeLabel;
    private Combo typeCombo;

    // 保存按钮
    private Button saveButton;
    /**
     * 对话框类型，1为新建终端会话，2为修改终端会话
     */
    private int actionType;
    // 是否是外部调用
    private boolean external;
    /**
     * 接收外部传来的模型数据对象
     */
    private TerminalSessionModel model;

    // 终端加密表格
    private TerminalEncryptTableViewer tv;

    /**
     * Set true by the modify and selection listeners on the name, command and type fields; for an
     * existing session (any actionType other than 1), save() only calls the service when this is
     * true.
     */
    private boolean modified;
    /**
     * Chooses the layout in createDialogArea: true gives a tab folder holding the normal page and
     * the encryption-table page, false gives the normal page alone.
     */
    private static final boolean ENCRYPT = false;

    /**
     * actionType 1 creates a session and any other value edits one; model is written to by
     * okPressed and so must be non-null by then; external decides whether the save checkbox is
     * built.
     */
    public TerminalSessionDialog(Shell parent, int actionType, TerminalSessionModel model, boolean external) {
        super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.MAX | SWT.MIN);
        this.actionType = actionType;
        this.modified = false;
        this.model = model;
        this.external = external;
    }

    @Override
    protected void okPressed() {
        // Widget contents are copied into the model before persisting, so the service receives the
        // edited values and the caller's reference sees them after the dialog closes.
        model.setCmd(initCmdText.getText());
        model.setName(nameText.getText());
        if (SystemUtil.isWindows()) {
            // Combo index 0 is Command Prompt; any other selection, including -1 when nothing is
            // selected, becomes PowerShell.
            model.setType(typeCombo.getSelectionIndex() == 0 ? TerminalType.CMD : TerminalType.POWERSHELL);
        } else {
            // Outside Windows there is no type combo, and the session is always Bash.
            model.setType(TerminalType.BASH);
        }
        if (saveButton != null) {
            // Reads the checkbox state directly, so the model ends with the visible state whatever
            // the checkbox listener toggled before.
            model.setSave(saveButton.getSelection());
        }
        // 外部调用时，若未勾选保存，则不记录数据
        if ((external && model.isSave()) || !external){
            save();
        }
        super.okPressed();
    }

    private void save() {
        // A second guard for the external case; when the checkbox was never created (saveButton
        // null), persisting goes ahead.
        if (saveButton != null && !saveButton.getSelection()) {
            return;
        }
        ITerminalService service = ServiceLocator.getService(ITerminalService.class);
        // New sessions are always added; for an edit the service is called only when modified is
        // true.
        if (actionType == 1) {
            service.addTerminalSession(model);
        } else if (modified) {
            service.modifyTerminalSession(model);
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // actionType 1 picks the new-session title, any other value the modify title.
        newShell.setText(actionType == 1 ? Messages.getMessage("manager.terminalSessionDialog.title_new")
                : Messages.getMessage("manager.terminalSessionDialog.title_modify"));
        newShell.setImage(ImageFactory.getImage(Images.CONSOLE_VIEW));
        setHelpAvailable(false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // The cast relies on the superclass's area using a GridLayout; zeroing its margins lets
        // the inner page or tab folder reach the edges.
        GridLayout layout = (GridLayout) composite.getLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        if (ENCRYPT) {
            createBaseComposite(composite);
        } else {
            createNormalPage(composite);
        }
        // init must run after the widgets exist, because it writes into initCmdText, nameText,
        // typeCombo and saveButton.
        init();
        return composite;
    }

    /**
     * Wraps the normal page and the encryption page in two tabs; both pages are created with the
     * tab folder as parent so setControl can attach them.
     */
    private void createBaseComposite(Composite parent) {
        CommonTabFolder tabFolder = new CommonTabFolder(parent, SWT.NONE);
        tabFolder.setLayout(new GridLayout(1, false));
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tabFolder.setMaximizeVisible(false);
        tabFolder.setSimple(true);
        tabFolder.setMinimizeVisible(false);
        tabFolder.setActive(external);
        tabFolder.setSelectionBackground(new Color[] { parent.getBackground(), parent.getBackground() },
                new int[] { 100 }, true);

        CommonTabItem tabItem = new CommonTabItem(tabFolder, SWT.NULL);
        CommonTabItem tabItem2 = new CommonTabItem(tabFolder, SWT.NULL);
        tabItem.setControl(createNormalPage(tabFolder));
        tabItem.setText(Messages.getMessage("manager.terminalSessionDialog.normal"));
        tabItem2.setControl(createAdvancedPage(tabFolder));
        tabItem2.setText(Messages.getMessage("manager.terminalSessionDialog.advanced"));
    }

    /**
     * A new session starts with the default command from ManagerPreference, an empty name, an
     * unticked save box and Command Prompt; an edited session shows the model's values, falling
     * back to the default command and an empty name when model is null.
     */
    private void init() {
        String cmd = ManagerPreference.getDefaultCmd();
        if (actionType == 1) {
            initCmdText.setText(cmd);
            nameText.setText("");
            if (saveButton != null) {
                saveButton.setSelection(false);
            }
            if (SystemUtil.isWindows()) {
                typeCombo.select(0);
            }
        } else {
            initCmdText.setText(model != null ? model.getCmd() : cmd);
            nameText.setText(model != null ? model.getName() : "");
            if (saveButton != null) {
                saveButton.setSelection(model != null ? model.isSave() : false);
            }
            if (SystemUtil.isWindows()) {
                // The reverse of the mapping in okPressed: CMD selects index 0, any other type
                // selects index 1.
                typeCombo.select(model.getType() == TerminalType.CMD ? 0 : 1);
            }
        }
    }

    /**
     * Uses a 5-column grid in which each label takes one column and its field spans the other
     * four, so the rows line up.
     */
    private Composite createNormalPage(Composite parent) {
        Composite composite = new Composite(parent, SWT.NULL);
        composite.setLayout(new GridLayout(5, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createName(composite);
        // The type row is built only on Windows, which is why typeCombo stays null elsewhere and
        // every use of it checks the platform.
        if (SystemUtil.isWindows()) {
            createType(composite);
        }
        createCmd(composite);
        // Only external callers get the save checkbox; the session-list dialog passes false and
        // therefore always persists.
        if (external) {
            createSaveButton(composite);
        }
        return composite;
    }

    /**
     * windows系统选择终端类型
     * @param composite
     */
    private void createType(Composite composite) {
        typeLabel = new Label(composite, SWT.NONE);
        typeLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        typeLabel.setText(Messages.getMessage("manager.terminalSessionDialog.terminal_type"));
        // Read-only, so the user can only pick one of SHELL_TYPES and the index mapping stays
        // valid.
        typeCombo = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
        typeCombo.setItems(SHELL_TYPES);
        typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
        typeCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Any change of shell type counts as an edit for save().
                modified = true;
            }
        });
    }

    /**
     * 创建名字
     * @param composite
     */
    private void createName(Composite composite) {
        nameLabel = new Label(composite, SWT.NONE);
        nameLabel.setText(Messages.getMessage("manager.terminalSessionDialog.name"));
        nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        nameText = new Text(composite, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
        nameText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                modified = true;
            }
        });
    }

    /**
     * 创建初始化命令
     * @param composite
     */
    private void createCmd(Composite composite) {
        initCmdLabel = new Label(composite, SWT.NONE);
        initCmdLabel.setText(Messages.getMessage("manager.terminalSessionDialog.init_cmd"));
        initCmdLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
        // Multi-line with wrapping and scrollbars so long or multi-command startup text fits; its
        // layout data grabs vertical space, making it the only row that grows when the dialog is
        // resized.
        initCmdText = new Text(composite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER);
        initCmdText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        initCmdText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                modified = true;
            }
        });
    }

    /**
     * Starting size in pixels, 500 wide by 400 high; the RESIZE style from the constructor lets
     * the user change it.
     */
    protected Point getInitialSize() {
        return new Point(500, 400);
    }

    /**
     * 创建保存按钮
     * @param composite
     */
    private void createSaveButton(Composite composite) {
        // A blank label spanning four columns pushes the checkbox into the fifth column, where it
        // is right-aligned.
        new Label(composite, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
        saveButton = new Button(composite, SWT.CHECK);
        saveButton.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
        saveButton.setText(Messages.getMessage("manager.terminalSessionDialog.save"));
        saveButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Flips the model flag on each click; okPressed later overwrites it from the
                // checkbox selection.
                model.setSave(!model.isSave());
            }
        });
    }

    /**
     * Builds the encryption page: a header label with add and remove buttons above a
     * TerminalEncryptTableViewer that spans both columns, followed by a hint label.
     */
    private Composite createAdvancedPage(Composite parent) {
        Composite composite = new Composite(parent, SWT.NULL);
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Label label = new Label(composite, SWT.NULL);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
        label.setText(Messages.getMessage("manager.terminalSessionDialog.property_encryption"));
        ToolBar toolBar = new ToolBar(composite, SWT.HORIZONTAL | SWT.FLAT);
        toolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        ToolItem add = new ToolItem(toolBar, SWT.PUSH);
        add.setImage(ImageFactory.getImage(Images.ADD));
        add.setToolTipText(Messages.getMessage("manager.terminalSessionDialog.add"));
        ToolItem remove = new ToolItem(toolBar, SWT.PUSH);
        remove.setImage(ImageFactory.getImage(Images.DELETE_ROW));
        remove.setToolTipText(Messages.getMessage("manager.terminalSessionDialog.remove"));
        // Remove starts disabled and is enabled by the selection listener below only while at
        // least one row is selected.
        remove.setEnabled(false);

        add.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The listeners reference tv, which is assigned further down; this works because
                // they only run on a click after the page has been built.
                tv.addNewModel();
            }
        });
        remove.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                tv.removeSelections();

            }
        });
        tv = new TerminalEncryptTableViewer(composite);
        tv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        tv.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                Object[] selections = tv.getSelectionElements();
                remove.setEnabled(selections != null && selections.length > 0);
            }
        });
        Label hint = new Label(composite, SWT.NULL);
        hint.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
        hint.setText(Messages.getMessage("manager.terminalSessionDialog.hint"));
        return composite;
    }
}
