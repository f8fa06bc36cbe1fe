/*
 * Builds a two-pane editor for a table's horizontal partitions. The left pane holds a tree of
 * partition nodes and partition item nodes with add and delete buttons, and the right pane holds
 * tabs that edit the selected partition and its items. The first partition added becomes the main
 * partition, and each later one is chained as a sub-partition under the deepest partition node.
 * Before the selection moves away from a node, or a node is added, the edited properties are
 * validated and saved; if that fails, the previous node is reselected. The listeners share the
 * root node, the last selected node and the main partition model.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.tree.CommonTreeViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionItem;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * 水平分区信息面板
 * 
 */
class HorizonalPartitionForm extends SashForm
{
	/**
	 * Holds both kinds of node: top-level items of the main partition hang directly under the
	 * viewer's root, while sub-partition items hang under the item node they refine.
	 */
	protected CommonTreeViewer partitionTree;
	private ISelectionChangedListener ptnTreeSelectChangedListener;
	/**
	 * Stays null while no partition exists; whether it is null decides if the add button creates
	 * the main partition or a sub-partition.
	 */
	protected PartitionNode partitionTreeRootNode;
	
	/**
	 * Built as an embedded page with no shell, and used both to display the selected partition and
	 * to validate it through checkField.
	 */
	private PartitionDialog partitionPropertyTab;
	private PartitionItemTableViewer partitionItemPropertyTable;
	private CTabFolder partitionPropertyFormFolder;
	
	/**
	 * Node whose properties were last shown; they are saved when the selection leaves it, and
	 * clearing it skips that save.
	 */
	protected ITreeNode orgSelectNode;
	private TableDialog tableDialog;
	/**
	 * Main partition model, set when the root node is created and cleared when it is deleted.
	 */
	Partition partition;
	private Button addPtnBtn;
	private Button addPtnItemBtn;
	private Button deleteBtn;
	
	
	/**
	 * The tree pane is created first, so it becomes the left side of the sash.
	 */
	public HorizonalPartitionForm(Composite parent, int style, TableDialog tableDialog)
	{
		super(parent, style);
		this.tableDialog = tableDialog;
		GridData gd = new GridData(GridData.FILL_BOTH);
		setLayoutData(gd);
		createPartitionForm(this);
		createPartitionPropertyForm(this);
	}
	
	/**
	 * Deleting from the root also removes every item node of the main partition from the tree and
	 * the model, before the buttons return to their no-selection state.
	 */
	public void reset(int tableType)
	{
		if(partitionTreeRootNode != null)
		{
			deletePartitionNode(partitionTreeRootNode);
			partitionTreeRootNode = null;
		}
		addPtnBtn.setEnabled(true);
		addPtnItemBtn.setEnabled(false);
		deleteBtn.setEnabled(false);
		partitionItemPropertyTable.resetTableType(tableType);
	}
	
