/*
 * Provides the database navigator view, which shows server connections either as a flat list or
 * grouped by working set. When level mode is enabled, a StackLayout holds three panes: the tree
 * control, a search pane that adopts the same tree control, and a level pane built on a PShelf
 * with a schema combo and a name filter. changeViewType switches between the panes, and
 * resetLevelComposite rebuilds the level pane's combo and shelf. The two root nodes are static and
 * shared, so showInConnection and showInWorkingSet rebuild their children from the connection
 * service and reuse the nodes that have live sessions. On dispose, viewer state is saved in
 * Globals; the next addPropertyListener call restores it once.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.common.gui.navigator.ResourceNavigator;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.FilterConstraint;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.service.IServerConnectionService;
import com.norrolix.manager.view.navigator.level.DMPShelfItem;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.FilterableTreeNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.SchemaNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionsNode;
import com.norrolix.manager.workingset.ConnectionWorkingSetNode;
import com.norrolix.manager.workingset.ConnectionWorkingSetsNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.model.ConnectionWorkingSet;
import com.norrolix.tool.model.ServerConnection;
import com.norrolix.tool.preference.ToolPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.widgets.pshelf.PShelf;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * Navigator view whose behaviour depends on curType, which holds one of the VIEW_TYPE_* constants,
 * and on shelfNode, the node whose children fill the level pane's shelf.
 */
public class DatabaseNavigator extends ResourceNavigator {
    
    /**
     * The view id.
     */
    public static final String ID = "com.norrolix.manager.view.navigator.DatabaseNavigator";
    
    /**
     * Parent composite that uses the StackLayout sl; its children are the tree control, the search
     * composite and the level composite.
     */
    private Composite rcomp;
    private StackLayout sl;
    /**
     * The common viewer's control; it is re-parented between rcomp and sComp when the view type
     * changes.
     */
    private Control tctrl;	// Tree Control
    private Control sctrl;	// Search Control
    private Composite lcomp;// Level Composite
    private Composite filterComp;
    private Combo schNameCombo;
    /**
     * Selection listener of schNameCombo; resetLevelComposite removes it while it refills the
     * combo and adds it back afterwards.
     */
    private SelectionAdapter listener;
    private Text objNameText;
    private Composite levelComp;
    /**
     * Holder inside the search pane that receives the tree control in search mode.
     */
    private Composite sComp;
    /**
     * Either a ServerConnectionNode or a SchemaNode, found by resetLevelComposite; it is also
     * written to and read from Globals.shelfNode.
     */
    private NavigatorTreeNode shelfNode;
    private PShelf shelf;
    private SelectionListener shelfListener;
    
    /**
     * View type codes stored in curType: tree, level (shelf) and search.
     */
    public static final int VIEW_TYPE_TV = 1;
    public static final int VIEW_TYPE_LEVEL = 2;
    public static final int VIEW_TYPE_SV = 3;
    
    /**
     * Static roots shared by every instance of this view; getRoot picks between them and the two
     * show methods replace their children.
     */
    public static final ConnectionWorkingSetsNode CONNECTION_WORKINGSETS_NODE = new ConnectionWorkingSetsNode(null);
    public static final ServerConnectionsNode CONNECTIONS_NODE = new ServerConnectionsNode(null);

    static {

        // Registers the flat connections root in Globals under the plugin key used throughout this
        // class.
        Globals.rooNodeMap.put("com.norrolix.manager", CONNECTIONS_NODE);

    }
    
	/**
	 * Starts in tree mode; changeViewType sets it and reverts it if a switch throws.
	 */
	private int curType = VIEW_TYPE_TV;
    private Searcher searcher;
    public DatabaseNavigatorActionProvider actionProvider;

	@Override
	protected ITreeNode getRoot() {
	    // A navigator show-type preference of 2 gives the working-set tree; any other value gives
	    // the flat connection list.
	    return ToolPreference.getNavigatorShowType() == 2 ?
	        CONNECTION_WORKINGSETS_NODE : CONNECTIONS_NODE;
	}

