/*
 * Wizard page that lists, read-only, the column names returned by the security login page, one row
 * per column. The control is built lazily: lazyCreateControl creates the table with an empty
 * header and then calls init, which fills both the columns field and the rows. beforeNextPageShow
 * reads columns, so it depends on init having run, and it refuses to advance when the table has
 * exactly one column.
 */
package com.norrolix.manager.inferControl.mvd;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class MVDColumnPage extends AbstractWizardPage
{
	private MVDColumnTableViewer tableViewer;
	private MVDWizard wizard;
	private String[] columns;

	public MVDColumnPage(MVDWizard wizard)
	{
		super("LEVEL", Messages.getMessage("manager.infer_control.mvd.m_v_d_column_page.set_table_column"), null);
		this.wizard = wizard;
	}

	public void lazyCreateControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		//设置容器格式为网格格式
		final GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.VERTICAL_MAGIN;
		//将网格设置容器的布局 以网格的格式布局
		container.setLayout(gridLayout);
		//创建一个表格视图对象
		createTableViewer(container);
		//根据上下文对表格视图进行初始化
		init();
	}

	private void createTableViewer(Composite parent)
	{
		//初始化表格视图对象
		tableViewer = new MVDColumnTableViewer(wizard, parent);
		GridData columnGridData = new GridData(GridData.FILL_BOTH);
		//verticalSpan表示控件垂直方向所占用多少个格子的宽度，默认为1
		columnGridData.verticalSpan = 2;
		//为表格视图类中的表格设置布局数据 
		tableViewer.getTable().setLayoutData(columnGridData);
		//设置表头，初始时无数据
		tableViewer.setElements(new String[] { Messages.getMessage("manager.infer_control.mvd.m_v_d_column_page.column_name") }, new SQLRow[0]);
	}
	
	@Override
	public boolean beforeNextPageShow()
	{
		/*
		 * 如果只有一列，不能进入下一页
		 */

		if(columns.length== 1)
		{
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.infer_control.mvd.m_v_d_column_page.no_infer_control_needed_for_on_column_table"));
			return false;
		}
		else
			return true;
	}

	private void init()
	{
		
		columns = wizard.getSecurityLoginPage().getColumns();

		SQLRow[] rows = new SQLRow[columns.length];

		for(int i = 0; i < columns.length; i++)
		{
			// Each SQLRow has one cell, holding the column name at index 0.
			rows[i] = new SQLRow(1);//每一行只有一列，即列名
			rows[i].setValue(0, columns[i]);
		}

		tableViewer.setElements(rows);//将列名行放入表格视图
	}

	@Override
	public MVDWizard getWizard()
	{
		return wizard;
	}
}
