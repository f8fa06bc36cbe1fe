/*
 * Holds an Index together with its columns and tablespace for display. getName and getTypeName
 * read the Index, so it must be set before either is called. getTypeName assembles a localized
 * type description, and getIndexColumnString lists the columns with their sort order.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.IndexColumn;
import com.norrolix.manager.model.TableSpace;

/**
 * 索引实体类。承载{@link Index 索引}和{@link IndexColumn 索引列}对象。
 * 
 */
public class IndexModel {
	private Index index;
	private IndexColumn[] indexColumns;
	private TableSpace ts;
	
	public Index getIndex() {
		return index;
	}
	public void setIndex(Index index) {
		this.index = index;
	}
	public String getName() {
		return index.getName();
	}
	public IndexColumn[] getIndexColumns() {
		return indexColumns;
	}
	public void setIndexColumns(IndexColumn[] indexColumns) {
		this.indexColumns = indexColumns;
	}
	
	/**
	 * Bitmap join, spatial and array indexes fill only the first slot. Other indexes combine
	 * clustered or non-clustered with unique, bitmap or B-tree, and add a function marker when the
	 * index is function-based. All three slots plus global or local are passed to one format
	 * message.
	 */
	public String getTypeName() {
		String indexType1 = "";
		String indexType2 = "";
		String indexType3 = "";
		if (index.isBitmapJoin()) {
			indexType1 = Messages.getMessage("manager.dialog.index_property_dialog.uncluster_bitmap_join");
		} else if (index.isSpatial()) {
			indexType1 = Messages.getMessage("manager.dialog.index_property_dialog.spatial");
		} else if (index.isArray()) {
			indexType1 = Messages.getMessage("manager.dialog.index_property_dialog.array");
		} else {
			if (index.isCluster()) { // 聚集索引
				indexType1 = Messages.getMessage("manager.dialog.index_property_dialog.cluster");
			} else { // 非聚集索引
				indexType1 = Messages.getMessage("manager.dialog.index_property_dialog.uncluster");
			}
			if (index.isUnique()) { // 唯一索引
				indexType2 = Messages.getMessage("manager.dialog.index_property_dialog.unique");
			} else if (index.isBitmap()) { // 位图索引
				indexType2 = Messages.getMessage("manager.dialog.index_property_dialog.bitmap");
			} else { // 普通索引
				indexType2 = Messages.getMessage("manager.dialog.index_property_dialog.btree");
			}
			if (index.isFbi()) { // 函数索引
				indexType3 = Messages.getMessage("manager.dialog.index_property_dialog.function");
			}
		}
		
		String tableTsName = Messages.getMessage("manager.dialog.index_property_dialog.index_type_str", 
				new Object[]{indexType1, indexType2, indexType3, index.isGlobal() ? Messages.getMessage("manager.dialog.index_property_dialog.global") : 
					Messages.getMessage("manager.dialog.index_property_dialog.local")});

		return tableTsName;
	}
	
	public String getIndexColumnString() {
		// For columns A ascending and B descending, the loop builds "[A ASC, B DESC, " and the two
		// deleteCharAt calls strip the trailing ", " before "]" is appended. An empty array gives
		// "".
		if (indexColumns.length > 0) {
			StringBuilder buf=new StringBuilder();
			buf.append("[");
			for (IndexColumn col : indexColumns) {
				buf.append(col.getName() + (col.isAsc() ? " ASC" : " DESC") + ", ");
			}
			buf.deleteCharAt(buf.length()-1);
			buf.deleteCharAt(buf.length()-1);
			buf.append("]");
			return buf.toString();
		} else {
			return "";
		}
	}
	public TableSpace getTs() {
		return ts;
	}
	public void setTs(TableSpace ts) {
		this.ts = ts;
	}
}
