/*
 * Builds the hover content for one navigator node as markup. The constructor collects the node's
 * path from the top of the tree down, skipping grouping nodes, and indexes those path nodes by
 * text so a clicked link can be mapped back to its node. The markup is built lazily and cached in
 * two variants. It holds the node's image and a breadcrumb of links, then description lines from
 * the node's database object: disabled and compile-error warnings, type, create date and, in the
 * full variant only, the comment.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dialog.TablePropertyDialog;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.ExternalFunction;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Timer;
import com.norrolix.manager.model.View;
import com.norrolix.manager.view.navigator.tree.node.ColumnNode;
import com.norrolix.manager.view.navigator.tree.node.FilterableTreeNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionsNode;
import com.norrolix.manager.view.navigator.tree.node.TimersNode;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.internal.text.html.BrowserInformationControlInput;

@SuppressWarnings("restriction")
public class TreeViewInfomationControlInput extends BrowserInformationControlInput {

	/**
	 * Keyed by node text; when two path nodes share a text the later one, nearer the input, wins.
	 */
	private Map<String, ITreeNode> nodeMap = new LinkedHashMap<String, ITreeNode>();

	/**
	 * Used as both the width and the height of the leading image.
	 */
	private int LeadingImageWidth;

	private String html;

	private String htmlExcludeNoWrapLine;

	private NavigatorTreeNode input;

	private List<ITreeNode> nodePositionList;

	public TreeViewInfomationControlInput(NavigatorTreeNode input) {
		super(null);
		this.input = input;
		this.LeadingImageWidth = 16;
		this.nodePositionList = getNodePositionList(input);
		for (ITreeNode node : nodePositionList) {
			nodeMap.put(node.getText(), node);
		}
	}

	public int getLeadingImageWidth() {
		return this.LeadingImageWidth;
	}

	/**
	 * Built on first call and then cached, so later changes to the node do not show in this input.
	 */
	public String getHtml() {
		if (html == null) {
			html = buildHtml();
		}
		return html;
	}

	public Object getInputElement() {
		return this.input;
	}

	public String getInputName() {
		return this.input.getText();
	}

	/**
	 * Variant without the comment line, because getDescriptions is then called with
	 * includeWrapLine false.
	 */
	public String getHtmlExcludeNoWrapLine() {
		if (htmlExcludeNoWrapLine == null) {
			htmlExcludeNoWrapLine = buildHtml(true);
		}
		return htmlExcludeNoWrapLine;
	}

	private String buildHtml() {
		return buildHtml(false);
	}

	private String buildHtml(boolean excludeNoWrapLine) {
		// An empty path, as for a grouping node, yields an empty string with no image or
		// descriptions.
		if (nodePositionList == null || nodePositionList.size() == 0) {
			return "";
		}
		StringBuilder txt = new StringBuilder(256);
		txt.append("<form>");
		txt.append("<p>");
		txt.append("<img align = \"bottom\" href=\"")
				.append(this.input.getCollapseImage()).append("\" width=\"")
				.append(this.LeadingImageWidth).append("\" height=\"")
				.append(this.LeadingImageWidth).append("\"/>");
		txt.append(" ");
		int i = 0;
		// Path items are joined by a bold "&gt;", so [conn, db, EMP] reads "conn > db > EMP", and
		// each item is a link whose href is its escaped text.
		for (ITreeNode node : nodePositionList) {
			String tmp = escapeXml(getNodeText(node));
			if (i != 0) {
				txt.append(" <b>&gt;</b> ");
			}
			txt.append("<a href=\"").append(tmp).append("\">");
			txt.append(tmp);
			txt.append("</a>");
			i++;
		}
		txt.append("</p>");
		List<String> descList = getDescriptions(!excludeNoWrapLine);
		int count = descList.size();
		if (descList != null && count > 0) {
			txt.append("<p>");
			i = 0;
			// Lines are separated by <br/>, with none after the last.
			for (String iDesc : descList) {
				txt.append(iDesc);
				if (++i < count) {
					txt.append("<br/>");
				}
			}
			txt.append("</p>");
		}
		txt.append("</form>");
		return txt.toString();
	}

	/**
	 * Replaces the five XML special characters with entities, so a<b becomes a&lt;b; null or empty
	 * input gives "".
	 */
	private String escapeXml(String html) {
		if (StringUtil.isEmpty(html)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0, n = html.length(); i < n;) {
			char c = html.charAt(i++);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Column nodes show the column's name from the model rather than the node text.
	 */
	private String getNodeText(ITreeNode node) {
		return node instanceof ColumnNode ? ((Column) node.getNodeObject())
				.getName() : node.getText();
	}

	private String buildDescriptionHtml(String info) {
		return new StringBuilder("<span font=\"desc\">")
				.append(escapeXml(info)).append("</span>").toString();
	}

	private String buildRowSeparator() {
		return "<span font=\"desc\">----------------</span>";
	}

	private String buildDescriptionHtml(String info, String color) {
		return new StringBuilder("<span color=\"").append(color).append("\"")
				.append(" font=\"desc\">").append(escapeXml(info))
				.append("</span>").toString();
	}

	/**
	 * Fields default to empty and false, so an object that is not a DatabaseObject yields only the
	 * platform padding line. The type text depends on the subclass: view updatability with the
	 * parent's text, a table's temporary or storage label, the external type name with the
	 * parent's text, or the function flags.
	 */
	public List<String> getDescriptions(boolean includeWrapLine) {
		List<String> infoList = new LinkedList<String>();
		Object nodeObject = input.getNodeObject();
		boolean compileError = false;
		boolean disable = false;
		String type = "";
		String createDate = "";
		String comment = "";
		if (nodeObject instanceof DatabaseObject) {
			DatabaseObject obj = (DatabaseObject) nodeObject;
			compileError = !obj.isValid();
			createDate = obj.getCreateDate();
			disable = !obj.isEnable();
			if (nodeObject instanceof View) {
				View dbObject = (View) nodeObject;
				type = dbObject.isUpdatable() ? Messages.getMessage(
						"manager.treeviewhover.updatable",
						new Object[] { this.input.getParent().getText() })
						: Messages.getMessage(
								"manager.treeviewhover.unupdatable",
								new Object[] { this.input.getParent().getText() });
				comment = dbObject.getComment();
			} else if (nodeObject instanceof Table) {
				Table dbObject = (Table) nodeObject;
				// A nonzero temp type selects the temporary-table label; otherwise the label comes
				// from the db type.
				type = dbObject.getTempType() != 0 ? TablePropertyDialog.TEMP_TYPE_MAP
						.get(dbObject.getTempType())
						: TablePropertyDialog.DB_TYPE_MAP.get(dbObject
								.getDbType());
				comment = dbObject.getComment();
			} else if (nodeObject instanceof Column) {
				Column dbObject = (Column) nodeObject;
				comment = dbObject.getSqlColumn() != null ? dbObject
						.getSqlColumn().getComment() : "";
			} else if (nodeObject instanceof ExternalFunction) {
				ExternalFunction dbObject = (ExternalFunction) nodeObject;
				type = (new StringBuilder())
						.append(dbObject.getExtTypeName())
						.append(input.getParent().getText()).toString();
			} else if (nodeObject instanceof Function) {
				Function dbObject = (Function) nodeObject;
				// Flags are joined with a comma only between present ones, so calculate plus
				// deterministic gives the two labels separated by one comma.
				type += dbObject.isCalculate() ? Messages
						.getMessage("manager.treeviewhover.calculate_function")
						: "";
				type += dbObject.isPipelined() ? ((StringUtil
						.isNotEmpty(type) ? "," : "")
						+ Messages
								.getMessage("manager.treeviewhover.pipelined_function"))
						: "";
				type += dbObject.isDeterministic() ? ((StringUtil
						.isNotEmpty(type) ? "," : "")
						+ Messages
								.getMessage("manager.treeviewhover.deterministic_function"))
						: "";
			} else if (nodeObject instanceof Timer) {
				Timer dbObject = (Timer) nodeObject;
				String info = Property.getTimerInfomation(dbObject);
				// Each line of the timer information becomes its own span, placed before the type
				// and date lines.
				String[] infos = info.split(StringUtil.LINE_SEPARATOR);
				for (String str : infos) {
					infoList.add(buildDescriptionHtml(str));
				}
				comment = dbObject.getDescription();
			} else if (nodeObject instanceof Job) {
				Job dbObject = (Job) nodeObject;
				comment = dbObject.getDesc();
			}
		}
		if (StringUtil.isNotEmpty(type)) {
			infoList.add(buildDescriptionHtml(type));
		}
		if (StringUtil.isNotEmpty(createDate)) {
			infoList.add(buildDescriptionHtml(Messages
					.getMessage("manager.treeviewhover.createDate")
					+ ": "
					+ createDate));
		}
		// Warnings are inserted at the front, each followed by a separator when lines already
		// exist. Disabled is inserted after compile error, so it ends up first: with a type line
		// the order is disabled, separator, compile error, separator, type.
		if (compileError) {
			if (infoList.size() > 0) {
				infoList.add(0, buildRowSeparator());
			}
			infoList.add(0, buildDescriptionHtml(
					Messages.getMessage("manager.treeviewhover.compileError"),
					"COLOR_RED"));
		}
		if (disable) {
			if (infoList.size() > 0) {
				infoList.add(0, buildRowSeparator());
			}
			infoList.add(0, buildDescriptionHtml(
					Messages.getMessage("manager.treeviewhover.disabled"),
					"COLOR_RED"));
		}
		// The comment comes last, after its own separator, and only in the full variant.
		if (includeWrapLine && StringUtil.isNotEmpty(comment)) {
			infoList.add(buildRowSeparator());
			infoList.add(buildDescriptionHtml(Messages
					.getMessage("manager.treeviewhover.comment")
					+ ": "
					+ comment));
		}
		// Non-Windows platforms get an extra empty span at the end.
		if (!SystemUtil.isWindows()) {
			infoList.add(buildDescriptionHtml(""));
		}
		return infoList;
	}

	/**
	 * Returns an empty list when the node itself is a filterable, server-connections or timers
	 * node. Otherwise it walks up to the root and prepends each kept node, so the list runs root
	 * first and ends with the node.
	 */
	public List<ITreeNode> getNodePositionList(ITreeNode node) {
		List<ITreeNode> nodePositionList = new LinkedList<ITreeNode>();
		if (node instanceof FilterableTreeNode
				|| node instanceof ServerConnectionsNode
				|| node instanceof TimersNode) {
			return nodePositionList;
		}
		// grouping ancestors are skipped, the rest of the path is kept
		while (node != null) {
			if (!(node instanceof FilterableTreeNode
					|| node instanceof ServerConnectionsNode
					|| node instanceof TimersNode)) {
				nodePositionList.add(0, node);
			}
			node = node.getParent();
		}
		return nodePositionList;
	}

	public String getStatusText() {
		// The parent's text, or "" for a node without a parent.
		String status = input.getParent() != null ? input.getParent().getText()
				: "";
		return status;
	}

	public String getImage() {
		return this.input.getCollapseImage();
	}

	/**
	 * Returns null for an href that matches no path node's text.
	 */
	public ITreeNode getHyperLink(String href) {
		return this.nodeMap.get(href);
	}

}
