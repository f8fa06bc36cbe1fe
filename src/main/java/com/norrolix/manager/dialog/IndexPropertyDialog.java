/*
 * Shows a read-only property sheet for one database index: a DDL tab and a property table. Both
 * constructors load everything up front through ITableDao: the index itself (given, or looked up
 * by id), its DDL text and its column list. The inherited dialog then calls getTitle, getImage,
 * getDDL and getProperty, and these only read that cached state. The exception is getProperty,
 * which still asks the DAO for the owner tablespace each time it runs.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.IndexColumn;
import com.norrolix.tool.Globals;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * 该类用于 显示索引的DDL与属性
 */
public class IndexPropertyDialog extends BasePropertyDialog {

	/* 索引 */
	private Index index;
	/* 索引的DDL */
	private String indexDDL = "";// 索引DDL
	/**
	 * Columns of the index with their sort direction, loaded once in the constructor and formatted
	 * into the ninth property row.
	 */
	private List<IndexColumn> columnList = null;
	/* ITableDao接口 */
	private ITableDao tableDao = DaoFactory.getDao(ITableDao.class);

	@Override
	public DatabaseObject getDatabaseObject() {
		return index;
	}

	/**
	 * Loads the DDL and columns at construction time, so database access happens when the dialog
	 * is created, not when its tabs are drawn.
	 */
	public IndexPropertyDialog(Index index) {
		this.index = index;
		this.indexDDL = tableDao.getIndexDDL(index);
		this.columnList = tableDao.getIndexColumns(index);
	}

	/**
	 * Looks the index up by id alone, passing null, false or 0 for every other filter, and uses
	 * only the first match. When nothing is found, a blank Index is used and indexDDL stays empty,
	 * but getIndexColumns is still called with that blank index.
	 */
	public IndexPropertyDialog(String indexId) {
		List<Index> idxList = tableDao.getTableIndexs(null, false, false, null, false, false, indexId, false, false, 0,
				0, false, null);
		if (idxList == null || idxList.size() == 0) {
			index = new Index();
		} else {
			index = idxList.get(0);
			indexDDL = tableDao.getIndexDDL(index);
		}
		columnList = tableDao.getIndexColumns(index);
	}