	@Override
	protected CommonViewer createCommonViewerObject(Composite aParent) {
	    // The viewer is keyed by the view site id and allows multiple selection with both scroll
	    // bars.
	    return new NavigatorTreeViewer(this.getViewSite().getId(), aParent, SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL);
	}
    
	@Override
	public void createPartControl(Composite aParent) {
		// In level mode, the common viewer is created inside rcomp so that its control becomes one
		// child of the stack. The search pane is created after it because its Searcher wraps that
		// viewer. The tree control is shown on top first.
		if(this.isLevelEnable()) {
			this.rcomp = new Composite(aParent, SWT.FILL);
			this.sl = new StackLayout();
			this.rcomp.setLayout(sl);
			super.createPartControl(this.rcomp);
			this.tctrl = this.getCommonViewer().getControl();
	        this.sctrl = this.createSearchViewer(this.rcomp);
			this.lcomp = this.createLevelViewer(this.rcomp);
			sl.topControl = this.tctrl;
			this.rcomp.layout();
		}
		else {
			super.createPartControl(aParent);
		}
		
		NavigatorTreeViewer commonViewer = (NavigatorTreeViewer) getCommonViewer();
		// Starts the status listener on the viewer that was just created.
		commonViewer.startStatusListener();
		
		// On dispose, the expanded and selected elements, shelf root and view type are stored in
		// Globals under the "com.norrolix.manager" key so a later instance can restore them. The
		// restore counter is reset to 0 so that restoreState runs once more.
		aParent.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				Globals.restoreCountMap.put("com.norrolix.manager", 0);
                if (getCommonViewer() != null)
                {
                    Globals.expandElementsMap.put("com.norrolix.manager", getCommonViewer().getExpandedElements());
                    // The selection is cast to IStructuredSelection and saved as an array;
                    // restoreState wraps it back into a StructuredSelection.
                    Globals.selectElementsMap.put("com.norrolix.manager", ((IStructuredSelection) getCommonViewer().getSelection()).toArray());
                }
				Globals.shelfNode = DatabaseNavigator.this.shelfNode;
				Globals.viewType = DatabaseNavigator.this.curType;
			}
			
		});
		
		// The tree control can sit in either rcomp or sComp, so on every move or resize it is
		// stretched to the full size of its current parent.
		tctrl.addControlListener(new ControlListener() {

			public void controlMoved(ControlEvent e) {
				tctrl.setSize(tctrl.getParent().getSize());
			}

			public void controlResized(ControlEvent e) {
				tctrl.setSize(tctrl.getParent().getSize());
			}
			
		});
	}
    
	/**
	 * Builds the search pane: a label and text row above sComp, which takes the remaining space.
	 * The local filterComp here is separate from the field of the same name, which belongs to the
	 * level pane.
	 */
	private Composite createSearchViewer(Composite pcomp) {
    	Composite comp = new Composite(pcomp, SWT.FILL);
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        comp.setLayout(gl);
        
        Composite filterComp = new Composite(comp, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        filterComp.setLayoutData(gd);
        gl = new GridLayout(2, false);
        filterComp.setLayout(gl);
        
        Label filterLabel = new Label(filterComp, SWT.NONE);
        filterLabel.setText(Messages.getMessage("manager.view.navigator.database_navigator.search"));
        final Text searchTextItem = new Text(filterComp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        searchTextItem.setLayoutData(gd);
        
        this.sComp = new Composite(comp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.sComp.setLayoutData(gd);
        gl = new GridLayout(1, true);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        this.sComp.setLayout(gl);
        
        // Requires that super.createPartControl has already run, because the Searcher is built
        // over the common viewer.
        this.searcher = new Searcher((NavigatorTreeViewer)this.getCommonViewer());
        searchTextItem.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// Only Enter and keypad Enter start a search; the text is trimmed, so whitespace
				// alone searches for an empty string.
				if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					String text = StringUtil.trimToEmpty(searchTextItem.getText());
					searcher.search(text);
				}
				else
					return;
			}
			
		});
        
        return comp;
    }
	
	/**
	 * Reapplies what the dispose listener saved: expanded elements, selection and shelf node. It
	 * switches back to the level pane only when the saved type was VIEW_TYPE_LEVEL; a saved tree
	 * or search type leaves the view in tree mode.
	 */
	private void restoreState() {
		if (Globals.expandElementsMap.get("com.norrolix.manager") != null) {
		    this.getCommonViewer().setExpandedElements((Object[]) Globals.expandElementsMap.get("com.norrolix.manager") );
		}
		
		if (Globals.selectElementsMap.get("com.norrolix.manager") != null) {
		    this.getCommonViewer().setSelection(new StructuredSelection((Object[]) Globals.selectElementsMap.get("com.norrolix.manager")));
		}
		
		if(Globals.shelfNode != null) {
			this.shelfNode = (NavigatorTreeNode) Globals.shelfNode;
		}
		
		if(Globals.viewType != null && Globals.viewType.intValue() == VIEW_TYPE_LEVEL) {
			this.changeViewType(Globals.viewType, this.shelfNode);
		}
	}

    /**
     * Controls whether createPartControl builds the stacked panes; here it always returns true.
     */
    public boolean isLevelEnable()
    {
        return true;
    }

	/**
	 * Used as a one-time restore hook. State is restored only when a view with this ID can be
	 * found and the restore counter is exactly 0. The counter is set to 1 before restoring, so
	 * later calls skip it until the dispose listener resets it to 0. If the counter was never
	 * stored, nothing is restored.
	 */
	@Override
	public void addPropertyListener(IPropertyListener propertyListener) {
		DatabaseNavigator view = (DatabaseNavigator) WorkbenchManager.getView(DatabaseNavigator.ID);
		if(view != null && Globals.restoreCountMap.get("com.norrolix.manager") != null &&
				((Integer) Globals.restoreCountMap.get("com.norrolix.manager")).intValue() == 0) {
			Globals.restoreCountMap.put("com.norrolix.manager", 1);
			this.restoreState();
		}
		super.addPropertyListener(propertyListener);
	}

	public int getViewType() {
		return this.curType;
	}

	@Override
	public void init(IViewSite aSite, IMemento aMemento)
			throws PartInitException {
		super.init(aSite, aMemento);
	}
	
	/**
	 * Builds the level pane. A three-column filter row holds the schema combo, the name filter
	 * text and the contain/equal radio pair, with contain selected by default. Below it, levelComp
	 * holds the PShelf, which resetLevelComposite creates.
	 */
	protected Composite createLevelViewer(Composite pcomp) {
		Composite comp = new Composite(pcomp, SWT.FILL);
	    GridLayout gl = new GridLayout(1, false);
	    gl.marginHeight = 0;
	    gl.marginWidth = 0;
	    comp.setLayout(gl);
	    
	    this.filterComp = new Composite(comp, SWT.NONE);
	    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
	    this.filterComp.setLayoutData(gd);
	    gl = new GridLayout(3, false);
	    this.filterComp.setLayout(gl);
	    
	    Label schNameLabel = new Label(this.filterComp, SWT.NONE);
	    schNameLabel.setText(Messages.getMessage("manager.view.navigator.database_navigator.schema_name"));
	    this.schNameCombo = new Combo(this.filterComp, SWT.READ_ONLY | SWT.BORDER);
	    gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
	    this.schNameCombo.setLayoutData(gd);
	    
	    Label filterLabel = new Label(this.filterComp, SWT.NONE);
	    filterLabel.setText(Messages.getMessage("manager.view.navigator.database_navigator.filter"));
	    this.objNameText = new Text(this.filterComp, SWT.BORDER);
	    gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
	    this.objNameText.setLayoutData(gd);
	    
	    Label searchTypeLabel = new Label(this.filterComp, SWT.NONE);
	    searchTypeLabel.setText(Messages.getMessage("manager.view.navigator.database_navigator.search_type"));
	    final Button containButton = new Button(this.filterComp, SWT.RADIO);
	    containButton.setText(Messages.getMessage("manager.view.navigator.database_navigator.contain"));
	    containButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
	    containButton.setSelection(true);
	    final Button equalButton = new Button(this.filterComp, SWT.RADIO);
	    equalButton.setText(Messages.getMessage("manager.view.navigator.database_navigator.equal"));
	    equalButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
	    
	    this.levelComp = new Composite(comp, SWT.NONE);
	    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
	    this.levelComp.setLayoutData(gd);
	    gl = new GridLayout(1, false);
	    gl.marginHeight = 0;
	    gl.marginWidth = 0;
	    this.levelComp.setLayout(gl);
	    
	    // Index 0 is the unset entry, which means connection level. At connection level, nothing
	    // needs to change; otherwise the listener walks up from the parent of shelfNode to the
	    // ServerConnectionNode and rebuilds the shelf there. Any other index rebuilds the shelf
	    // for the schema whose name matches the combo text.
	    this.listener = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				ITreeNode schsNodes, schNode;
				
				int idx = schNameCombo.getSelectionIndex();
				
				if(idx == 0) {
					if(shelfNode instanceof ServerConnectionNode) {
						return;
					}
					else {
						for(schNode = shelfNode.getParent();
								!(schNode instanceof ServerConnectionNode);) {
							schNode = schNode.getParent();
						}
						
						resetLevelComposite((NavigatorTreeNode) schNode);
						return;
					}
				}
				
				String schName = schNameCombo.getText();
				
				if(shelfNode instanceof ServerConnectionNode) {
					// At connection level, schemas are looked up among the children of the
					// connection node's first child, and each node object is cast to Schema.
					for(ITreeNode node : shelfNode.getChildren()[0].getChildren()) {
						if(StringUtil.equals(schName, ((Schema)node.getNodeObject()).getName())) {
							resetLevelComposite((NavigatorTreeNode) node);
						}
					}
					return;
				}
				else {
					Schema schema = (Schema) shelfNode.getNodeObject();
					// At schema level, the listener searches sibling schema nodes under the same
					// parent; choosing the current schema's name does nothing.
					if(!StringUtil.equals(schName, schema.getName())) {
						schsNodes = shelfNode.getParent();
						for(ITreeNode node : schsNodes.getChildren()) {
							if(StringUtil.equals(schName, ((Schema)node.getNodeObject()).getName())) {
								resetLevelComposite((NavigatorTreeNode) node);
							}
						}
						return;
					}
				}
			}
	    	
	    };
	    schNameCombo.addSelectionListener(this.listener);
	    
	    objNameText.addKeyListener(new KeyListener() {

			// Enter applies a name filter to the node of the selected shelf item. This only
			// happens when that node is a FilterableTreeNode. Empty text clears the constraint.
			// Otherwise the filter is case-insensitive and uses equals or contains according to
			// the radio buttons; for example, "emp" with contain selected becomes TYPE_CONTAINS
			// "emp". The node is then refreshed.
			public void keyPressed(KeyEvent e) {
				if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					DMPShelfItem item = (DMPShelfItem) shelf.getSelection();
					if(item == null || !(item.getTreeNode() instanceof FilterableTreeNode)) {
						return;
					}
					FilterableTreeNode node = (FilterableTreeNode) item.getTreeNode();
					String text = StringUtil.trimToEmpty(objNameText.getText());
					if(StringUtil.isEmpty(text)) {
						node.setCons(null);
					}
					else {
						FilterConstraint cons = new FilterConstraint();
						cons.setFilterItem(FilterConstraint.ITEM_NAME);
						cons.setFilterType(equalButton.getSelection() ? FilterConstraint.TYPE_EQUALS : FilterConstraint.TYPE_CONTAINS);
						cons.setFilterValue(text);
						cons.setCaseSensitive(false);
						node.setCons(cons);
					}
					node.refresh();
				}
			}

			public void keyReleased(KeyEvent e) {}
	    	
	    });
	    
	    return comp;
	}
	
	/**
	 * Switches the stack to the pane for type. curType is updated first and set back to its
	 * previous value if any step throws.
	 */
	public void changeViewType(int type, NavigatorTreeNode treeNode) {
		int orgType = this.curType;
		this.curType = type;
		try{
			switch(type) {
			case VIEW_TYPE_TV:
				// The tree control is moved back to rcomp, because search mode re-parents it into
				// sComp.
				this.sl.topControl = this.tctrl;
				this.tctrl.setParent(this.rcomp);
				this.rcomp.layout();
				break;
			case VIEW_TYPE_LEVEL:	
				// Rebuilds the shelf for treeNode before the level pane is shown. When treeNode is
				// not a schema node, the combo entry matching the session user name is looked up.
				// Only a match above index 0 is used, which excludes both the unset entry and -1
				// for not found. Selecting it and firing Selection by hand makes the combo
				// listener rebuild the shelf at that schema.
				this.resetLevelComposite(treeNode);
				
				this.sl.topControl = this.lcomp;
				this.rcomp.layout();
				if(!(treeNode instanceof SchemaNode)) {
					int index = this.schNameCombo.indexOf(treeNode.getSession().getUserName());
					if(index > 0) {
						this.schNameCombo.select(index);
						this.schNameCombo.notifyListeners(SWT.Selection, null);
					}
				}
				break;
			case VIEW_TYPE_SV:
				this.sl.topControl = this.sctrl;
		        // The shared tree control is moved into the search pane and sized to fill it
		        // before the search composite is shown.
		        this.tctrl.setParent(this.sComp);
		        this.tctrl.setSize(this.tctrl.getParent().getSize());
				this.rcomp.layout();
				break;
			}
		}catch(Exception e){
			this.curType = orgType;
		}
	}

	/**
	 * Walks up from treeNode to the nearest ServerConnectionNode or SchemaNode, stopping at null,
	 * and makes it the new shelfNode. It then refills the combo and replaces the shelf with one
	 * item per child of that node.
	 */
	private void resetLevelComposite(NavigatorTreeNode treeNode) {
		ITreeNode node;
		this.schNameCombo.removeSelectionListener(this.listener);
		
		for(node = treeNode;!(node instanceof ServerConnectionNode) && 
				!(node instanceof SchemaNode); ) {
			if(node == null) {
				break;
			}
			node = node.getParent();
		}
		
		this.shelfNode = (NavigatorTreeNode) node;
		
		// The Database stored under the session key "DATABASE" decides whether schemas can be
		// listed. Only an instance status of "OPEN" queries the DAO.
		Database database = (Database) treeNode.getSession().get("DATABASE");
		if("OPEN".equals(database.getInstanceStatus())) {
			// Sets the current session first so that the DAO obtained next works against this
			// node's session.
			SessionContext.setCurrentSession(treeNode.getSession());
			
			ISchemaDao schDao = DaoFactory.getDao(ISchemaDao.class);
			List<Schema> schList = schDao.getSchemas();
			// The list has one extra slot so that the unset entry stays at index 0; for example,
			// schemas A and B give unset, A, B, a length of 3.
			String[] schNames = new String[schList.size()+1];
			schNames[0] = Messages.getMessage("manager.view.navigator.database_navigator.unset");
			for(int i=1;i<schNames.length;i++) {
				schNames[i] = schList.get(i-1).getName();
			}
			this.schNameCombo.setItems(schNames);
		}
		else {
			this.schNameCombo.setItems(new String[]{Messages.getMessage("manager.view.navigator.database_navigator.unset")});
		}
		
		//重置Combo的显示列表及当前模式
		if(node instanceof ServerConnectionNode) {
			// Connection level maps to the unset entry at index 0.
			this.schNameCombo.select(0);
		}
		else if(node instanceof SchemaNode) {
			Schema schema = (Schema)node.getNodeObject();
			// Schema level selects the entry whose text equals the schema name.
			this.schNameCombo.select(this.schNameCombo.indexOf(schema.getName()));
		}
		else
			return;
		
		//重置过滤条件
		this.objNameText.setText("");
		// Lays out the filter row again after its text and combo contents change.
		this.filterComp.layout();
		
		//销毁旧shelf,创建新shelf,重置大小
		if(this.shelf != null) {
			this.shelf.dispose();
		}
		// Each rebuild creates a new PShelf in levelComp after disposing the old one.
		this.shelf = new PShelf(this.levelComp, SWT.NONE);
        this.shelf.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		//创建新的shelfItem
		for(ITreeNode cnode : node.getChildren()) {
			DMPShelfItem item = new DMPShelfItem(this.shelf, SWT.NONE);
			// Each child of shelfNode becomes one shelf item bound to that child node.
			item.setNode((NavigatorTreeNode) cnode);
		}
		this.levelComp.layout();
		// Re-attaches the combo listener that was removed at the start of this method.
		this.schNameCombo.addSelectionListener(this.listener);
		//重置shelf的选择监听器
		this.shelfListener = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selecting a shelf item runs that item's openAction.
				DMPShelfItem openItem = (DMPShelfItem)(Object)e.item;
				openItem.openAction();
			}
			
		};
		this.shelf.addSelectionListener(this.shelfListener);
		
		DMPShelfItem cur = (DMPShelfItem) this.shelf.getItems()[0];
		// The first item is opened straight away, so the shelf never starts with every item
		// closed.
		cur.openAction();
	}
	
	/**
	 * In level mode, a Viewer request returns the tree viewer of the selected shelf item;
	 * otherwise it returns the common viewer. Any other adapter goes to the superclass.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == Viewer.class) {
			if(this.curType == DatabaseNavigator.VIEW_TYPE_LEVEL) {
				DMPShelfItem item = (DMPShelfItem) this.shelf.getSelection();
				return item.getTreeViewer();
			}
			else 
				return this.getCommonViewer();
		}
		return super.getAdapter(adapter);
	}

    /**
     * Returns a new ArrayList holding the same element references in the same order; the elements
     * themselves are not copied.
     */
    public static <T> List<T> clone(List<T> objectList)
    {
        List<T> objList = new ArrayList<T>(objectList.size());
        for(T object : objectList) {
            objList.add(object);
        }
        return objList;
    }

    /**
     * Reuses the first node in connectionNodeList whose connection id equals connection.id. It
     * resets that node's connection from the new one, re-parents the node under parent and removes
     * it from leaveConnectionNodeList. When there is no match, it creates a new node. Callers
     * therefore end with only the unmatched reused nodes left in the leave list.
     */
    public static ServerConnectionNode createConnectionNode(NavigatorTreeNode parent, ServerConnection connection,
        List<ServerConnectionNode> connectionNodeList, List<ServerConnectionNode> leaveConnectionNodeList)
    {
        for (ServerConnectionNode connectionNode : connectionNodeList)
        {
            ServerConnection conn = (ServerConnection) connectionNode.getNodeObject();
            if (StringUtil.equals(conn.id, connection.id))
            {
                conn.reset(connection);
                connectionNode.setParent(parent);
                leaveConnectionNodeList.remove(connectionNode);
                return connectionNode;
            }
        }

        return new ServerConnectionNode(parent, connection);
    }

    public static List<ServerConnectionNode> getExpandedConnectionNodes(ITreeNode parentNode)
    {
        List<ServerConnectionNode> connectionNodeList = new ArrayList<ServerConnectionNode>();
        // An unloaded parent gives an empty list; otherwise the result holds its
        // ServerConnectionNode children that have a non-null session.
        if (!((AbstractTreeNode) parentNode).isLoaded()) {
            return connectionNodeList;
        }

        for (ITreeNode node : parentNode.getChildren()) {
            if ((node instanceof ServerConnectionNode)
                && ((ServerConnectionNode) node).getSession() != null) {
                connectionNodeList.add((ServerConnectionNode) node);
            }
        }
        return connectionNodeList;
    }

    private List<ServerConnectionNode> getExpandedConnectionNodes()
    {
        List<ServerConnectionNode> connectionNodeList = new ArrayList<ServerConnectionNode>();
        ITreeNode[] parentNodes = null;
        NavigatorTreeViewer treeViewer = (NavigatorTreeViewer) this.getCommonViewer();
		// The flat view has a single parent, CONNECTIONS_NODE. The working-set view uses each
		// child of the working-sets root. No parents gives an empty list.
		if(treeViewer.getRoot() == CONNECTIONS_NODE) {
			parentNodes = new ITreeNode[]{CONNECTIONS_NODE};
		}
		else {
			parentNodes = CONNECTION_WORKINGSETS_NODE.getChildren();
		}
        
        if (parentNodes == null || parentNodes.length == 0) {
            return connectionNodeList;
        }

        for (ITreeNode parentNode : parentNodes){
            connectionNodeList.addAll(getExpandedConnectionNodes(parentNode));
        }
        return connectionNodeList;
    }

    /**
     * Collects the viewer's expanded elements except root containers and working-set nodes. Only
     * connection-level and deeper nodes are re-expanded; showInWorkingSet adds working sets to the
     * list itself.
     */
    private List<ITreeNode> getExpandedNodes() {
    	List<ITreeNode> nodeList = new ArrayList<ITreeNode>();
    	NavigatorTreeViewer treeViewer = (NavigatorTreeViewer) this.getCommonViewer();
    	
    	Object[] expandedNodes = treeViewer.getExpandedElements();
    	for(Object node : expandedNodes) {
    		if(node instanceof ServerConnectionsNode
    				|| node instanceof ConnectionWorkingSetsNode
    				|| node instanceof ConnectionWorkingSetNode) {
    			continue;
    		}
    		else {
    			nodeList.add((ITreeNode) node);
    		}
    	}
    	
    	return nodeList;
    }

    /**
     * Groups connections by workingSetId in input order; for example, c1(a), c2(b), c3(a) give
     * {a:[c1,c3], b:[c2]}. HashMap permits a null key, so connections with a null id end up
     * together.
     */
    private Map<String, List<ServerConnection>> groupConnectionsByWorkingSet(List<ServerConnection> connectionList)
    {
        List<ServerConnection> connList = null;
        Map<String, List<ServerConnection>> connListMap = new HashMap<String, List<ServerConnection>>();

        for (ServerConnection connection : connectionList)
        {
            connList = connListMap.get(connection.workingSetId);
            if (connList == null)
            {
                connList = new ArrayList<ServerConnection>();
                connListMap.put(connection.workingSetId, connList);
            }
            connList.add(connection);
        }
        return connListMap;
    }

    /**
     * Acts only in tree or search mode.
     */
    public void showInConnection()
    {
    	if(this.curType != VIEW_TYPE_TV && curType != VIEW_TYPE_SV) {
    		return;
    	}
    	
        // Expanded nodes and nodes with sessions must be captured before the roots are cleared,
        // because removeChildren detaches them. Both roots are emptied, so the working-set tree
        // has no children afterwards.
        List<ITreeNode> expandedNodeList = this.getExpandedNodes();
        List<ServerConnectionNode> expandedConnectionNodeList = this.getExpandedConnectionNodes();
        List<ServerConnectionNode> leaveConnectionNodeList = clone(expandedConnectionNodeList);
        
        CONNECTION_WORKINGSETS_NODE.removeChildren();
        CONNECTIONS_NODE.removeChildren();

        IServerConnectionService connectionService = ServiceLocator
            .getService(IServerConnectionService.class);
        List<ServerConnection> connectionList = connectionService.getConnections();

        for (ServerConnection connection : connectionList)
        {
            // Connections from the service reuse matching session-holding nodes where possible, so
            // expanded state carries over.
            CONNECTIONS_NODE.addChild(createConnectionNode(CONNECTIONS_NODE, connection,
                expandedConnectionNodeList, leaveConnectionNodeList));
        }

        // Session-holding nodes whose connection the service no longer returned are kept and
        // appended at the end.
        for (ServerConnectionNode connectionNode : leaveConnectionNodeList) {
            connectionNode.setParent(CONNECTIONS_NODE);
            CONNECTIONS_NODE.addChild(connectionNode);
        }
        // Marks the root as already loaded, so the children just built are used as they are.
        CONNECTIONS_NODE.setNeedLoad(false);

        CommonViewer commonViewer = getCommonViewer();
        CONNECTIONS_NODE.setTree(commonViewer);
        commonViewer.setInput(CONNECTIONS_NODE);
        commonViewer.setExpandedElements(expandedNodeList.toArray());
        
		// Fills the view's action bars again after the layout changes.
		this.actionProvider.fillActionBars(this.getViewSite().getActionBars());
    }

    /**
     * Acts only in tree or search mode. It rebuilds the working-set root from the service's
     * working sets and groups connections with groupConnectionsByWorkingSet. Session-holding nodes
     * are reused the same way as in showInConnection.
     */
    public void showInWorkingSet()
    {
    	if(this.curType != VIEW_TYPE_TV && curType != VIEW_TYPE_SV) {
    		return;
    	}
    	
        IServerConnectionService connectionService = ServiceLocator
            .getService(IServerConnectionService.class);
        List<ConnectionWorkingSet> workingSetList = connectionService.getConnectionWorkingSets();
        Map<String, List<ServerConnection>> connectionListMap = groupConnectionsByWorkingSet(connectionService
            .getConnections());

        List<ITreeNode> expandedNodeList = this.getExpandedNodes();
        List<ServerConnectionNode> expandedConnectionNodeList = this.getExpandedConnectionNodes();
        List<ServerConnectionNode> leaveConnectionNodeList = clone(expandedConnectionNodeList);

        CONNECTIONS_NODE.removeChildren();
        CONNECTION_WORKINGSETS_NODE.removeChildren();

        List<ServerConnection> connList = null;
        ConnectionWorkingSetNode workingSetNode;
        ConnectionWorkingSetNode defaultWorkingSetNode = null;
        for (ConnectionWorkingSet workingSet : workingSetList)
        {
            workingSetNode = new ConnectionWorkingSetNode(CONNECTION_WORKINGSETS_NODE, workingSet);
            CONNECTION_WORKINGSETS_NODE.addChild(workingSetNode);

            // Remembers the leave-list size so the method can tell whether this working set took
            // in a reused node.
            int leave = leaveConnectionNodeList.size();

            connList = connectionListMap.get(workingSet.id);
            if (connList != null && connList.size() > 0)
            {
                for (ServerConnection conn : connList)
                {
                    workingSetNode.addChild(createConnectionNode(workingSetNode, conn,
										expandedConnectionNodeList, leaveConnectionNodeList));
                }
            }
            workingSetNode.setNeedLoad(false);

            // If several sets report isDefault, the last one wins.
            if (workingSet.isDefault()) {
                defaultWorkingSetNode = workingSetNode;
            }

            // A shorter leave list means a node with a live session now sits in this set, so the
            // set is expanded; for example, 3 before and 2 after marks it.
            if (leaveConnectionNodeList.size() != leave) {
                expandedNodeList.add(workingSetNode);
            }
        }

        if (!leaveConnectionNodeList.isEmpty())
        {
            // Leftover session-holding nodes are moved into the default working set, their
            // connection's workingSetId is rewritten to the default id, and that set is expanded.
            for (ServerConnectionNode connectionNode : leaveConnectionNodeList)
            {
                ((ServerConnection) connectionNode.getNodeObject()).workingSetId = ConnectionWorkingSet.WORKING_SET_DEFAULT.id;
                connectionNode.setParent(defaultWorkingSetNode);
                defaultWorkingSetNode.addChild(connectionNode);
            }
            expandedNodeList.add(defaultWorkingSetNode);
        }

        // Marks the working-sets root as already loaded, so the children built here are kept.
        CONNECTION_WORKINGSETS_NODE.setNeedLoad(false);

        CommonViewer commonViewer = getCommonViewer();
        CONNECTION_WORKINGSETS_NODE.setTree(commonViewer);
        commonViewer.setInput(CONNECTION_WORKINGSETS_NODE);
        commonViewer.setExpandedElements(expandedNodeList.toArray());
        
		this.actionProvider.fillActionBars(this.getViewSite().getActionBars());
    }
    
    /**
     * Returns the node whose children currently fill the level pane's shelf.
     */
    public NavigatorTreeNode getShelfNode() {
    	return this.shelfNode;
    }
    
}
