package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.TableSpace;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog editor for table properties; this file builds the storage page, whose controls start
 * disabled or at a default and are switched on by selection listeners.
 */
public class TableDialog extends DialogEditorAdapter
{
    private boolean segmentSupport;

    private List<TableSpace> tsList;

    private Button addLogicLogButton;

    private Button hugeTableButton;

    private Combo tableSpaceCombo;

    private Combo lobTablespaceCombo;

    private Label initExtentsLabel;

    private NumberTextViewer initExtentsTextViewer;

    private Label nextExtentsLabel;

    private NumberTextViewer nextExtentsTextViewer;

    private Label minExtentsLabel;

    private NumberTextViewer minExtentsTextViewer;

    private Label fillFactorLabel;

    private NumberTextViewer fillFactorTextViewer;

    private Label branchLabel;

    private Combo branchCombo;

    private Label branchValueLabel;

    private NumberTextViewer branchValue1Text;

    private NumberTextViewer branchValue2Text;

    private Label spaceLimitLabel;

    private Combo spaceLimitCombo;

    private Label spaceLimitValueLabel;

    private NumberTextViewer spaceLimitValueTextViewer;

    private Label compressColumnLabel;

    private Combo compressColumnCombo;

    private Label compressColumnValueLabel;

    private Text compressColumnValueText;

    private Label hugeCompressLevelLabel;

    private Combo hugeCompressLevelCombo;

    public static String[] hugeCompressLevels = new String[]
    { "<--DEFAULT-->", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };

    private Label hugeCompressQueryLabel;

    private Combo hugeCompressQueryCombo;

    private Label longRowLabel;

    private Combo longRowCombo;

    private Button hugeWithDeltaButton;

    private Button advancedLogButton;

    public static String[] hugeCompressQuerys = new String[]
    { "<--DEFAULT-->", "FOR 'QUERY'", "FOR 'QUERY LOW'", "FOR 'QUERY HIGH'" };

    private Label sectionLabel;

    private NumberTextViewer sectionTextViewer;

    private Label sectionInfoLabel;

    private Label fileSizeLabel;

    private NumberTextViewer fileSizeTextViewer;

    private Label unStateColumnLabel;

    private Text unStateColumnText;

    private Button unStateColumnBtn;

    private Label counterLabel;

    private Combo counterCombo;

    private Label segmentLabel;

    private Combo segmentCombo;

    private Label hashPartMapLabel;

    private Combo hashPartMapCombo;

