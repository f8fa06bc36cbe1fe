/*
 * Models one partition entry as a tree node. It holds the partition kind (range, hash or list),
 * column text, bound expression, border type, hash count and storage settings, each with a default
 * value. getSymbol renders the kind and column text as a localized label. The tree methods link
 * each added child back to this node, return the current children without reloading, and decide
 * from sub, type and hashCount whether the node can have children. replaceChild swaps one child
 * for another at the same position.
 */
package com.norrolix.manager.model;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;

public class SubPartition extends AbstractTreeNode {
	/**
	 * Partition kinds held in type. getSymbol and hasChildren compare against these values, and
	 * getSymbol gives no label for any other value.
	 */
	public static final int TYPE_RANGE = 1;
	public static final int TYPE_HASH = 2;
	public static final int TYPE_LIST = 3;
	private int type = TYPE_RANGE;
	private String columnStr = "";
	private boolean sub = false;
	private String name = "PART_0";
	private String exp = "0";
	
	/**
	 * Codes stored in borderType, paired by name with the localized *_STR strings below. This
	 * class itself never maps a code to its string.
	 */
	public static final int LESS = 0;
	public static final int LESS_OR_EQU = 1;
	public static final int EQU = 2;
	/**
	 * These static finals are resolved once, when the class is initialized, so later changes to
	 * the message source are not reflected in them.
	 */
	public static final String LESS_STR = Messages.getMessage("manager.model.partition_model.less");
	public static final String LESS_OR_EQU_STR = Messages.getMessage("manager.model.partition_model.less_equal");
	public static final String EQU_STR = Messages.getMessage("manager.model.partition_model.equal");
	private int borderType = LESS;
	private int hashCount = 0;
	private String tableSpace = "<--DEFAULT-->";
	private String initExtents = "1";
	private String nextExtents = "1";
	private String minExtents = "1";
	private String fillFactor = "0";
	private String section = "";
	private String fileSize = "";
	private String subStr = "";
	/**
	 * Holds a single SubPartition, separate from the children list inherited from
	 * AbstractTreeNode; its accessors only store and return it.
	 */
	private SubPartition SubPartitions;
	private boolean checked = false;
	private boolean readOnly = false;
	/**
	 * Sets only the kind, column text and sub flag. Every other field keeps its default, for
	 * example name "PART_0", exp "0", borderType LESS and hashCount 0.
	 */
	public SubPartition(int type, String columnStr,boolean sub){
		this.sub=sub;
		this.type=type;
		this.columnStr=columnStr;
	}
	public boolean isSub() {
		return sub;
	}
	public void setSub(boolean sub) {
		this.sub = sub;
	}
	public String getColumnStr() {
		return columnStr;
	}
	public void setColumnStr(String columnStr) {
		this.columnStr = columnStr;
	}
	/**
	 * For example, TYPE_HASH with columnStr "id" yields the localized hash label followed by
	 * "(id)". A type outside 1 to 3 yields just "(id)", and a null columnStr is appended as
	 * "null".
	 */
	public String getSymbol() {
		StringBuilder symbol=new StringBuilder();
		switch (this.type) {
		case TYPE_RANGE:
			symbol.append(Messages.getMessage("manager.dialog.table_dialog.partitiontype_range"));
			break;
		case TYPE_HASH:
			symbol.append(Messages.getMessage("manager.dialog.table_dialog.partitiontype_hash"));
			break;
		case TYPE_LIST:
			symbol.append(Messages.getMessage("manager.dialog.table_dialog.partitiontype_list"));
			break;
		}
		symbol.append("(");
		symbol.append(columnStr);
		symbol.append(")");
		return symbol.toString();
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getExp() {
		return exp;
	}
	public void setExp(String exp) {
		this.exp = exp;
	}
	public int getBorderType() {
		return borderType;
	}
	public void setBorderType(int borderType) {
		this.borderType = borderType;
	}
	public int getHashCount() {
		return hashCount;
	}
	public void setHashCount(int hashCount) {
		this.hashCount = hashCount;
	}
	public String getTableSpace() {
		return tableSpace;
	}
	public void setTableSpace(String tableSpace) {
		this.tableSpace = tableSpace;
	}
	public String getInitExtents() {
		return initExtents;
	}
	public void setInitExtents(String initExtents) {
		this.initExtents = initExtents;
	}
	public String getNextExtents() {
		return nextExtents;
	}
	public void setNextExtents(String nextExtents) {
		this.nextExtents = nextExtents;
	}
	public String getMinExtents() {
		return minExtents;
	}
	public void setMinExtents(String minExtents) {
		this.minExtents = minExtents;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public String getFillFactor() {
		return fillFactor;
	}
	public void setFillFactor(String fillFactor) {
		this.fillFactor = fillFactor;
	}
	public String getSection() {
		return section;
	}
	public void setSection(String section) {
		this.section = section;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public String getSubStr() {
		return subStr;
	}
	public void setSubStr(String subStr) {
		this.subStr = subStr;
	}
	public void setSubPartitions(SubPartition subPartitions) {
		SubPartitions = subPartitions;
	}
	public SubPartition getSubPartitions() {
		return SubPartitions;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	/**
	 * The cast accepts only SubPartition children; any other ITreeNode throws ClassCastException
	 * after super.addChild has run. The inherited parent field is set directly on the child.
	 */
	public void addChild(ITreeNode child){
		super.addChild(child);
		((SubPartition)child).parent=this;
		
	}
	/**
	 * Ignores reload and returns a new array copied from the children list, so nothing is fetched
	 * lazily; loadChildren below does nothing.
	 */
	public ITreeNode[] getChildren(boolean reload){
		return children.toArray(new ITreeNode[children.size()]);
		
	}
	protected void loadChildren() {
	}
	/**
	 * Returns false when the node is not sub, and false for a hash node whose hashCount is above
	 * 0; any other sub node returns true. For example, sub with TYPE_HASH and hashCount 4 returns
	 * false, while the same node with hashCount 0 returns true.
	 */
	public boolean hasChildren() {
		if(!sub){
			return false;
		}
		if(type==SubPartition.TYPE_HASH){
			if(hashCount>0){
				return false;
			}
		}
		return true;
	}
	/**
	 * Matches node by identity, not equals, so a node that is not a current child leaves the list
	 * unchanged. orgNode gets this node as its parent, while the replaced node's parent field is
	 * left as it was.
	 */
	public void replaceChild(SubPartition node,SubPartition orgNode){
		
		 for (ITreeNode nd : this.getChildren()) {
			if(nd==node){
				// Puts orgNode at the same position in the children list.
				children.set(children.indexOf(nd), orgNode);
				orgNode.parent=this;
			}
		}
	}

}
