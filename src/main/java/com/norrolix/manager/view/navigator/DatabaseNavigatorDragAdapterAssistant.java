/*
 * Supplies the data for drags that start in the navigator tree. For the GEF template transfer, the
 * data is the list of selected diagram nodes. For text, each selected navigator node becomes one
 * line of SQL-like text built from its model object. Function, procedure and column-list
 * parameters or names are fetched through DAOs after the node's session is made current. If
 * anything fails, the error goes to an exception dialog and placeholder data is set. When the drag
 * ends, focus returns to the active editor.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Columns;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Parameter;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.SubFunction;
import com.norrolix.manager.model.SubParameter;
import com.norrolix.manager.model.SubProcedure;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.View;
import com.norrolix.manager.view.navigator.tree.node.ClassNode;
import com.norrolix.manager.view.navigator.tree.node.ColumnNode;
import com.norrolix.manager.view.navigator.tree.node.ColumnsNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionNode;
import com.norrolix.manager.view.navigator.tree.node.IDiagramNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.PackageNode;
import com.norrolix.manager.view.navigator.tree.node.ProcedureNode;
import com.norrolix.manager.view.navigator.tree.node.SequenceNode;
import com.norrolix.manager.view.navigator.tree.node.SubFunctionNode;
import com.norrolix.manager.view.navigator.tree.node.SubProcedureNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.TriggerNode;
import com.norrolix.manager.view.navigator.tree.node.TypeNode;
import com.norrolix.manager.view.navigator.tree.node.ViewNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.navigator.CommonDragAdapterAssistant;

/**
 * DragAdapterAssistant实现类
 */
public class DatabaseNavigatorDragAdapterAssistant extends CommonDragAdapterAssistant{
	//支持的拖拽类型
	public Transfer[] getSupportedTransferTypes() {
		// Two transfer types are offered. setDragData checks for the template type first, and any
		// other requested type gets text.
		return new Transfer[]{TextTransfer.getInstance(), TemplateTransfer.getInstance()};
	}

