/*
 * Shows the properties and DDL of an existing context index in a read-only dialog. The constructor
 * asks the DAO for the DDL once and caches it for getDDL. getProperty builds eight rows of three
 * cells each (label, value and description) from the ContextIndex model. The lexer and the sync
 * mode are stored as codes, so getLexerNameText and a switch turn them back into display text.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.IContextIndexDao;
import com.norrolix.manager.model.ContextIndex;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Property;
import com.norrolix.tool.resource.image.Images;

import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class ContextIndexPropertyDialog extends BasePropertyDialog {

	/**
	 * The model supplied by the caller; every property row reads its value from it.
	 */
	private ContextIndex contextIndex;

	private String contextIndexDDL;

	private IContextIndexDao contextIndexDao;

	@Override
	public DatabaseObject getDatabaseObject() {
		return this.contextIndex;
	}

	public ContextIndexPropertyDialog(ContextIndex contextIndex) {
		this.contextIndex = contextIndex;
		contextIndexDao = DaoFactory.getDao(IContextIndexDao.class);
		// Fetched once here, so the DDL shown reflects the index as it was when the dialog was
		// built.
		contextIndexDDL = contextIndexDao.getDDL(contextIndex);
	}

	@Override
	protected String getTitle() {
		return Messages
				.getMessage("manager.dialog.context_index_property_dialog.title.context_index_property", new Object[] { contextIndex
						.getFullName() });
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.CONTEXT_INDEX);
	}

	@Override
	protected String getDDL() {
		return this.contextIndexDDL;
	}

	@Override
	protected SQLRow[] getProperty() {
		// The row order here is the display order. Every row gets its three cells before any value
		// is set.
		SQLRow[] rows = new SQLRow[8];
		for (int i = 0; i < rows.length; ++i) {
			rows[i] = new SQLRow(3);
		}

		rows[0].setValue(0, Messages
				.getMessage("manager.dialog.context_index_property_dialog.context_index_name"));
		rows[0].setValue(1, contextIndex.getName());
		rows[0].setValue(2, Messages
				.getMessage("manager.dialog.context_index_property_dialog.the_context_index_name"));

		rows[1].setValue(0, Messages
				.getMessage("manager.dialog.context_index_property_dialog.schema_name"));
		rows[1].setValue(1, contextIndex.getSchemaName());
		rows[1].setValue(2, Messages
				.getMessage("manager.dialog.context_index_property_dialog.the_schema_name"));

		rows[2].setValue(0, Messages
				.getMessage("manager.dialog.context_index_property_dialog.table_name"));
		rows[2].setValue(1, contextIndex.getTableName());
		rows[2].setValue(2, Messages
				.getMessage("manager.dialog.context_index_property_dialog.the_table_name"));

		rows[3].setValue(0, Messages
				.getMessage("manager.dialog.context_index_property_dialog.column_name"));
		rows[3].setValue(1, contextIndex.getColumnName());
		rows[3].setValue(2, Messages
				.getMessage("manager.dialog.context_index_property_dialog.the_column_name"));

		rows[4].setValue(0, Messages
				.getMessage("manager.dialog.context_index_property_dialog.lexer_type"));
		rows[4].setValue(1, getLexerNameText());
		rows[4].setValue(2, Messages
				.getMessage("manager.dialog.context_index_property_dialog.the_lexer_type"));

		rows[5].setValue(0, Messages
				.getMessage("manager.dialog.context_index_property_dialog.storage_ts"));
		rows[5].setValue(1, contextIndex.getStorageTSName());
		rows[5].setValue(2, Messages
				.getMessage("manager.dialog.context_index_property_dialog.the_storage_ts"));

		rows[6].setValue(0, Messages
				.getMessage("manager.dialog.context_index_property_dialog.update_time"));
		rows[6].setValue(1, contextIndex.getUpdateTime());
		rows[6].setValue(2, Messages
				.getMessage("manager.dialog.context_index_property_dialog.the_update_time"));

		rows[7].setValue(0, Messages
				.getMessage("manager.dialog.context_index_property_dialog.sync_mode"));
		// There is no default branch, so a sync mode other than the three constants leaves this
		// row's value cell unset.
		switch (contextIndex.getSyncMode()) {
		case ContextIndex.SYNC_MODE_NOSYNC:
			rows[7].setValue(1, Messages
					.getMessage("manager.dialog.context_index_property_dialog.sync_mode_no"));
			break;
		case ContextIndex.SYNC_MODE_SYNC:
			rows[7].setValue(1, Messages
					.getMessage("manager.dialog.context_index_property_dialog.sync_mode_sync"));
			break;
		case ContextIndex.SYNC_MODE_SYNC_TRANSACTION:
			rows[7].setValue(1, Messages
					.getMessage("manager.dialog.context_index_property_dialog.sync_mode_sync_transaction"));
			break;
		}
		rows[7].setValue(2, Messages
				.getMessage("manager.dialog.context_index_property_dialog.the_sync_mode"));

		return rows;
	}
	
	/**
	 * Reverse lookup over LEXER_MAP: the first entry whose value equals the index's lexer name
	 * gives its key, the same text the create dialog showed in its lexer combo. With no match, the
	 * empty string is returned and shown as the value.
	 */
	public String getLexerNameText() {
		
		String lexerNameText = "";
		for(Map.Entry<String, String> Entry: Property.LEXER_MAP.entrySet()) {
			if(Entry.getValue()
					.equals(contextIndex.getLexerName())) {
				lexerNameText = Entry.getKey();
				break;
			}
		}
		return lexerNameText;
	}
}
