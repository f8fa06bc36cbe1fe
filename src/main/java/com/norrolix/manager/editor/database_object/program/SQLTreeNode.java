/*
 * Builds a tree of a parsed PL/SQL model for display, creating a node's children only when that
 * node is expanded. Each node wraps either one model object (OMGObject) or a localized label for a
 * virtual section that groups an array of model objects. On expansion, loadChildren does one of
 * two things: the static loader splits a model object into sections, nested procedures and
 * statements, or a virtual node's array becomes one node per element. hasChildren decides whether
 * expansion is offered. Icons follow the wrapped object's type, and each child is built with the
 * parent's action handler, which supplies its menu actions.
 */
package com.norrolix.manager.editor.database_object.program;

import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.tool.resource.image.Images;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.IAction;

import plsql.model.Condition;
import plsql.model.ExceptionHandler;
import plsql.model.OMGBlock;
import plsql.model.OMGFunction;
import plsql.model.OMGObject;
import plsql.model.OMGPackage;
import plsql.model.OMGProcedure;
import plsql.model.SubDeclaration;
import plsql.model.SubParameter;
import plsql.model.SubReturn;
import plsql.model.SubStatement;
import plsql.model.SubStmtFor;
import plsql.model.SubStmtIF;
import plsql.model.SubStmtLoop;

public class SQLTreeNode extends AbstractTreeNode {

	/**
	 * Fixed at construction: virtual nodes are always expandable, and model nodes are expandable
	 * only when the wrapped object is a block, IF, LOOP, FOR or exception handler.
	 */
	private boolean hasChild = false;
	/**
	 * Model objects listed under a virtual node; null for nodes built from a single model object.
	 */
	private OMGObject[] childList;
	
	private SQLTreeNodeActionHandler actionHandler;
	
	/**
	 * One of the TYPE_ constants for virtual nodes; stays -1 for model-object nodes.
	 */
	private int virtualNodeType = -1;
	
	public final static int TYPE_PARAM_LIST = 1;            // 1 ::= virtual parent node for parameter list
	public final static int TYPE_DECLARATION = 2;           // 2 ::= virtual parent node for code section of declaration
	public final static int TYPE_CODE_SECTION = 3;          // 3 ::= virtual parent node for code section of body
	public final static int TYPE_EXCEPTION = 4;             // 4 ::= virtual parent node for exception handling
	
	public final static int TYPE_UNKNOW = -1;               // -1 ::= unknow
	
	/**
	 * Model object that a virtual node stands for, such as the block whose statements it lists;
	 * null when built through the four-argument constructor.
	 */
	private OMGObject selfObject; 
	
	public SQLTreeNode(ITreeNode parent, int virtualNodeType, OMGObject[] childList, SQLTreeNodeActionHandler actionHandler){
		this(parent, virtualNodeType, null, childList, actionHandler);
	}
	
	public SQLTreeNode(ITreeNode parent, int virtualNodeType, OMGObject self, OMGObject[] childList, SQLTreeNodeActionHandler actionHandler){
		super(parent);
		this.virtualNodeType = virtualNodeType;
		// A virtual node's node object is its label string, so getText falls back to toString,
		// getCollapseImage uses the base image and loadChildren takes the array path.
		this.setNodeObject(this.getVirtualNodeName(virtualNodeType));
		this.hasChild = true;
		this.childList = childList;
		this.selfObject = self;
		this.actionHandler = actionHandler;
	}
	
	/**
	 * Any type outside the four constants gets the unknown label.
	 */
	private String getVirtualNodeName(int virtualNodeType){
		switch(virtualNodeType){
		case TYPE_PARAM_LIST:
			return Messages.getMessage("com.norrolix.isql.editor.PlsqlComposite.parameter_list");
		case TYPE_DECLARATION:
			return Messages.getMessage("com.norrolix.isql.editor.PlsqlComposite.declaration");
		case TYPE_CODE_SECTION:
			return Messages.getMessage("com.norrolix.isql.editor.PlsqlComposite.code_section");
		case TYPE_EXCEPTION:
			return Messages.getMessage("com.norrolix.isql.editor.PlsqlComposite.exception");
		default:
			return Messages.getMessage("com.norrolix.isql.editor.PlsqlComposite.unknow");
		}
	}
	