	//开始拖拽时调用
	public boolean setDragData(DragSourceEvent anEvent,
			IStructuredSelection aSelection) {
		
		// When the drop target asks for the template type, the selection is passed as node objects
		// instead of text.
		if(TemplateTransfer.getInstance().isSupportedType(anEvent.dataType)){
			return this.setTreeNodesDragData(anEvent, aSelection);
		}
		
		// One buffer collects the text for all selected nodes, and each node's text ends with a
		// line separator. Elements that are not NavigatorTreeNodes add nothing.
		StringBuilder buffer = new StringBuilder();
		try{
			Object[] items =  aSelection.toArray();
			for(Object node : items){
				if(node instanceof NavigatorTreeNode){
					NavigatorTreeNode tvNode = (NavigatorTreeNode)node;
					if(node instanceof TableNode){
						Table table = (Table)tvNode.getNodeObject();
						// For a table whose full name is N, this appends "select * from N;". Views
						// get the same form.
						buffer.append("select * from "+table.getFullName()+";");
					}else if(node instanceof ViewNode){
						View view = (View)tvNode.getNodeObject();
						buffer.append("select * from "+view.getFullName()+";");
					}else if(node instanceof TriggerNode){
						Trigger trigger = (Trigger)tvNode.getNodeObject();
						buffer.append(trigger.getFullName());
					}else if(node instanceof ColumnNode){
						Column column = (Column)tvNode.getNodeObject();
						// The column name is wrapped in double quotes after
						// processDoubleQuoteOfName, then selected from its table's full name.
						buffer.append("select "+"\""+SQLUtil.processDoubleQuoteOfName(column.getName())+"\" from "+column.getTable().getFullName()+";");
					}else if(node instanceof FunctionNode){
						Function function = (Function)tvNode.getNodeObject();
						// The node's session is made current before the DAO is obtained and asked
						// for parameters.
						SessionContext.setCurrentSession(tvNode.getSession());
						IProcedureDao iProcedureDao = DaoFactory.getDao(IProcedureDao.class);
						List<Parameter> dsList = iProcedureDao.getParameters(function);
						// Parameters x (input), r (return) and y give "select F(@x,@y,". The
						// trailing comma is trimmed and ");" closes it, giving "select F(@x,@y);".
						// With no parameters the last char is "(", nothing is trimmed, and the
						// result is "select F();".
						buffer.append("select "+function.getFullName()+"(");
						for(Parameter dtsl:dsList){
							if(dtsl.getType()!=Parameter.TYPE_RETURN){
								buffer.append("@"+dtsl.getName()+",");
							}
						}
						if(buffer.charAt(buffer.length()-1)==',')buffer.deleteCharAt(buffer.length()-1);
						buffer.append(");");
					}else if(node instanceof ProcedureNode){
						Procedure procedure = (Procedure)tvNode.getNodeObject();
						SessionContext.setCurrentSession(tvNode.getSession());
						IProcedureDao iProcedureDao = DaoFactory.getDao(IProcedureDao.class);
						List<Parameter> dsList = iProcedureDao.getParameters(procedure);
						// Procedures use the same parameter handling as functions, but the
						// statement starts with "call".
						buffer.append("call "+procedure.getFullName()+"(");
						for(Parameter dtsl:dsList){
							if(dtsl.getType()!=Parameter.TYPE_RETURN){
								buffer.append("@"+dtsl.getName()+",");
							}
						}
						if(buffer.charAt(buffer.length()-1)==',')buffer.deleteCharAt(buffer.length()-1);
						buffer.append(");");
					}else if(node instanceof TypeNode){
						Type type = (Type)tvNode.getNodeObject();
						// Type, class and package nodes produce a fixed pattern around the full
						// name rather than a statement built from their members, with the
						// alternatives separated by "|".
						buffer.append("select|call "+type.getFullName()+".ProcedureName|FunctionName();");
					}else if(node instanceof ClassNode){
					    com.norrolix.manager.model.Class cla = (com.norrolix.manager.model.Class)tvNode.getNodeObject();
						buffer.append("select|call "+cla.getFullName()+".ProcedureName|FunctionName();");
					}else if(node instanceof PackageNode){
						com.norrolix.manager.model.Package pck= (com.norrolix.manager.model.Package)tvNode.getNodeObject();
						buffer.append("select|call "+pck.getFullName()+".ProcedureName|FunctionName();");
					}else if(node instanceof SubFunctionNode){
						SubFunctionNode funNode = (SubFunctionNode)node;
						SubFunction subFunction = (SubFunction)funNode.getNodeObject();
						// Sub-function and sub-procedure parameters come from the model object
						// itself, so no session or DAO is used. isRet plays the role of the
						// return-type check.
						List<SubParameter> dsList = subFunction.getParamList();
						buffer.append("select "+subFunction.getFullName()+"(");
						for(SubParameter dtsl:dsList){
							if(!dtsl.isRet()){
								buffer.append("@"+dtsl.getName()+",");
							}
						}
						if(buffer.charAt(buffer.length()-1)==',')buffer.deleteCharAt(buffer.length()-1);
						buffer.append(");");
					}else if(node instanceof SubProcedureNode){
						SubProcedureNode subFunNode = (SubProcedureNode)node;
						SubProcedure subProcedure = (SubProcedure)subFunNode.getNodeObject();
						List<SubParameter> dsList = subProcedure.getParamList();
						buffer.append("call "+subProcedure.getFullName()+"(");
						for(SubParameter dtsl:dsList){
							if(!dtsl.isRet()){
								buffer.append("@"+dtsl.getName()+",");
							}
						}
						if(buffer.charAt(buffer.length()-1)==',')buffer.deleteCharAt(buffer.length()-1);
						buffer.append(");");
					}else if(node instanceof SequenceNode){
						Sequence sequence = (Sequence)tvNode.getNodeObject();
						// Sequences get a single line that names both CURRVAL and NEXTVAL,
						// separated by "|".
						buffer.append("select "+sequence.getFullName()+".CURRVAL|NEXTVAL;");
					}else if(node instanceof ColumnsNode){
						buffer.append("select ");
						Columns	columns = (Columns)tvNode.getNodeObject();
						// The session is set to the node's own session first. If
						// the column list is empty, deleteCharAt removes the space after "select".
						SessionContext.setCurrentSession(tvNode.getSession());
						ITableDao iTableDao = DaoFactory.getDao(ITableDao.class);
						List<String> colList = iTableDao.getColumnNames(columns.getTable());
						for(String col:colList){
							buffer.append("\""+SQLUtil.processDoubleQuoteOfName(col)+"\"");
							buffer.append(",");
						}
						buffer.deleteCharAt(buffer.length()-1);
						buffer.append(" from ");
						buffer.append(columns.getTable().getFullName());
						buffer.append(";");
					}else{
						// Any other navigator node contributes its toString text.
						buffer.append(node.toString());
					}
					buffer.append(SystemUtil.LINE_SEPARATOR);
				}
			}
			
			anEvent.data = buffer.toString();
		}catch(Exception ex){
			// Any exception discards all text built so far. The drag data becomes a single space
			// and the method still returns true.
			ExceptionDialog.showException(this.getShell(), Messages.getMessage("manager.view.navigator.database_navigator_drag_adapter_assistant.data_set_fail"), ex);
			anEvent.data = " ";
		}
		
		return true;
	}

	/**
	 * Only IDiagramNode elements are kept, in selection order. A selection with none gives an
	 * empty list, not null.
	 */
	private boolean setTreeNodesDragData(DragSourceEvent anEvent,
			IStructuredSelection aSelection) {

		try{
			Object[] items =  aSelection.toArray();
			List<IDiagramNode> draggedNodes = new ArrayList<IDiagramNode>();
			for(Object node : items){
				if(node instanceof IDiagramNode){
					draggedNodes.add((IDiagramNode)node);
				}
			}

			anEvent.data = draggedNodes;
			
		}catch(Exception ex){
			ExceptionDialog.showException(this.getShell(), Messages.getMessage("manager.view.navigator.database_navigator_drag_adapter_assistant.data_set_fail"), ex);
			// On failure the data is null, while the return value stays true.
			anEvent.data = null;
		}
		
		return true;
	}
	
	/**
	 * Returns focus to the active editor after any drag, whatever its result. If no editor is
	 * active, nothing happens.
	 */
	public void dragFinished(DragSourceEvent anEvent, IStructuredSelection aSelection){
		IEditorPart editorPart = WorkbenchManager.getActiveEditor();
		if(editorPart != null){
			editorPart.setFocus();
		}
	}
}