	/**
	 * 设置Shell的标题
	 */
	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.index_property_dialog.title.index_property", index.getFullName());
	}

	/**
	 * 设置Shell的图标
	 */
	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.INDEX);
	}

	/**
	 * 获得索引对应的DDL,并将其显示到Shell的第一个Tab页上
	 */
	@Override
	protected String getDDL() {
		return indexDDL;
	}

	/**
	 * 在Shell的第二个Tab页上显示索引属性
	 */
	@Override
	protected SQLRow[] getProperty() {
		// 属性共计9项,启用压缩级别时再加1项
		SQLRow[] rows = new SQLRow[9 + (Globals.HGCPML ? 1 : 0)];
		// Every row has three cells: property name, value and description, so each setValue below
		// uses cells 0 to 2.
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}

		// 属性表第一行“表”
		rows[0].setValue(0, Messages.getMessage("manager.dialog.index_property_dialog.table"));// 属性名称
		rows[0].setValue(1, index.getTable().getName());// 属性值
		rows[0].setValue(2, Messages.getMessage("manager.dialog.index_property_dialog.the_table"));// 属性描述

		// 属性表第二行“索引”
		rows[1].setValue(0, Messages.getMessage("manager.dialog.index_property_dialog.index"));
		rows[1].setValue(1, index.getName());
		rows[1].setValue(2, Messages.getMessage("manager.dialog.index_property_dialog.the_index"));

		// 属性表第三行“索引类型”
		String indexType1 = "";
		String indexType2 = "";
		String indexType3 = "";
		// These pieces fill the first three placeholders of the index_type_str message.
		// Bitmap-join, spatial and array indexes fill only the first. Other indexes get cluster or
		// uncluster, then exactly one of unique, bitmap or btree (unique wins over bitmap), plus
		// the function marker for FBI. Example: a non-clustered, unique, non-FBI global index
		// formats with uncluster, unique, an empty string and global.
		if (index.isBitmapJoin()) {
			// UNCLUSTER BITMAP JOIN
			indexType1 = Messages.getMessage("manager.dialog.index_property_dialog.uncluster_bitmap_join");
		} else if (index.isSpatial()) {
			// SPATIAL
			indexType1 = Messages.getMessage("manager.dialog.index_property_dialog.spatial");
		} else if (index.isArray()) {
			// ARRAY
			indexType1 = Messages.getMessage("manager.dialog.index_property_dialog.array");
		} else {
			// CLUSTER/UNCLUSTER
			if (index.isCluster()) {
				indexType1 = Messages.getMessage("manager.dialog.index_property_dialog.cluster");
			} else {
				indexType1 = Messages.getMessage("manager.dialog.index_property_dialog.uncluster");
			}
			// UNIQUE/BITMAP/BTREE
			if (index.isUnique()) {
				indexType2 = Messages.getMessage("manager.dialog.index_property_dialog.unique");
			} else if (index.isBitmap()) {
				indexType2 = Messages.getMessage("manager.dialog.index_property_dialog.bitmap");
			} else {
				indexType2 = Messages.getMessage("manager.dialog.index_property_dialog.btree");
			}
			// FBI
			if (index.isFbi()) {
				indexType3 = Messages.getMessage("manager.dialog.index_property_dialog.function");
			}
		}
		rows[2].setValue(0, Messages.getMessage("manager.dialog.index_property_dialog.index_type"));
		rows[2].setValue(1, Messages.getMessage(
				"manager.dialog.index_property_dialog.index_type_str",
				// CLUSTER/UNCLUSTER
				indexType1,
				// UNIQUE/BITMAP/BTREE
				indexType2,
				// FBI
				indexType3,
				// GLOBAL/LOCAL
				(index.isGlobal() ? Messages.getMessage("manager.dialog.index_property_dialog.global") : Messages
						.getMessage("manager.dialog.index_property_dialog.local"))));
		rows[2].setValue(2, Messages.getMessage("manager.dialog.index_property_dialog.the_index_type"));

		// 属性表第四行“所有者表空间”
		rows[3].setValue(0, Messages.getMessage("manager.dialog.index_property_dialog.owner_table_space"));
		// Queried from the DAO on every call rather than cached in the constructor.
		rows[3].setValue(1, tableDao.getOwnerTableSpace(index));
		rows[3].setValue(2, Messages.getMessage("manager.dialog.index_property_dialog.the_owner_table_space"));

		// 属性表第五行“占用空间”
		rows[4] = new SQLRow(3);
		rows[4].setValue(0, Messages.getMessage("manager.dialog.table_property_dialog.property_usedspace_name"));
		// Shows used space over occupied space in K; for example, 120 and 256 become 120K/256K.
		rows[4].setValue(1,
				new StringBuilder(String.valueOf(index.getUsedSpace())).append("K").append("/")
						.append(index.getOccupySpace()).append("K").toString());
		rows[4].setValue(2, Messages.getMessage("manager.dialog.table_property_dialog.property_usedspace_desc"));

		// 属性表第六行“索引是否可见”
		rows[5].setValue(0, Messages.getMessage("manager.dialog.index_property_dialog.index_visible"));
		// strYN is read at index 0 for true and index 1 for false; the next two rows use the same
		// pattern.
		rows[5].setValue(1, StringUtil.strYN[index.isVisible() ? 0 : 1]);
		rows[5].setValue(2, Messages.getMessage("manager.dialog.index_property_dialog.the_index_visible"));
		
		// 属性表第七行“索引是否有效”
		rows[6].setValue(0, Messages.getMessage("manager.dialog.index_property_dialog.index_valid"));
		rows[6].setValue(1, StringUtil.strYN[index.isEnable() ? 0 : 1]);
		rows[6].setValue(2, Messages.getMessage("manager.dialog.index_property_dialog.the_index_valid"));
		
		// 属性表第八行“索引是否被监视”
		rows[7].setValue(0, Messages.getMessage("manager.dialog.index_property_dialog.index_monitor"));
		rows[7].setValue(1, StringUtil.strYN[index.isMonitor() ? 0 : 1]);
		rows[7].setValue(2, Messages.getMessage("manager.dialog.index_property_dialog.the_index_monitor"));
		
		// 属性表第九行“索引所关联的列”
		rows[8].setValue(0, Messages.getMessage("manager.dialog.index_property_dialog.index_columns"));
		StringBuilder buf = new StringBuilder();
		// Builds text such as (ID ASC,NAME DESC). Each column is appended with its direction and a
		// trailing comma, and deleteCharAt drops the last comma before the closing parenthesis. An
		// empty column list leaves the builder empty, so the value cell is blank.
		if(MiscUtil.isNotEmpty(columnList)) {
			buf.append("(");
			for(IndexColumn col : columnList) {
				buf.append(col.getName() + (col.isAsc() ? " ASC" : " DESC") + ",");
			}
			buf.deleteCharAt(buf.length() - 1);
			buf.append(")");
		}
		
		// The StringBuilder itself is passed as the cell value.
		rows[8].setValue(1, buf);
		rows[8].setValue(2, Messages.getMessage("manager.dialog.index_property_dialog.index_columns_desc"));
		
		// The extra row is the last slot, index 9, because the array gets its tenth element only
		// when this same flag is set.
		if(Globals.HGCPML) {
			// 索引压缩级别
			int rowNum = rows.length - 1;
			rows[rowNum].setValue(0, Messages.getMessage("manager.dialog.index_property_dialog.index_compress_level"));
			// A negative level is shown as the no-compression text; zero and above are shown as
			// the number.
			if(index.getCompressLevel() < 0) {
				rows[rowNum].setValue(1, Messages.getMessage("manager.dialog.index_dialog.title.no_compress"));
			} else {
				rows[rowNum].setValue(1, String.valueOf(index.getCompressLevel()));
			}
			rows[rowNum].setValue(2, Messages.getMessage("manager.dialog.index_property_dialog.the_index_compress_level"));
		}
		return rows;
	}

}