	public OMGObject getSelfObject(){
		return this.selfObject;
	}
	
	/**
	 * Model-object node: the model object itself is the node object, and childList stays null
	 * because children come from the static loader.
	 */
	public SQLTreeNode(ITreeNode parent, OMGObject obj, SQLTreeNodeActionHandler actionHandler) {
		super(parent, (Object)obj);
		if(obj instanceof OMGBlock || 
				obj instanceof SubStmtIF || 
				obj instanceof SubStmtLoop || 
				obj instanceof SubStmtFor || 
				obj instanceof ExceptionHandler){
			this.hasChild = true;
		}else{
			this.hasChild = false;
		}
		this.actionHandler = actionHandler;
	}

	public OMGObject[] getChildList() {
		return childList;
	}

	public void setChildList(OMGObject[] childList) {
		this.childList = childList;
	}
	
	public String getCollapseImage(){
		final Object obj = this.getNodeObject();
		// Model nodes and leaf nodes pick an icon from the object's type, testing in order so that
		// the first match wins; a virtual node holds a string and is always expandable, so it uses
		// the base class image.
		if(obj instanceof OMGObject || !hasChild){
			if (obj instanceof OMGPackage) {
				return Images.PACKAGE;
			}else if(obj instanceof OMGFunction){
				return Images.FUNCTION;
			}else if(obj instanceof OMGProcedure){
				return Images.PROCEDURE;
			}else if(obj instanceof SubReturn){
				return Images.PROCEDURE_RETURN;
			}else if(obj instanceof SubParameter){
				return Images.PROCEDURE_PARAMETER;
			}else if(obj instanceof SubDeclaration){
				return Images.PROCEDURE_VAR;
			}else if(obj instanceof SubStmtLoop){
				return Images.PROCEDURE_FOR_LOOP;
			}else if(obj instanceof ExceptionHandler){
				return Images.PROCEDURE_EXCEPCTION_HANDLER;
			}else if(obj instanceof SubStmtFor){
				return Images.PROCEDURE_FOR_LOOP;
			}else if(obj instanceof SubStmtIF){
				return Images.PROCEDURE_IF;
			}else if(obj instanceof Condition){
				return Images.PROCEDURE_CONDITION;
			}else if(obj instanceof SubStatement){
				SubStatement stmt = (SubStatement)obj;
				int type = stmt.getStmtType();
				// statement types shown with the DML image
				if(type == 2 || 
						type == 4 || 
						type == 3 || 
						type == 5){
					return Images.PROCEDURE_DML;
				}
			}
			// Statements whose type is not among the listed ones, and model types not matched
			// above, share the plain statement icon.
			return Images.PROCEDURE_STMT;
		}else{
			return super.getCollapseImage();
		}
	}  

	public int getVirtualNodeType() {
		return virtualNodeType;
	}

	public void setVirtualNodeType(int virtualNodeType) {
		this.virtualNodeType = virtualNodeType;
	}

	public String getText(){
		final Object obj = this.getNodeObject();
		if (obj instanceof OMGObject) {
			OMGObject object = (OMGObject)obj;
			return object.getDisplayName();
		}else{
			// Only virtual nodes reach here, so the text is their localized label.
			return obj.toString();
		}
	}
	
	protected void loadChildren() {
		List<ITreeNode> childNodes = null;
		Object nodeObj = this.getNodeObject();
		// Model-object nodes expand through the static loader, and virtual nodes expand from their
		// own childList.
		if(nodeObj instanceof OMGObject){
			childNodes = SQLTreeNode.loadChildren(this, (OMGObject)nodeObj, actionHandler);
		}else{
			childNodes = loadChildren(this);
		}
		// Null or empty results leave the node with no children added.
		if(childNodes == null || childNodes.size() == 0)
			return;
		for(ITreeNode node : childNodes){
			this.addChild(node);
		}
	}

	public boolean hasChildren() {
		return hasChild;
	}
	
