/*
 * Edits the rows of a horizontal partition definition, in Range or List mode chosen at
 * construction. Range mode has three columns (expression list, comparison operator, site) and List
 * mode has two (expression list, site). Site names are loaded once from the databases' instance
 * names and feed a read-only combo editor. modify turns combo indexes back into operator constants
 * and site names on the Distribute element, and getColumnText renders them again. addElement adds
 * a placeholder row, and deleteElement removes the selection while keeping a nearby row selected.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.Distribute;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Range/List TableViewer
 * <p>
 * <p>
 * 
 */
public class DistributeTableViewer extends CommonTableViewer {

    /** 水平分区类型 Range */
    public static final int DISTRIBUTE_TYPE_RANGE = 1;

    /** 水平分区类型 List */
    public static final int DISTRIBUTE_TYPE_LIST = 2;

    /** 水平分区类型 */
    private int type = DISTRIBUTE_TYPE_RANGE;

    /** 列名 Range */
    private final String[] columnNamesRange = { Messages.getMessage("manager.dialog.table_dialog.tableview_distributerange_col_exp"), // 分区列列表
        Messages.getMessage("manager.dialog.table_dialog.tableview_distributerange_col_condition"), // 运算符
        Messages.getMessage("manager.dialog.table_dialog.tableview_distributerange_col_site") };// 存储站点 /关联站点

    /** 列名 List */
    private final String[] columnNamesList = { Messages.getMessage("manager.dialog.table_dialog.tableview_distributelist_col_exp"), // 分区列列表
        Messages.getMessage("manager.dialog.table_dialog.tableview_distributelist_col_site") };// 存储站点

    /** IDatabaseDao */
    private IDatabaseDao dbDao = DaoFactory.getDao(IDatabaseDao.class);

    /** 站点列表 */
    private List<String> siteList = new ArrayList<String>();

