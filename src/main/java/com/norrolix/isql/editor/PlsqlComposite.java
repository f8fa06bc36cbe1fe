/*
 * Pairs an editable PL/SQL text viewer with an outline tree, with a sash between them that resizes
 * the tree. Every text change rebuilds parseable SQL with buildFullSql and parses it into an
 * OMGObject. refreshSqlTree then rebuilds the tree from that object, keeping existing node
 * instances whose class and label still match. Selecting a tree node highlights its source range
 * in the viewer. The line shift for that highlight comes from startLine/endLine, which
 * buildFullSql sets on each parse and the selection listener reads, so a selection always uses the
 * shift of the latest parse.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.gui.tree.CommonTreeViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

import plsql.ParseUtil;
import plsql.model.OMGBlock;
import plsql.model.OMGFunction;
import plsql.model.OMGObject;
import plsql.model.OMGPackage;
import plsql.model.OMGProcedure;
import plsql.model.SubDeclaration;
import plsql.model.SubParameter;

@Deprecated
public class PlsqlComposite extends Composite {
	private SqlTextViewer sqlTextViewer;
	private CommonTreeViewer sqlTree;
	private String typeName = "";
	/**
	 * Base lines added to the parsed positions when a node's text is selected. They are -1 when
	 * buildFullSql put one header line before the user's text, and the last statement's start line
	 * when no type name is set.
	 */
	private int startLine, endLine;// 最后一个sql的行号
	/**
	 * Captured once at construction; only used to fetch the reserved words to exclude while
	 * parsing.
	 */
	private Session session;

	public PlsqlComposite(Composite parent, int style, String typeName) {
		super(parent, style);
		// Trimmed to empty so the emptiness checks in buildFullSql treat a null type name as no
		// type.
		this.typeName = StringUtil.trimToEmpty(typeName);
		session = SessionContext.currentSession();
		addGeneralPage();
	}

	private void addGeneralPage() {
		GridLayout pageLayout = new GridLayout();
		pageLayout.marginWidth = 0;
		pageLayout.marginHeight = 0;
		pageLayout.marginTop = 0;
		pageLayout.marginBottom = 0;
		pageLayout.horizontalSpacing = 0;
		pageLayout.verticalSpacing = 20;
		// Four columns: the tree, the sash, and the text viewer spanning the last two; the
		// children must be created in that order.
		pageLayout.numColumns = 4;
		pageLayout.makeColumnsEqualWidth = false;
		this.setLayout(pageLayout);

		sqlTree = new CommonTreeViewer(this, SWT.BORDER);
		GridData gd = new GridData(SWT.LEFT, SWT.FILL, false, true);
		gd.widthHint = 205;
		sqlTree.getTree().setLayoutData(gd);
		sqlTree.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				SqlTreeNode treeNode = (SqlTreeNode) sqlTree.getSelectionNode();
				if (treeNode != null) {
					// Passes the current base lines so the node's parsed positions map back onto
					// the full viewer text.
					treeNode.selectSqlText(sqlTextViewer, startLine, endLine);
				}
			}
		});

		// The sash only resizes the tree, so the tree must already carry GridData with a width
		// hint (205 here).
		createSash(this, sqlTree.getControl());

		sqlTextViewer = new SqlTextViewer(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL, true);
		sqlTextViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		sqlTextViewer.setEditable(true);
		sqlTextViewer.addTextListener(new ITextListener() {
			public void textChanged(TextEvent event) {
				// The whole text is reparsed on every change, so the tree always reflects the
				// latest edit.
				String sql = sqlTextViewer.getText();
				if (StringUtil.isNotEmpty(sql)) {
					// With no current session, null is passed and the parser gets no excluded
					// reserved words.
					String[] excludeReservedWords = (session == null) ? null : session.getExcludeReservedWords();
					OMGObject obj = ParseUtil.getPlsqlObject(buildFullSql(sql), excludeReservedWords);
					refreshSqlTree(obj);
				} else {
					// Empty text clears the tree without calling the parser.
					sqlTree.getRoot().removeChildren();
					sqlTree.refresh();
				}
			}
		});
	}

	/**
	 * Resizes leftControl when the sash is released: the offset between the event's x and the
	 * sash's current x is added to the width hint. For example, a sash at x=210 dropped at x=250
	 * turns a hint of 205 into 245. leftControl's layout data must be a GridData.
	 */
	protected Sash createSash(final Composite composite, final Control leftControl) {
		final Sash sash = new Sash(composite, SWT.VERTICAL);
		sash.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
		sash.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		sash.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.DRAG) {
					// Drag events are ignored, so the width changes only once the sash is dropped.
					return;
				}
				int shift = event.x - sash.getBounds().x;
				GridData data = (GridData) leftControl.getLayoutData();
				int newWidthHint = data.widthHint + shift;
				data.widthHint = newWidthHint;
				composite.layout(true);
			}
		});
		return sash;
	}

	/**
	 * Turns the editor text into something the parser accepts and sets startLine/endLine to match.
	 * A typed object is wrapped in a create-or-replace header named temp, and the shift becomes -1
	 * for that header line. Without a type, only the last statement is parsed.
	 */
	private String buildFullSql(String sql) {
		if (StringUtil.equalsIgnoreCase(typeName, "java class")) {
			String head = "create or replace " + typeName + " temp { " + StringUtil.LINE_SEPARATOR;
			String end = StringUtil.LINE_SEPARATOR + "}";
			startLine = -1;
			endLine = -1;
			return head + sql + end;
		} else if (StringUtil.isNotEmpty(typeName)) {
			// This rewrites the field itself, so once "class" text starts with "object", every
			// later parse of this composite treats it as a type.
			if (StringUtil.equalsIgnoreCase(typeName, "class") && sql.trim().toLowerCase().startsWith("object")) {
				typeName = "type";
			}
			String head = "create or replace " + typeName + " temp as " + StringUtil.LINE_SEPARATOR;
			// Types get no closing "end"; other named kinds are closed with "end" on a new line.
			String end = StringUtil.equalsIgnoreCase(typeName, "type") ? ""
			        : (StringUtil.LINE_SEPARATOR + "end");
			startLine = -1;
			endLine = -1;
			return head + sql + end;
		} else {
			// The text is split into statements with their positions, and the outline shows only
			// the last one.
			List<Pair<String, SqlPosition>> sqls = SQLUtil.splitSqlAndPositions(sql, null, true);
			if (sqls != null && sqls.size() > 0) {
				Pair<String, SqlPosition> tempSql = sqls.get(sqls.size() - 1);
				SqlPosition sqlPosition = tempSql.getValue();
				String lastSql = tempSql.getKey();
				startLine = sqlPosition.startLine;
				endLine = sqlPosition.startLine;
				return lastSql;
			} else {
				// Nothing could be split, so the raw text is parsed with no line shift.
				startLine = 0;
				endLine = 0;
				return sql;
			}
		}
	}

	private void refreshSqlTree(OMGObject obj) {
		// A null parse result leaves the current tree as it is.
		if (obj != null) {
			// The old children are read before removeChildren so they can still be matched against
			// the new nodes.
			ITreeNode[] orgNodes = sqlTree.getRoot().getChildren();
			List<ITreeNode> newNodes = SqlTreeNode.loadChildren(sqlTree.getRoot(), obj);
			sqlTree.getRoot().removeChildren();
			for (ITreeNode node : newNodes) {
				ITreeNode orgNode = getOrgNode(orgNodes, node);
				if (orgNode != null) {
					sqlTree.getRoot().addChild(orgNode);
				} else {
					sqlTree.getRoot().addChild(node);
				}
			}
			sqlTree.refresh();
		}
	}

	/**
	 * Returns the old node matching the new one by node-object class and label, or null when none
	 * matches. On a match, the old node's children are rebuilt recursively the same way. It also
	 * takes the new parse data, a new childList for group nodes or a new node object for object
	 * nodes. That way selectSqlText works from current positions while the old node instance stays
	 * in the tree.
	 */
	private ITreeNode getOrgNode(ITreeNode[] orgNodes, ITreeNode node) {
		if (orgNodes != null && orgNodes.length > 0) {
			Object curNodeObj = node.getNodeObject();
			for (ITreeNode orgNode : orgNodes) {
				Object orgNodeObj = orgNode.getNodeObject();
				if (orgNodeObj.getClass() == curNodeObj.getClass() && StringUtil.equals(orgNode.getText(), node.getText())) {
					ITreeNode[] subOrgNodes = orgNode.getChildren();
					List<ITreeNode> subNewNodes = SqlTreeNode.loadChildren(node, curNodeObj);
					orgNode.removeChildren();
					for (ITreeNode subNode : subNewNodes) {
						ITreeNode subOrgNode = getOrgNode(subOrgNodes, subNode);
						if (subOrgNode != null) {
							orgNode.addChild(subOrgNode);
						} else {
							orgNode.addChild(subNode);
						}
					}
					if (!(orgNodeObj instanceof OMGObject)) {
						((SqlTreeNode) orgNode).childList = ((SqlTreeNode) node).childList;
					} else {
						orgNode.setNodeObject(curNodeObj);
					}
					return orgNode;
				}
			}
		}

		return null;
	}

	/**
	 * Tree node of two kinds. A group node holds a label and an array of parsed objects and is
	 * always expandable. An object node wraps one OMGObject and is expandable only when that
	 * object is an OMGBlock.
	 */
	static class SqlTreeNode extends AbstractTreeNode {
		private boolean hasChild = false;
		private OMGObject[] childList;

		public SqlTreeNode(ITreeNode parent, String title, OMGObject[] childList) {
			super(parent, title);
			this.hasChild = true;
			this.childList = childList;
		}

		public SqlTreeNode(ITreeNode parent, OMGObject obj) {
			super(parent, obj);
			if (obj instanceof OMGBlock) {
				this.hasChild = true;
			} else {
				this.hasChild = false;
			}
		}

		/**
		 * Labelled group nodes use the default icon. Otherwise the first matching type decides the
		 * icon, and a parameter named exactly "RETURN" gets the return icon. Anything unmatched
		 * falls back to the SQL icon.
		 */
		public String getCollapseImage() {
			Object obj = this.getNodeObject();
			if (!(obj instanceof OMGObject)) {
				if (this.hasChild) {
					return super.getCollapseImage();
				}
			}
			if (obj instanceof OMGPackage) {
				return Images.PACKAGE;
			} else if (obj instanceof OMGFunction) {
				return Images.FUNCTION;
			} else if (obj instanceof OMGProcedure) {
				return Images.PROCEDURE;
			} else if (obj instanceof SubParameter) {
				if (StringUtil.equals("RETURN", ((SubParameter) obj).getName())) {
					return Images.PROCEDURE_RETURN;
				} else {
					return Images.PROCEDURE_PARAMETER;
				}
			} else if (obj instanceof SubDeclaration) {
				return Images.VARIABLE_VIEW;
			}
			return Images.SQL;
		}

		/**
		 * Group nodes hold their label string as the node object, so toString returns it.
		 */
		public String getText() {
			Object obj = this.getNodeObject();
			if ((obj instanceof OMGObject)) {
				return ((OMGObject) obj).getDisplayName();
			} else {
				return obj.toString();
			}
		}

		/**
		 * Builds this node's children on demand through the static loadChildren.
		 */
		protected void loadChildren() {
			List<ITreeNode> childNodes = SqlTreeNode.loadChildren(this, this.getNodeObject());
			if (childNodes != null && childNodes.size() > 0) {
				for (ITreeNode node : childNodes) {
					this.addChild(node);
				}
			}
		}

		public boolean hasChildren() {
			return hasChild;
		}

		public void selectSqlText(SqlTextViewer sqlTextViewer, int start_line, int end_line) {
			int start_col = 0, end_col = 0;

			Object obj = this.getNodeObject();
			if (obj instanceof OMGObject) {
				OMGObject omgObj = (OMGObject) obj;
				start_line += omgObj.getStartPosition().getLine_no();
				start_col = omgObj.getStartPosition().getCol_no();
				end_line += omgObj.getEndPosition().getLine_no();
				end_col = omgObj.getEndPosition().getCol_no();
			} else if (childList != null && childList.length > 0) {
				OMGObject startObj = childList[0];
				OMGObject endObj = childList[childList.length - 1];
				start_line += startObj.getStartPosition().getLine_no();
				start_col = startObj.getStartPosition().getCol_no();
				end_line += endObj.getEndPosition().getLine_no();
				end_col = endObj.getEndPosition().getCol_no();
			} else {
				return;
			}

			int start_off = sqlTextViewer.getTextWidget().getOffsetAtLine(start_line) + start_col;
			int end_off = sqlTextViewer.getTextWidget().getOffsetAtLine(end_line) + end_col;
			sqlTextViewer.getTextWidget().setSelection(start_off, end_off);
		}

		/**
		 * For a procedure, the children come in this order: parameter group, declaration group,
		 * one node per nested procedure, code section group, exception group. Null or empty lists
		 * are left out. Packages and blocks follow the same order without parameters. An OMGObject
		 * of any other type yields no children. A group node's items each become an object node,
		 * and null entries are skipped by the instanceof check.
		 */
		public static List<ITreeNode> loadChildren(ITreeNode node, Object obj) {
			List<ITreeNode> childNodes = new LinkedList<ITreeNode>();
			if ((obj instanceof OMGObject)) {
				if (obj instanceof OMGProcedure) {
					OMGProcedure proc = (OMGProcedure) obj;
					if (proc.getParamList() != null && proc.getParamList().size() > 0) {
						childNodes.add(new SqlTreeNode(node, Messages.getMessage("com.norrolix.isql.editor.PlsqlComposite.parameter_list"), proc.getParamList().toArray(new OMGObject[0])));
					}
					if (proc.getDeclareList() != null && proc.getDeclareList().size() > 0) {
						childNodes.add(new SqlTreeNode(node, Messages.getMessage("com.norrolix.isql.editor.PlsqlComposite.declaration"), proc.getDeclareList().toArray(new OMGObject[0])));
					}
					if (proc.getProcList() != null && proc.getProcList().size() > 0) {
						for (OMGProcedure subProc : proc.getProcList()) {
							childNodes.add(new SqlTreeNode(node, subProc));
						}
					}
					if (proc.getStmtList() != null && proc.getStmtList().size() > 0) {
						childNodes.add(new SqlTreeNode(node, Messages.getMessage("com.norrolix.isql.editor.PlsqlComposite.code_section"), proc.getStmtList().toArray(new OMGObject[0])));
					}
					if (proc.getExceptionList() != null && proc.getExceptionList().size() > 0) {
						childNodes.add(new SqlTreeNode(node, Messages.getMessage("com.norrolix.isql.editor.PlsqlComposite.exception"), proc.getExceptionList().toArray(new OMGObject[0])));
					}
				} else if (obj instanceof OMGPackage) {
					OMGPackage pkg = (OMGPackage) obj;
					if (pkg.getDeclareList() != null && pkg.getDeclareList().size() > 0) {
						childNodes.add(new SqlTreeNode(node, Messages.getMessage("com.norrolix.isql.editor.PlsqlComposite.declaration"), pkg.getDeclareList().toArray(new OMGObject[0])));
					}
					if (pkg.getProcList() != null && pkg.getProcList().size() > 0) {
						for (OMGProcedure proc : pkg.getProcList()) {
							childNodes.add(new SqlTreeNode(node, proc));
						}
					}
					if (pkg.getStmtList() != null && pkg.getStmtList().size() > 0) {
						childNodes.add(new SqlTreeNode(node, Messages.getMessage("com.norrolix.isql.editor.PlsqlComposite.code_section"), pkg.getStmtList().toArray(new OMGObject[0])));
					}
					if (pkg.getExceptionList() != null && pkg.getExceptionList().size() > 0) {
						childNodes.add(new SqlTreeNode(node, Messages.getMessage("com.norrolix.isql.editor.PlsqlComposite.exception"), pkg.getExceptionList().toArray(new OMGObject[0])));
					}
				} else if (obj instanceof OMGBlock) {
					OMGBlock block = (OMGBlock) obj;
					if (block.getDeclareList() != null && block.getDeclareList().size() > 0) {
						childNodes.add(new SqlTreeNode(node, Messages.getMessage("com.norrolix.isql.editor.PlsqlComposite.declaration"), block.getDeclareList().toArray(new OMGObject[0])));
					}
					if (block.getProcList() != null && block.getProcList().size() > 0) {
						for (OMGProcedure subProc : block.getProcList()) {
							childNodes.add(new SqlTreeNode(node, subProc));
						}
					}
					if (block.getStmtList() != null && block.getStmtList().size() > 0) {
						childNodes.add(new SqlTreeNode(node, Messages.getMessage("com.norrolix.isql.editor.PlsqlComposite.code_section"), block.getStmtList().toArray(new OMGObject[0])));
					}
					if (block.getExceptionList() != null && block.getExceptionList().size() > 0) {
						childNodes.add(new SqlTreeNode(node, Messages.getMessage("com.norrolix.isql.editor.PlsqlComposite.exception"), block.getExceptionList().toArray(new OMGObject[0])));
					}
				}
			} else if (node instanceof SqlTreeNode) {
				SqlTreeNode treeNode = (SqlTreeNode) node;
				if (treeNode.childList != null && treeNode.childList.length > 0) {
					for (Object child : treeNode.childList) {
						if (child instanceof OMGObject) {
							childNodes.add(new SqlTreeNode(node, (OMGObject) child));
						}
					}
					return childNodes;
				}
			}
			return childNodes;
		}
	}

	public SqlTextViewer getSqlTextViewer() {
		return sqlTextViewer;
	}

	/**
	 * Looks for a case-insensitive label match among top-level nodes and their direct children
	 * only, and selects the first one found. If the name is empty or nothing matches, the text
	 * viewer gets the focus instead.
	 */
	public void selectInnerObjectNode(String innerObjectName) {
		if (StringUtil.isNotEmpty(innerObjectName)) {
			for (ITreeNode node : sqlTree.getRoot().getChildren()) {
				if (StringUtil.equalsIgnoreCase(innerObjectName, node.getText())) {
					sqlTree.setSelectionNode(node);
					return;
				}
				if (node.hasChildren()) {
					for (ITreeNode subNode : node.getChildren()) {
						if (StringUtil.equalsIgnoreCase(innerObjectName, subNode.getText())) {
							sqlTree.setSelectionNode(subNode);
							return;
						}
					}
				}
			}
		}

		sqlTextViewer.setFocus();
	}

	public CommonTreeViewer getTree() {
		return sqlTree;
	}
}