	/**
	 * Maps one model object to child nodes. For a procedure the order is: parameter list, return,
	 * declarations, one node per nested procedure, code section, exception handler. A null or
	 * empty list adds no section node, and types not handled here return an empty list.
	 */
	public static List<ITreeNode> loadChildren(ITreeNode node, OMGObject obj, SQLTreeNodeActionHandler actionHandler){
		List<ITreeNode> childNodes = new LinkedList<ITreeNode>();
		if (obj instanceof OMGProcedure) {
			OMGProcedure proc = (OMGProcedure)obj;
			if(proc.getParamList() != null && proc.getParamList().size() > 0){
				childNodes.add(new SQLTreeNode(node, TYPE_PARAM_LIST, 
						proc.getParamList().toArray(new OMGObject[0]), actionHandler));
			}
			SubReturn subReturn = proc.getSubReturn();
			if(subReturn != null){
				childNodes.add(new SQLTreeNode(node, subReturn, actionHandler));
			}
			if(proc.getDeclareList() != null && proc.getDeclareList().size() > 0){
				childNodes.add(new SQLTreeNode(node, TYPE_DECLARATION, 
						proc.getDeclareList().toArray(new OMGObject[0]), actionHandler));
			}
			if(proc.getProcList() != null && proc.getProcList().size() > 0){
				for(OMGProcedure subProc : proc.getProcList()){
					childNodes.add(new SQLTreeNode(node, subProc, actionHandler));
				}
			}
			if(proc.getStmtList() != null && proc.getStmtList().size() > 0){
				childNodes.add(new SQLTreeNode(node, TYPE_CODE_SECTION, 
						proc.getStmtList().toArray(new OMGObject[0]), actionHandler));
			}
			if(proc.getExceptionHandler() != null){
				ExceptionHandler exceptionHandler = proc.getExceptionHandler();
				childNodes.add(new SQLTreeNode(node, exceptionHandler, actionHandler));
			}
		}else if(obj instanceof OMGPackage){
			OMGPackage pkg = (OMGPackage)obj;
			if(pkg.getDeclareList() != null && pkg.getDeclareList().size() > 0){
				childNodes.add(new SQLTreeNode(node, TYPE_DECLARATION, 
						pkg.getDeclareList().toArray(new OMGObject[0]), actionHandler));
			}
			if(pkg.getProcList() != null && pkg.getProcList().size() > 0){
				for(OMGProcedure proc : pkg.getProcList()){
					childNodes.add(new SQLTreeNode(node, proc, actionHandler));
				}
			}
			if(pkg.getStmtList() != null && pkg.getStmtList().size() > 0){
				childNodes.add(new SQLTreeNode(node, TYPE_CODE_SECTION, 
						pkg.getStmtList().toArray(new OMGObject[0]), actionHandler));
			}
			if(pkg.getExceptionList() != null && pkg.getExceptionList().size() > 0){
				childNodes.add(new SQLTreeNode(node, TYPE_EXCEPTION, 
						pkg.getExceptionList().toArray(new OMGObject[0]), actionHandler));
			}
		}else if(obj instanceof OMGBlock){
			OMGBlock block = (OMGBlock)obj;
			if(block.getDeclareList() != null && block.getDeclareList().size() > 0){
				childNodes.add(new SQLTreeNode(node, TYPE_DECLARATION, 
						block.getDeclareList().toArray(new OMGObject[0]), actionHandler));
			}
			if(block.getProcList() != null && block.getProcList().size() > 0){
				for(OMGProcedure proc : block.getProcList()){
					childNodes.add(new SQLTreeNode(node, proc, actionHandler));
				}
			}
			if(block.getStmtList() != null && block.getStmtList().size() > 0){
				childNodes.add(new SQLTreeNode(node, TYPE_CODE_SECTION, 
						block.getStmtList().toArray(new OMGObject[0]), actionHandler));
			}
			if(block.getExceptionList() != null && block.getExceptionList().size() > 0){
				childNodes.add(new SQLTreeNode(node, TYPE_EXCEPTION, 
						block.getExceptionList().toArray(new OMGObject[0]), actionHandler));
			}
		}else if(obj instanceof ExceptionHandler ){
			ExceptionHandler exceptionHandler = (ExceptionHandler)obj;
			List<OMGObject> stmts = exceptionHandler.getStmts();
			List<Condition> conditions = exceptionHandler.getConditions();
			// Conditions are paired with statements by index, so the statement list sets the count
			// and needs at least as many conditions; for example, 2 conditions and 2 statements
			// give condition0, statement0, condition1, statement1.
			if(stmts == null || conditions == null){
				return childNodes;
			}
			
			int size = stmts.size();
			if(stmts == null || size <= 0){
				return childNodes;
			}
			
			for(int i = 0; i < size; i++){
				childNodes.add(new SQLTreeNode(node, conditions.get(i), actionHandler));
				
				OMGObject omgObject = stmts.get(i);
				// A block handler body is not shown as a block node; it becomes a code-section
				// virtual node that keeps the block as its self object and lists the block's
				// statements directly.
				if(omgObject instanceof OMGBlock){
					childNodes.add(new SQLTreeNode(node, TYPE_CODE_SECTION, omgObject, 
							((OMGBlock)omgObject).getStmtList().toArray(new OMGObject[0]), 
							actionHandler));
				}else{
					childNodes.add(new SQLTreeNode(node, omgObject, actionHandler));
				}
			}
		}else if(obj instanceof SubStmtIF){
			SubStmtIF subStmtIF = (SubStmtIF)obj;
			List<OMGObject> thenStmts = subStmtIF.getThenStmts();
			List<Condition> conditions = subStmtIF.getConditions();

			int size = thenStmts.size();
			if(thenStmts == null || size <= 0){
				return childNodes;
			}
			
			// A condition is added only while one exists for the index, so with 2 conditions and 3
			// then-lists the children are condition0, then0, condition1, then1, then2.
			for(int i = 0; i < size; i++){
				if(i < conditions.size()){
					childNodes.add(new SQLTreeNode(node, conditions.get(i), actionHandler));
				}
				
				OMGObject omgObject = thenStmts.get(i);
				if(omgObject instanceof OMGBlock){
					childNodes.add(new SQLTreeNode(node, TYPE_CODE_SECTION, omgObject, 
							((OMGBlock)omgObject).getStmtList().toArray(new OMGObject[0]), 
							actionHandler));
				}else{
					childNodes.add(new SQLTreeNode(node, omgObject, actionHandler));
				}
			}
		}else if(obj instanceof SubStmtLoop){
			// A loop has a single body, so it yields at most one condition node followed by one
			// body node.
			SubStmtLoop subStmtLoop = (SubStmtLoop)obj;
			// A loop's condition is added only when present, as in the FOR branch below.
			if(subStmtLoop.getCondition() != null){
				childNodes.add(new SQLTreeNode(node, subStmtLoop.getCondition(), actionHandler));
			}
			OMGObject omgObject = subStmtLoop.getLoopStmt();
				if(omgObject instanceof OMGBlock){
					childNodes.add(new SQLTreeNode(node, TYPE_CODE_SECTION, omgObject, 
							((OMGBlock)omgObject).getStmtList().toArray(new OMGObject[0]), 
							actionHandler));
				}else{
					childNodes.add(new SQLTreeNode(node, omgObject, actionHandler));
				}
		}else if(obj instanceof SubStmtFor){
			SubStmtFor subStmtFor = (SubStmtFor)obj;
			if(subStmtFor.getCondition() != null){
				childNodes.add(new SQLTreeNode(node, subStmtFor.getCondition(), actionHandler));
			}
			// As with LOOP, a block body is flattened into a code-section node and any other
			// statement becomes a single model node.
			OMGObject omgObject = subStmtFor.getForStmt();
			if(omgObject instanceof OMGBlock){
				childNodes.add(new SQLTreeNode(node, TYPE_CODE_SECTION, omgObject, 
						((OMGBlock)omgObject).getStmtList().toArray(new OMGObject[0]), 
						actionHandler));
			}else{
				childNodes.add(new SQLTreeNode(node, omgObject, actionHandler));
			}
		}
		return childNodes;
	}
	
	/**
	 * Expands a virtual node into one model node per array element, in array order, each passing
	 * on this node's action handler.
	 */
	private List<ITreeNode> loadChildren(SQLTreeNode node){
		List<ITreeNode> childNodes = new LinkedList<ITreeNode>();
		if(node.childList == null || node.childList.length == 0){
			return childNodes;
		}
	
		for(OMGObject child : node.childList){
			childNodes.add(new SQLTreeNode(node, child, actionHandler));
		}
		return childNodes;
	}

	@Override
	public IAction[] getSingleActions() {
		// Actions come entirely from the handler given at construction, which must be non-null
		// when actions are requested.
		return actionHandler.getActions(this);
	} 
	

}
