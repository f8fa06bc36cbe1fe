/*
 * Builds a two-pane editor for a partition scheme. The left pane is a tree of partitions and
 * partition items with add and delete buttons. The right pane is a tab folder showing the selected
 * node's partition properties and its items in a table. The main partition and its nested
 * sub-partitions are chained through setSubPartition, and their nodes nest under one another.
 * Before the selection moves or a button adds a node, the shown properties are validated through
 * saveNodeProperty and checkProperty, and a failure keeps the current node. Button enablement is
 * recomputed from the selected node type.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.tree.CommonTreeViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.table.PartitionItemNode;
import com.norrolix.manager.dialog.table.PartitionNode;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionItem;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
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

class HorizonalPartitionGroupForm extends SashForm {

	protected CommonTreeViewer 		partitionTree;
	private Button 			addPtnBtn;
	private Button 			addPtnItemBtn;
	private Button 			deleteBtn;

	private CTabFolder 						propertyFormFolder; //tab页框
	private PartitionGroupAddDialog 		partitionProperty; //分区属性
	private PartitionGroupItemTableViewer	partitionItemPropertyTable; //分区项属性

	private ISelectionChangedListener ptnTreeSelectChangedListener;

	/**
	 * Node whose properties the tabs currently show; the selection listener validates it before
	 * leaving it, and deletion clears it when that node is removed.
	 */
	protected ITreeNode orgSelectNode; //分区树当前结点
	/**
	 * Null until the first partition is added and again after the main partition is deleted; this
	 * decides whether the add button creates a main or a sub-partition.
	 */
	protected PartitionNode mainPartitionNode;

    private PartitionGroupDialog partitionGroupDialog;

    /**
     * Model of mainPartitionNode, set and cleared together with it; resetPartitionPropertyTab1
     * compares against it to tell the main partition from sub-partitions.
     */
    public Partition partition; //主表

	public HorizonalPartitionGroupForm(Composite parent, int style, PartitionGroupDialog partitionGroupDialog) {
		super(parent, style);
        this.partitionGroupDialog = partitionGroupDialog;
		//设置Grid
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		setLayoutData(gd);

		// Order matters: the tree selection listener uses propertyFormFolder, partitionProperty
		// and partitionItemPropertyTable, which exist only after createPropertyForm has run.
		createPartitionForm(this);
		createPropertyForm(this);
	}

	/**
	 * 创建分区树开窗体
	 */
	private void createPartitionForm(final org.eclipse.swt.custom.SashForm sashForm) {
		Group g = new Group(sashForm, SWT.SHADOW_IN);
		g.setText(Messages.getMessage("manager.dialog.partition_group_dialog.partition"));

        GridLayout gl = new GridLayout(2,false);
		gl.marginWidth = 3;
		gl.marginHeight= 3;
		gl.marginBottom = 0;

		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		gl.makeColumnsEqualWidth = false;
		g.setLayout(gl);

		partitionTree = new CommonTreeViewer(g, SWT.BORDER);
		//设置Grid
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		partitionTree.getTree().setLayoutData(gd);

		Composite btnComp = new Composite(g, SWT.NONE);
		gd = new GridData(GridData.END, SWT.FILL, false, true);
		gd.widthHint = 80;
		btnComp.setLayoutData(gd);

		gl = new GridLayout(1,false);
		gl.marginTop    = 0;
		gl.marginBottom = 0;
		gl.marginWidth  = 0;
		gl.marginHeight = 0;
		btnComp.setLayout(gl);

		gd= new GridData(SWT.FILL, GridData.CENTER, true, false);
		addPtnBtn = new Button(btnComp, SWT.PUSH);
		addPtnBtn.setLayoutData(gd);
		addPtnBtn.setText(Messages.getMessage("manager.dialog.partition_group_dialog.partition.button.add_partition"));
		addPtnBtn.setEnabled(true);

		addPtnItemBtn = new Button(btnComp, SWT.PUSH);
		addPtnItemBtn.setLayoutData(gd);
		addPtnItemBtn.setText(Messages.getMessage("manager.dialog.partition_group_dialog.partition.button.add_partition_item"));
		// Disabled until the selection listener finds a main-partition or item node selected.
		addPtnItemBtn.setEnabled(false);

		deleteBtn = new Button(btnComp, SWT.PUSH);
		deleteBtn.setLayoutData(gd);
		deleteBtn.setText(Messages.getMessage("manager.dialog.partition_group_dialog.button_delcons"));
		deleteBtn.setEnabled(false);

        //分区树上选择事件
		ptnTreeSelectChangedListener = new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ITreeNode curNode = partitionTree.getSelectionNode();
				// Re-selecting the node already shown does nothing, so validation is not repeated.
				if (orgSelectNode == curNode) {
					return;
				}
				if (orgSelectNode != null) {
					// If the shown properties fail validation, the old node is selected again and
					// orgSelectNode is left unchanged, so the user stays on the invalid entries.
					if (saveNodeProperty(orgSelectNode)==false) {
						partitionTree.setSelectionNode(orgSelectNode);
						return;
					}
				}

				addPtnBtn.setEnabled(true);
				deleteBtn.setEnabled(curNode!=null);
				// Items can be added only from the main partition node or from an item node, never
				// from a sub-partition node.
				addPtnItemBtn.setEnabled(curNode==mainPartitionNode||curNode instanceof PartitionItemNode);//树节点为主分区或者分区项
				if(curNode != null){
					// Both tabs are refilled for the new node before the matching tab is brought
					// to the front.
					resetPartitionPropertyTab1(curNode);
					resetPartitionPropertyTab2(curNode);//重置属性页
					if(curNode instanceof PartitionNode) {//分区
						propertyFormFolder.setSelection(0);//默认选中分区属性页
					} else {//分区项
						propertyFormFolder.setSelection(1);//默认选中分区项属性页
					}
				}
				orgSelectNode = curNode;
			}
		};
		partitionTree.addSelectionChangedListener(ptnTreeSelectChangedListener);
		// Sets the initial button state; the listener never reads its event argument, so passing
		// null is allowed.
		ptnTreeSelectChangedListener.selectionChanged(null);

		addPtnBtn.addSelectionListener(new SelectionAdapter(){//添加分区
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The current node must validate before the add dialog opens.
				if (saveNodeProperty(partitionTree.getSelectionNode())==false) {
					return;
				}
				// The third argument tells the dialog whether a main partition already exists.
				PartitionGroupAddDialog dialog = new PartitionGroupAddDialog(sashForm.getShell(), partitionGroupDialog, mainPartitionNode!=null);
				int result = dialog.open();
				if( result == Dialog.OK){
					Partition newPartition = dialog.getPartition();
					if(mainPartitionNode == null) {//主表
						addMainPartition(newPartition);
					} else {//子表
						addSubPartition(newPartition);
					}
				}
			}

			private void addMainPartition(Partition newPartition) {
				HorizonalPartitionGroupForm.this.partition = newPartition;
				// The main partition node is a direct child of the tree root.
				mainPartitionNode = new PartitionNode(partitionTree.getRoot(),partition);
				partitionTree.addNode(mainPartitionNode);
			}

			private void addSubPartition(Partition newPartition) {
				ITreeNode curNode = mainPartitionNode;
				ITreeNode[] children = null;
				int i=0;
				// Walks down the chain of partition nodes to the deepest one. Example: main has a
				// sub1 partition child, so curNode becomes sub1; sub1 has no partition child, so i
				// reaches children.length and the loop stops. The new partition is then linked as
				// sub1's sub-partition and its node is added under sub1.
				while((children = curNode.getChildren()) != null) {
					for (i = 0; i < children.length; i++) {
				        if (children[i] instanceof PartitionNode){
				        	curNode = children[i];
				        	break;
				        }
				     }
					if (i == children.length) {
						break;
					}
				}
				// This local partition shadows the field of the same name.
				Partition partition = (Partition)curNode.getNodeObject();
				partition.setSubPartition(newPartition);

				PartitionNode newNode = new PartitionNode(curNode, newPartition);
				partitionTree.addNode(newNode);
			}
		});

		addPtnItemBtn.addSelectionListener(new SelectionAdapter(){//添加分区项
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (saveNodeProperty(partitionTree.getSelectionNode())==false) {
					return;
				}
				ITreeNode selectNode = partitionTree.getSelectionNode();
				if(selectNode == mainPartitionNode) {
					addPartitionItemNode(mainPartitionNode);
				} else if(selectNode instanceof PartitionItemNode) {
					//选中的分区是一级分区且添加的分区项为一级,或者选中分区项且添加的分区项为该分区项的二级分区项
					if (((PartitionItemNode) selectNode).getPartition().getSubPartition() != null) {
						// The selected item's partition has a sub-partition, so the new item
						// becomes a sub-item of the selected item.
						addPartitionItemNode((PartitionItemNode) selectNode);
					} else if (selectNode.getParent() instanceof PartitionItemNode) {
						// The selected item is already a sub-item, so the new item is added as its
						// sibling under the same parent item.
						addPartitionItemNode((PartitionItemNode)selectNode.getParent());
					} else {
						// A top-level item of a partition without a sub-partition gets another
						// top-level item of the main partition.
						addPartitionItemNode(mainPartitionNode);
					}
				}
			}

			private void addPartitionItemNode(PartitionNode parent) {
				Partition curPartition = (Partition)parent.getNodeObject();
				// The new item takes the partition's type, and its name is generated from the
				// existing item names; null is passed when the partition has no item list yet.
				PartitionItem newItem = new PartitionItem(curPartition.getType());
				String newPartName = PartitionDialog.getNewPartitionItemName(curPartition.getPartitionItems() == null ? null : curPartition.getPartitionItems().toArray());
				newItem.setName(newPartName);
				curPartition.addPartitionItem(newItem);

				// Top-level item nodes hang from the tree root rather than from the partition
				// node, and carry curPartition so getPartitionItemNode can find them by partition.
				PartitionItemNode newNode = new PartitionItemNode(partitionTree.getRoot(), newItem, curPartition);
				partitionTree.addNode(newNode);
			}

			//选中的分区是一级分区且添加的分区项为一级,或者选中分区项且添加的分区项为该分区项的二级分区项
			private void addPartitionItemNode(PartitionItemNode parent) {
				Partition partition = parent.getPartition();
				PartitionItem curItem = (PartitionItem)parent.getNodeObject();
				// A sub-item takes the sub-partition's type and is registered twice: in the parent
				// item's sub-items and in the sub-partition's item list. deletePartitionItemNode
				// removes it from both.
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

		deleteBtn.addSelectionListener(new SelectionAdapter(){//删除
			@Override
			public void widgetSelected(SelectionEvent e) {
				ITreeNode selectNode = partitionTree.getSelectionNode();
				// Forgets the node being deleted, so the next selection change does not try to
				// validate and refresh a removed node.
				if (orgSelectNode == selectNode) {
					orgSelectNode = null;
				}
				if (selectNode instanceof PartitionItemNode) {
					deletePartitionItemNode((PartitionItemNode)selectNode);
				} else if (selectNode instanceof PartitionNode) {
					deletePartitionNode((PartitionNode)selectNode);
				}
			}

			private void deletePartitionNode(PartitionNode selectNode) {
				List<PartitionItemNode> deleteItemNodeList = new LinkedList<PartitionItemNode>();
				Partition delPartition = (Partition)selectNode.getNodeObject();
				// Item nodes live outside the partition node, under the root or under item nodes,
				// so they are collected from the root and deleted with their model entries before
				// the partition node itself is removed.
				getPartitionItemNode(partitionTree.getRoot(), delPartition,deleteItemNodeList);
				for (int i=0; i<deleteItemNodeList.size(); i++) {
					deletePartitionItemNode(deleteItemNodeList.get(i));
				}
				partitionTree.removeNode(selectNode);
				// Deleting the main partition clears the whole model, empties both tabs and
				// restores the initial button state.
				if (selectNode == mainPartitionNode) {//主表
					//清空所有
					partition = null;
					mainPartitionNode = null;
					resetPartitionPropertyTab1(null);
					resetPartitionPropertyTab2(null);
					addPtnBtn.setEnabled(true);
					addPtnItemBtn.setEnabled(false);
					deleteBtn.setEnabled(false);
				} else {//子表
					// addSubPartition always places a sub-partition node under a partition node,
					// so this cast holds; unlinking the sub-partition from its parent partition
					// updates the model.
					ITreeNode parentNode = selectNode.getParent();
					((Partition)((PartitionNode)parentNode).getNodeObject()).setSubPartition(null);
				}
			}

			private void deletePartitionItemNode(PartitionItemNode selectNode) {
				PartitionItem curPartitionItem = (PartitionItem)selectNode.getNodeObject();
				// The parent is read before the node is removed from the tree.
				ITreeNode parentNode = selectNode.getParent();
				selectNode.getPartition().removeSubPartitionItems(curPartitionItem);
				selectNode.getPartition().getPartitionItems().remove(curPartitionItem);
				partitionTree.removeNode(selectNode);
				if(parentNode instanceof PartitionItemNode) {//二级分区项
					((PartitionItem)parentNode.getNodeObject()).getSubPartitionItems().remove(curPartitionItem);
				} else {//一级分区项
					// After a top-level item is deleted, selection moves to the main partition
					// node.
					partitionTree.setSelectionNode(mainPartitionNode);
				}
			}
		});

	}

	//获取一颗树上属于指定分区的所有PartitionItemNode
	private void  getPartitionItemNode(ITreeNode startNode,Partition selectPartition,List<PartitionItemNode> itemList){
		// Recurses only through item nodes. A matching item node is collected without descending
		// into it, a non-matching item node is searched further, and partition nodes are skipped.
		// Example: with the sub-partition given, the root's top-level items do not match, so each
		// is searched and its sub-item nodes are collected.
		ITreeNode[] children = startNode.getChildren();
		if (children==null||children.length==0) {
			return;
		}
		for(ITreeNode treeNode:children){
			if (treeNode instanceof PartitionItemNode){
				if (selectPartition==((PartitionItemNode) treeNode).getPartition()){
					itemList.add((PartitionItemNode)treeNode);
				}else{
					getPartitionItemNode(treeNode,selectPartition,itemList);
				}
			}
		}
	}

	/**
	 * 创建属性开窗体
	 */
	private void createPropertyForm(final org.eclipse.swt.custom.SashForm sashForm) {
		// Tab 0 holds the partition properties and tab 1 the item table; the selection listener
		// switches by these indices.
		propertyFormFolder = new CTabFolder(sashForm, SWT.BORDER | SWT.TOP | SWT.MULTI | SWT.SINGLE);
		CTabItem partitionPropertyItem = new CTabItem(propertyFormFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		partitionPropertyItem.setText(Messages.getMessage("manager.dialog.partition_group_dialog.partition_property.title.partition"));
		partitionPropertyItem.setControl(createPartitionProperty(propertyFormFolder));
		CTabItem partitionItemPropertyItem = new CTabItem(propertyFormFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		partitionItemPropertyItem.setText(Messages.getMessage("manager.dialog.partition_group_dialog.partition_property.title.partition_item"));
		partitionItemPropertyItem.setControl(createPartitionItemProperty(propertyFormFolder));

		propertyFormFolder.setSelection(0);
	}

	/**
	 * 创建分区属性页
	 */
	private Control createPartitionProperty(final CTabFolder parent) {
		ScrolledComposite rootComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		GridLayout gl = new GridLayout(2,false);
		gl.marginTop = 8;
		gl.marginBottom = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		rootComposite.setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		rootComposite.setLayoutData(gd);

		final Composite comp = new Composite(rootComposite, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	    // The dialog's page is embedded in the tab instead of opened in its own shell.
	    // mainPartitionNode is still null during construction, so false is passed, and the type
	    // combo is locked here.
	    partitionProperty = new PartitionGroupAddDialog(null, partitionGroupDialog, mainPartitionNode!=null);
	    partitionProperty.createPage(comp);
	    partitionProperty.typeCombo.setEnabled(false);

	    rootComposite.setContent(comp);
	    rootComposite.setExpandHorizontal( true );
	    rootComposite.setExpandVertical( true );
	    // The minimum size lets the scrolled composite show scroll bars once the tab is smaller
	    // than the page.
	    rootComposite.setMinSize(comp.computeSize(SWT.FILL,SWT.DEFAULT));

		return rootComposite;
	}

	private void resetPartitionPropertyTab1(ITreeNode selectNode) {
		//reset tab1
		if (selectNode==null) {
			partitionProperty.reset(null, false);
		} else {
			Partition curPartition = null;
			// For an item node, the tab shows the partition the item belongs to.
			if(selectNode instanceof PartitionNode) {
				 curPartition = (Partition)selectNode.getNodeObject();
			} else {
				curPartition = ((PartitionItemNode)selectNode).getPartition();
			}
			// The second argument is true for any partition other than the main one.
			if(curPartition != null)
				partitionProperty.reset(curPartition, curPartition!=this.partition);
		}

	}

	private Control createPartitionItemProperty(final CTabFolder parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 7;
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;
		comp.setLayout(gl);

		partitionItemPropertyTable = new PartitionGroupItemTableViewer(comp){
			@Override
			protected SelectionAdapter typeSelectionAdapter(){
				return new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Choosing combo index 0 disables adding items, index 1 enables it, and
						// any other index leaves the button unchanged.
						switch(typeComboCellEditor.getControl().getSelectionIndex()){
						case(0):{
							HorizonalPartitionGroupForm.this.addPtnItemBtn.setEnabled(false);
							break;
						}
						case(1):{
							HorizonalPartitionGroupForm.this.addPtnItemBtn.setEnabled(true);
							break;
						}
						default:
							break;
						}
					}
				};
			}
		};
		partitionItemPropertyTable.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		return comp;
	}

	private void resetPartitionPropertyTab2(ITreeNode selectNode) {
		//reset tab2
		partitionItemPropertyTable.setElements(null);
		if (selectNode==null) {
			return;
		} else {
			if(selectNode instanceof PartitionItemNode) {
				PartitionItem pItem = (PartitionItem)selectNode.getNodeObject();
				partitionItemPropertyTable.setElements(new Object[]{pItem});
			} else if(selectNode instanceof PartitionNode) {
				List<PartitionItem> pItems = ((Partition)selectNode.getNodeObject()).getPartitionItems();
				if(pItems!=null && pItems.size()>0) {
					partitionItemPropertyTable.setElements(pItems.toArray());
				}
			}

		}
	}

	/**
	 * A null node needs no saving and counts as success. After validation, the item nodes of a
	 * partition are refreshed too, so their labels reflect edits made to that partition.
	 */
	private boolean saveNodeProperty(ITreeNode node) {
		if (node==null) {
			return true;
		}
		boolean success = checkProperty();
		if (!success) {
			return false;
		}
		if(node instanceof PartitionNode){
			List<PartitionItemNode> refreshItemNodeList=new LinkedList<PartitionItemNode>();
			getPartitionItemNode(partitionTree.getRoot(),(Partition)node.getNodeObject(),refreshItemNodeList);
			for(PartitionItemNode itemNode:refreshItemNodeList){
				partitionTree.refresh(itemNode);
			}
		}
		partitionTree.refresh(node);
		return true;
	}

	/**
	 * 检验
	 */
	public boolean checkProperty() {
		// The partition page is checked first, then every item in the table. The first invalid
		// item shows an error dialog and is selected in the table, and the check stops there. The
		// storage-text flag is passed through to the item check.
		boolean success = partitionProperty.checkFields();
		if (!success) {
			return false;
		}

		//检查属性项
		Object[] objs = this.partitionItemPropertyTable.getElements();
		PartitionItem item = null;
		for(Object obj: objs){
			item = (PartitionItem)obj;
            String error = PartitionDialog.isPartitionItemValid(item, false, !partitionGroupDialog.isStorageStrTextEmpty());
            if (StringUtil.isNotEmpty(error)) {
                SimpleMessageDialog.openError(getShell(), error);
                partitionItemPropertyTable.selectElement(obj);
                return false;
            }
		}

		return true;
	}

}
