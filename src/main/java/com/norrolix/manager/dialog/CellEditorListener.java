/*
 * Selection listener for check buttons embedded in table cells: on each click it finds the
 * button's cell, takes that row's element from the viewer, and stores the button's checked state
 * in it.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableCell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CellEditorListener extends SelectionAdapter {
    private CommonTableViewer tv;
    private TableButtonCellEditor ce;
    
    public CellEditorListener(CommonTableViewer tv, TableButtonCellEditor ce) {
      this.tv = tv;
      this.ce = ce;
    }
    
    public void widgetSelected(SelectionEvent e) {
      Button btn = (Button)e.widget;
      TableCell tableCell = ce.getTableCell(btn);
      // The row's element must be a RangeGroupChooseModel, otherwise this cast fails.
      RangeGroupChooseModel model = (RangeGroupChooseModel)tv.getElement(tableCell.getRow());
      model.setSelect(btn.getSelection());
    }
  }
