/*
 * Shows a resizable dialog that lists coordinate reference systems grouped by region in a
 * two-level table tree, with a filter box, and lets the user pick one SRID. The caller passes the
 * starting SRID and a map from region name to CRSInfo entries. afterCreate turns the map into
 * region nodes and loads them into the viewer, and each region node creates its CRS child nodes
 * when asked. Typing in the filter builds fresh region nodes that hold only the matching entries.
 * Selecting a CRS row stores its code and enables OK, and getSrid returns that value after the
 * dialog closes. regNodeList exists only after afterCreate has run, so the filter listener checks
 * for it first.
 */
package com.norrolix.manager.editor.table_browse.gis.crs;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CrsSelectDialog extends AbstractDialog {
	private CrsTableViewer crsTv;
    /**
     * Starts as the caller's SRID and is overwritten by each CRS row selection; a value of 0
     * leaves OK disabled when the dialog opens.
     */
    private int srid;
    /**
     * The map's iteration order decides the order in which regions are listed.
     */
    private Map<String, List<CRSInfo>> crsMap;
    /**
     * The unfiltered region nodes, built once. Each filter pass starts from these, so deleting
     * filter characters brings back rows that were hidden.
     */
    private List<REGNode> regNodeList;

    public CrsSelectDialog(Shell parentShell, int srid, Map<String, List<CRSInfo>> crsMap) {
        super(parentShell);
        this.setShellStyle(super.getShellStyle() | SWT.RESIZE | SWT.MAX);
        this.srid = srid;
        this.crsMap = crsMap;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("manager.dialog.srid_select_dialog.title"));
        newShell.setImage(ImageFactory.getImage(Images.GIS_COORDINATE));
        newShell.setSize(1000, 800);
        this.setHelpAvailable(false);
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        // Three columns of unequal width: the first row holds the label, the text and an empty
        // cell, and the table below spans all three.
        GridLayout gl = new GridLayout(3, true);
        gl.makeColumnsEqualWidth = false;
        rootComposite.setLayout(gl);

        // Filter label
        Label filterLabel = new Label(rootComposite, SWT.NONE);
        filterLabel.setText(Messages.getMessage("manager.dialog.crs_select_dialog.label_filter"));
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        filterLabel.setLayoutData(gd);
        // Filter text
        Text filterText = new Text(rootComposite, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        filterText.setLayoutData(gd);

        // crs
        crsTv = new CrsTableViewer(rootComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        // The table spans all three columns and takes all extra width and height.
        GridData controlData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        crsTv.getTable().setLayoutData(controlData);

        // Filtering runs on key release, so the text already includes the character just typed.
        filterText.addKeyListener(new KeyListener() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Before afterCreate, or when the map gave no regions, there is nothing to filter.
                if (regNodeList == null || regNodeList.size() == 0) {
                    return;
                }
                // Each entry is matched case-insensitively as a substring against its name, its
                // code as a decimal string, its coordinate system name and its projection name.
                // For example, "326" matches code 4326 and code 32632. An empty filter matches
                // every entry, because contains("") is true.
                String filterStr = StringUtil.trimToEmpty(filterText.getText());
                // All current rows are removed before the filtered nodes are set.
                crsTv.remove(crsTv.getElements(), false);
                List<REGInfo> regInfoList = new ArrayList<>();
                for (REGNode regNode : regNodeList) {
                    REGInfo oldRegInfo = (REGInfo) regNode.getNodeObject();
                    List<CRSInfo> crsInfoList = new ArrayList<>();
                    for (CRSInfo crsInfo : oldRegInfo.crsInfoList) {
                        if (crsInfo.name.toLowerCase().contains(filterStr.toLowerCase())
                                || String.valueOf(crsInfo.code).toLowerCase().contains(filterStr.toLowerCase())
                                || crsInfo.coordSystemName.toLowerCase().contains(filterStr.toLowerCase())
                                || crsInfo.projectionName.toLowerCase().contains(filterStr.toLowerCase())) {
                            crsInfoList.add(crsInfo);
                        }
                    }
                    // Each region gets a new REGInfo with its own list, so the lists behind
                    // regNodeList stay whole. A region with no matches is still added and shows as
                    // an empty group.
                    REGInfo newRegInfo = new REGInfo();
                    newRegInfo.regName = oldRegInfo.regName;
                    newRegInfo.crsInfoList = crsInfoList;
                    regInfoList.add(newRegInfo);
                }
                List<REGNode> filterRegNodeList = new ArrayList<>();
                for (REGInfo regInfo : regInfoList) {
                    REGNode node = new REGNode(regInfo);
                    filterRegNodeList.add(node);
                }
                // The new nodes load their children from the filtered lists; expandAll then opens
                // every region.
                crsTv.setElements(filterRegNodeList.toArray(new REGNode[0]));
                crsTv.expandAll();
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }
        });

        crsTv.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Only the first selected element counts. A region row is ignored, so OK and srid
                // keep their previous state.
                Object[] elements = crsTv.getSelectionElements();
                if (elements == null || elements.length == 0) {
                    return;
                }
                Object element = elements[0];
                if (element instanceof CrsSelectDialog.CRSNode) {
                    CrsSelectDialog.this.srid = ((CRSInfo) ((CrsSelectDialog.CRSNode) element).getNodeObject()).code;
                    // Once a CRS row has been chosen, OK stays enabled, because nothing here
                    // disables it again.
                    getButton(IDialogConstants.OK_ID).setEnabled(true);
                }
            }
        });

        return rootComposite;
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        // loadCrsMap has to run before setElements, because regNodeList is created there.
        loadCrsMap();
        crsTv.setElements(regNodeList.toArray(new REGNode[0]));
        crsTv.expandAll();

        Button okButton = getButton(IDialogConstants.OK_ID);
        // OK is enabled at start only when the caller passed a non-zero SRID.
        okButton.setEnabled(srid != 0);
    }

    /**
     * Builds one region node per map entry. Each REGInfo holds the map's own list object, not a
     * copy.
     */
    private void loadCrsMap() {
        regNodeList = new ArrayList<>();
        for (Map.Entry<String, List<CRSInfo>> entry : crsMap.entrySet()) {
            REGInfo regInfo = new REGInfo();
            regInfo.regName = entry.getKey();
            regInfo.crsInfoList = entry.getValue();
            REGNode regNode = new REGNode(regInfo);
            regNodeList.add(regNode);
        }
    }

    public int getSrid() {
        return srid;
    }

    /**
     * Shows the four CRS columns and the region grouping rows.
     */
    class CrsTableViewer extends CommonTableViewer {
        public CrsTableViewer(Composite parent, int style) {
            super(parent);
            setSortable(true);
            initTableViewer();
        }

        private void initTableViewer() {
            // The header order name, SRID, coordinate system, projection matches the column
            // indexes used in getColumnText.
            setElements(new String[] { Messages.getMessage("manager.dialog.crs_select_dialog.tableview_crs_name"), Messages.getMessage("manager.dialog.crs_select_dialog.tableview_crs_srid"),
                    Messages.getMessage("manager.dialog.crs_select_dialog.tableview_crs_cs"), Messages.getMessage("manager.dialog.crs_select_dialog.tableview_crs_projection") }, null);
        }

        @Override
        public int getTableType() {
            return 4;
        }

        @Override
        public boolean isRowHeaderVisible() {
            return false;
        }

        @Override
        protected int getColumnWidth(int columnIndex) {
            // Fixed widths of 400, 80, 200 and 300 for the four columns; any other index falls
            // back to the superclass.
            int value = 0;
            switch (columnIndex) {
            case 0:
                value = 400;
                break;
            case 1:
                value = 80;
                break;
            case 2:
                value = 200;
                break;
            case 3:
                value = 300;
                break;
            default:
                value = super.getColumnWidth(columnIndex);
                break;
            }
            return value;
        }

        @Override
        protected int getColumnStyle(int columnIndex) {
            int value = 0;
            switch (columnIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
                value = SWT.LEFT;
                break;
            default:
                value = super.getColumnStyle(columnIndex);
                break;
            }
            return value;
        }

        @Override
        protected Object getColumnText(Object element, int columnIndex) {
            Object value = null;
            // Region rows show only their name in column 0 and blanks elsewhere. CRS rows fill all
            // four columns, and the code is returned as a boxed int rather than a string.
            if (element instanceof REGNode) {
                REGInfo regInfo = (REGInfo) ((REGNode) element).getNodeObject();
                switch (columnIndex) {
                case 0:
                    value = regInfo.regName;
                    break;
                default:
                    value = "";
                    break;
                }
            } else if (element instanceof CRSNode) {
                CRSInfo crsInfo = (CRSInfo) ((CRSNode) element).getNodeObject();
                switch (columnIndex) {
                case 0:
                    value = crsInfo.name;
                    break;
                case 1:
                    value = crsInfo.code;
                    break;
                case 2:
                    value = crsInfo.coordSystemName;
                    break;
                case 3:
                    value = crsInfo.projectionName;
                    break;
                default:
                    value = "";
                    break;
                }
            }
            return value;
        }
    }

    /**
     * A top-level node with a null parent whose node object is a REGInfo.
     */
    class REGNode extends AbstractTreeNode {
        public REGNode(REGInfo regInfo) {
            super(null, regInfo);
        }

        @Override
        protected void loadChildren() {
            REGInfo regInfo = (REGInfo) nodeObject;
            // A null or empty list gives the region no children.
            if (regInfo.crsInfoList != null && regInfo.crsInfoList.size() > 0) {
                for (CRSInfo crsInfo : regInfo.crsInfoList) {
                    addChild(new CRSNode(this, crsInfo));
                }
            }
        }

        @Override
        public boolean hasChildren() {
            // Always reports children, so a region stays expandable even when the filter leaves it
            // empty.
            return true;
        }
    }

    /**
     * A leaf node under a region, holding one CRSInfo.
     */
    class CRSNode extends AbstractTreeNode {
        public CRSNode(AbstractTreeNode parent, CRSInfo csrInfo) {
            super(parent, csrInfo);
        }

        @Override
        protected void loadChildren() {
        }

        @Override
        public boolean hasChildren() {
            return false;
        }
    }
}