	private void createPartitionForm(SashForm sashForm)
	{
		Group group = new Group(sashForm, SWT.SHADOW_IN);
		group.setText(Messages.getMessage("manager.dialog.table_dialog.partition"));
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 3;
		gl.marginHeight = 3;
		gl.marginBottom = 0;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		gl.makeColumnsEqualWidth = false;
		group.setLayout(gl);

		partitionTree = new CommonTreeViewer(group, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		partitionTree.getTree().setLayoutData(gd);
		
		Composite btnComp = new Composite(group, SWT.NONE);
		gd = new GridData(GridData.END, SWT.FILL, false, true);
		gd.widthHint = 80;
		btnComp.setLayoutData(gd);
		gl = new GridLayout(1, false);
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		btnComp.setLayout(gl);
		
		addPtnBtn = new Button(btnComp, SWT.PUSH);
		gd = new GridData(SWT.FILL, GridData.CENTER, true, false);
		addPtnBtn.setLayoutData(gd);
		addPtnBtn.setText(Messages.getMessage("manager.dialog.table_dialog.partition.button.add_partition"));
		addPtnBtn.setEnabled(true);
		
		addPtnItemBtn = new Button(btnComp, SWT.PUSH);
		addPtnItemBtn.setLayoutData(gd);
		addPtnItemBtn.setText(Messages.getMessage("manager.dialog.table_dialog.partition.button.add_partition_item"));
		addPtnItemBtn.setEnabled(false);
		
		deleteBtn = new Button(btnComp, SWT.PUSH);
		deleteBtn.setLayoutData(gd);
		deleteBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_del"));
		deleteBtn.setEnabled(false);
		
		// When the save of the previous node fails, reselecting it fires this listener again, but
		// that call returns at once because the current node then equals orgSelectNode.
		ptnTreeSelectChangedListener = new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				ITreeNode curNode = partitionTree.getSelectionNode();
				if (orgSelectNode == curNode)
				{
					return;
				}
				if (orgSelectNode != null)
				{
					boolean saveSuccess = saveSelectNodeProperty(orgSelectNode);
					if (!saveSuccess)
					{
						partitionTree.setSelectionNode(orgSelectNode);
						return;
					}
					
				}
				addPtnBtn.setEnabled(true);
				// Items can only be added with the main partition node or an item node selected;
				// tab 0 shows partitions and tab 1 shows items.
				deleteBtn.setEnabled(curNode != null);
				addPtnItemBtn.setEnabled(curNode == partitionTreeRootNode
										|| (curNode instanceof PartitionItemNode));
				if (curNode != null)
				{
					resetPartitionPropertyTab1(curNode);
					resetPartitionPropertyTab2(curNode);
					if (curNode instanceof PartitionNode)
					{
						partitionPropertyFormFolder.setSelection(0);
					}
					else
					{
						partitionPropertyFormFolder.setSelection(1);
					}
				}
				orgSelectNode = curNode;
			}
		};
		partitionTree.addSelectionChangedListener(ptnTreeSelectChangedListener);
		// With nothing selected and orgSelectNode null, this first call returns at the equality
		// check, so it never touches the property tabs that the constructor builds afterwards.
		ptnTreeSelectChangedListener.selectionChanged(null);
		
		addPtnBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				// A null selection counts as saved, so a partition can be added when nothing is
				// selected.
				boolean saveSuccess = saveSelectNodeProperty(partitionTree.getSelectionNode());
				if (saveSuccess)
				{
					PartitionDialog dialog = new PartitionDialog(HorizonalPartitionForm.this.tableDialog, 
																sashForm.getShell(), 
																partitionTreeRootNode!= null);
					if(dialog.open() == Window.OK)
					{
						Partition newPartition = dialog.getPartition();
						if (partitionTreeRootNode == null) addMainPartition(newPartition);
						else addSubPartition(newPartition);
					}
				}
			}
			
			// Walks down from the root, moving at each level into the first partition child, and
			// stops at a node that has no partition child. For example, with main partition M
			// holding sub-partition A, the new partition is attached to A, giving M, then A, then
			// the new one.
			private void addSubPartition(Partition newPartition)
			{
				//从根结点开始，遍历整课分区树，找到作为现有分区树的最下端的分区的结点
				ITreeNode curNode = partitionTreeRootNode;
				ITreeNode[] children = null;
				int i = 0;
				while((children = curNode.getChildren()) != null)
				{
					for (i = 0;i < children.length;i++)
					{
						if (children[i] instanceof PartitionNode)
						{
							curNode = children[i];
							break;
						}
					}
					if (i == children.length) break;
				}
				Partition partition = (Partition)curNode.getNodeObject();
				partition.setSubPartition(newPartition);
				PartitionNode newNode = new PartitionNode(curNode, newPartition);
				partitionTree.addNode(newNode);
			}
			
			// A partition returned in model mode has its model items moved into its real item list
			// and the flag cleared, so the rest of the form only reads getPartitionItems.
			private void addMainPartition(Partition newPartition)
			{
				partition = newPartition;
				if (partition.isUseModel())
				{
					partition.setUseModel(false);
					partition.setPartitionItems(partition.getModelPartitionItems());
					partition.setModelPartitionItems(null);
				}
				partitionTreeRootNode = new PartitionNode(partitionTree.getRoot(), newPartition);
				partitionTree.addNode(partitionTreeRootNode);
				if (partition.getPartitionItems() != null 
					&& partition.getPartitionItems().size() > 0)
				{
					for(PartitionItem item:partition.getPartitionItems())
					{
						partitionTree.addNode(new PartitionItemNode(partitionTree.getRoot(), item, partition));
					}
				}
			}
		});
		
		addPtnItemBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				// Validation runs before the dispatch below, so a new item is never added while
				// the current page holds invalid input.
				boolean saveSuccess = saveSelectNodeProperty(partitionTree.getSelectionNode());
				if (!saveSuccess) return;
				ITreeNode selectNode = partitionTree.getSelectionNode();
				// Example: main P with sub-partition S. Selecting P's item x adds an S item under
				// x. Selecting an S item y, when S has no sub-partition and y's parent is x, adds
				// a sibling under x. Any other item node adds a top-level item to P.
				if(selectNode == partitionTreeRootNode) addPartitionItemNode(partitionTreeRootNode);
				else if(selectNode instanceof PartitionItemNode)
				{
					if(((PartitionItemNode)selectNode).getPartition().getSubPartition() != null)
					{
						addPartitionItemNode((PartitionItemNode)selectNode);
					}
					else if(selectNode.getParent() instanceof PartitionItemNode)
					{
						addPartitionItemNode((PartitionItemNode)selectNode.getParent());
					}
					else addPartitionItemNode(partitionTreeRootNode);
				}
			}
			
			// The new item takes the partition's type and a name generated from the existing items
			// (null when the list is null). Its node is placed under the tree's root rather than
			// under the partition node.
			private void addPartitionItemNode(PartitionNode parent)
			{
				Partition curPartition = (Partition)parent.getNodeObject();
				PartitionItem newItem = new PartitionItem(curPartition.getType());
				String newPartName = PartitionDialog.getNewPartName(curPartition.getPartitionItems() == null ? null : curPartition.getPartitionItems().toArray());
				newItem.setName(newPartName);
				curPartition.addPartitionItem(newItem);
				PartitionItemNode newNode = new PartitionItemNode(partitionTree.getRoot(),
																newItem,
																curPartition);
				partitionTree.addNode(newNode);
			}
			
			// The new item is recorded twice: in the parent item's sub-items and in the
			// sub-partition's own item list, which deletePartitionItemNode later clears again.
			private void addPartitionItemNode(PartitionItemNode parent)
			{
				Partition partition = parent.getPartition();
				PartitionItem curItem = (PartitionItem)parent.getNodeObject();
				PartitionItem newItem = new PartitionItem(partition.getSubPartition().getType());
				String newPartName = PartitionDialog.getNewPartName(curItem.getSubPartitionItems() == null ? null : curItem.getSubPartitionItems().toArray());
				newItem.setName(newPartName);
				curItem.addSubPartitionItem(newItem);
				partition.getSubPartition().addPartitionItem(newItem);
				PartitionItemNode newNode = new PartitionItemNode(parent,
																newItem,
																partition.getSubPartition());
				partitionTree.addNode(newNode);
			}
			
		});
		
		deleteBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				ITreeNode selectNode = partitionTree.getSelectionNode();
				if (orgSelectNode == selectNode)
				{
					// Clearing this stops the next selection change from trying to save a node
					// that has just been removed.
					orgSelectNode = null;
				}
				if (selectNode instanceof PartitionItemNode)
				{
					deletePartitionItemNode((PartitionItemNode)selectNode);
				}
				else if(selectNode instanceof PartitionNode)
				{
					deletePartitionNode((PartitionNode)selectNode);
				}
			}
		});
	}

	/**
	 * Item nodes of the deleted partition are removed first, through deletePartitionItemNode, so
	 * the model lists are cleaned before the partition node leaves the tree. Deleting the root
	 * clears the model and both tabs; deleting a sub-partition unlinks it from its parent
	 * partition.
	 */
	private void deletePartitionNode(PartitionNode selectNode)
	{
		List<PartitionItemNode> deleteItemNodeList = new LinkedList<PartitionItemNode>();
		Partition delPartition = (Partition)selectNode.getNodeObject();
		getPartitionItemNode(partitionTree.getRoot(), delPartition, deleteItemNodeList);
		for (int i = 0;i < deleteItemNodeList.size();i++)
		{
			deletePartitionItemNode(deleteItemNodeList.get(i));
		}
		partitionTree.removeNode(selectNode);
		if(selectNode == partitionTreeRootNode)
		{
			partition = null;
			partitionTreeRootNode = null;
			resetPartitionPropertyTab1(null);
			resetPartitionPropertyTab2(null);
		}
		else
		{
			ITreeNode parentNode = selectNode.getParent();
			if (parentNode instanceof PartitionNode)
				((Partition)((PartitionNode)parentNode).getNodeObject()).setSubPartition(null);
		}
	}
	
	/**
	 * The item is detached from the owning partition's sub-partition items and item list, and from
	 * its parent item's or parent partition's list. When the item belonged to the main partition,
	 * the main partition node is selected afterwards.
	 */
	private void deletePartitionItemNode(PartitionItemNode selectNode)
	{
		PartitionItem partitionItem = (PartitionItem)selectNode.getNodeObject();
		ITreeNode parentNode = selectNode.getParent();
		selectNode.getPartition().removeSubPartitionItems(partitionItem);
		selectNode.getPartition().getPartitionItems().remove(partitionItem);
		if (parentNode instanceof PartitionItemNode)
		{
			((PartitionItem)parentNode.getNodeObject()).getSubPartitionItems().remove(partitionItem);
		}
		else if(parentNode instanceof PartitionNode)
		{
			((Partition)parentNode.getNodeObject()).getPartitionItems().remove(partitionItem);
		}
		partitionTree.removeNode(selectNode);
		if (selectNode.getPartition() == partition)
		{
			partitionTree.setSelectionNode(partitionTreeRootNode);
		}
	}
	
	/**
	 * Returns true without validating for a null node. For a partition node, every item node of
	 * that partition is refreshed along with the node itself.
	 */
	public boolean saveSelectNodeProperty(ITreeNode curNode)
	{
		if (curNode != null)
		{
			boolean saveSuccess = savePartitionProperty();
			if (!saveSuccess) return false;
			if (curNode instanceof PartitionNode)
			{
				List<PartitionItemNode> refreshItemNodeList = new LinkedList<PartitionItemNode>();
				getPartitionItemNode(partitionTree.getRoot(), (Partition)curNode.getNodeObject(), refreshItemNodeList);
				for (PartitionItemNode itemNode:refreshItemNodeList)
				{
					partitionTree.refresh(itemNode);
				}
			}
			partitionTree.refresh(curNode);
		}
		return true;
	}
	
	/**
	 * Depth-first search that descends only through item nodes and skips partition nodes. A
	 * matching item node is collected without searching below it. Example: looking for S from the
	 * root visits P's item x, which does not match, then descends and collects S's item y under
	 * it.
	 */
	private void getPartitionItemNode(ITreeNode startNode,
										Partition selectPartition, 
										List<PartitionItemNode> itemList)
	{
		ITreeNode[] children = startNode.getChildren();
		if (children == null || children.length <= 0)
		{
			return;
		}
		for (ITreeNode treeNode:children)
		{
			if (treeNode instanceof PartitionItemNode)
			{
				if (selectPartition == ((PartitionItemNode)treeNode).getPartition())
				{
					itemList.add((PartitionItemNode)treeNode);
				}
				else
				{
					getPartitionItemNode(treeNode, selectPartition, itemList);
				}
			}
		}
	}
	
	private void createPartitionPropertyForm(SashForm sashForm)
	{
		// Tab order fixes the indexes the selection listener uses: 0 for the partition page, 1 for
		// the item table.
		partitionPropertyFormFolder = new CTabFolder(sashForm, SWT.TOP | SWT.BORDER | SWT.MULTI | SWT.SINGLE);
		
		CTabItem tab1 = new CTabItem(partitionPropertyFormFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		tab1.setText(Messages.getMessage("manager.dialog.table_dialog.partition_property.title.partition"));
		tab1.setControl(createPartitionPropertyTab1(partitionPropertyFormFolder));

		CTabItem tab2 = new CTabItem(partitionPropertyFormFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		tab2.setText(Messages.getMessage("manager.dialog.table_dialog.partition_property.title.partition_item"));
		tab2.setControl(createPartitionPropertyTab2(partitionPropertyFormFolder));
		partitionPropertyFormFolder.setSelection(0);
	}
	
	/**
	 * The partition page sits in a vertically scrolling container whose minimum size is the page's
	 * computed size, so a small pane scrolls instead of clipping. The type combo is disabled, so
	 * an existing partition's type cannot be changed here.
	 */
	private Control createPartitionPropertyTab1(CTabFolder parent)
	{
		ScrolledComposite rootComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		GridLayout gl = new GridLayout(2, false);
		gl.marginTop = 8;
		gl.marginBottom = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		rootComposite.setLayout(gl);
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		rootComposite.setLayoutData(gd);

		Composite comp = new Composite(rootComposite, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		partitionPropertyTab = new PartitionDialog(tableDialog, null, partitionTreeRootNode != null);
		partitionPropertyTab.createPage(comp);
		partitionPropertyTab.typeCombo.setEnabled(false);
		rootComposite.setContent(comp);
		rootComposite.setExpandHorizontal(true);
        rootComposite.setExpandVertical(true);
        rootComposite.setMinSize(comp.computeSize(SWT.FILL, SWT.DEFAULT));
		return rootComposite;
	}
	
	/**
	 * An item node shows its owning partition. The flag passed to reset is true for any partition
	 * other than the main one, so a root node must exist whenever a node is given.
	 */
	private void resetPartitionPropertyTab1(ITreeNode selectNode)
	{
		if (selectNode == null)
		{
			partitionPropertyTab.reset(null, false);
		}
		else
		{
			Partition partition = null;
			if (selectNode instanceof PartitionNode)
			{
				partition = (Partition)selectNode.getNodeObject();
			}
			else
			{
				partition = ((PartitionItemNode)selectNode).getPartition();
			}
			if(partition != null)
				partitionPropertyTab.reset(partition, partition != partitionTreeRootNode.getNodeObject());
		}
	}
	
	/**
	 * Checks the partition page first, then every item now shown in the item table. The first
	 * error is shown in a dialog, its row is selected, and false is returned.
	 */
	boolean savePartitionProperty()
	{
		boolean success = partitionPropertyTab.checkField();
		if (success)
		{
			Object[] elements = partitionItemPropertyTable.getElements();
			PartitionItem item = null;
			for (Object obj : elements)
			{
				item = (PartitionItem)obj;
				String error = PartitionDialog.isPartitionItemValid(item);
				if (StringUtil.isNotEmpty(error))
				{
					SimpleMessageDialog.openError(getShell(), error);
					partitionItemPropertyTable.selectElement(obj);
					return false;
				}
			}
		}
		return success;
	}
	
	/**
	 * Item table filling the second tab; resetPartitionPropertyTab2 supplies its rows.
	 */
	private Control createPartitionPropertyTab2(CTabFolder parent)
	{
        Composite comp= new Composite(parent,SWT.NONE);
        comp.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        GridLayout gl= new GridLayout();
        gl.verticalSpacing = 7;
        gl.numColumns= 1;
        gl.makeColumnsEqualWidth= false;
        comp.setLayout(gl);
        
        partitionItemPropertyTable = new PartitionItemTableViewer(comp, tableDialog);
        partitionItemPropertyTable.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return comp;
	}
	
	private void resetPartitionPropertyTab2(ITreeNode selectNode)
	{
		// Cleared first, so a null node or a partition without items leaves the table empty rather
		// than showing the previous rows.
		partitionItemPropertyTable.setElements(null);
		if (selectNode != null)
		{
			if (selectNode instanceof PartitionItemNode)
			{
				PartitionItem pItem = (PartitionItem)selectNode.getNodeObject();
				// An item node shows only its own item, while a partition node shows all of that
				// partition's items.
				partitionItemPropertyTable.setElements(new Object[]{pItem});
			}
			else if (selectNode instanceof PartitionNode)
			{
				List<PartitionItem> pItems = ((Partition)selectNode.getNodeObject()).getPartitionItems();
				if (pItems != null && pItems.size() > 0)
				{
					partitionItemPropertyTable.setElements(pItems.toArray());
				}
			}
		}
	}
	
}