    /**
     * Lays the storage controls out on a five-column grid inside a vertical scroller; each row is
     * a label followed by controls spanning the remaining four columns, or a label, a field
     * spanning three and a range hint.
     */
    private void addStroagePropertyPage()
    {
        Composite rootComp = this.newPage(Messages.getMessage("manager.dialog.table_dialog.page_stroage"));
        ScrolledComposite rootScComp = new ScrolledComposite(rootComp, SWT.V_SCROLL);
        rootScComp.setLayoutData(new GridData(SWT.FILL, GridData.FILL, true, true));
        Composite rootComposite = new Composite(rootScComp, SWT.NONE);
        rootComposite.setLayoutData(new GridData(SWT.FILL, GridData.FILL, true, false));
        GridLayout gl = new GridLayout();
        gl.verticalSpacing = 10;
        gl.numColumns = 5;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        rootComposite.setLayout(gl);

        Label tableSpaceLabel = new Label(rootComposite, SWT.NONE);
        tableSpaceLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_tablespace"));

        tableSpaceCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 4;
        tableSpaceCombo.setLayoutData(gd);
        // Selecting before any items are set has no effect on an empty combo, and tsNameList is
        // built afterwards but only given to the LOB tablespace combo.
        tableSpaceCombo.select(0);
        List<String> tsNameList = new ArrayList<String>();
        // A leading empty entry lets the LOB tablespace stay unset; index 0 is selected by
        // default.
        tsNameList.add("");
        // tsList must be filled before this page is built, or the loop throws a
        // NullPointerException.
        for (TableSpace ts : tsList)
        {
            tsNameList.add(ts.getName());
        }

        Label logTablespaceLabel = new Label(rootComposite, SWT.NONE);
        logTablespaceLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_lobtablespace"));

        lobTablespaceCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        lobTablespaceCombo.setItems(tsNameList.toArray(new String[0]));
        lobTablespaceCombo.select(0);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        lobTablespaceCombo.setLayoutData(gd);

        initExtentsLabel = new Label(rootComposite, SWT.NONE);
        initExtentsLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_initextent"));

        // Nested five-column grid so the initial and next extent fields, with their hint labels,
        // share one row of the outer grid.
        Composite comp1 = new Composite(rootComposite, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        comp1.setLayoutData(gd);
        gl = new GridLayout();
        gl.numColumns = 5;
        gl.makeColumnsEqualWidth = false;
        gl.marginWidth = 0;
        gl.verticalSpacing = 0;
        gl.marginHeight = 0;
        comp1.setLayout(gl);

        initExtentsTextViewer = new NumberTextViewer(comp1, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 1;
        initExtentsTextViewer.getControl().setLayoutData(gd);
        initExtentsTextViewer.getControl().setText("1");

        Label initInfoLabel = new Label(comp1, 0);
        initInfoLabel.setText("(1~256)");

        nextExtentsLabel = new Label(comp1, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        // A fixed width hint keeps the second label in each nested row at the same width, so the
        // two nested rows line up.
        gd.widthHint = 100;
        nextExtentsLabel.setLayoutData(gd);
        nextExtentsLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_nextextentslabel"));

        nextExtentsTextViewer = new NumberTextViewer(comp1, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 1;
        nextExtentsTextViewer.getControl().setLayoutData(gd);
        nextExtentsTextViewer.getControl().setText("1");

        Label nextInfoLabel = new Label(comp1, 0);
        nextInfoLabel.setText("(1~256)");

        minExtentsLabel = new Label(rootComposite, 0);
        minExtentsLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_minextents"));

        Composite comp2 = new Composite(rootComposite, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        comp2.setLayoutData(gd);
        gl = new GridLayout();
        gl.numColumns = 5;
        gl.makeColumnsEqualWidth = false;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.verticalSpacing = 0;
        comp2.setLayout(gl);

        minExtentsTextViewer = new NumberTextViewer(comp2, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 1;
        minExtentsTextViewer.getControl().setLayoutData(gd);
        minExtentsTextViewer.getControl().setText("1");

        Label minInfoLabel = new Label(comp2, 0);
        minInfoLabel.setText("(1~256)");

        fillFactorLabel = new Label(comp2, 0);
        fillFactorLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_fillfactor"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.widthHint = 100;
        fillFactorLabel.setLayoutData(gd);

        fillFactorTextViewer = new NumberTextViewer(comp2, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 1;
        fillFactorTextViewer.getControl().setLayoutData(gd);
        fillFactorTextViewer.getControl().setText("0");

        Label fillInfoLabel = new Label(comp2, 0);
        fillInfoLabel.setText("(0~100)");

        hashPartMapLabel = new Label(rootComposite, 0);
        hashPartMapLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_hashpartmap"));
        hashPartMapCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 4;
        hashPartMapCombo.setLayoutData(gd);
        hashPartMapCombo.setItems(new String[]
        { "<--DEFAULT-->",
                Messages.getMessage("manager.dialog.table_dialog.combo_hashpartmap_old"),
                Messages.getMessage("manager.dialog.table_dialog.combo_hashpartmap_new") });
        hashPartMapCombo.select(0);
        // Starts disabled and at the default, as do the section, file size and unstate column
        // controls below.
        hashPartMapCombo.setEnabled(false);

        sectionLabel = new Label(rootComposite, SWT.NONE);
        sectionLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_section_huge"));

        sectionTextViewer = new NumberTextViewer(rootComposite, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 3;
        sectionTextViewer.getControl().setLayoutData(gd);
        // Default section value of 65536 lies within the 1024~1048576 hint range shown next to it.
        sectionTextViewer.getControl().setText("65536");
        sectionTextViewer.getControl().setEnabled(false);

        sectionInfoLabel = new Label(rootComposite, 0);
        sectionInfoLabel.setText("(1024~1048576)");

        fileSizeLabel = new Label(rootComposite, SWT.NONE);
        fileSizeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_hugefilesize"));

        fileSizeTextViewer = new NumberTextViewer(rootComposite, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 3;
        fileSizeTextViewer.getControl().setLayoutData(gd);
        // Default file size of 64 lies within the 16~1048576 hint range.
        fileSizeTextViewer.getControl().setText("64");
        fileSizeTextViewer.getControl().setEnabled(false);

        Label fileSizeInfoLabel = new Label(rootComposite, 0);
        fileSizeInfoLabel.setText("(16~1048576)");

        unStateColumnLabel = new Label(rootComposite, SWT.NONE);
        unStateColumnLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_unstatecolumn"));
        unStateColumnText = new Text(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 3;
        unStateColumnText.setLayoutData(gd);

        // The returned button is kept so it can be enabled together with the read-only text field.
        unStateColumnBtn = addColumnChooseButton(rootComposite, unStateColumnText, "C", false, false, false);

        unStateColumnText.setEnabled(false);
        unStateColumnBtn.setEnabled(false);

        counterLabel = new Label(rootComposite, SWT.NONE);
        counterLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_counter"));
        counterCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 4;
        counterCombo.setLayoutData(gd);
        counterCombo.setItems(new String[]
        { "<--DEFAULT-->", Messages.getMessage("manager.dialog.table_dialog.combo_with_counter"),
                Messages.getMessage("manager.dialog.table_dialog.combo_without_counter") });
        counterCombo.select(0);

        // The segment row is only built when segmentSupport is set, so segmentLabel and
        // segmentCombo stay null otherwise and any other use must check for null.
        if (segmentSupport)
        {
            segmentLabel = new Label(rootComposite, SWT.NONE);
            segmentLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_segment"));
            segmentCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
            gd = new GridData(SWT.FILL, GridData.FILL, true, false);
            gd.horizontalSpan = 4;
            segmentCombo.setLayoutData(gd);
            segmentCombo.setItems(new String[]
            { "<--DEFAULT-->", Messages.getMessage("manager.dialog.table_dialog.combo_segment_immediate"),
                    Messages.getMessage("manager.dialog.table_dialog.combo_segment_deferred") });
            segmentCombo.select(0);
        }

        longRowLabel = new Label(rootComposite, SWT.NONE);
        longRowLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_long_row"));
        longRowCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false, 4, 1);
        longRowCombo.setLayoutData(gd);
        longRowCombo.setItems(new String[]
        { "<--DEFAULT-->", Messages.getMessage("manager.dialog.table_dialog.combo_long_row_enable"),
                Messages.getMessage("manager.dialog.table_dialog.combo_long_row_disable") });
        longRowCombo.select(0);
        longRowCombo.setEnabled(true);

        branchLabel = new Label(rootComposite, SWT.NONE);
        branchLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_branch"));
        branchCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        // No span is set, so the branch combo takes one column, and the label and two value fields
        // fill the rest of the five-column row.
        branchCombo.setLayoutData(gd);
        branchCombo.setItems(new String[]
        { "<--DEFAULT-->", Messages.getMessage("manager.dialog.table_dialog.branch_type_no"),
                Messages.getMessage("manager.dialog.table_dialog.branch_type_single"),
                Messages.getMessage("manager.dialog.table_dialog.branch_type_double") });
        branchCombo.select(0);

        branchValueLabel = new Label(rootComposite, SWT.NONE);
        branchValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_branchvalue"));

        branchValue1Text = new NumberTextViewer(rootComposite, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        branchValue1Text.getControl().setLayoutData(gd);
        branchValue1Text.getControl().setEnabled(false);

        branchValue2Text = new NumberTextViewer(rootComposite, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        branchValue2Text.getControl().setLayoutData(gd);
        branchValue2Text.getControl().setEnabled(false);

        spaceLimitLabel = new Label(rootComposite, SWT.NONE);
        spaceLimitLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_spacelimit"));

        spaceLimitCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        // One column wide; the value label, the field and the "(M:1~1048576)" hint fill the row.
        spaceLimitCombo.setLayoutData(gd);
        spaceLimitCombo.setItems(new String[]
        { "<--DEFAULT-->", Messages.getMessage("manager.dialog.table_dialog.spacelimit_limit") });
        spaceLimitCombo.select(0);

        spaceLimitValueLabel = new Label(rootComposite, SWT.NONE);
        spaceLimitValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_spacelimitvalue"));

        spaceLimitValueTextViewer = new NumberTextViewer(rootComposite, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 1;
        spaceLimitValueTextViewer.getControl().setLayoutData(gd);
        spaceLimitValueTextViewer.getControl().setEnabled(false);

        Label spaceLimitInfoLabel = new Label(rootComposite, 0);
        spaceLimitInfoLabel.setText("(M:1~1048576)");

        compressColumnLabel = new Label(rootComposite, SWT.NONE);
        compressColumnLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_compresscolumn"));

        compressColumnCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        compressColumnCombo.setLayoutData(gd);
        compressColumnCombo.setItems(new String[]
        { "<--DEFAULT-->", Messages.getMessage("manager.dialog.table_dialog.compresscolumn_compress"),
                Messages.getMessage("manager.dialog.table_dialog.compresscolumn_specifycompresscolumn"),
                Messages.getMessage("manager.dialog.table_dialog.compresscolumn_specifynocompresscolumn") });
        compressColumnCombo.select(0);

        compressColumnValueLabel = new Label(rootComposite, SWT.NONE);
        compressColumnValueLabel
                .setText(Messages.getMessage("manager.dialog.table_dialog.label_compresscolumnvalue"));

        compressColumnValueText = new Text(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        compressColumnValueText.setLayoutData(gd);

        // The chooser starts disabled and is only enabled by the listener below for compress modes
        // 2 and 3.
        Button colBtn = addColumnChooseButton(rootComposite, compressColumnValueText, null, true, false);
        colBtn.setEnabled(false);

        hugeCompressLevelLabel = new Label(rootComposite, SWT.NONE);
        hugeCompressLevelLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_huge_compress_level"));

        hugeCompressLevelCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        // Level combo takes one column and the query combo two, so with their two labels they fill
        // exactly five columns.
        gd = new GridData(SWT.FILL, GridData.FILL, true, false, 1, 1);
        hugeCompressLevelCombo.setLayoutData(gd);
        hugeCompressLevelCombo.setItems(hugeCompressLevels);
        hugeCompressLevelCombo.select(0);
        hugeCompressLevelCombo.setEnabled(false);

        hugeCompressQueryLabel = new Label(rootComposite, SWT.NONE);
        hugeCompressQueryLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_huge_compress_query"));

        hugeCompressQueryCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false, 2, 1);
        hugeCompressQueryCombo.setLayoutData(gd);
        hugeCompressQueryCombo.setItems(hugeCompressQuerys);
        hugeCompressQueryCombo.select(0);
        hugeCompressQueryCombo.setEnabled(false);

        hugeWithDeltaButton = new Button(rootComposite, SWT.CHECK);
        hugeWithDeltaButton.setText(Messages.getMessage("manager.dialog.table_dialog.huge_with_delta"));
        hugeWithDeltaButton.setEnabled(false);
        // Check boxes span all five columns, each on its own row.
        hugeWithDeltaButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 5, 1));

        advancedLogButton = new Button(rootComposite, SWT.CHECK);
        advancedLogButton.setText(Messages.getMessage("manager.dialog.table_dialog.advanced_log"));
        advancedLogButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 5, 1));
        // The logic log box is only created for servers that pass supportAddLog, so
        // addLogicLogButton can be null.
        if (supportAddLog())
        {
            addLogicLogButton =  new Button(rootComposite, SWT.CHECK);
            addLogicLogButton.setText(Messages.getMessage("manager.dialog.table_dialog.button.add_logic_log"));
            addLogicLogButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 5, 1));
        }
        rootScComp.setContent(rootComposite);
        rootScComp.setExpandHorizontal(true);
        rootScComp.setExpandVertical(true);
        // The minimum size fixes when the vertical scrollbar appears; it is computed after every
        // control is added so that all rows count.
        rootScComp.setMinSize(rootComposite.computeSize(SWT.FILL, SWT.DEFAULT));

        branchCombo.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
           {
               // Index 0 is default and index 1 is no branch, so both value fields stay off; index
               // 2 enables only the first value and index 3 enables both.
               switch (branchCombo.getSelectionIndex())
               {
               case 0:
               case 1:
                   branchValue1Text.getControl().setEnabled(false);
                   branchValue2Text.getControl().setEnabled(false);
                   break;
               case 2:
                   branchValue1Text.getControl().setEnabled(true);
                   branchValue2Text.getControl().setEnabled(false);
                   break;
               case 3:
                   branchValue1Text.getControl().setEnabled(true);
                   branchValue2Text.getControl().setEnabled(true);
                   break;
               }
           }
       });

        spaceLimitCombo.addSelectionListener(new SelectionAdapter()
       {
           @SuppressWarnings("static-access")
           public void widgetSelected(SelectionEvent e)
           {
               // Index 0 is default; any other index is the limit entry, which needs a size in the
               // value field.
               if (spaceLimitCombo.getSelectionIndex() == 0)
               {
                   spaceLimitValueTextViewer.getControl().setEnabled(false);
               }
               else
               {
                   spaceLimitValueTextViewer.getControl().setEnabled(true);
               }
           }
       });

        compressColumnCombo.addSelectionListener(new SelectionAdapter()
       {
           public void widgetSelected(SelectionEvent e)
           {
               // Index 0 is default and index 1 compresses all columns, so neither takes a column
               // list; the text is cleared and the chooser disabled. Indexes 2 and 3 name columns
               // to compress or not to compress.
               if (compressColumnCombo.getSelectionIndex() <= 1)
               {
                   compressColumnValueText.setText("");
                   colBtn.setEnabled(false);
               }
               else
               {
                   colBtn.setEnabled(true);
               }
               if (compressColumnCombo.getSelectionIndex() == 0)
               {
                   hugeCompressLevelCombo.setEnabled(false);
                   hugeCompressQueryCombo.setEnabled(false);
               }
               else
               {
                   // The compress level and query combos only apply when the huge table box is
                   // checked; this reads hugeTableButton, which this method never assigns, so it
                   // must be set before any compress selection fires.
                   hugeCompressLevelCombo.setEnabled(hugeTableButton.getSelection());
                   hugeCompressQueryCombo.setEnabled(hugeTableButton.getSelection());
               }
               // Rebuilds the column text from the stored column list when the mode is 3, or when
               // the huge table box is unchecked, so the text always matches the list kept as the
               // field's data.
               if (compressColumnCombo.getSelectionIndex() == 3 || !hugeTableButton.getSelection())
               {
                   // The chosen columns are kept as the text field's data, not parsed back from
                   // its text; a null or empty list leaves the field blank.
                   List<String> colList = (List<String>) compressColumnValueText.getData();
                   // Show the chosen columns as a comma-separated list of quoted names
                   if (colList != null && colList.size() > 0)
                   {
                       StringBuilder colStr = new StringBuilder(32);
                       for (String col : colList)
                       {
                           // Each name is wrapped in double quotes after SQLUtil processes its
                           // inner quotes, then followed by a comma; for columns A and B the text
                           // becomes "A","B".
                           colStr.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(col))
                                   .append("\",").toString());
                       }
                       // Drops the trailing comma after the last name; the list is known to be
                       // non-empty here, so the builder always has at least one character.
                       colStr.deleteCharAt(colStr.length() - 1);
                       compressColumnValueText.setText(colStr.toString());
                   }
                   else
                   {
                       compressColumnValueText.setText("");
                   }
               }
           }
       });

    }

    /**
     * True only when the current session holds a Database under "DATABASE" and
     * StringUtil.versionSupport accepts its server version against 8 and 98497; false when no
     * session or no database is present.
     */
    private boolean supportAddLog() {
        Session session = SessionContext.currentSession();
        Database db = session != null ? (Database) session.get("DATABASE") : null;
        if (db != null && StringUtil.versionSupport(db.getServerVersion(), 8, 98497L)) {
            return true;
        }
        return false;
    }
}
