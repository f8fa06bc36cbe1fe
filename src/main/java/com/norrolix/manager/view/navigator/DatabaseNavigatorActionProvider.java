/*
 * Builds the database navigator's view menu and toolbar and keeps its actions enabled or disabled
 * to match the view type and the current selection. buildActions creates the actions once and
 * registers them under ids, and declareGlobalActionKeys lists the same ids. fillActionBars runs on
 * each call: it drops the open and delete keys, rebuilds the menu through fillContextMenu and
 * addWorkingSetMenu, sets the toolbar and enablement, then delegates to the superclass. addActions
 * turns nested MenuActions into submenus, and it may re-register a DropAction as the global delete
 * handler, so the delete key depends on the actions of the current selection.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.navigator.action.RefreshAction;
import com.norrolix.common.gui.navigator.action.ResourceActionProvider;
import com.norrolix.common.gui.tree.IActionFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.action.CollapseAction;
import com.norrolix.manager.view.navigator.tree.action.DisconnectAction;
import com.norrolix.manager.view.navigator.tree.action.DropAction;
import com.norrolix.manager.view.navigator.tree.action.NewConnectAction;
import com.norrolix.manager.view.navigator.tree.action.RegisterConnectionAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;

import java.util.HashSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.navigator.ICommonActionConstants;

/**
 * Action provider for the database navigator. The constructor registers it on the navigator view.
 * Each fillActionBars call rebuilds the view menu, fills the toolbar with its own buttons when
 * they are not there, and resets which actions are enabled, using the current view type and selection.
 */
public class DatabaseNavigatorActionProvider extends ResourceActionProvider{
	/**
	 * Registered under the workbench refresh id in buildActions, which is one of the keys declared
	 * in declareGlobalActionKeys.
	 */
	private RefreshAction refreshAction;
	
	private DisconnectAction disconnectAction;
	private RegisterConnectionAction registerConnectionAction;
	private CollapseAction collapseAction;
	private ChangeViewTypeAction changeViewTypeAction;
	private ShowSearchItemAction showSearchItemAction;
	
	/**
	 * Filled once in buildActions, then re-added to the view menu by addWorkingSetMenu after each
	 * menu rebuild.
	 */
	private MenuManager connectionMenuManager;

	private MenuManager changeShowModeMenuManager;
	/**
	 * Gives the submenu its title and its child actions; also registered as an action under its
	 * own id.
	 */
	private ChangeShowModeMenuAction changeShowModeMenuAction;
	
	private ConfigureWorkingSetAction configureWorkingSetAction;
	
	/**
	 * The lookup must return a DatabaseNavigator, because the result is dereferenced with no null
	 * check. The provider stores itself on the view's actionProvider field.
	 */
	public DatabaseNavigatorActionProvider(){
		super();
		
		DatabaseNavigator databaseNavigator = (DatabaseNavigator)WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
		databaseNavigator.actionProvider = this;
	}
	
	@Override
	protected void buildActions() {
		this.refreshAction = new RefreshAction();
		this.actionRegistry.registerAction(ActionFactory.REFRESH.getId(), this.refreshAction);

		// Each of these actions wraps the resource viewer cast to NavigatorTreeViewer, so
		// getResourceViewer must return that type when buildActions runs.
		this.disconnectAction = new DisconnectAction((NavigatorTreeViewer)this.getResourceViewer());
		this.registerConnectionAction = new RegisterConnectionAction((NavigatorTreeViewer)this.getResourceViewer());
		this.collapseAction = new CollapseAction((NavigatorTreeViewer)this.getResourceViewer());
		this.changeViewTypeAction = new ChangeViewTypeAction();
		this.showSearchItemAction = new ShowSearchItemAction();
		
		this.connectionMenuManager = new MenuManager(Messages.getMessage("manager.view.navigator.database_navigator_action_provider.connection"));
		// addActions turns the SeparatorAction into a real separator, so the submenu shows export
		// and import, a divider, then reload.
		this.addActions(this.connectionMenuManager, new IAction[]{new ConnectionExportAction(), new ConnectionImportAction(), new SeparatorAction(), new ConnectionReloadAction()});
		
		this.changeShowModeMenuAction = new ChangeShowModeMenuAction();
		this.changeShowModeMenuManager = new MenuManager(this.changeShowModeMenuAction.getText());
		this.addActions(this.changeShowModeMenuManager, ((MenuAction)this.changeShowModeMenuAction).getActions());
		this.configureWorkingSetAction = new ConfigureWorkingSetAction();
		// These id strings must match those in declareGlobalActionKeys character for character,
		// including the capital C in the disconnect id.
		this.actionRegistry.registerAction("com.norrolix.manager.view.navigator.tree.action.DisConnectAction", this.disconnectAction);
		this.actionRegistry.registerAction("com.norrolix.manager.view.navigator.tree.action.RegisterConnectionAction", this.registerConnectionAction);
		this.actionRegistry.registerAction("com.norrolix.manager.view.navigator.tree.action.CollapseAction", this.collapseAction);
		this.actionRegistry.registerAction(NewConnectAction.ID, new NewConnectAction((NavigatorTreeViewer)this.getResourceViewer()));
		this.actionRegistry.registerAction("com.norrolix.manager.view.navigator.ChangeShowModeMenuAction", this.changeShowModeMenuAction);
	}

