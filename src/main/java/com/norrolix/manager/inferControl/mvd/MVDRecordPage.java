/*
 * Wizard page that shows the selected table's records, each with a sequence number and the
 * security level taken from a chosen policy column. The combo lists the policy columns of the
 * login page's table policies; choosing one, or showing the page, rebuilds the table through
 * initData. beforeNextPageShow copies the rows into records, which getRecords then exposes, and
 * lets the wizard advance only when the records are non-empty and hold at least two different
 * levels.
 */
package com.norrolix.manager.inferControl.mvd;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.TablePolicy;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MVDRecordPage extends AbstractWizardPage
{
	private MVDRecordTableViewer tableViewer;

	/**
	 * Used in initData to read the table's rows together with the value of the policy column.
	 */
	private ITableDao tableDao = DaoFactory.getDao(ITableDao.class);

	private MVDWizard wizard;
	
	// 策略列名选择
	private Combo policyColumnNameCombo;

	private Composite container;

	private String[][] records;
	
	private String policyColumnName;

	public MVDRecordPage(MVDWizard wizard)
	{
		super("LEVEL", Messages.getMessage("manager.infer_control.mvd.m_v_d_record_page.show_table_records_and_security_level"), null);
		this.wizard = wizard;
	}

	public void lazyCreateControl(Composite parent)
	{
		container = new Composite(parent, 4);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		//设置容器格式为网格格式
		GridLayout gridLayout = new GridLayout(2, false);
		//列数为2，不等宽 将container的布局设置为gridLayout
		container.setLayout(gridLayout);
		//容器上创建一个标签，用于标识策略列的下拉框
		Label label = new Label(container, SWT.NONE);
		//显示标签文本
		label.setText(Messages.getMessage("manager.infer_control.mvd.m_v_d_record_page.policy_column"));
		//创建一个下拉框，该下拉框作为策略列名选择
		policyColumnNameCombo = new Combo(container, SWT.NONE);
		//将各个表策略的列名加入策略列名选择框
		for(TablePolicy tablePolicy : wizard.getSecurityLoginPage().getTablePolicys())
		{
			policyColumnNameCombo.add(tablePolicy.getCol_name());
		}
		//按照下标默认选择第一位
		policyColumnNameCombo.select(0);
		//设置默认值
		policyColumnName = policyColumnNameCombo.getItem(0);
		//通过一个策略选择监听器来实现,获取当前策略
		policyColumnNameCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				//获取当前选择的策略列名
				policyColumnName = policyColumnNameCombo.getText();
				//重新加载数据
				initData();
			}
		});
		//创建记录视图（一张表和其中的记录）
		createTableViewer(container);
	}
	
	private void createTableViewer(Composite parent)
	{
		//初始化表格视图对象
		tableViewer = new MVDRecordTableViewer(parent);
		GridData columnGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		//为表格视图类中的表格设置布局数据
		tableViewer.getTable().setLayoutData(columnGridData);
	}

	@Override
	public boolean beforeNextPageShow()
	{
		// Reads the login page's columns plus the sequence-number and level columns; records stays
		// null until this runs.
		records = tableViewer.getRecords(wizard.getSecurityLoginPage().getColumns().length + 2);// 加2是因为加上了序号列和策略列
		boolean flag = false;
		if(records == null || records.length == 0)
		{
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.infer_control.mvd.m_v_d_record_page.no_record_no_turn"));
			return false;
		}
		// 只有存在不同的安全等级时，才能跳转到下一页
		String level = records[0][1];
		for(int i = 1; i < records.length; i++)
		{
			if(level != null && !level.equalsIgnoreCase(records[i][1]))
			{
				flag = true;
				break;
			}
		}
		if(flag)
		{
			return true;
		}
		else
		{
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.infer_control.mvd.m_v_d_record_page.same_security_level_no_turn"));
			return false;
		}
	}
	
	@Override
	public void afterCurrentPageShow()
	{
		initData();
	}

	@Override
	public MVDWizard getWizard()
	{
		return wizard;
	}

	private String[] getLabels()
	{
		String[] columns = wizard.getSecurityLoginPage().getColumns();
		// Header order is sequence number, then the policy column name, then the data columns,
		// matching the cell indexes used in initData.
		String[] s = new String[(columns.length + 2)];
		// 第一列为序号,第二列为策略列，后面再加上真实的列名
		s[0] = Messages.getMessage("manager.infer_control.mvd.m_v_d_record_page.identify");
		s[1] = policyColumnName;
		for(int i = 0; i < columns.length; i++)
		{
			s[i + 2] = columns[i];
		}
		return s;
	}

	private void initData()
	{
		// 删除所有原有数据
		tableViewer.remove(tableViewer.getElements());
		// 将列名和数据列表传给tableviewer, 初始时无数据，只加上列
		tableViewer.setElements(getLabels(), new SQLRow[0]);
		
		List<String[]> rows = new ArrayList();
		try
		{
			rows = tableDao.getRecords(wizard.getTablePage().getSelectedTable(), wizard.getSecurityLoginPage().getColumns(), policyColumnName);
		}
		catch(Exception e)
		{
			// On failure the error is shown and rows stays empty, leaving only the headers.
			ExceptionDialog.showException(getShell(), e.getMessage(), e);
		}
		for(int i = 0; i < rows.size(); i++)
		{
			// 因为还需要加上序号列和策略列,所以加2
			SQLRow s = new SQLRow(rows.get(i).length + 2);
			// 序号从0开始
			s.setValue(0, i + "");
			// Each fetched row carries the data columns first and the level last, so data goes to
			// index 2 onward and the last value goes to index 1.
			for(int j = 0; j < rows.get(i).length - 1; j++)
			{
				s.setValue(j + 2, rows.get(i)[j]);
			}
			s.setValue(1, rows.get(i)[rows.get(i).length - 1]);// 最后一个值为策略列的安全等级
			tableViewer.add(s);
		}
	}

	public String[][] getRecords()
	{
		return records;
	}

	public String getPolicyColumnName()
	{
		return policyColumnName;
	}
}
