/*
 * Builds and syncs a SQL outline for a SqlEditor, linking the tree of statement nodes with the
 * editor text in both directions. Editor caret and selection moves find the deepest node whose
 * position range holds the offset and select it in the tree. Tree selections select that node's
 * text in the editor. Two flags break the feedback loop between those paths. Each document change
 * refreshes the tree, and the right-click menu is rebuilt from the selected nodes every time it
 * opens.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.tree.IActionFactory;
import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.WorkbenchManager;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public class SqlOutlinePage extends ContentOutlinePage {
	
	/**
	 * True only while this page selects a tree node in response to the editor, so that
	 * selectionChanged does not push the selection back into the editor.
	 */
	private Boolean isEditorChange = Boolean.FALSE;//透视图被编辑器的改动
	/**
	 * True only while selectionChanged sets the editor selection, so the editor selection listener
	 * does not reselect in the tree.
	 */
	private Boolean isTreeViewerChange = Boolean.FALSE;//编辑器被透视图的改动
	private SqlEditor editor;
	private SqlOutlineTreeViewer treeViewer;
	private IDocumentListener editorDocumentListener;
	private SelectionListener editorSelectionListener;
	private CaretListener editorCaretListener;
	
	public SqlOutlinePage(SqlEditor editor){
		this.editor = editor;
	}
	
	
	/**
	 * The listeners read treeViewer only when they fire, so createControl must have built it
	 * before any editor event arrives; dispose removes all three.
	 */
	public void init(final IPageSite pageSite) {
		super.init(pageSite);
		
        this.editorDocumentListener = new IDocumentListener () {
        	public void documentChanged(DocumentEvent event) {
        		treeViewer.refreshTreeViewer();
            }
    	
        	public void documentAboutToBeChanged(DocumentEvent event)
            { }
        };
        
        /**
         * 通过编辑器的Selection来选择outline中的节点
         */
        this.editorSelectionListener = new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				
				if(isTreeViewerChange){//透视图导致的编辑器改动不启动该动作
					return;
				}
				
	        	StyledText styledText = editor.getSqlTextViewer().getTextWidget();
				String sqlText = styledText.getSelectionText();
	        	if(StringUtil.isNotEmpty(sqlText)){
	        		Point selectionPoint =styledText.getSelection();
	        		int selectionBegin = Math.min(selectionPoint.x, selectionPoint.y);
	        		// The widget may show only part of the document, so offsets are converted to
	        		// model offsets, which is what the node positions use.
	        		selectionBegin = editor.getSqlTextViewer().widgetOffset2ModelOffset(selectionBegin);
	        		for(Object node : treeViewer.getElements()){
	        			// Each top-level node gets a fresh counter; the first root whose range
	        			// holds the offset wins.
	        			ITreeNode selectNode = getSelectNode((ITreeNode)node,selectionBegin,new AtomicInteger(0));
	        			if(selectNode!=null){
	        				isEditorChange = Boolean.TRUE;
	        				treeViewer.selectElement(selectNode);
	        				isEditorChange = Boolean.FALSE;
	        				break;
	        			}
	        		}
	        	}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
  		};
  		
  		/**
         * 通过编辑的CaretListener来选择outline中的节点
         */
  		this.editorCaretListener = new CaretListener(){
			public void caretMoved(CaretEvent event) {

        		// Uses the caret offset alone, so it tracks the cursor even with no selected text.
        		int caretOffset = event.caretOffset;

        		caretOffset = editor.getSqlTextViewer().widgetOffset2ModelOffset(caretOffset);

        		for(Object node : treeViewer.getElements()){
        			ITreeNode selectNode = getSelectNode((ITreeNode)node,caretOffset,new AtomicInteger(0));
        			if(selectNode!=null){
        				isEditorChange = Boolean.TRUE;
        				treeViewer.selectElement(selectNode);
        				isEditorChange = Boolean.FALSE;
        				break;
        			}
        		}
        	}
        };
		editor.getDocument().addDocumentListener(this.editorDocumentListener);  
		StyledText styledText = editor.getSqlTextViewer().getTextWidget();
		styledText.addSelectionListener(this.editorSelectionListener);
		styledText.addCaretListener(this.editorCaretListener);
	}
	/**
	 * Depth-first search for the deepest node whose inclusive range holds the offset, expanding
	 * each matching node along the way. Example: offset 15, root 10..40 with children A 10..12 and
	 * B 14..30 (no children) gives B, because A misses and B is a leaf. Null means this subtree
	 * does not contain the offset or has no position.
	 */
	private ITreeNode getSelectNode(ITreeNode node, int selectionBegin, AtomicInteger level) {
		SqlPosition sqlPosition = ((SqlOutlineTreeViewer.SqlBean)node.getNodeObject()).getSqlPosition();
		if(sqlPosition==null){
			return null;
		}else if(selectionBegin>=sqlPosition.startOffset && selectionBegin <= sqlPosition.endOffset){
			if(!treeViewer.isExpanded(node)){
				treeViewer.expandOrCollapseTreeNode(node);
			}
			if(node.getChildren()==null || node.getChildren().length==0){
				return node;
			}
			// The counter is shared across the whole search and grows for every child tried, never
			// shrinking, so it caps total children visited rather than strict depth.
			if(level.get()>100){//防止SQL嵌套过多导致的栈溢出
				return node;
			}
			for(ITreeNode n : node.getChildren()){
				level.addAndGet(1);
				ITreeNode selectChildNode = getSelectNode(n,selectionBegin,level);
				if(selectChildNode!=null){
					return selectChildNode;
				}
			}
			// No child holds the offset, so the matching parent itself is the answer.
			return node;
		}
		return null;
	}


	public void createControl(Composite parent) {
		
		this.treeViewer = new SqlOutlineTreeViewer(parent,editor);
		
		// Routes tree clicks to selectionChanged below.
		treeViewer.addSelectionChangedListener(this);
		
		treeViewer.refreshTreeViewer();
		
		final MenuManager popupMenuManager = new MenuManager();
		
		// Clears the menu before each showing so updatePopupMenu rebuilds it for the current
		// selection.
		popupMenuManager.setRemoveAllWhenShown(true);
		
		popupMenuManager.addMenuListener(new IMenuListener(){
			public void menuAboutToShow(IMenuManager manager){
				updatePopupMenu(manager);
			}
		});
		
		Menu menu = popupMenuManager.createContextMenu(treeViewer.getTable());
		treeViewer.getTable().setMenu(menu);
		
		// Relies on treeViewer being set just above, since getControl returns its table.
		WorkbenchManager.setHelp(getControl(), "com.norrolix.manager.OutlineView");
	}
	public void updatePopupMenu(IMenuManager menuManager) {
		
		Object selectNodes[] = this.treeViewer.getSelectionElements();
		
		// With no selection the menu stays empty.
		if ((selectNodes == null) || (selectNodes.length == 0))
			return;
		
		IAction actions[] = null;
		if (selectNodes.length == 1)
			actions = selectNodes[0] instanceof IActionFactory ? ((IActionFactory) selectNodes[0]).getSingleActions() : new IAction[] {};
		else
			actions = getMultiSelectionActions(selectNodes);
		
		// An action factory may return null; it is treated as no actions.
		if (actions == null)
			actions = new IAction[] {};
		
		addActions(menuManager, actions);
	}
	
	/**
	 * Offers multi-actions only when every selected node has the same class and the same parent;
	 * for example, two nodes under different parents yield an empty array. Fewer than two nodes is
	 * rejected.
	 */
	protected IAction[] getMultiSelectionActions(Object nodeList[]) {
		if ((nodeList == null) || (nodeList.length < 2))
			throw new IllegalArgumentException();

		HashSet<Class<?>> classList = new HashSet<Class<?>>();

		HashSet<ITreeNode> parentNodeList = new HashSet<ITreeNode>();

		for (Object node : nodeList) {
			classList.add(node.getClass());
			parentNodeList.add(((ITreeNode) node).getParent());
		}

		if ((classList.size() > 1) || (parentNodeList.size() > 1))
			return new Action[] {};

		return nodeList[0] instanceof IActionFactory ? ((IActionFactory) nodeList[0]).getMultiActions() : new IAction[] {};
	}
	
	/**
	 * Recurses into MenuAction entries, turning each into a submenu titled with its text;
	 * separators are added as separators.
	 */
	private void addActions(IMenuManager menuManager, IAction[] actions){
		if(actions!=null){
			for(IAction a:actions){
				if(a instanceof SeparatorAction){
					menuManager.add(((SeparatorAction)a).getSeparator());
				}else if(a instanceof MenuAction){
					MenuManager subMenuManager = new MenuManager(a.getText());
					IAction subActions[] = ((MenuAction)a).getActions();
					addActions(subMenuManager,subActions);
					menuManager.add(subMenuManager);
				}else{
					menuManager.add(a);
				}
        	}
		}
	}
	
	public Control getControl() {
		return treeViewer.getTable();
	}
	
	public void setFocus() {
    	// Skips focus on a disposed table, and any exception from the superclass is ignored.
    	if (!treeViewer.getTable().isDisposed()) {
            try {
                super.setFocus();
            }catch (Exception e) {}
        }
	}
	
	public void selectionChanged(SelectionChangedEvent event){//透视图被“节点”改动的处理方法
		
		if(isEditorChange){//编辑器改动导致的透视图selection改动忽略处理
			return;
		}
		super.selectionChanged(event);
		
		ISelection selection = event.getSelection();
		// An empty tree selection clears the editor highlight.
		if(selection.isEmpty()){
			editor.resetHighlightRange();
		}else{
			ITreeNode node = (ITreeNode)((IStructuredSelection)selection).getFirstElement();
			SqlOutlineTreeViewer.SqlBean nodeBean = (SqlOutlineTreeViewer.SqlBean)node.getNodeObject();
			// Nodes without a position have no text to select, so the editor is left alone.
			if(nodeBean.getSqlPosition()==null){
				return;
			}
			try{
				int highlightRange[] = getSelectionRange(node);
				int beginOffset = highlightRange[0];
				int length = highlightRange[1];
				isTreeViewerChange = Boolean.TRUE;
				try{
					// The flag is reset in finally so a failure cannot leave editor-driven outline
					// sync turned off.
					editor.getSqlTextViewer().setSelection(beginOffset, beginOffset+length);
				}finally{
					isTreeViewerChange = Boolean.FALSE;
				}
			}catch (IllegalArgumentException e) {
				editor.resetHighlightRange();
			}
		}
	}

	
	/**
	 * Returns the widget offset and length for a node, using the length of the node's text rather
	 * than its end offset. When the viewer has no widget range for the region, it tries the parent
	 * node instead; a root with no range gives -1 and -1.
	 */
	private int[] getSelectionRange(ITreeNode node){

		int startOffset = ((SqlOutlineTreeViewer.SqlBean)node.getNodeObject()).getSqlPosition().startOffset;
		int length = node.getText().length();
		
		try{
			IRegion region = new Region(startOffset,length);
			IRegion newRegion = this.editor.getSqlTextViewer().modelRange2WidgetRange(region);
			if(newRegion==null){
				if(node.getParent()!=null){
					return getSelectionRange(node.getParent());
				}
				startOffset = -1;
				length = -1;
			}else{
				startOffset = newRegion.getOffset();
				length = newRegion.getLength();
			}
		}catch(Exception e){
		}
		return new int[]{startOffset,length};
	}

	@Override
	public void dispose() {
		StyledText styledText = editor.getSqlTextViewer().getTextWidget();
		// Unhooks everything init registered, so the editor holds no references to this page once
		// the table is disposed.
		styledText.removeCaretListener(editorCaretListener);
		styledText.removeSelectionListener(editorSelectionListener);
		this.editor.getDocument().removeDocumentListener(this.editorDocumentListener);
		treeViewer.getTable().dispose();
		super.dispose();
	}
}