	@Override
	protected void declareGlobalActionKeys() {
		this.globalActionKeys.add(ActionFactory.REFRESH.getId());
		this.globalActionKeys.add("com.norrolix.manager.view.navigator.tree.action.DisConnectAction");
		this.globalActionKeys.add("com.norrolix.manager.view.navigator.tree.action.RegisterConnectionAction");
		this.globalActionKeys.add("com.norrolix.manager.view.navigator.ChangeShowModeMenuAction");
		this.globalActionKeys.add("com.norrolix.manager.view.navigator.tree.action.CollapseAction");
		this.globalActionKeys.add(NewConnectAction.ID);
	}
	
	@Override
	public void fillActionBars(IActionBars actionBars) {
		//移除打开和删除项
		this.globalActionKeys.remove(ICommonActionConstants.OPEN);
		// The delete key and handler are cleared at the start of each fill. They come back only if
		// addActions meets a DropAction in the current selection's actions, so a stale delete
		// handler from an earlier selection is not kept.
		this.globalActionKeys.remove(ActionFactory.DELETE.getId());
		this.actionRegistry.removeAction(ActionFactory.DELETE.getId());
		
		// fillContextMenu starts with removeAll, so the view menu is rebuilt from scratch before
		// the working set items are appended.
		this.fillContextMenu(actionBars.getMenuManager());
		this.addWorkingSetMenu(actionBars.getMenuManager());
		
		DatabaseNavigator view =  (DatabaseNavigator)WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
		
		//设置工具栏
		IToolBarManager toolbar =  actionBars.getToolBarManager();
		// The toolbar is refilled only when it holds another provider's buttons (the level view's);
		// otherwise only the enablement changes (refilling it on every call made the view's toolbar
		// drop its buttons on every other call).
		IContributionItem[] items = toolbar.getItems();
		// For an empty toolbar this is true. If the first item is the contribution for
		// registerConnectionAction, this provider's buttons are already there and this is false.
		// If the first item is anything else, this is true.
		boolean fillToolbar = items.length == 0 || !(items[0] instanceof ActionContributionItem
				&& ((ActionContributionItem)items[0]).getAction() == this.registerConnectionAction);
		if(fillToolbar){
			toolbar.removeAll();
		}
		//设置连接按钮可用状态
		if(view != null && (view.getViewType() == DatabaseNavigator.VIEW_TYPE_TV || view.getViewType() == DatabaseNavigator.VIEW_TYPE_SV)){
			NavigatorTreeViewer resourceViewer = (NavigatorTreeViewer)view.getAdapter(Viewer.class);
			NavigatorTreeNode selectionNode = null;
			if(resourceViewer != null){
				selectionNode = (NavigatorTreeNode)resourceViewer.getSelectionNode();
			}
			if(selectionNode != null){
				// Disconnect is enabled only when a node is selected and its session exists and is
				// connected.
				if(selectionNode.getSession() != null && selectionNode.getSession().isConnect()){
					this.disconnectAction.setEnabled(true);
				}else{
					this.disconnectAction.setEnabled(false);
				}
			}else{
				this.disconnectAction.setEnabled(false);
			}
			
			this.registerConnectionAction.setEnabled(true);
			this.collapseAction.setEnabled(true);
		}else{
			this.disconnectAction.setEnabled(false);
			this.registerConnectionAction.setEnabled(false);
			this.collapseAction.setEnabled(false);
		}
		if(fillToolbar){
			// registerConnectionAction must stay the first item added, because the check above
			// recognises this provider's toolbar by its first item.
			toolbar.add(this.registerConnectionAction);
			toolbar.add(this.disconnectAction);
			toolbar.add(new Separator());
			toolbar.add(this.showSearchItemAction);
			toolbar.add(new Separator());
			toolbar.add(this.collapseAction);
			toolbar.add(new Separator());
		}
		
		//设置树过滤方式可用状态
		if(view != null && view.isLevelEnable()){
			if(fillToolbar){
				toolbar.add(this.changeViewTypeAction);
			}
			if(view.getViewType() == DatabaseNavigator.VIEW_TYPE_TV || view.getViewType() == DatabaseNavigator.VIEW_TYPE_SV){
				// The first element is null for an empty selection, which disables the view-type
				// action.
				StructuredSelection viewerSelection =  (StructuredSelection)this.getSelection();
				NavigatorTreeNode treeNode = (NavigatorTreeNode)viewerSelection.getFirstElement();
				if(treeNode != null && treeNode.getSession() != null){
					this.changeViewTypeAction.setEnabled(true);
				}else{
					this.changeViewTypeAction.setEnabled(false);
				}
				// These static setters record the node and the current view type where
				// ChangeViewTypeAction can reach them. They are set even when the node is null.
				ChangeViewTypeAction.setTreeNode(treeNode);
				ChangeViewTypeAction.setOriViewType(view.getViewType());
				
				this.showSearchItemAction.setEnabled(true);
			}else{
				// Outside TV and SV the view-type action stays enabled, so the user can switch
				// back, while search is disabled.
				this.changeViewTypeAction.setEnabled(true);
				this.showSearchItemAction.setEnabled(false);
			}
		}
		
		// Called last, after the global keys and the registry have been adjusted for this call.
		super.fillActionBars(actionBars);
	}
	
