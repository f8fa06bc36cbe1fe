/*
 * Edits the list of auto-replace items on a preference page. A table shows each item's key and
 * description, and a filter box narrows the rows. Toolbar buttons add, delete and move rows, and a
 * SQL text viewer edits the selected item's content. The page keeps its own working list in
 * itemList, filled from IsqlPreference by initFields; the table may show only a filtered part of
 * it, so the handlers keep the two in step. performOk clears the filter, checks that every item
 * has a key and content, then saves the table's rows in their shown order.
 */
package com.norrolix.isql.preference;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.model.AutoReplaceItem;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AutoReplacePreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	private Text filterText;
	private ToolItem addItem;
	private ToolItem delItem;
	private ToolItem upItem;
	private ToolItem downItem;
	/**
	 * Holds the rows currently shown; while a filter is set this can be a subset of itemList.
	 */
	protected AutoReplaceTableViewer autoReplaceTv;
	private SqlTextViewer contentText;
	/**
	 * Working list of all items, including rows hidden by the filter; add, delete and filtering
	 * read it, and it is rebuilt from the table after an unfiltered move or on save.
	 */
	private List<AutoReplaceItem> itemList;

	public void init(IWorkbench workbench)
	{
	}

	@Override
	protected Control createContents(Composite parent)
	{
		Composite page = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		// Six columns: the label takes one, the filter box four and the toolbar one, so the table
		// and the content label below each span all six.
		gridLayout.numColumns = 6;
		gridLayout.makeColumnsEqualWidth = false;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.marginWidth = 0;
		page.setLayout(gridLayout);

		Label filterLabel = new Label(page, SWT.NONE);
		filterLabel.setText(Messages.getMessage("isql.preference.auto_replace_preference_page.filter"));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		filterLabel.setLayoutData(gridData);

		filterText = new Text(page, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
		filterText.setLayoutData(gridData);

		ToolBar toolBar = new ToolBar(page, SWT.FLAT | SWT.HORIZONTAL);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		toolBar.setLayoutData(gridData);

		addItem = new ToolItem(toolBar, SWT.PUSH);
		addItem.setImage(ImageFactory.getImage(Images.ADD));
		addItem.setToolTipText(Messages.getMessage("isql.preference.auto_replace_preference_page.btn_add"));

		delItem = new ToolItem(toolBar, SWT.PUSH);
		delItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
		delItem.setToolTipText(Messages.getMessage("isql.preference.auto_replace_preference_page.btn_del"));

		upItem = new ToolItem(toolBar, SWT.PUSH);
		upItem.setImage(ImageFactory.getImage(Images.UP));
		upItem.setToolTipText(Messages.getMessage("isql.preference.auto_replace_preference_page.btn_up"));

		downItem = new ToolItem(toolBar, SWT.PUSH);
		downItem.setImage(ImageFactory.getImage(Images.DOWN));
		downItem.setToolTipText(Messages.getMessage("isql.preference.auto_replace_preference_page.btn_down"));

		autoReplaceTv = new AutoReplaceTableViewer(page);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		autoReplaceTv.getTable().setLayoutData(gridData);

		Label label = new Label(page, SWT.NONE);
		label.setText(Messages.getMessage("isql.preference.auto_replace_preference_page.content"));
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false, 6, 1);
		label.setLayoutData(gridData);

		contentText = new SqlTextViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		contentText.getTextWidget().setLayoutData(gridData);

		filterText.addKeyListener(new KeyListener()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				// Before initFields has run, or when there are no items, there is nothing to
				// filter.
				if (itemList == null || itemList.size() == 0)
				{
					return;
				}

				// The selection is read before filtering and put back afterwards, so a selected
				// row that still matches stays selected.
				Object[] selectionElements = autoReplaceTv.getSelectionElements();
				String filter = StringUtil.trimToEmpty(filterText.getText());
				// Filtering always starts from the full itemList rather than the visible rows, so
				// deleting characters from the filter brings hidden rows back.
				autoReplaceTv.filterElements(itemList.toArray(new AutoReplaceItem[0]), filter, new int[]
				{
						0, 1 });//过滤时允许匹配key、desc
				autoReplaceTv.selectElements(selectionElements);
			}
		});

		addItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// A new item starts with no key or content; checkFields refuses to save until both
				// are filled in.
				AutoReplaceItem item = new AutoReplaceItem();
				itemList.add(item);
				autoReplaceTv.add(item);
				autoReplaceTv.selectElement(item);
			}
		});

		delItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				Object[] elements = autoReplaceTv.getSelectionElements();
				if (elements == null || elements.length == 0)
				{
					return;
				}

				for (Object element : elements)
				{
					// Removed from itemList too, otherwise the next filter pass would bring the
					// deleted rows back.
					itemList.remove(element);
				}
				autoReplaceTv.remove(elements);
			}
		});

		upItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				autoReplaceTv.upAndDownSelectElement(true);
			}
		});

		downItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				autoReplaceTv.upAndDownSelectElement(false);
			}
		});

		autoReplaceTv.addSelectionChangedListener(new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				// Only the first selected item is shown, so with several rows selected the content
				// viewer edits that one item.
				AutoReplaceItem item = (AutoReplaceItem) ((IStructuredSelection) event.getSelection()).getFirstElement();
				// Cleared first so that an item with empty content doesn't keep showing the
				// previous item's text.
				contentText.setText("");
				if (item == null)
				{
					// With no selection there is no item to write to, so the editor is disabled.
					contentText.getTextWidget().setEnabled(false);
					return;
				}

				contentText.getTextWidget().setEnabled(true);
				if (StringUtil.isNotEmpty(item.getValue()))
				{
					contentText.setText(item.getValue());
				}
			}
		});

		contentText.getTextWidget().addKeyListener(new KeyListener()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				Object[] selectionElements = autoReplaceTv.getSelectionElements();
				if (selectionElements == null || selectionElements.length == 0)
				{
					return;
				}

				String text = contentText.getText();
				if (StringUtil.isNotEmpty(text))
				{
					((AutoReplaceItem) (selectionElements[0])).setValue(text);
				}
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
			}
		});

		initFields();

		return page;
	}

	private void initFields()
	{
		compositeSetting(true);
		// A new ArrayList, so adding, removing and reordering rows act on the page's own list
		// rather than on the one IsqlPreference returned.
		itemList = new ArrayList<AutoReplaceItem>(IsqlPreference.getAutoReplaceItemList());
		autoReplaceTv.setElements(itemList.toArray(new AutoReplaceItem[0]));
	}

	private void compositeSetting(boolean enabled)
	{
		filterText.setEnabled(enabled);
		addItem.setEnabled(enabled);
		delItem.setEnabled(enabled);
		upItem.setEnabled(enabled);
		downItem.setEnabled(enabled);
		autoReplaceTv.getTable().setEnabled(enabled);

		// The content viewer is usable only while a table row is selected, the same rule the
		// selection listener applies.
		boolean selected = autoReplaceTv.getSelectionElements() != null && autoReplaceTv.getSelectionElements().length > 0;
		contentText.getTextWidget().setEnabled(enabled && selected);
	}

	@Override
	protected void performDefaults()
	{
		// Cancelling the confirm dialog leaves both the stored list and the edited list untouched.
		if (!SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("isql.preference.auto_replace_preference_page.default_confirm")))
		{
			return;
		}

		// The defaults are stored first, then read back and shown through initFields, which copies
		// them into a fresh working list.
		IsqlPreference.setDefaultAutoReplaceItemList();
		itemList = IsqlPreference.getAutoReplaceItemList();

		initFields();

		super.performDefaults();
	}

	@Override
	public boolean performOk()
	{
		// A filter hides rows: all are shown again so that every row is checked and saved.
		if (StringUtil.isNotEmpty(StringUtil.trimToEmpty(filterText.getText())))
		{
			filterText.setText("");
			autoReplaceTv.setElements(itemList.toArray(new AutoReplaceItem[0]));
		}
		// Returning false keeps the preference dialog open with the offending row selected.
		if (!checkFields())
		{
			return false;
		}

		// Rebuilt from the table so that the saved order is the table's order, which after the
		// filter reset above is itemList's order.
		itemList = new ArrayList<AutoReplaceItem>();
		Object[] elements = autoReplaceTv.getElements();
		for (Object obj : elements)
		{
			itemList.add((AutoReplaceItem) obj);
		}
		IsqlPreference.saveAutoReplaceItemList(itemList);
		return super.performOk();
	}

	private boolean checkFields()
	{
		// Stops at the first invalid row in table order; for a single row, a missing key is
		// reported before missing content.
		Object[] elements = autoReplaceTv.getElements();
		for (Object obj : elements)
		{
			AutoReplaceItem item = (AutoReplaceItem) obj;
			if (StringUtil.isEmpty(item.getKey()))
			{
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("isql.preference.auto_replace_preference_page.error_key"));
				autoReplaceTv.selectElement(item);
				return false;
			}
			if (StringUtil.isEmpty(item.getValue()))
			{
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("isql.preference.auto_replace_preference_page.error_content"));
				autoReplaceTv.selectElement(item);
				// Focus goes to the content viewer because content is edited there, not in the
				// table.
				contentText.setFocus();
				return false;
			}

		}
		return true;
	}

	class AutoReplaceTableViewer extends CommonTableViewer
	{
		public AutoReplaceTableViewer(Composite parent)
		{
			// SWT.MULTI lets several rows be selected at once for delete and move.
			super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
			initTableViewer();
		}

		private void initTableViewer()
		{
			// Sets the two column headers, key then description; getColumnText and getColumnWidth
			// use the same indexes 0 and 1.
			setElements(new String[]
			{ Messages.getMessage("isql.preference.auto_replace_preference_page.tv_key"),
					Messages.getMessage("isql.preference.auto_replace_preference_page.tv_desc") }, null);
		}

		@Override
		protected Object getColumnText(Object element, int columnIndex)
		{
			AutoReplaceItem item = (AutoReplaceItem) element;
			switch (columnIndex)
			{
			case 0:
				return item.getKey();
			case 1:
				return item.getDesc();
			}

			// Any other column index gets no text.
			return null;
		}

		@Override
		protected int getColumnWidth(int columnIndex)
		{
			switch (columnIndex)
			{
			case 0:
				return 120;
			case 1:
				return 300;
			}

			// Fallback width for any column index beyond the two defined.
			return 100;
		}

		protected boolean canModify(Object element, int columnIndex)
		{
			// Every cell in both columns can be edited in place.
			return true;
		}

		@Override
		protected void modify(Object element, int columnIndex, Object newValue)
		{
			AutoReplaceItem item = (AutoReplaceItem) element;
			// Edits are trimmed before storing, so typing "  sel " stores "sel"; the trimmed text,
			// not the raw value, is passed on to super.
			String newText = StringUtil.trimToEmpty(newValue.toString());

			switch (columnIndex)
			{
			case 0:
				item.setKey(newText);
				break;
			case 1:
				item.setDesc(newText);
				break;
			}

			super.modify(element, columnIndex, newText);
		}

		public boolean isRowHeaderVisible()
		{
			return false;
		}

		@Override
		protected int getColumnStyle(int columnIndex)
		{
			return SWT.LEFT;
		}

		public void upAndDownSelectElement(boolean up)
		{
			Object[] selObjs = autoReplaceTv.getSelectionElements();
			if (selObjs == null || selObjs.length == 0)
			{
				return;
			}

			// Moving up walks the selection from first to last; a row with no previous row stays
			// where it is.
			if (up)
			{
				for (Object selObj : selObjs)
				{
					Object preObj = prev(selObj);
					if (preObj != null)
					{
						autoReplaceTv.upAndDown(selObj, true);
					}
				}
			}
			else
			{
				// Moving down walks the selection from last to first. With rows A,B,C,D and B and
				// C selected top to bottom, C passes D first and B then follows, giving A,D,B,C.
				// In forward order, B and C would swap with each other and end where they started.
				for (int i = selObjs.length - 1; i >= 0; i--)
				{
					Object nextObj = next(selObjs[i]);
					if (nextObj != null)
					{
						autoReplaceTv.upAndDown(selObjs[i], false);
					}
				}
			}

			// The moved rows are selected again so that repeated clicks keep moving the same rows.
			autoReplaceTv.selectElements(selObjs);
			// Without a filter the table shows every row, so its new order is the list's order.
			if (StringUtil.isEmpty(StringUtil.trimToEmpty(filterText.getText())))
			{
				// While a filter is set, the table holds only part of the items, so itemList keeps
				// its old order and the move shows only in the filtered view.
				itemList = new ArrayList<AutoReplaceItem>();
				for (Object obj : getElements())
				{
					itemList.add((AutoReplaceItem) obj);
				}
			}
		}

	}
}
