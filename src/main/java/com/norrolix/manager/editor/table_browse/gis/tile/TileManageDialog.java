/*
 * Edits working copies of the predefined and user-defined tile lists from TileManagerRegistry,
 * shown as a two-level tree with one root row per non-empty list and one row per tile. The add,
 * edit and delete toolbar buttons change userTileList, and checkboxes toggle visibility by
 * swapping in the tile returned from changeVisibility. Most changes rebuild the tree through
 * repopulateTree, which also resets and reselects lastSelectedTreeItem, the row that edit and
 * delete act on. Lists are updated by replacing the element equal to the old tile. Nothing reaches
 * the registry until OK, when buttonPressed saves both lists and sets the default tile if
 * curSelectedTile changed.
 */
package com.norrolix.manager.editor.table_browse.gis.tile;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.editor.table_browse.gis.model.LeafletTile;
import com.norrolix.manager.editor.table_browse.gis.util.TileManagerRegistry;
import com.norrolix.tool.resource.image.Images;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Tile Manager Dialog
 */
public class TileManageDialog extends AbstractDialog {
	/**
	 * Rows hold TileNode data for group roots and LabelNode data for single tiles.
	 */
	private TileTableViewer tileTv;

	/**
	 * Enabled or disabled by doSelected according to the kind of row selected.
	 */
	private ToolItem editTileItem;
	private ToolItem deleteTileItem;
	/**
	 * Working copies; the registry keeps its own lists until OK is pressed.
	 */
	private final List<LeafletTile> preTileList;
	private final List<LeafletTile> userTileList;
	/**
	 * Default tile at open time, compared with curSelectedTile on OK to see whether the default
	 * must be updated.
	 */
	private final LeafletTile oldSelectedTile;
	/**
	 * Follows edits of the default tile and becomes null when that tile is deleted.
	 */
	private LeafletTile curSelectedTile;
	/**
	 * Root rows found by their localized text in repopulateTree; each is null while its list is
	 * empty.
	 */
	private GridItem preTileRootItem;
	private GridItem userTileRootItem;
	/**
	 * Tree row that edit and delete act on. Every repopulateTree call resets it and then falls
	 * back to the predefined root, then the user root, so it can be null when there are no tiles.
	 */
	private GridItem lastSelectedTreeItem;

