/*
 * Shows the editor's SQL text as a one-column table of tree rows, one row per statement split out
 * of the document by the editor's separator. getNodes builds a SqlNode holding a SqlBean for each
 * statement, and refreshTreeViewer compares these with the current rows: when the counts match it
 * updates positions and text on the existing node objects, otherwise it replaces every row.
 * Expanding a SqlNode parses its statement into child statements, or, for a backquoted script
 * entry, reads the named file and splits it into more statements. DeleteAction cuts the selected
 * statements out of the editor text and then calls refreshTreeViewer.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.resource.image.Images;

import dm.npar.npar_stmt_t;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

import plsql.ParseUtil;

public class SqlOutlineTreeViewer extends CommonTableViewer{
	
	/**
	 * Supplies the document text, the statement separator, the session and the text widget;
	 * getNodes and DeleteAction use it without a null check, while SqlNode.loadChildren checks it.
	 */
	private SqlEditor editor;
	
	/**
	 * Used only when a script node is expanded, to choose the charset for the bytes of the named
	 * file.
	 */
	private EncodingDetector encodingDetector;
	
	public SqlOutlineTreeViewer(Composite parent,SqlEditor editor) {
		super(parent, SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL);
		this.encodingDetector = new EncodingDetector();
		this.editor = editor;
		// A single unnamed column with no rows; rows are supplied later through setElements.
		String [] columnNames = new String [] {""};
		
		setElements(columnNames, new Object[0]);
	}
	public int getTableType(){
		return 4;
	}
	
	protected Image getColumnImage(Object element, int columnIndex){
		ITreeNode node = (ITreeNode)element;
		// SqlNode returns the same image for both states, so only the statement type decides the
		// icon.
		String image = isExpanded(node)?node.getExpandImage(): node.getCollapseImage();
		return ImageFactory.getImage(image);
	}
	protected Object getColumnText(Object element, int columnIndex){
		ITreeNode node = (ITreeNode)element;
		return node.getText();
	}
	protected int getColumnStyle(int columnIndex) {
		
		return SWT.LEFT;
	}
	public boolean isRowHeaderVisible(){
		return false;
	}
	public boolean isHeaderVisible(){
		return false;
	}
	
	/**
	 * 指定列宽
	 * @param columnIndex
	 * @return
	 */
	protected int getColumnWidth(int columnIndex){
		return 400;
		
	}
	
	
	
	/**
	 * 获得焦点单元格，表格已销毁时返回null
	 */
	@Override
	public TableCell getFocusCell(){
		if(this.getTable().isDisposed()){
			return null;
		}
		return super.getFocusCell();
	}
	/**
	 * Holds a statement's full text and its position in the editor document; when stmt is set, the
	 * bean stands for a parsed sub-statement, and getSql and getSqlPosition narrow the result to
	 * stmt's offsets, which count from the start of sql.
	 */
	public class SqlBean{
		/**
		 * Codes returned by getType and mapped to icons in SqlNode.getCollapseImage.
		 */
		public static final int ALTER = 1;
		public static final int CALL = 2;
		public static final int CREATE = 3;
		public static final int DELETE = 4;
		public static final int DROP = 5;
		public static final int INSERT = 6;
		public static final int SELETE = 7;
		public static final int SCRIPT = 8;
		public static final int TRUNCATE = 9;
		public static final int UPDATE = 10;
		public static final int OTHER = 11;
		private String sql;
		private SqlPosition sqlPosition;
		private npar_stmt_t stmt;
		public String getSql(){
			// Returns the characters from stmt's start offset up to, but not including, its end
			// offset: with start 6 and end 14, it returns characters 6 to 13 of sql.
			if(stmt != null)
			return sql.substring(stmt.startPosition.getOffset(), stmt.endPosition.getOffset());
			return sql;
		}
		
		public String getBaseSql(){
			return sql;
		}
		public void setSql(String sql) {
			this.sql = sql;
		}
		public SqlPosition getBasePosition() {
			return sqlPosition;
		}
		
		public npar_stmt_t getStmt() {
			return stmt;
		}
		public void setStmt(npar_stmt_t stmt) {
			this.stmt = stmt;
		}
		public SqlPosition getSqlPosition() {
			// Converts stmt's offsets into document offsets: with the base at 100 and stmt offsets
			// 6 and 14, the result spans 106 to 114. Only the start and end offsets are set on the
			// new position.
			if(stmt!= null && sqlPosition != null) {
				SqlPosition stmtPosition = new SqlPosition();
				stmtPosition.startOffset = sqlPosition.startOffset + stmt.startPosition.getOffset();
				stmtPosition.endOffset = sqlPosition.startOffset + stmt.endPosition.getOffset();
				return stmtPosition;
			}
			return sqlPosition;
		}
		public void setSqlPosition(SqlPosition sqlPosition) {
			this.sqlPosition = sqlPosition;
		}
		public Boolean isScript() {
			// A statement is a script entry when its first character is a backquote; an empty sql
			// makes substring throw StringIndexOutOfBoundsException.
			if(this.sql.substring(0, 1).equals("`")) {
				return true;
			}else {
				return false;
			}
		}
		/**
		 * 获取sql类型
		 * @return
		 */
		public int getType() {
			// Checks prefixes from shortest to longest, and each length guard returns OTHER before
			// a longer substring could go past the end. For example, "sel" (length 3) gives OTHER,
			// "DROP t" gives DROP because matching is case-insensitive, and "selec" passes the 4-
			// and 5-character checks and then returns OTHER at len < 6. There is no trimming, so
			// leading blanks give OTHER.
			if(isScript()) {
				return SCRIPT;
			}else{
				String sql = this.getSql();
				int len = sql.length();
				if(len < 4) {
					return OTHER;
				}
				String ss = sql.substring(0, 4).toLowerCase();
				if(ss.equals("call")) {
					return CALL;
				}else if(ss.equals("drop")) {
					return DROP;
				}else if(len < 5) {
					return OTHER;
				}
				ss = sql.substring(0, 5).toLowerCase();
				if(ss.equals("alter")) {
					return ALTER;
				}else if(len < 6) {
					return OTHER;
				}
				ss = sql.substring(0, 6).toLowerCase();
				if(ss.equals("select")) {
					return SELETE;
				}else if(ss.equals("update")) {
					return UPDATE;
				}else if(ss.equals("delete")) {
					return DELETE;
				}else if(ss.equals("insert")) {
					return INSERT;
				}else if(ss.equals("create")) {
					return CREATE;
				}else if(len < 8) {
					return OTHER;
				}
				ss = sql.substring(0, 8).toLowerCase();
				if(ss.equals("truncate")) {
					return TRUNCATE;
				}else {
					return OTHER;
				}
			}
		}
	}
	public void refreshTreeViewer() {
		Object[] elements = getElements();
		// Rows are paired with fresh nodes by index only; a statement added in one place and
		// removed in another leaves the count unchanged and is handled as in-place edits.
		Object[] newElements = getNodes().toArray();
		if(elements.length == newElements.length) {
			for(int i=0;i<elements.length;i++) {
				SqlBean sqlBean = (SqlBean)((ITreeNode)elements[i]).getNodeObject();
				SqlBean newBean = (SqlBean)((ITreeNode)newElements[i]).getNodeObject();
				
				SqlPosition basePosition = sqlBean.getBasePosition();
				SqlPosition newPosition = newBean.getBasePosition();
				// The existing SqlPosition object is changed rather than replaced. Child beans
				// created in loadChildren hold this same object, so their derived positions move
				// with it. Only start offset, end offset and start line are copied.
				if(basePosition != null && newPosition != null) {
					basePosition.startOffset = newPosition.startOffset;
					basePosition.endOffset = newPosition.endOffset;
					basePosition.startLine = newPosition.startLine;
				}else {
					sqlBean.setSqlPosition(newPosition);
				}
				// A fresh bean has no stmt, so getSql here compares whole statement texts; the row
				// is redrawn only when the text changed.
				if(!sqlBean.getSql().equals(newBean.getSql())) {
					sqlBean.setSql(newBean.getBaseSql());
					refresh(elements[i]);
				}
			}
		}else {
			// A different count discards the old nodes and any children they had loaded.
			setElements(newElements);
		}
	}
	public List<ITreeNode> getNodes(){
		List<ITreeNode> nodes = new ArrayList<>();
		// Splits the whole current document. A null result from the splitter gives an empty list,
		// and every node is top-level with a null parent.
		List<Pair<String,SqlPosition>> sqlPositionPairs = SQLUtil.splitSqlAndPositions(new StringReader(editor.getDocument().get()),editor.getSplit());
		
		if(sqlPositionPairs==null){
			return nodes;
		}
		
		for(Pair<String,SqlPosition> sqlPositionPair : sqlPositionPairs){
			SqlBean sqlBean = new SqlBean();
			sqlBean.setSql(sqlPositionPair.getKey());
			sqlBean.setSqlPosition(sqlPositionPair.getValue());
			SqlNode treeNode = new SqlNode(null);
			treeNode.setNodeObject(sqlBean);
			nodes.add(treeNode);
		}
		
		return nodes;
	}
	
	/**
	 * Builds the same split as getNodes, but adds the nodes as children of itself; it always
	 * reports having children.
	 */
	class SqlParentNode extends AbstractTreeNode{
		
		@Override
		protected void loadChildren() {
			List<Pair<String,SqlPosition>> sqlPositionPairs = SQLUtil.splitSqlAndPositions(new StringReader(editor.getDocument().get()),editor.getSplit());
			
			if(sqlPositionPairs==null){
				return ;
			}
			for(Pair<String,SqlPosition> sqlPositionPair : sqlPositionPairs){
				SqlBean sqlBean = new SqlBean();
				sqlBean.setSql(sqlPositionPair.getKey());
				sqlBean.setSqlPosition(sqlPositionPair.getValue());
				SqlNode treeNode = new SqlNode(this);
				treeNode.setNodeObject(sqlBean);
				addChild(treeNode);
			}
		}
	
		
		@Override
		public boolean hasChildren() {
			return true;
		}

	}
	public class SqlNode extends AbstractTreeNode{
		public SqlNode(ITreeNode parent){
			this.parent = parent;
		}
	
		@Override
		protected void loadChildren() {
			// A top-level statement (no stmt yet) is parsed whole with the session's excluded
			// reserved words; a node that already wraps a parsed statement asks the parser for
			// that statement's children. Each child bean copies the parent's base text and the
			// same base position object, so its stmt offsets stay relative to that text. With no
			// children the node stays empty even though hasChildren returns true.
			if(!((SqlBean)nodeObject).isScript()) {
				String sqlStatement = ((SqlBean)nodeObject).getSql();
				npar_stmt_t stmt = ((SqlBean)nodeObject).getStmt();
				List<npar_stmt_t> childs = null;
				if(stmt == null) {
					String[] excludeReservedWords = null;
					if(editor != null) {
						excludeReservedWords = editor.getSession() == null ? null : editor.getSession().getExcludeReservedWords();
					}
					childs = ParseUtil.getStmt(sqlStatement, excludeReservedWords);
				}else {
					childs = ParseUtil.getChildStmt(stmt);
				}
				if(childs == null || childs.size() == 0) {
					return;
				}else {
					for(npar_stmt_t child : childs) {
						SqlBean bean = new SqlBean();
						bean.setSql(((SqlBean)nodeObject).getBaseSql());
						bean.setSqlPosition(((SqlBean)nodeObject).getBasePosition());
						bean.setStmt(child);
						SqlNode treeNode = new SqlNode(this);
						treeNode.setNodeObject(bean);
						addChild(treeNode);
					}
				}
			}else {
				String sqlStatement = ((SqlBean)nodeObject).getSql();
				// Drops the first and last characters, turning "`/tmp/a.sql`" into "/tmp/a.sql". A
				// read failure prints the trace and adds no children.
				String filePath = sqlStatement.substring(1, sqlStatement.length() - 1);	
				byte[] bytes = null;
				Boolean error = false;
				try {
					bytes = FileUtil.readBytes(new File(filePath));
				} catch (IOException e1) {
					e1.printStackTrace();
					error = true;
				}
				if(!error) {
					// The detected code indexes Encoding.javaname; if Java does not support that
					// name, the bytes are decoded with the platform default charset.
					int type = encodingDetector.detectEncoding(bytes);
					String encoding = Encoding.javaname[type];
					String text = null;
					try {
						text = new String(bytes,encoding);
					} catch (UnsupportedEncodingException e) {
						text = new String(bytes);
					}
					if(!text.endsWith(StringUtil.LINE_SEPARATOR)) {
						text = text + StringUtil.LINE_SEPARATOR;
					}
					List<String> sqls = SQLUtil.splitSqls(new StringReader(text),editor == null ? null : editor.getSplit());
					for(String sql : sqls) {
						// Script children get no SqlPosition, so deleting one of them removes only
						// the row and cuts no editor text.
						SqlBean bean = new SqlBean();
						bean.setSql(sql);
						SqlNode treeNode = new SqlNode(this);
						treeNode.setNodeObject(bean);
						addChild(treeNode);
					}
				}
			}
		}
		
		@Override
		public String getCollapseImage() {
			switch (((SqlBean)nodeObject).getType()) {
			case SqlBean.ALTER:
				return Images.NODE_ALTER;
			case SqlBean.CALL:
				return Images.CALL_NODE;
			case SqlBean.CREATE:
				return Images.CREATE_NODE;
			case SqlBean.DELETE:
				return Images.DELETE_NODE;
			case SqlBean.DROP:
				return Images.DROP_NODE;
			case SqlBean.INSERT:
				return Images.INSERT_NODE;
			case SqlBean.SELETE:
				return Images.SELECT_NODE;
			case SqlBean.SCRIPT:
				return Images.SCRIPT_NODE;
			case SqlBean.TRUNCATE:
				return Images.TRUNCATE_NODE;
			case SqlBean.UPDATE:
				return Images.UPDATE_NODE;
			case SqlBean.OTHER:
				return Images.OTHER_NODE;
			default:
				break;
			}
			return null;
		}
		@Override
		public String getExpandImage() {
			return getCollapseImage();
		}
	
		@Override
		public boolean hasChildren() {
			return true;
		}
		
		@Override
		public String getText() {
			// For child nodes this is only the sub-statement's text; DeleteAction uses its length
			// as the number of characters to cut.
			return ((SqlBean)nodeObject).getSql();
		}
		
		@Override
		public IAction[] getSingleActions() {
			// RefreshAction is bound to this node, so it reloads only this subtree.
			return new IAction[]{
					new DeleteAction(),
					new RefreshAction(this),
			}; 
		}
		
	}
	
	
	public class DeleteAction extends Action {
		public DeleteAction(){
			super(Messages.getMessage("isql.editor.sql_outline_page.delete"));
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.DELETE));
		}
		
		public void run(){
			// 确认是否删除
			if (!SimpleMessageDialog.openQuestion(editor.getSqlTextViewer().getControl().getShell(),
					Messages.getMessage("manager.sqlOutlineTreeViewer.action.delete.confirm"))) {
				return ;
			}
			Object [] nodes = getSelectionElements();
			ITreeNode node=null;
			int deleteRow = -1;
			// 从后往前删除选中的节点，并从编辑器中剪切对应的sql文本
			for(int i=nodes.length-1;i>=0;i--){
				node = (ITreeNode)nodes[i];
				// After the loop this holds the index of the first selected element, and that row
				// is selected again once the rows are rebuilt.
				deleteRow = indexOf(node);
				if(node.hasChildren()){
					node.removeChildren();
				}
				remove(node);
				if(((SqlBean)node.getNodeObject()).getSqlPosition() != null) {
					int start = ((SqlBean)node.getNodeObject()).getSqlPosition().startOffset;
					int length = node.getText().length();
					// Selects from the statement's document start for the length of its displayed
					// text. For example, start 106 and text "select 1" select 106 to 114, and cut
					// removes that span.
					editor.getSqlTextViewer().getTextWidget().setSelection(start,start+length);
					editor.getSqlTextViewer().getTextWidget().cut();
				}
				
				
			}
			refreshTreeViewer();
			// 选中删除位置所在的行
			try {
				// Any failure while selecting the row, such as an index past the new end, is
				// ignored.
				Object element = getElement(deleteRow);
		        if(element != null){
		        	selectElement(element);
		        }
			} catch (Exception e) {
			}
		
		}
	
	}
	public class RefreshAction extends Action{
		private AbstractTreeNode node;
		public RefreshAction(AbstractTreeNode node){
			super(Messages.getMessage("tool.action.action_factory.refresh"));
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.REFRESH));
			this.node=node;
		}
		public void run(){
			// Rebuilds this node and redraws only it, not the whole table.
			node.reload();
			refresh(node);
		}
	}
}