	/**
	 * With exactly one non-root element, the menu shows that node's single actions. With several
	 * elements it shows their shared actions. With an empty selection, or with only the root
	 * selected, the menu stays empty.
	 */
	public void fillContextMenu(IMenuManager menu) {
		menu.removeAll();
		StructuredSelection ssel = (StructuredSelection)this.getResourceViewer().getSelection();
		if (ssel.size() == 1)
		{
			Object selectedElement = ssel.getFirstElement();
			//根节点不显示菜单
			if(selectedElement != this.getResourceViewer().getRoot()){
				// Any single non-root element is cast to NavigatorTreeNode, so the tree must hold
				// only such nodes.
				NavigatorTreeNode treeNode = (NavigatorTreeNode)ssel.getFirstElement();
				IAction[] actions = treeNode.getSingleActions();
				this.addActions(menu, actions);
			}
		}
		else if(ssel.size() > 1){
			IAction[] actions = getMultiSelectionActions(ssel);
			this.addActions(menu, actions);
		}
	}
	
	/**
	 * 添加工作组菜单
	 * 
	 * @param menu
	 */
	private void addWorkingSetMenu(IMenuManager menu){
		DatabaseNavigator view =  (DatabaseNavigator)WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
		if(view != null && (view.getViewType() == DatabaseNavigator.VIEW_TYPE_TV || view.getViewType() == DatabaseNavigator.VIEW_TYPE_SV)){
			if(!menu.isEmpty()){
				menu.add(new Separator());
			}
			menu.add(this.connectionMenuManager);
			menu.add(this.changeShowModeMenuManager);
			
			menu.add(this.configureWorkingSetAction);
		}
	}
	
	/**
	 * 将操作添加到菜单，菜单操作生成子菜单，删除操作注册为全局删除
	 * 
	 * @param menu
	 * @param actions
	 */
	private void addActions(IMenuManager menu, IAction[] actions){
		if(actions != null){
			for (IAction action : actions) {
				if(action instanceof SeparatorAction){
					menu.add(((SeparatorAction)action).getSeparator());
				}else if(action instanceof MenuAction){
					MenuManager subMenu = new MenuManager(action.getText());
					IAction[] subActions = ((MenuAction)action).getActions();
					this.addActions(subMenu, subActions);
					
					menu.add(subMenu);
				}else{
					menu.add(action);
					if(action instanceof DropAction){
						if(!this.globalActionKeys.contains(ActionFactory.DELETE.getId())){
							this.globalActionKeys.add(ActionFactory.DELETE.getId());
							this.actionRegistry.registerAction(ActionFactory.DELETE.getId(), action);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 取得多个工作区域选择的通用操作
	 * 
	 * @param selection
	 * @return
	 */
	protected IAction[] getMultiSelectionActions(StructuredSelection selection) {
		HashSet<Class<?>> selectionObjectCls = new HashSet<Class<?>>();
		HashSet<ITreeNode> parentNode = new HashSet<ITreeNode>();
		Object[] selections = selection.toArray();
		for(Object sel : selections){
			selectionObjectCls.add(sel.getClass());
			
			ITreeNode parent = ((ITreeNode)sel).getParent();
			parentNode.add(parent);
		}
		
		if(selectionObjectCls.size() > 1 || parentNode.size() > 1){
			return new Action[0];
		}else{
			// Selections that do not implement IActionFactory get no actions.
			if(selections[0] instanceof IActionFactory){
				return ((IActionFactory)selections[0]).getMultiActions();
			}else{
				return new IAction[0];
			}
		}
	}
	
}
