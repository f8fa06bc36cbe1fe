/*
 * Edits a table's horizontal partitioning with a tree on one side of the sash and a two-tab
 * property pane on the other. The tree holds one main PartitionNode, nested PartitionNodes that
 * chain down as sub-partitions, and PartitionItemNodes. The buttons add a partition through
 * PartitionDialog, add items, or delete nodes, and keep the Partition and PartitionItem model
 * lists in step with the tree. Before the selection moves, the previously selected node is
 * validated and saved; if that fails, the selection snaps back. Otherwise the partition tab and
 * the item table are refilled for the new node. reset clears everything for a new table type.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.tree.CommonTreeViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dialog.PartitionDialog;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionItem;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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

public class HorizonalPartitionForm extends SashForm{
	protected CommonTreeViewer partitionTree;
	private Button addPtnBtn;
	private Button addPtnItemBtn;
	private Button deleteBtn;
	
	private CTabFolder partitionPropertyFormFolder;
	private PartitionDialog partitionPropertyTab;
	private PartitionItemTableViewer partitionItemPropertyTable;

	private ISelectionChangedListener ptnTreeSelectChangedListener;
	
	/**
	 * Null until the first partition is added; while it is null, the add-partition button creates
	 * the main partition instead of a sub-partition.
	 */
	protected PartitionNode mainPartitionNode;
	/**
	 * The node selected before the current selection change, whose edits must pass validation
	 * before another node can be shown.
	 */
	protected ITreeNode orgSelectNode;
	
	private TableDialog tableDialog;
	
	/**
	 * The main Partition; resetPartitionPropertyTab1 compares against it to tell the main
	 * partition from sub-partitions.
	 */
	public Partition partition;
	
	public HorizonalPartitionForm(Composite parent,int style,TableDialog tableDialog){
		super(parent, style);
		this.tableDialog=tableDialog;
		GridData gd=new GridData(GridData.FILL_HORIZONTAL|GridData.FILL_VERTICAL);
		setLayoutData(gd);
		// The tree pane is built first so it becomes the sash's first child, and the property
		// widgets used by the tree's selection listener are created afterwards.
		createPartitionForm(this);
		createPropertyForm(this);
	}
	
	public void reset(final int tableType) {
		if (mainPartitionNode != null) {
			// Deleting the main node also deletes the item nodes of its partition and clears
			// partition and the button states.
			deletePartitionNode(mainPartitionNode);
			mainPartitionNode = null;
		}
		addPtnBtn.setEnabled(true);
		addPtnItemBtn.setEnabled(false);
		deleteBtn.setEnabled(false);
		
		partitionItemPropertyTable.resetTableType(tableType);
	}
	
	private void createPartitionForm(final SashForm sashForm) {
		Group group1=new Group(sashForm, SWT.SHADOW_IN);
		group1.setText(Messages.getMessage("manager.dialog.table_dialog.partition"));
		GridLayout gl=new GridLayout(2, false);
		gl.marginWidth=3;
		gl.marginHeight=3;
		gl.marginBottom=0;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		gl.makeColumnsEqualWidth = false;
		group1.setLayout(gl);
		partitionTree=new CommonTreeViewer(group1, SWT.BORDER);
		GridData gd=new GridData(SWT.FILL, SWT.FILL, true, true);
		partitionTree.getTree().setLayoutData(gd);
		
		Composite btnComp = new Composite(group1, SWT.NONE);
		gd=new GridData(GridData.END, SWT.FILL, false, true);
		gd.widthHint=80;
		// The button column is 120 pixels wide off Windows and 80 on Windows.
		if(!SystemUtil.isWindows())
			gd.widthHint = 120;
		btnComp.setLayoutData(gd);
		gl=new GridLayout(1, false);
		gl.marginTop=0;
		gl.marginBottom=0;
		gl.marginWidth=0;
		gl.marginHeight=0;
		btnComp.setLayout(gl);
		
		// One GridData is shared by all three buttons, so they fill the same width.
		gd=new GridData(SWT.FILL, GridData.CENTER, true, false);
		addPtnBtn=new Button(btnComp, SWT.PUSH);
		addPtnBtn.setLayoutData(gd);
		addPtnBtn.setText(Messages.getMessage("manager.dialog.table_dialog.partition.button.add_partition"));
		addPtnBtn.setEnabled(true);
		addPtnItemBtn=new Button(btnComp, SWT.PUSH);
		addPtnItemBtn.setLayoutData(gd);
		addPtnItemBtn.setText(Messages.getMessage("manager.dialog.table_dialog.partition.button.add_partition_item"));
		addPtnItemBtn.setEnabled(false);
		deleteBtn=new Button(btnComp, SWT.PUSH);
		deleteBtn.setLayoutData(gd);
		deleteBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_del"));
		deleteBtn.setEnabled(false);
		
		ptnTreeSelectChangedListener=new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ITreeNode curNode = partitionTree.getSelectionNode();
				// Returning when the selection has not really moved also stops the event raised by
				// reverting the selection below from validating again.
				if (orgSelectNode == curNode)
					return;
				
				// 检查当前的节点信息是否合法
				if (orgSelectNode != null && !saveSelectNodeProperty(orgSelectNode)) {
					// Reverting keeps the user on the node whose invalid input still needs fixing.
					partitionTree.setSelectionNode(orgSelectNode);
					return;
				}
				
				addPtnBtn.setEnabled(true);
				deleteBtn.setEnabled(curNode != null);
				// Items can be added only when the main partition or an item node is selected.
				addPtnItemBtn.setEnabled(curNode == mainPartitionNode || (curNode instanceof PartitionItemNode));
				
				if (curNode != null) {
					resetPartitionPropertyTab1(curNode);
					resetPartitionPropertyTab2(curNode);
					
					// Tab 0 holds the partition properties and tab 1 the item table, matching the
					// order in createPropertyForm.
					if (curNode instanceof PartitionNode) {
						partitionPropertyFormFolder.setSelection(0);
					} else {
						partitionPropertyFormFolder.setSelection(1);
					}
				}
				
				orgSelectNode = curNode;
			}
		};

		partitionTree.addSelectionChangedListener(ptnTreeSelectChangedListener);
		// Runs the listener once with a null event, which it ignores, to set the initial button
		// state.
		ptnTreeSelectChangedListener.selectionChanged(null);
		
		addPtnBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Edits on the current node are validated and saved before the dialog opens, and
				// an invalid node cancels the add.
				if (!saveSelectNodeProperty(partitionTree.getSelectionNode()))
					return;
				
				// The last argument tells the dialog whether a main partition already exists.
				PartitionDialog dialog = new PartitionDialog(tableDialog, sashForm.getShell(), mainPartitionNode != null);
				if (dialog.open() == IDialogConstants.OK_ID) {
					Partition newPartition = dialog.getPartition();
					if (mainPartitionNode == null) {
						addMainPartition(newPartition);
					} else {
						addSubPartition(newPartition);
					}
				}
			}

			private void addMainPartition(Partition newPartition) {
				partition = newPartition;
				mainPartitionNode = new PartitionNode(partitionTree.getRoot(), newPartition);
				partitionTree.addNode(mainPartitionNode);
			}

			// Walks down from the main node, at each level following the first PartitionNode
			// child, and stops at a level with no PartitionNode child. For example, with main,
			// then sub1, then only item nodes under sub1, the walk ends at sub1 and the new
			// partition becomes sub1's sub-partition.
			private void addSubPartition(Partition newPartition) {
				ITreeNode curNode = mainPartitionNode;
				ITreeNode[] children = null;
				int i = 0;
				while ((children = curNode.getChildren()) != null) {
					for (i = 0; i < children.length; ++i) {
						if (children[i] instanceof PartitionNode) {
							curNode = children[i];
							break;
						}
					}
					
					if (i == children.length)
						break;
				}
				// This local variable is the deepest partition found, not the field of the same
				// name.
				Partition partition = (Partition)curNode.getNodeObject();
				partition.setSubPartition(newPartition);
				
				PartitionNode newNode = new PartitionNode(curNode, newPartition);
				
				partitionTree.addNode(newNode);
			}
		});
		
		addPtnItemBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!saveSelectNodeProperty(partitionTree.getSelectionNode()))
					return;
				
				ITreeNode selectNode = partitionTree.getSelectionNode();
				// Routes the new item as follows: from the main node, it becomes a main-level
				// item; from an item whose partition has a sub-partition, a sub-item under that
				// item; from an item whose parent is an item, a sibling sub-item; otherwise a
				// main-level item.
				if (selectNode == mainPartitionNode) {
					addPartitionItemNode(mainPartitionNode);
				} else if (selectNode instanceof PartitionItemNode) {
					if (((PartitionItemNode)selectNode).getPartition().getSubPartition() != null) {
						addPartitionItemNode((PartitionItemNode)selectNode);
					} else if (selectNode.getParent() instanceof PartitionItemNode) {
						addPartitionItemNode((PartitionItemNode)selectNode.getParent());
					} else {
						addPartitionItemNode(mainPartitionNode);
					}
				}
			}

			/**
			 * @param parent 添加项的父节点
			 */
			private void addPartitionItemNode(PartitionNode parent) {
				Partition curPartition = (Partition)parent.getNodeObject();
				
				// 添加分区项信息
				PartitionItem newItem = new PartitionItem(curPartition.getType());
				// The new name is derived from the partition's existing items, and null is passed
				// when it has none yet.
				String newPartName = PartitionDialog.getNewPartitionItemName(curPartition.getPartitionItems() == null ? null : curPartition.getPartitionItems().toArray());
				newItem.setName(newPartName);
				curPartition.addPartitionItem(newItem);
				
				// 添加分区项节点
				PartitionItemNode newNode = new PartitionItemNode(partitionTree.getRoot(), newItem, curPartition);
				// Main-level item nodes are attached to the tree root rather than under the main
				// PartitionNode.
				partitionTree.addNode(newNode);
			}
			
			private void addPartitionItemNode(PartitionItemNode parent) {
				Partition partition = parent.getPartition();
				PartitionItem curItem = (PartitionItem)parent.getNodeObject();
				
				// The new sub-item takes the sub-partition's type and is registered in both the
				// parent item's sub-item list and the sub-partition's item list.
				PartitionItem newItem = new PartitionItem(partition.getSubPartition().getType());
				String newPartName = PartitionDialog.getNewPartitionItemName(curItem.getSubPartitionItems() == null ? null : curItem.getSubPartitionItems().toArray());
				newItem.setName(newPartName);
				curItem.addSubPartitionItem(newItem);
				partition.getSubPartition().addPartitionItem(newItem);
				
				PartitionItemNode newNode = new PartitionItemNode(parent, newItem, partition.getSubPartition());
				parent.setNeedLoad(false);
				partitionTree.addNode(newNode);
			}
		});
		
		deleteBtn.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				ITreeNode selectNode = partitionTree.getSelectionNode();
				// Clearing orgSelectNode keeps the selection listener from validating a node that
				// is being deleted.
				if (orgSelectNode == selectNode)
					orgSelectNode = null;
				
				if (selectNode instanceof PartitionItemNode) {
					deletePartitionItemNode((PartitionItemNode)selectNode);
				} else if (selectNode instanceof PartitionNode) {
					deletePartitionNode((PartitionNode)selectNode);
				}
			}
		});
	}

	/**
	 * Collects every item node belonging to this partition before deleting any, so the tree is not
	 * changed during the search. Deleting the main node resets all form state. Deleting a
	 * sub-partition detaches it from its parent Partition.
	 */
	private void deletePartitionNode(PartitionNode selectNode) {
		List<PartitionItemNode> deleteItemNodeList = new LinkedList<PartitionItemNode>();
		Partition delPartition = (Partition)selectNode.getNodeObject();
		getPartitionItemNode(partitionTree.getRoot(), delPartition, deleteItemNodeList);
		
		for (int i = 0; i < deleteItemNodeList.size(); ++i) {
			deletePartitionItemNode(deleteItemNodeList.get(i));
		}
		partitionTree.removeNode(selectNode);
		
		if (selectNode == mainPartitionNode) {
			partition = null;
			mainPartitionNode = null;
			resetPartitionPropertyTab1(null);
			resetPartitionPropertyTab2(null);
			addPtnBtn.setEnabled(true);
			addPtnItemBtn.setEnabled(false);
			deleteBtn.setEnabled(false);
		} else {
			ITreeNode parentNode = selectNode.getParent();
			((Partition)((PartitionNode)parentNode).getNodeObject()).setSubPartition(null);
		}
	}
	
	/**
	 * 删除指定的分区项节点
	 * @param selectNode 要删除的分区项节点
	 */
	private void deletePartitionItemNode(PartitionItemNode selectNode) {
		// Removes the item from its partition's lists and from the tree. An item under another
		// item is also dropped from that parent's sub-item list. A main-level item instead moves
		// the selection to the main node.
		PartitionItem curPartitionItem = (PartitionItem)selectNode.getNodeObject();
		ITreeNode parentNode = selectNode.getParent();

		selectNode.getPartition().removeSubPartitionItems(curPartitionItem);
		selectNode.getPartition().getPartitionItems().remove(curPartitionItem);
		partitionTree.removeNode(selectNode);
		
		if (parentNode instanceof PartitionItemNode) // 有可能是分区节点
		{
			((PartitionItem)parentNode.getNodeObject()).getSubPartitionItems().remove(curPartitionItem);
		} else {
			partitionTree.setSelectionNode(mainPartitionNode);
		}
	}
	
	/**
	 * Recurses only through PartitionItemNode children, adding nodes whose partition matches
	 * without descending into them. For example, with root items A and B and sub-items a1 and a2
	 * under A, searching for the sub-partition skips past A and B and collects a1 and a2.
	 */
	private void getPartitionItemNode(ITreeNode startNode, Partition selectPartition, List<PartitionItemNode> itemList) {
		ITreeNode[] children = startNode.getChildren();
		if (children == null || children.length == 0) {
			return;
		}
		
		for (ITreeNode treeNode : children)
		{
			if (treeNode instanceof PartitionItemNode) {
				if (selectPartition == ((PartitionItemNode)treeNode).getPartition()) {
					itemList.add((PartitionItemNode)treeNode);
				} else {
					getPartitionItemNode(treeNode, selectPartition, itemList);
				}
			}
		}
	}

	private void createPropertyForm(SashForm sashForm) {
		partitionPropertyFormFolder=new CTabFolder(sashForm, SWT.TOP|SWT.BORDER|SWT.SINGLE|SWT.MULTI);
		
		CTabItem partitionPropertyItem=new CTabItem(partitionPropertyFormFolder, SWT.H_SCROLL|SWT.V_SCROLL);
		partitionPropertyItem.setText(Messages.getMessage("manager.dialog.table_dialog.partition_property.title.partition"));
		partitionPropertyItem.setControl(createPartitionProperty(partitionPropertyFormFolder));
		
		CTabItem partitionItemPropertyItem=new CTabItem(partitionPropertyFormFolder, SWT.H_SCROLL|SWT.V_SCROLL);
		partitionItemPropertyItem.setText(Messages.getMessage("manager.dialog.table_dialog.partition_property.title.partition_item"));
		partitionItemPropertyItem.setControl(createPartitionItemProperty(partitionPropertyFormFolder));
		
		// Tab 0 is shown first.
		partitionPropertyFormFolder.setSelection(0);
	}

	private Control createPartitionProperty(CTabFolder parent) {
		ScrolledComposite rootComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		GridLayout gl = new GridLayout(2, false);
		gl.marginTop = 8;
		gl.marginBottom = 0;
		gl.marginWidth=0;
		gl.marginHeight=0;
		rootComposite.setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		rootComposite.setLayoutData(gd);
		
		Composite comp = new Composite(rootComposite, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The dialog's page is embedded here with no shell, and its type combo is disabled so the
		// partition type cannot change in this pane.
		partitionPropertyTab = new PartitionDialog(tableDialog, null, mainPartitionNode != null);
		partitionPropertyTab.createPage(comp);
		partitionPropertyTab.typeCombo.setEnabled(false);
		rootComposite.setContent(comp);
		rootComposite.setExpandHorizontal(true);
		rootComposite.setExpandVertical(true);
		// The minimum size lets the scrolled composite show a vertical scroll bar when the pane is
		// shorter than the page.
		rootComposite.setMinSize(comp.computeSize(SWT.FILL, SWT.DEFAULT));
		
		return rootComposite;
	}
	
	private void resetPartitionPropertyTab1(ITreeNode selectNode) {
		if (selectNode == null) {
			partitionPropertyTab.reset(null, false);
		} else {
			Partition curPartition = null;
			if (selectNode instanceof PartitionNode) {
				curPartition = (Partition)selectNode.getNodeObject();
			} else {
				curPartition = ((PartitionItemNode)selectNode).getPartition();
			}

			if (curPartition != null)
				partitionPropertyTab.reset(curPartition, curPartition != partition);
		}
	}

	private Control createPartitionItemProperty(CTabFolder parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 7;
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;
		comp.setLayout(gl);
		
		partitionItemPropertyTable = new PartitionItemTableViewer(comp, tableDialog);
		partitionItemPropertyTable.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		return comp;
	}

	private void resetPartitionPropertyTab2(ITreeNode selectNode) {
		// The table is cleared first, so a null node or a partition without items leaves it empty.
		partitionItemPropertyTable.setElements(null);
		if (selectNode != null) {
			if (selectNode instanceof PartitionItemNode) {
				PartitionItem pItem = (PartitionItem)selectNode.getNodeObject();
				partitionItemPropertyTable.setElements(new Object[]{pItem});
			} else if (selectNode instanceof PartitionNode) {
				List<PartitionItem> pItems = ((Partition)selectNode.getNodeObject()).getPartitionItems();
				if (pItems != null && pItems.size() > 0) {
					partitionItemPropertyTable.setElements(pItems.toArray());
				}
			}
		}
	}
	
	/**
	 * 保存指定树节点的属性信息
	 * @param node
	 * @return 保存成功返回true，保存失败返回false
	 */
	public boolean saveSelectNodeProperty(ITreeNode node) {
		// A null node counts as saved.
		if (node == null)
			return true;
		
		boolean success = checkProperty();
		if (!success)
			return false;

		// After a partition node changes, its item nodes are refreshed as well as the node itself.
		if (node instanceof PartitionNode) {
			List<PartitionItemNode> refreshItemNodeList = new LinkedList<PartitionItemNode>();
			getPartitionItemNode(partitionTree.getRoot(),(Partition)node.getNodeObject(),refreshItemNodeList);
			for(PartitionItemNode itemNode:refreshItemNodeList)
				partitionTree.refresh(itemNode);
		}
		
		partitionTree.refresh(node);
		return true;
	}

	/**
	 * Validates the partition tab first, then each row of the item table in order. The first
	 * invalid row shows its error, gets selected, and makes the method return false.
	 */
	public boolean checkProperty() {
		boolean success = partitionPropertyTab.checkField();
		if (!success)
			return false;
		
		Object[] objs = partitionItemPropertyTable.getElements();
		PartitionItem item = null;
		String error = null;
		for (Object obj : objs) {
			item = (PartitionItem)obj;
			
			error = PartitionDialog.isPartitionItemValid(item, true, true);
			if (StringUtil.isNotEmpty(error)) {
				SimpleMessageDialog.openError(getShell(), error);
				partitionItemPropertyTable.selectElement(obj);
				return false;
			}
		}
		
		return success;
	}
	
	
}