	/**
	 * Tile Manager Dialog
	 * 
	 * @param parent
	 */
	public TileManageDialog(Shell parent) {
		super(parent);
		setShellStyle(super.getShellStyle() | SWT.RESIZE | SWT.MAX);

		// Copied into ArrayLists so that add, set and remove work here and a cancel simply drops
		// them.
		this.preTileList = new ArrayList<LeafletTile>(TileManagerRegistry.getInstance().getPredefinedTileList());
		this.userTileList = new ArrayList<LeafletTile>(TileManagerRegistry.getInstance().getUserDefinedTileList());
		this.oldSelectedTile = TileManagerRegistry.getInstance().getDefaultTile();
		this.curSelectedTile = oldSelectedTile;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getMessage("manager.dialog.tile_manage_dialog.title"));
		shell.setSize(600, 480);
		this.setHelpAvailable(false);
	}

	@Override
	protected Composite createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);

		Group g = new Group(rootComposite, SWT.NONE);
		g.setText("");
		GridData gd = new GridData(SWT.NONE);
		g.setLayoutData(gd);
		GridLayout gl = new GridLayout(2, false);
		g.setLayout(gl);
		g.setLayoutData(new GridData(GridData.FILL_BOTH));

		// SWT.CHECK gives every row a checkbox; SWT.SINGLE allows one selected row.
		tileTv = new TileTableViewer(g, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK
				| SWT.SINGLE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		tileTv.getTable().setLayoutData(gridData);

		// 添加工具条
		ToolBar toolBar = new ToolBar(g, SWT.VERTICAL);
		toolBar.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		ToolItem addTilesItem = new ToolItem(toolBar, SWT.PUSH);
		addTilesItem.setToolTipText(Messages.getMessage("manager.dialog.tile_manage_dialog.button_add_tile"));
		addTilesItem.setImage(ImageFactory.getImage(Images.ADD));
		addTilesItem.setEnabled(true);
		addTilesItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null tile opens the define dialog in new mode.
				TileDefineDialog dialog = new TileDefineDialog(getShell(), null);
				int status = dialog.open();
				if (status != IDialogConstants.OK_ID) { // CANCEL
					return;
				}
				LeafletTile newTile = dialog.getNewTile();
				if (newTile == null) {
					return;
				}
				
				// Does label exist
				if (containsTileWithLabel(preTileList, newTile.getLabel()) 
						|| containsTileWithLabel(userTileList, newTile.getLabel())) {
					SimpleMessageDialog.openError(getShell(), 
							Messages.getMessage("manager.dialog.tile_manage_dialog.error.the_same_lable_when_add"));
					return;
				}

				// Add and select the new tile
				userTileList.add(newTile);

				// Rebuilds the tree with the new tile, appended at the end of the user list,
				// selected and keeps each group's expanded state.
				repopulateTree(newTile, true);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// no-op
			}
		});

		editTileItem = new ToolItem(toolBar, SWT.PUSH);
		editTileItem.setToolTipText(Messages.getMessage("manager.dialog.tile_manage_dialog.button_edit_tile"));
		editTileItem.setImage(ImageFactory.getImage(Images.EDIT));
		editTileItem.setEnabled(true);
		editTileItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// doSelected enables edit only on tile rows, so the remembered row normally
				// carries a LabelNode.
				LeafletTile orgTile = (LeafletTile) ((LabelNode) lastSelectedTreeItem.getData()).getNodeObject();
				TileDefineDialog dialog = new TileDefineDialog(getShell(), orgTile);
				int result = dialog.open();
				// Predefined tiles open in show mode, so OK on them changes nothing here.
				if (result != IDialogConstants.OK_ID || orgTile.isPredefined()) {
					return;
				}

				LeafletTile editTile = dialog.getNewTile();
				if (editTile == null) {
					return;
				}
				
				// Does label exist
				if (containsTileWithLabel(preTileList, editTile.getLabel()) 
						|| userTileList.stream().anyMatch(t -> t.getLabel().equals(editTile.getLabel()) && !t.equals(orgTile))) {
					SimpleMessageDialog.openError(getShell(), 
							Messages.getMessage("manager.dialog.tile_manage_dialog.error.the_same_lable_when_edit"));
					return;
				}

				// Modify
				replace(userTileList, orgTile, editTile);

				repopulateTree(editTile, true);

				// The default selection follows the edited tile, so the check on OK compares
				// against the new object.
				if (orgTile.equals(curSelectedTile)) {
					curSelectedTile = editTile;
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// no-op
			}
		});

		deleteTileItem = new ToolItem(toolBar, SWT.PUSH);
		deleteTileItem.setToolTipText(Messages.getMessage("manager.dialog.tile_manage_dialog.button_dlete_tile"));
		deleteTileItem.setImage(ImageFactory.getImage(Images.DELETE));
		deleteTileItem.setEnabled(false);
		deleteTileItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
		        // 删除选择的 tile
		        if (lastSelectedTreeItem == null || lastSelectedTreeItem.equals(preTileRootItem)) {
		            return;
		        } else if (lastSelectedTreeItem.equals(userTileRootItem)) {
		            // 删除整个用户定义的 tiles，仅用户定义部分
		            if (userTileList.contains(curSelectedTile)) {
		                curSelectedTile = null;
		            }
		            userTileList.clear();
		            repopulateTree(null, true);
		            return;
		        }

		        // 删除单个用户定义的 tile
		        LeafletTile tile = (LeafletTile) ((LabelNode) lastSelectedTreeItem.getData()).getNodeObject();
		        if (tile.isPredefined()) {
		            return; // 不能删除预定义的 tiles
		        }

		        // 删除用户定义的 tile
		        int i = userTileList.indexOf(tile);
		        if (i == -1) {
		        	return; // 无法找到要删除的 tile
		        }
		        userTileList.remove(i);

		        // 选择新的 tile
		        if (i < userTileList.size()) {
		            // 如果不是最后一个定义，选择下一个定义
		            repopulateTree(userTileList.get(i), true);
		        } else if (i == userTileList.size() && !userTileList.isEmpty()) {
		            // 如果是最后一个定义，选择最后一个定义
		            repopulateTree(userTileList.get(i - 1), true);
		        } else {
		            // 如果没有剩余的用户定义，重置整个树形结构
		            repopulateTree(null, true);
		        }

		        // 清除当前选中的 tile
		        if (tile.equals(curSelectedTile)) {
		            curSelectedTile = null;
		        }
		    }


			public void widgetDefaultSelected(SelectionEvent e) {
				// no-op
			}
		});

		tileTv.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GridItem item = (GridItem) e.item;

				// A checkbox click only toggles visibility and does not change
				// lastSelectedTreeItem; a plain click records the row and updates the buttons.
				if ((e.detail & SWT.CHECK) == SWT.CHECK) { // checked status
					doCheck(item);
				} else {
					lastSelectedTreeItem = item;
					doSelected(item);
				}
			}
		});

		// First build; with no retained state, both groups start expanded.
		repopulateTree(null, false);
		return rootComposite;
	}

	/** Do Checked */
	private void doCheck(GridItem item) {
		// 处理复选框点击事件

	    Object data = item.getData();
	    if (data instanceof TileNode) {
	        // 处理预定义或用户定义 tile 节点
	        TileNode groupNode = (TileNode) data;
	        TileInfo tileInfo = (TileInfo) groupNode.getNodeObject();

	        // 获取适当的列表
	        List<LeafletTile> list = tileInfo.system ? preTileList : userTileList;

	        // 更新所有地图 tiles 的可见性
	        LeafletTile lastSelectedTile = null;
	        LeafletTile curTile = null;
	        // The selected tile is remembered so the same row can be selected again after the
	        // rebuild replaces the tile objects.
	        if (lastSelectedTreeItem != null && lastSelectedTreeItem.getData() instanceof LabelNode) {
	            lastSelectedTile = (LeafletTile) ((LabelNode) lastSelectedTreeItem.getData()).getNodeObject();
	        }

	        for (int i = 0; i < list.size(); i++) {
	            LeafletTile tile = list.get(i);
	            // Only tiles whose visibility differs from the root checkbox are swapped; with a
	            // checked root over [visible, hidden], only the second one is replaced.
	            if (item.getChecked() != tile.isVisible()) {
	                LeafletTile newTile = tile.changeVisibility();
	                list.set(i, newTile);

	                // The match is by id because changeVisibility returns a different object.
	                if (lastSelectedTile != null && lastSelectedTile.getId().equals(newTile.getId())) {
	                    curTile = newTile;
	                }
	            }
	        }

	        // 重新填充树以更新复选框状态
	        repopulateTree(curTile != null ? curTile : lastSelectedTile, true);
	    } else if (data instanceof LabelNode) {
	        // 处理代表单个 tile 的标签节点
	        LabelNode tileNode = (LabelNode) data;
	        LeafletTile tile = (LeafletTile) tileNode.getNodeObject();
	        LeafletTile newTile = tile.changeVisibility();
	        // The row keeps its parent but gets a node for the new tile, without rebuilding the
	        // tree.
	        item.setData(new LabelNode((AbstractTreeNode) tileNode.getParent(), newTile));

	        // Replace tile in list
	        List<LeafletTile> tileList = tile.isPredefined() ? preTileList : userTileList;
	        replace(tileList, tile, newTile);

	        // 更新父节点复选框状态
	        boolean rootCheck = tileList.stream().anyMatch(LeafletTile::isVisible);
	        item.getParentItem().setChecked(rootCheck);
	    }
	}

	/** Do Selected */
	private void doSelected(GridItem item) {
		// Root rows disable edit and allow delete only for the user root, which clears all user
		// tiles; tile rows allow edit, which opens predefined tiles read-only, and allow delete
		// only for user tiles.
		Object element = item.getData();
		if (element instanceof TileNode) {
			TileInfo tileInfo = (TileInfo) ((TileNode)element).getNodeObject();
			editTileItem.setEnabled(false);
			deleteTileItem.setEnabled(!tileInfo.system);
		} else if (element instanceof LabelNode) {
			LeafletTile tile = (LeafletTile) ((LabelNode) element).getNodeObject();
			editTileItem.setEnabled(true); // 预定义可以查看
			deleteTileItem.setEnabled(!tile.isPredefined());
		}
	}

	/** Replace */
	private void replace(List<LeafletTile> tileList, LeafletTile orgTile, LeafletTile newTile) {
		// Only the first equal element is replaced; if none is equal, the list stays unchanged.
		for (int i = 0; i < tileList.size(); i++) {
			if (orgTile.equals(tileList.get(i))) {
				tileList.set(i, newTile);
				return;
			}
		}
	}
	
	/** Does label exist */
	private boolean containsTileWithLabel(Collection<LeafletTile> collection, String label) {
	    // Exact, case-sensitive match; an empty collection gives false.
	    return collection.stream().anyMatch(descriptor -> label.equals(descriptor.getLabel()));
	}

	/** Repopulate */
	private void repopulateTree(LeafletTile tilesToSelect, boolean retainExpansion) {
		// Both groups default to expanded; with retainExpansion, the current root rows, matched by
		// their localized text, supply the old states.
		boolean expandPredefined = true; // 展开预定义
		boolean expandUserDefined = true; // 展开用户定义
		if (retainExpansion) {
			tileTv.getItems();
			for (Item item : tileTv.getItems()) {
				 if (Messages.getMessage("manager.dialog.tile_manage_dialog.tableview_tile_type_pre").equals(item.getText())) {
					expandPredefined = ((GridItem) item).isExpanded();
				} else if (Messages.getMessage("manager.dialog.tile_manage_dialog.tableview_tile_type_user").equals(item.getText())) {
					expandUserDefined = ((GridItem) item).isExpanded();
				}
			}
		}

		// Row references die with the old rows, so they are reset and found again below.
		this.preTileRootItem = null;
		this.userTileRootItem = null;
		this.lastSelectedTreeItem = null;

		List<TileNode> tileNodeList = new ArrayList<TileNode>();

		// Pre
		if (!preTileList.isEmpty()) {
			TileInfo tileInfo = new TileInfo();
			tileInfo.system = true;

			TileNode tileNode = new TileNode(tileInfo);
			tileNodeList.add(tileNode);

			// The root holds its own copy, so later changes to the working list only show after
			// the next rebuild.
			List<LeafletTile> labelList = new ArrayList<>();
			for (LeafletTile descriptor : preTileList) {
				labelList.add(descriptor); 
			}
			tileInfo.tileList = labelList;
		}

		// User
		if (!userTileList.isEmpty()) {
			TileInfo tileInfo = new TileInfo();
			tileInfo.system = false;

			TileNode tileNode = new TileNode(tileInfo);
			tileNodeList.add(tileNode);

			List<LeafletTile> labelList = new ArrayList<>();
			for (LeafletTile descriptor : userTileList) {
				labelList.add(descriptor);
			}
			tileInfo.tileList = labelList;
		}

		tileTv.setElements(tileNodeList.toArray(new TileNode[0]));
		// Everything is expanded first; the loop below then collapses each root back to its saved
		// state.
		tileTv.expandAll();

		// for Default Checked Node
		for (Item item : tileTv.getRootItems()) {
			// Rows with children are the group roots, told apart by their localized text; other
			// rows are tile rows whose checkbox mirrors the tile's visibility.
			if (((GridItem) item).hasChildren()) {
				if (item.getText().equals(Messages.getMessage("manager.dialog.tile_manage_dialog.tableview_tile_type_pre"))) {
					this.preTileRootItem = (GridItem) item;

					preTileRootItem.setExpanded(expandPredefined);
					preTileRootItem.setChecked(preTileList.stream().anyMatch(LeafletTile::isVisible));
				} else if (item.getText().equals(Messages.getMessage("manager.dialog.tile_manage_dialog.tableview_tile_type_user"))) {
					this.userTileRootItem = (GridItem) item;

					userTileRootItem.setExpanded(expandUserDefined);
					userTileRootItem.setChecked(userTileList.stream().anyMatch(LeafletTile::isVisible));
				}

			} else {
				LeafletTile tile = (LeafletTile) ((LabelNode) item.getData()).getNodeObject();
				((GridItem) item).setChecked(tile.isVisible());
				// Selects the row whose tile equals tilesToSelect. If none matches, the predefined
				// root is selected instead, or the user root when there are no predefined tiles.
				if (tile.equals(tilesToSelect)) {
					this.lastSelectedTreeItem = (GridItem) item;
				}
			}
		}

		// With no matching tile, for example tilesToSelect null, the predefined root is used, or
		// else the user root.
		if (lastSelectedTreeItem == null) {
			lastSelectedTreeItem = preTileRootItem != null ? preTileRootItem : userTileRootItem;
		}
		// With no tiles at all, there is no row to act on, so edit and delete are both disabled.
		if (lastSelectedTreeItem == null) {
			editTileItem.setEnabled(false);
			deleteTileItem.setEnabled(false);
			return;
		}

		// Selects and scrolls to the row, then sets the buttons for it.
		tileTv.selectElement(this.lastSelectedTreeItem.getData());
		tileTv.reveal(this.lastSelectedTreeItem.getData());
		doSelected(this.lastSelectedTreeItem);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only OK saves; cancel discards both working lists.
		if (buttonId == IDialogConstants.OK_ID) {
			TileManagerRegistry.getInstance().updateTileConfig(preTileList, userTileList);// Save
			// Objects.equals also covers a curSelectedTile cleared to null by a delete.
			if (!Objects.equals(oldSelectedTile, curSelectedTile)) {
				TileManagerRegistry.getInstance().setDefaultTile(curSelectedTile);
			}
		}
		super.buttonPressed(buttonId);
	}

	/******************************************** inner class ********************************************/

	/** TileTableViewer */
	class TileTableViewer extends CommonTableViewer {

		/**
		 * Sorting is enabled before the columns are defined.
		 */
		public TileTableViewer(Composite parent, int style) {
			super(parent, style);

			this.setSortable(true);
			this.initTableViewer();
		}

		private void initTableViewer() {
			// Defines two columns, the first with an empty header and the second headed by the
			// label text.
			this.setElements(new String[] { ""////
					, Messages.getMessage("manager.dialog.tile_manage_dialog.tableview_tile_label") }, null);
		}

		public int getTableType() {
			return 4;
		}

		public boolean isRowHeaderVisible() {
			return false;
		}

		public boolean isHeaderVisible() {
			return false;
		}

		public boolean isLinesVisible() {
			return false;
		}

		@Override
		protected int getColumnWidth(int columnIndex) {
			int value = 0;
			switch (columnIndex) {
			case 0:
				// The first column, which shows group names and tile labels, is 400 wide; other
				// columns keep the inherited width.
				value = 400;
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
			if (element instanceof TileNode) {
				TileInfo info = (TileInfo) ((TileNode) element).getNodeObject();
				switch (columnIndex) {
				case 0:
					// repopulateTree finds the root rows by comparing against these same texts, so
					// both places must use the same message keys.
					value = info.system ? Messages.getMessage("manager.dialog.tile_manage_dialog.tableview_tile_type_pre")
							: Messages.getMessage("manager.dialog.tile_manage_dialog.tableview_tile_type_user");
					break;

				default:
					value = "";
					break;
				}
			} else if (element instanceof LabelNode) {
				LeafletTile label = (LeafletTile) ((LabelNode) element).getNodeObject();
				switch (columnIndex) {
				case 0:
					value = label.getLabel();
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
	 * Leaf row for one tile; it never has children.
	 */
	class LabelNode extends AbstractTreeNode {

		public LabelNode(AbstractTreeNode parent, LeafletTile label) {
			super(parent, label);
		}

		@Override
		public boolean hasChildren() {
			return false;
		}

		protected void loadChildren() {
		}
	}

	/**
	 * Root row with no parent; its children are built from TileInfo.tileList.
	 */
	class TileNode extends AbstractTreeNode {

		public TileNode(TileInfo info) {
			super(null, info);
		}

		protected void loadChildren() {
			TileInfo info = (TileInfo) nodeObject;
			// A null or empty tile list leaves the root without children.
			if (info.tileList == null || info.tileList.size() <= 0) {
				return;
			}

			for (LeafletTile tile : info.tileList) {
				this.addChild(new LabelNode(this, tile));
			}
		}

		@Override
		public boolean hasChildren() {
			// Reports children even when the list is empty; repopulateTree creates roots only for
			// non-empty lists.
			return true;
		}
	}

	/**
	 * Data behind a root row: system marks the predefined group, and tileList is the snapshot of
	 * tiles shown under it.
	 */
	class TileInfo implements Serializable {
		private static final long serialVersionUID = -5267154029924414611L;

		public boolean system;
		public List<LeafletTile> tileList;

		public TileInfo() {
		}
	}
}
