/*
 * Displays search results in a read-only, scrollable table where each row is a SearchObject shown
 * as its name, type label, schema and creation date. The two maps passed to the constructor
 * translate raw values for display. typeMap turns the object's integer type into the text of the
 * type column. imageMap turns the object's image key into the key handed to ImageFactory for the
 * icon in the name column.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.manager.model.SearchObject;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * 查询视表
 */
class ResultTableViewer extends CommonTableViewer {
    /**
     * type类型
     */
    private Map<Integer, String> typeMap;

    /**
     * image图片
     */
    private Map<String, String> imageMap;

    /**
     * constructor
     */
    public ResultTableViewer(Composite rootComp, Map<Integer, String> typeMap, Map<String, String> imageMap) {
        super(rootComp, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        this.typeMap = typeMap;
        this.imageMap = imageMap;
    }

    @Override
    protected int getColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 190;
            case 1:
                return 80;
            case 2:
                return 100;
            case 3:
                return 150;
            default:
                return super.getColumnWidth(columnIndex);
        }
    }

    @Override
    protected int getColumnStyle(int columnIndex) {
        return SWT.LEAD;
    }

    @Override
    protected Object getColumnText(Object element, int columnIndex) {
        SearchObject dbObj = (SearchObject) element;
        switch (columnIndex) {
            case 0:
                return dbObj.getName();
            case 1:
                return typeMap.get(dbObj.getType());
            case 2:
                return dbObj.getSchema();
            case 3:
                return dbObj.getCreateDate();
            default:
                return null;
        }
    }

    @Override
    protected Image getColumnImage(Object element, int columnIndex) {
        if (columnIndex == 0) {
            SearchObject dbObj = (SearchObject) element;
            if (dbObj.getImage() != null) {
                return ImageFactory.getImage(imageMap.get(dbObj.getImage()));
            }
        }
        return null;
    }

    protected boolean canModify(Object element, int columnIndex) {
        return true;
    }

    @Override
    public void modify(Object element, int columnIndex, Object newValue) {
        super.modify(element, columnIndex, newValue);
    }
}