    /**
     * Constructor
     * 
     * @param parent
     *            Composite
     * @param type
     *            int
     */
    public DistributeTableViewer(Composite parent, int type) {
        // SWT.MULTI lets several rows be selected at once, which deleteElement then removes
        // together.
        super(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
        // The type must be set before initTableViewer, which picks the columns and editors from
        // it.
        this.type = type;
        initTableViewer();
    }

    /**
     * 初始化表格相关属性
     */
    private void initTableViewer() {
        // Site names are read once here. Their order defines the combo indexes that modify maps
        // back to names, and databases added later do not appear in this viewer.
        List<Database> dbList = dbDao.getDatabaseList();
        for (Database db : dbList) {
            siteList.add(db.getInstanceName());
        }
        // Any type other than RANGE gets the List columns.
        setElements(type == DISTRIBUTE_TYPE_RANGE ? columnNamesRange : columnNamesList, null);
        // 站点列 编辑器
        TableComboBoxCellEditor siteCe = new TableComboBoxCellEditor(getTable(), siteList.toArray(new String[0]), SWT.BORDER | SWT.READ_ONLY);
        // 运算符列 编辑器
        TableComboBoxCellEditor roptCe = new TableComboBoxCellEditor(getTable(),
            new String[] { Messages.getMessage("manager.dialog.table_dialog.ropttype_less"),
                Messages.getMessage("manager.dialog.table_dialog.ropttype_lessequal") }, SWT.BORDER | SWT.READ_ONLY);
        // The operator combo goes on column 1 only in Range mode, and the site combo goes on the
        // last column in either mode; no combo is set for column 0. An unknown type gets List
        // columns but no combo editors.
        switch (type) {
            case DISTRIBUTE_TYPE_RANGE:
                setCellEditor(1, roptCe);
                setCellEditor(2, siteCe);
                break;
            case DISTRIBUTE_TYPE_LIST:
                setCellEditor(1, siteCe);
                break;
            default:
                break;
        }
    }

    /**
     * 是否在行头显示序号
     * 
     * @return <code>true</code>在行头显示序号 <code>false</code>不显示序号
     */
    public boolean isRowHeaderVisible() {
        return false;
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer
     *      #canModify(java.lang.Object, int)
     */
    protected boolean canModify(Object element, int columnIndex) {
        // Every cell accepts edits; modify decides what each value means.
        return true;
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer
     *      #modify(java.lang.Object, int, java.lang.Object)
     */
    protected void modify(Object element, int columnIndex, Object newValue) {
        Distribute distribute = (Distribute) element;
        // A null value becomes an empty string; any other value is trimmed.
        String text = newValue != null ? StringUtil.trimToEmpty(newValue.toString()) : "";
        if (type == DISTRIBUTE_TYPE_RANGE) {
            switch (columnIndex) {
                case 0: // 表达式
                    distribute.setExpListStr(text);
                    break;
                case 1: // 运算符
                    // The combo value arrives as its selected index in text form: "0" means
                    // less-than and any other value means less-or-equal. The text is then replaced
                    // by the label, so the value passed on is readable.
                    if (StringUtil.equals("0", text)) { // 小于
                        text = Messages.getMessage("manager.dialog.table_dialog.ropttype_less");
                        distribute.setRoptType(Distribute.ROPT_LESS_THAN);
                    } else { // 小于等于
                        text = Messages.getMessage("manager.dialog.table_dialog.ropttype_lessequal");
                        distribute.setRoptType(Distribute.ROPT_EQL_OR_LESS_THAN);
                    }
                    break;
                case 2: // 站点
                    try {
                        int siteIndex = 0;
                        // The combo index selects a name from siteList. A non-number or an
                        // out-of-range index (for example "5" when there are 3 sites) is caught,
                        // and the site is cleared to "".
                        siteIndex = Integer.parseInt(text);
                        text = siteList.get(siteIndex);
                    } catch (Exception e) {
                        text = "";
                    }
                    distribute.setSite(text);
                    break;
                default:
                    break;
            }
        } else { // DISTRIBUTE_TYPE_LIST
            switch (columnIndex) {
                case 0: // 表达式
                    distribute.setExpListStr(text);
                    break;
                case 1: // 站点
                    try {
                        int siteIndex = 0;
                        siteIndex = Integer.parseInt(text);
                        text = siteList.get(siteIndex);
                    } catch (Exception e) {
                        text = "";
                    }
                    distribute.setSite(text);
                    break;
                default:
                    break;
            }
        }
        // The translated text, not the raw combo index, is passed to the base class.
        super.modify(element, columnIndex, text);
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer
     *      #getColumnText(java.lang.Object, int)
     */
    protected Object getColumnText(Object element, int columnIndex) {
        String text = "";
        Distribute distribute = (Distribute) element;
        // Rendering mirrors modify: any operator value other than ROPT_LESS_THAN is shown as
        // less-or-equal.
        if (type == DISTRIBUTE_TYPE_RANGE) {
            switch (columnIndex) {
                case 0: // 表达式
                    text = distribute.getExpListStr();
                    break;
                case 1: // 运算符
                    if (distribute.getRoptType() == Distribute.ROPT_LESS_THAN) { // 小于
                        text = Messages.getMessage("manager.dialog.table_dialog.ropttype_less");
                    } else { // 小于等于
                        text = Messages.getMessage("manager.dialog.table_dialog.ropttype_lessequal");
                    }
                    break;
                case 2: // 站点
                    text = distribute.getSite();
                    break;
                default:
                    break;
            }
        } else { // DISTRIBUTE_TYPE_LIST
            switch (columnIndex) {
                case 0: // 表达式
                    text = distribute.getExpListStr();
                    break;
                case 1: // 站点
                    text = distribute.getSite();
                    break;
                default:
                    break;
            }
        }
        return text;
    }

    /**
     * 取得列宽
     * 
     * @param columnIndex
     *            columnIndex
     * @return columnWidth
     */
    protected int getColumnWidth(int columnIndex) {
        // The expression column gets 200 and every other column gets 100.
        if (columnIndex == 0) {
            return 200;
        }
        return 100;
    }

    /**
     * 取得列风格
     * 
     * @param columnIndex
     *            int
     * @return int
     */
    protected int getColumnStyle(int columnIndex) {
        return SWT.LEFT;
    }

    /**
     * 增加一行
     * 
     * @param expCount
     *            分区列数量
     */
    public void addElement(int expCount) {
        // Builds a placeholder list, for example "<EXP,EXP,EXP>" for expCount 3, by appending
        // "EXP," and then dropping the trailing comma.
        StringBuilder expListStr = new StringBuilder();
        expListStr.append("<");
        for (int i = 0; i < expCount; i++) {
            expListStr.append("EXP,");
        }
        if (expCount > 0) {
            expListStr.deleteCharAt(expListStr.length() - 1);
        }
        expListStr.append(">");
        Distribute distribute = new Distribute();
        // With expCount 0 or below the builder yields "<>", which is replaced by "<EXP>" so the
        // row still holds one placeholder.
        distribute.setExpListStr(StringUtil.equals(expListStr.toString(), "<>") ? "<EXP>" : expListStr.toString());
        // The new row defaults to the first site, or to "" when no site was loaded.
        distribute.setSite(!siteList.isEmpty() && siteList.get(0) != null ? siteList.get(0) : "");
        add(distribute);
        selectElement(distribute);
    }

    /**
     * 删除选中的行
     */
    public void deleteElement() {
        Object[] selectObjs = getSelectionElements();
        if (selectObjs == null || selectObjs.length == 0) {
            return;
        }
        // The first selected row's index is taken before removal, since it cannot be looked up
        // afterwards.
        int firstIndex = indexOf(selectObjs[0]);
        remove(selectObjs);
        // The row above the first removed one is selected; for example, removing rows 3 and 5
        // selects row 2. When row 0 was among those removed, row 0 is selected again.
        if (firstIndex != 0) {
            setSelection(firstIndex - 1);
        } else {
            setSelection(0);
        }
    }
}
